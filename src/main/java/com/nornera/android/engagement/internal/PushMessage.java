package com.nornera.android.engagement.internal;

import java.io.Serializable;
import java.util.List;

/**
 * A push message as NotificationParser reads it from the payload: its id, what it shows, what a
 * click opens and the URLs that track it. Serializable, so it can ride in the click intent.
 */
public class PushMessage implements Serializable
{
    private final String id;

    private final Content content;

    private final Actions actions;

    private final Trackers trackers;

    public PushMessage(String id, Content content, Actions actions, Trackers trackers)
    {
        this.id = id;
        this.content = content;
        this.actions = actions;
        this.trackers = trackers;
    }

    public String getId()
    {
        return id;
    }

    public Content getContent()
    {
        return content;
    }

    public Actions getActions()
    {
        return actions;
    }

    public Trackers getTrackers()
    {
        return trackers;
    }

    /**
     * The image URLs a notification shows: the icon and the optional banner.
     */
    public interface Images
    {
        String getIconUrl();

        String getBannerUrl();
    }

    /**
     * What the message shows; its images are the icon and, as banner, the image.
     */
    public static class Content implements Images, Serializable
    {
        private final String title;

        private final String message;

        private final String iconUrl;

        private final String imageUrl;

        private Content(Builder builder)
        {
            title = builder.title;
            message = builder.message;
            iconUrl = builder.iconUrl;
            imageUrl = builder.imageUrl;
        }

        public String getTitle()
        {
            return title;
        }

        public String getMessage()
        {
            return message;
        }

        public String getIconUrl()
        {
            return iconUrl;
        }

        public String getImageUrl()
        {
            return imageUrl;
        }

        @Override
        public String getBannerUrl()
        {
            return imageUrl;
        }

        public static class Builder
        {
            private String title;

            private String message;

            private String iconUrl;

            private String imageUrl;

            public Builder title(String title)
            {
                this.title = title;
                return this;
            }

            public Builder message(String message)
            {
                this.message = message;
                return this;
            }

            public Builder iconUrl(String iconUrl)
            {
                this.iconUrl = iconUrl;
                return this;
            }

            public Builder imageUrl(String imageUrl)
            {
                this.imageUrl = imageUrl;
                return this;
            }

            public Content build()
            {
                return new Content(this);
            }
        }
    }

    /**
     * What a click on the message opens; the first entry is the main action.
     */
    public static class Actions implements Serializable
    {
        private final List<String> actionList;

        public Actions(List<String> actionList)
        {
            this.actionList = actionList;
        }

        public List<String> getActionList()
        {
            return actionList;
        }
    }

    /**
     * The URLs told when the message is received, shown and clicked.
     */
    public static class Trackers implements Serializable
    {
        private final List<String> receivedUrls;

        private final List<String> impressionUrls;

        private final List<String> engagedUrls;

        public Trackers(List<String> receivedUrls, List<String> impressionUrls, List<String> engagedUrls)
        {
            this.receivedUrls = receivedUrls;
            this.impressionUrls = impressionUrls;
            this.engagedUrls = engagedUrls;
        }

        public List<String> getReceivedUrls()
        {
            return receivedUrls;
        }

        public List<String> getImpressionUrls()
        {
            return impressionUrls;
        }

        public List<String> getEngagedUrls()
        {
            return engagedUrls;
        }
    }
}
