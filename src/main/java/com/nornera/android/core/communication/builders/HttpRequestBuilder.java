package com.nornera.android.core.communication.builders;

import com.nornera.android.core.communication.AuthRequestBuilder;
import com.nornera.android.core.private_.RequestOverview;
import com.nornera.android.core.communication.requests.params.HttpRequestParams;
import com.nornera.android.core.exception.ErrorHandlerManager;

/**
 * This class is responsible to manage the required steps to correctly construct an object of which
 * will perform an HTTP request.
 *
 * @param <T> Return type.
 */
public abstract class HttpRequestBuilder<T>
{
    /**
     * Null unless passed to the constructor or set later.
     */
    private ErrorHandlerManager errorHandler;
    /**
     * Starts enabled, but auth also needs a non-null authentication builder.
     */
    private boolean authEnabled = true;

    /**
     * Default constructor
     */
    protected HttpRequestBuilder()
    {
    }

    /**
     * Constructor with an error handler
     * @param errorHandler the error handler
     */
    protected HttpRequestBuilder(ErrorHandlerManager errorHandler)
    {
        // Runs the no-arg constructor first, so its initialisation also applies here.
        this();
        this.errorHandler = errorHandler;
    }

    /**
     * Returns the errorHandler.
     *
     * @return the errorHandler
     */
    public final ErrorHandlerManager getErrorHandler()
    {
        return errorHandler;
    }

    /**
     * Builds the HttpRequestParams of the request to be executed
     *
     * @return HttpRequestParams
     * @throws Throwable
     */
    public abstract HttpRequestParams build() throws Throwable;

    /**
     * Converts the response body to the expected type
     *
     * @param response The response body
     * @return <T> instance
     * @throws Throwable
     */
    public abstract T convert(byte[] response) throws Throwable;

    /**
     * Returns the authentication token builder if the request needs authentication.
     *
     * @return the authentication builder, or null if none
     */
    public AuthRequestBuilder<?> getAuthenticationBuilder()
    {
        // Default means no authentication; subclasses that need a token must override this.
        return null;
    }

    /**
     * When overriding this method you will receive the RequestOverview object, which contains
     * information about the request and the result obtained from it.
     *
     * @param requestOverview The request overview object
     * @throws Throwable
     */
    public void handleRequestOverview(RequestOverview requestOverview) throws Throwable
    {

    }

    /**
     * Returns whether auth header is enable
     *
     * @return true if enable
     */
    public boolean isAuthEnabled()
    {
        // Both conditions must hold: the flag is still true and a subclass supplies a builder.
        // With the default null builder this is always false.
        return authEnabled && getAuthenticationBuilder() != null;
    }

    /**
     * disable auth header
     */
    public void disableAuth()
    {
        // One-way: nothing in this class sets the flag back to true.
        authEnabled = false;
    }

    /**
     * Set error handler in the builder
     *
     * @param errorHandlerManager the error handler
     */
    public void setErrorHandlerManager(ErrorHandlerManager errorHandlerManager)
    {
        this.errorHandler = errorHandlerManager;
    }
}
