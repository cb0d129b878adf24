/*
 * Public view of an internal push message. The constructor passes the given message's id, content,
 * actions and trackers to the superclass, and the getters read title, message and icon URL from
 * that content.
 */
package com.nornera.android.engagement;

import com.nornera.android.core.annotations.ApiAccess;

@ApiAccess
public class PushMessage extends com.nornera.android.engagement.internal.PushMessage
{
    PushMessage(com.nornera.android.engagement.internal.PushMessage pushMessage)
    {
        super(pushMessage.getId(), pushMessage.getContent(), pushMessage.getActions(), pushMessage.getTrackers());
    }

    public String getTitle()
    {
        return super.getContent().getTitle();
    }

    public String getMessage()
    {
        return super.getContent().getMessage();
    }

    public String getIconUrl()
    {
        return super.getContent().getIconUrl();
    }

    public String getMainAction()
    {
        // The main action is the first entry of the action list.
        return super.getActions().getActionList().get(0);
    }
}
