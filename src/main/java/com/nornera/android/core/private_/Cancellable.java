package com.nornera.android.core.private_;

public interface Cancellable
{
    void cancel();
}
