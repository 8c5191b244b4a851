/*
 * Stand-in for the game's C++ side, which receives the plug-ins' native calls: each call is
 * printed as one line, such as nativeSKUDetails(gem_10, $0.99), and kept where a test can read it.
 */
package gamehost;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class NativeLog {
    public static final List<String> lines = Collections.synchronizedList(new ArrayList<>());

    static void call(String name, Object... args) {
        StringBuilder line = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            line.append(i == 0 ? "" : ", ").append(args[i]);
        }
        String text = line.append(')').toString();
        System.out.println(text);
        lines.add(text);
    }

    /** Clears the kept lines; a test calls it before it starts. */
    public static void clear() {
        lines.clear();
    }
}
