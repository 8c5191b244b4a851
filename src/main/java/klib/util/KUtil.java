package klib.util;

import java.util.concurrent.ThreadLocalRandom;

/* Small utilities of the project. */
public class KUtil
{
    public static int genRandInt()
    { return ThreadLocalRandom.current().nextInt(); }
}
