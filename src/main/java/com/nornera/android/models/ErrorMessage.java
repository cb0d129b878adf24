package com.nornera.android.models;

import java.io.Serializable;
import java.util.EnumMap;

/**
 * What each source reported while a location was computed, one {@link MessageInfo} per source; a
 * later info of the same source replaces the earlier one.
 */
public class ErrorMessage implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final EnumMap<MessageInfo.MessageSource, MessageInfo> infos = new EnumMap<>(MessageInfo.MessageSource.class);

    public void addInfo(MessageInfo info)
    {
        infos.put(info.getSource(), info);
    }

    public MessageInfo get(MessageInfo.MessageSource source)
    {
        return infos.get(source);
    }
}
