/*
 * Holds an icon bitmap and an optional banner bitmap, compared by value. The builder is filled one
 * field at a time, as EngageImageLoader does from its fetch callbacks. build passes the icon to
 * Validator.notNull before constructing the object, while the banner may stay null, for example
 * when no banner URL was given.
 */
package com.nornera.android.engagement.internal;

import android.graphics.Bitmap;

import com.nornera.android.core.util.Validator;

public class NotificationImages
{

    // region Variables

    private final Bitmap icon;

    private final Bitmap banner;

    // endregion


    // region Constructor

    public NotificationImages(Bitmap icon,
                              Bitmap banner)
    {
        this.icon = icon;
        this.banner = banner;
    }

    // endregion


    // region Getters

    public Bitmap getIcon()
    {
        return icon;
    }

    public Bitmap getBanner()
    {
        return banner;
    }

    // endregion


    // region equals and hashCode

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NotificationImages that = (NotificationImages) o;

        // Two nulls count as equal, so two instances without a banner compare on their icons
        // alone.
        if (icon != null ? !icon.equals(that.icon) : that.icon != null) return false;
        return banner != null ? banner.equals(that.banner) : that.banner == null;

    }

    @Override
    public int hashCode()
    {
        int result = icon != null ? icon.hashCode() : 0;
        result = 31 * result + (banner != null ? banner.hashCode() : 0);
        return result;
    }

    // endregion


    // region Builder

    public static class NotificationImagesBuilder
    {

        private Bitmap icon;

        private Bitmap banner;

        public void setIcon(Bitmap icon)
        {
            this.icon = icon;
        }

        public void setBanner(Bitmap banner)
        {
            this.banner = banner;
        }

        public NotificationImages build()
        {
            // Only the icon is checked; a null banner passes through.
            Validator.notNull(icon, "Icon");
            return new NotificationImages(icon, banner);
        }

    }

    // endregion

}
