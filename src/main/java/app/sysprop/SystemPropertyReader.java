/*
 * Reads Android system properties by loading the hidden SystemProperties class reflectively
 * through the context's class loader, with or without a caller-supplied default.
 */
package app.sysprop;

import android.content.Context;

import java.lang.reflect.Method;

public class SystemPropertyReader {

    public static String getProperty(Context context,String propName) {
        String value = "";
        try {
            ClassLoader cl = context.getClassLoader();
            Class<?> SystemProperties = cl.loadClass("android.os.SystemProperties");

            Method get = SystemProperties.getMethod(
                    "get", new Class<?>[] { String.class });

            // get is static, so the receiver argument is ignored. Any failure other than
            // IllegalArgumentException, including a null propName, leaves the empty string.
            value = (String) get.invoke(SystemProperties,
                    new Object[] { new String(propName) });

        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
        }
        return value;
    }
    public static String getPropertyOrDefault(Context context,String propName,String defaultValue) {
        String value;
        try {
            ClassLoader cl = context.getClassLoader();
            Class<?> SystemProperties = cl.loadClass("android.os.SystemProperties");

            Method get = SystemProperties.getMethod(
                    "get", new Class<?>[] { String.class,String.class });

            value = (String) get.invoke(SystemProperties,
                    new Object[] { new String(propName),new String(defaultValue) });

        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            // Also reached when defaultValue is null, because new String(null) throws, so null is
            // then returned.
            value = defaultValue;
        }
        return value;
    }

}
