package testkit;

import java.lang.reflect.Field;

/** Reads and sets a class's static fields, so each test starts as a fresh process would. */
public final class Statics {
    public static Object get(Class<?> owner, String name) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    public static void set(Class<?> owner, String name, Object value) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
