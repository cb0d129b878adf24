/*
 * Builds java.lang.reflect proxies for an interface. The general overload takes any handler. The
 * tag/reason overload uses the handler from getEmptyInvocationHandler, which swallows every call
 * on the proxy, including equals, hashCode and toString. For each call it logs the method name,
 * the reason and the current stack trace at error level, then returns a default value.
 */
package com.nornera.android.core.util;

import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

public class ProxyUtils
{

    public static final String SDK_NOT_INITIATED = "The SDK must be initiated before calling this method.";

    /**
     * c must be an interface, since it is passed as the proxy's only interface. The unchecked cast
     * holds because the proxy implements exactly c.
     */
    public static <T> T getProxyInstance( Class<T> c, InvocationHandler invocationHandler )
    {
        return (T) Proxy.newProxyInstance( c.getClassLoader(), new Class<?>[] { c }, invocationHandler );
    }

    public static <T> T getProxyInstance( Class<T> c, final String tag, final String errorReason )
    {
        return getProxyInstance( c, getEmptyInvocationHandler( tag, errorReason ) );
    }

    public static InvocationHandler getEmptyInvocationHandler( final String tag, final String errorReason )
    {
        return new InvocationHandler()
        {
            @Override
            public Object invoke( Object proxy, Method method, Object[] args ) throws Throwable
            {
                Log.e( tag, "Method call failed for method: " + method.getName() + ". Reason: " + errorReason +
                        " - Stacktrace: " + Arrays.toString( Thread.currentThread().getStackTrace() ) );

                // Primitive return types need a boxed value of the exact wrapper type
                switch ( method.getReturnType().toString() )
                {
                    // Class.toString of a primitive type is its bare name, such as "int".
                    // Reference types print as "class ..." or "interface ...", so they and "void"
                    // fall to default and get null.
                    case "boolean":
                        return false;
                    case "short":
                        return (short) 0;
                    case "long":
                        return 0L;
                    case "int":
                        return 0;
                    case "byte":
                        return (byte) 0;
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
