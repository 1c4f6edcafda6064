/*
 * Calls methods and reads static fields through Java reflection, making members accessible before
 * use. invokeMethod builds the parameter-type list from the runtime classes of its arguments, and
 * invokeMethodSafely and invokeIntMethod build on it. invokeStaticByName goes through invokeStatic
 * with explicit types. getStaticInt reads through getStaticField.
 */
package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectUtil {

    /**
     * 反射执行方法，并将返回值返回，如果没有返回值，则返回null。
     *
     * @param o              被反射对象
     * @param c              被反射类
     * @param methodName     被反射方法名
     * @param pMethodObjects 参数
     */
    public static Object invokeMethod(Object o, Class<?> c, String methodName, Object... pMethodObjects) throws Exception {
        Method m;
        Object result = null;
        // One class per argument in the same order, so the lookup matches parameters by position;
        // an empty varargs array looks up a no-argument method.
        Class[] pMethodClasses = new Class[pMethodObjects.length];

        for (int i = 0, length = pMethodObjects.length; i < length; i++) {
            // Each argument must be non-null, since its type comes from getClass; a null element
            // throws NullPointerException before any lookup.
            pMethodClasses[i] = pMethodObjects[i].getClass();
            // Only Integer, Boolean and Double become primitives, so invokeMethod(o, c, "f", 3,
            // true) looks for f(int, boolean); the lookup is exact, so f(Integer) or f(Object) is
            // not found for an Integer argument.
            if (pMethodClasses[i] == Integer.class) {
                pMethodClasses[i] = int.class;
            }

            if (pMethodClasses[i] == Boolean.class) {
                pMethodClasses[i] = boolean.class;
            }

            if (pMethodClasses[i] == Double.class) {
                pMethodClasses[i] = double.class;
            }
        }
        // getDeclaredMethod searches c itself, not its superclasses, and throws
        // NoSuchMethodException to the caller when nothing matches.
        m = c.getDeclaredMethod(methodName, pMethodClasses);
        if (!m.isAccessible()) {
            m.setAccessible(true);
        }
        try {
            // Every Throwable from invoke is caught, so a failing call returns null just like a
            // void method. Only an InvocationTargetException, which wraps what the target method
            // threw, is passed to ErrorLogger with its cause.
            result = m.invoke(o, pMethodObjects);
        } catch (Throwable throwable) {
            try {
                if (throwable instanceof InvocationTargetException) {
                    ErrorLogger.log(((InvocationTargetException) throwable).getTargetException(),
                            "Reflect", "invokeMethod " + methodName);
                }
            } catch (Throwable throwable2) {
                //ignore
            }
        }
        return result;
    }

    /**
     * 安全调用反射方法，忽略一切异常
     *
     * @param o              被反射对象
     * @param methodName     被反射方法名
     * @param pMethodObjects 参数
     */
    public static Object invokeMethodSafely(Object o, String methodName, Object... pMethodObjects) {
        try {
            // The method is looked up on the runtime class of o, which must be non-null; any
            // failure, including NoSuchMethodException, becomes a null return.
            return invokeMethod(o, o.getClass(), methodName, pMethodObjects);
        } catch (Throwable throwable) {
            //ignore
        }
        return null;
    }

    /**
     * 反射执行静态方法，并将返回值返回，如果没有返回值，则返回null。
     *
     * @param pMethodClasses 方法参数
     * @param c              被反射类
     * @param methodName     被反射方法名
     * @param methodParams   参数类型
     */
    public static Object invokeStatic(Class<?> c, String methodName, Object[] pMethodClasses, Class<?>[] methodParams) throws Exception {
        // methodParams holds the exact parameter types and pMethodClasses the argument values;
        // exceptions from the call propagate, wrapped in InvocationTargetException.
        Method m = c.getDeclaredMethod(methodName, methodParams);
        if (!m.isAccessible()) {
            m.setAccessible(true);
        }
        return m.invoke(null, pMethodClasses);
    }

    public static int invokeIntMethod(Object o, String methodName, Object... pMethodObjects)
            throws Exception {
        // Unboxing needs a non-null Integer result; a void or failed call yields null and throws
        // NullPointerException here.
        return ((Integer) invokeMethodSafely(o, methodName, pMethodObjects));
    }

    public static Object getStaticField(String classPath, String fieldName) throws Exception {
        Class<?> c = Class.forName(classPath);
        // getField finds only public fields, including inherited ones, and throws
        // NoSuchFieldException otherwise.
        Field field = c.getField(fieldName);
        field.setAccessible(true);
        // For a static field the argument to get is ignored, so passing the Class works as well as
        // null.
        return field.get(c);
    }

    public static Object invokeStaticByName(String classPath, String methodName, Object[] pMethodClasses, Class<?>[] methodParams) throws Exception {
        return invokeStatic(Class.forName(classPath), methodName, pMethodClasses, methodParams);
    }

    public static int getStaticInt(String classPath, String fieldName) throws Exception {
        return (Integer) getStaticField(classPath, fieldName);
    }
}
