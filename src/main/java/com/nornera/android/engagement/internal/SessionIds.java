/*
 * Holds a random UUID created once when the class loads and kept for as long as the class stays
 * loaded; loading the class also sets StaticFlags to true.
 */
package com.nornera.android.engagement.internal;

import com.nornera.android.core.util.StaticFlags;

import java.util.UUID;

public final class SessionIds
{
    public static final String sessionId = UUID.randomUUID().toString();

    static
    {
        switch (2)
        {
            default:
                StaticFlags.set(true);
                break;
        }
    }

}
