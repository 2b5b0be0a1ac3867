/*
 * Makes a do-nothing implementation of an interface with a dynamic proxy: every call reaches one
 * shared handler that ignores the arguments and returns the zero value of the method's return
 * type.
 */
package caltavel.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class NullObject {

    private static final InvocationHandler handler = new InvocationHandler() {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            return defaultValueOf(method.getReturnType());
        }
    };

    @SuppressWarnings("unchecked")
    public static <T> T get(Class<T> type) {
        Assert.assigned(type);
        // Proxy accepts only interfaces, so a class type fails here; equals, hashCode and toString
        // also reach the handler and return false, 0 and null.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler);
    }

    private static Object defaultValueOf(Class<?> type) {
        // Objects and void get null; each primitive gets a zero boxed in its exact type, since a
        // wrong box such as Integer for long makes the proxy throw ClassCastException.
        if (!type.isPrimitive() || type == void.class)
            return null;
        if (type == boolean.class)
            return false;
        if (type == char.class)
            return '\0';
        if (type == byte.class)
            return (byte) 0;
        if (type == short.class)
            return (short) 0;
        if (type == int.class)
            return 0;
        if (type == long.class)
            return 0L;
        if (type == float.class)
            return 0f;
        // Only double is left here.
        return 0d;
    }
}
