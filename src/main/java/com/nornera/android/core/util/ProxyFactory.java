/*
 * Builds do-nothing implementations of an interface with java.lang.reflect.Proxy. Every method
 * call on such a stub returns false for boolean, zero for the numeric primitives and null for
 * reference and void returns, and does nothing else. createStub combines newProxy with the handler
 * from createDefaultHandler.
 */
package com.nornera.android.core.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Utility class used to create stubs in order to avoid null pointers when the SDK is not initiated or
 * not properly registered
 */
public class ProxyFactory
{
    public static final String NOT_INITIALIZED_MESSAGE = "The SDK must be initiated before calling this method.";

    public static <T> T newProxy(Class<T> type, InvocationHandler handler)
    {
        // Proxy.newProxyInstance accepts only interfaces, so type must be an interface visible
        // from its own class loader.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
    }

    public static <T> T createStub(Class<T> type, final String initMethod, final String errorTag)
    {
        return newProxy(type, createDefaultHandler(initMethod, errorTag));
    }

    public static InvocationHandler createDefaultHandler(final String initMethod, final String errorTag)
    {
        return new InvocationHandler()
        {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args)
            {

                // Returns the default value of the method's return type
                switch (method.getReturnType().toString())
                {
                    case "boolean":
                        return false;
                    case "byte":
                        return (byte) 0;
                    case "short":
                        return (short) 0;
                    case "int":
                        return 0;
                    // Each primitive case returns a box of exactly that type, because the proxy
                    // unboxes the result: returning Integer 0 for a long method would fail with a
                    // ClassCastException.
                    case "long":
                        return 0L;
                    case "float":
                        return 0f;
                    case "double":
                        return 0d;
                    default:
                        return null;
                }
            }
        };
    }
}
