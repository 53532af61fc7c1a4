/*
 * Reflection helpers: findMethod looks up a public method and returns null instead of throwing,
 * and invokeOrDefault calls a possibly null Method and falls back to a default value.
 */
package com.elvator.phonepackage;

import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;

public class ReflectionUtils {
    private static final String logTag = ReflectionUtils.class.getSimpleName();

    /**
     * The default is returned when the method is null or the call throws. A call that succeeds and
     * returns null gives null, not the default.
     */
    public static Object invokeOrDefault(Object sim, Object defaultValue, Method method, Object ...args) {
        if (method == null) {
            return defaultValue;
        }

        Object returnValue = null;
        try {
            returnValue = method.invoke(sim, args);
        } catch (Exception e) {
            Log.e(logTag, "Exception in invoke: " + e.getClass().getSimpleName());
            returnValue = defaultValue;
        }

        return returnValue;
    }

    /**
     * getMethod finds public methods, including inherited ones. A null class, an empty name, a
     * missing method or a security refusal all give null.
     */
    public static Method findMethod(Class<?> cls, String methodName, Class<?> ...parameterTypes) {
        if (cls == null || TextUtils.isEmpty(methodName)) {
            return null;
        }

        Method method = null;
        try {
            method = cls.getMethod(methodName, parameterTypes);
        } catch (SecurityException e) {
            return null;
        } catch (NoSuchMethodException e) {
            return null;
        }

        return method;
    }
}
