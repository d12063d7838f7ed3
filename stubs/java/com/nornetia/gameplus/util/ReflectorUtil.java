// Stand-in for the GamePlus SDK's util.ReflectorUtil (the SDK is not here): calls a static method with
// String parameters by reflection. An Error the method throws (e.g. UnsatisfiedLinkError) reaches the
// caller; a missing class or method is logged and gives null.
package com.nornetia.gameplus.util;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;

public class ReflectorUtil {

    public static Object invoke(String className, String methodName, String... args) {
        Class<?>[] types = new Class<?>[args.length];
        for (int i = 0; i < types.length; i++) {
            types[i] = String.class;
        }
        try {
            return Class.forName(className).getMethod(methodName, types).invoke(null, (Object[]) args);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            Log.e("ReflectorUtil", className + "." + methodName, e.getCause());
        } catch (Exception e) {
            Log.e("ReflectorUtil", className + "." + methodName, e);
        }
        return null;
    }
}
