package dalvonia.bdh.util;

import java.lang.reflect.Field;

public class ReflectUtils {
    /**
     * Sets the named field, declared on the target's class or a superclass, even when private.
     * A failure is printed, not thrown.
     */
    public static void setField(Object target, String name, Object value) {
        try {
            for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
                try {
                    Field field = type.getDeclaredField(name);
                    field.setAccessible(true);
                    field.set(target, value);
                    return;
                } catch (NoSuchFieldException e) {
                    // declared higher up
                }
            }
            throw new NoSuchFieldException(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
