package com.nornera.android.core.private_;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Turns events into the body of an upload request, with the session's fields in each record.
 */
public interface SessionInfoSink
{
    void setSessionInfo(Map<String, Object> sessionInfo);

    ProcessedRequest process(List<Event> events) throws IOException;
}
