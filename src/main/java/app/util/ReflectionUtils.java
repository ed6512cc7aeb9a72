package app.util;

import java.lang.reflect.Method;

import app.log.Logger2;

/**
 * 反射工具类
 */
public class ReflectionUtils {
    /**
     * 反射调用静态方法
     * @param clazz      包含目标方法的类
     * @param methodName 要调用的方法名
     * @param paramTypes 方法参数类型数组
     * @param args       方法参数值数组
     */
    public static void invokePrivateStaticMethod(Class<?> clazz, String methodName, Class<?>[] paramTypes, Object[] args) {
        // Every failure is caught and only logged, so the caller can never tell whether the method
        // actually ran; an exception thrown by the target shows up here wrapped in
        // InvocationTargetException.
        try {
            Method method = clazz.getDeclaredMethod(methodName, paramTypes);
            method.setAccessible(true);
            Logger2.info("ReflectionUtils", "invokePrivateStaticMethod success:" + method);
            method.invoke(null, args); // null 表示调用静态方法
        } catch (Exception e) {
            Logger2.info("ReflectionUtils", "invokePrivateStaticMethod error:" + e);
        }
    }

    /**
     * 反射调用静态方法（安全版本，忽略异常）
     * @param clazz      包含目标方法的类
     * @param methodName 要调用的方法名
     * @param paramTypes 方法参数类型数组
     * @param args       方法参数值数组
     */
    public static void invokePrivateStaticMethodSafe(Class<?> clazz, String methodName, Class<?>[] paramTypes, Object[] args) {
        // This behaves exactly like invokePrivateStaticMethod, which already swallows every
        // exception.
        invokePrivateStaticMethod(clazz, methodName, paramTypes, args);
    }
}
