/*
 * Finds a field by name on an object's class or any superclass, makes it accessible, and reads or
 * writes its value on that object.
 */
package welnonor.com.gktapp.lib;

import java.lang.reflect.Field;

/** Reads and writes an object's declared fields by name. */
public class ReflectUtils {

    /**
     * Starts at the runtime class and climbs one superclass per miss, returning the first declared
     * match; once the climb passes Object, the last NoSuchFieldException is rethrown.
     */
    private static Field field(Object obj, String name) throws NoSuchFieldException {
        Class<?> c = obj.getClass();
        while (true) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
                if (c == null)
                    throw e;
            }
        }
    }

    public static void setProperties(Object obj, String name, Object value)
            throws NoSuchFieldException, IllegalAccessException {
        field(obj, name).set(obj, value);
    }

    public static Object getProperties(Object obj, String name)
            throws NoSuchFieldException, IllegalAccessException {
        return field(obj, name).get(obj);
    }
}
