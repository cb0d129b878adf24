/*
 * Event that records a throwable, the thread it was caught on, the SdkModule it is attributed to,
 * and a reportable flag; equality compares all four fields and lets each of them be null.
 */
package com.nornera.android.common.usersession;

import com.nornera.android.common.core.SdkModule;

public class ExceptionEvent implements Event
{
    private Thread thread;
    private Throwable throwable;
    private SdkModule origin;
    private boolean reportable;

    public ExceptionEvent(Thread thread, Throwable throwable, SdkModule origin)
    {
        // The three-argument form sets reportable to true.
        this(thread, throwable, origin, true);
    }

    public ExceptionEvent(Thread thread, Throwable throwable, SdkModule origin, boolean reportable)
    {
        this.thread = thread;
        this.throwable = throwable;
        this.origin = origin;
        this.reportable = reportable;
    }

    public Thread getThread()
    {
        return thread;
    }

    public Throwable getThrowable()
    {
        return throwable;
    }

    public SdkModule getOrigin()
    {
        return origin;
    }

    public boolean getReportable()
    {
        return reportable;
    }

    @Override
    public boolean equals(Object o)
    {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;

        ExceptionEvent that = (ExceptionEvent) o;

        if(reportable != that.reportable) return false;
        // Thread and Throwable keep Object's identity equals, so two events match here only when
        // they hold the very same thread and throwable objects.
        if(thread != null ? !thread.equals(that.thread) : that.thread != null) return false;
        if(throwable != null ? !throwable.equals(that.throwable) : that.throwable != null)
            return false;
        return origin != null ? origin.equals(that.origin) : that.origin == null;

    }

    @Override
    public int hashCode()
    {
        // Null fields count as 0, so an event with all references null and reportable false hashes
        // to 0.
        int result = thread != null ? thread.hashCode() : 0;
        result = 31 * result + (throwable != null ? throwable.hashCode() : 0);
        result = 31 * result + (origin != null ? origin.hashCode() : 0);
        result = 31 * result + (reportable ? 1 : 0);
        return result;
    }
}
