package com.nornera.android.core.private_;

/**
 * A request task on the background executor whose response the parser reads, unless
 * parseResponse says otherwise; onRequestPerformed hears of each request sent.
 */
public abstract class BaseRequest<T> extends RequestTask<T>
{
    private final ByteArrayParser parser;

    protected BaseRequest(ByteArrayParser parser)
    {
        super(TaskExecutors.background());
        this.parser = parser;
    }

    public void onRequestPerformed(RequestOverview requestOverview)
    {
    }

    @Override
    public void onRequestOverview(RequestOverview requestOverview)
    {
        onRequestPerformed(requestOverview);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T parseResponse(byte[] response) throws Throwable
    {
        return (T) parser.parse(response);
    }
}
