/*
 * Detects and wraps HTML fragments for display as web content. isHtml looks, case-insensitively,
 * for an opening html tag anywhere in the text. wrapHtml returns the content unchanged when that
 * tag is found. Otherwise it wraps the content in a full document with a transparent, borderless,
 * non-scrolling body and a fixed-scale device-width viewport. isVideo looks for a video tag
 * followed by text up to the next '<'.
 */
package com.nornera.android.private_;

import android.support.annotation.NonNull;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlUtils {

    public static boolean isVideo(@NonNull String content)
    {
        // The pattern is compiled on every call. Example: "<VIDEO src=a></video>" matches, because
        // the tag is followed by zero non-'<' characters and then '<'.
        Pattern pattern = Pattern.compile("<video[^>]*>(?i)[^<]*<", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(content);
        return matcher.find();
    }

    public static boolean isHtml(@NonNull String content)
    {
        Pattern pattern = Pattern.compile("<html[^>]*>", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(content);
        return matcher.find();
    }

    public static String wrapHtml(@NonNull String content)
    {
        // Example: "<HTML lang=en>..." matches and is returned as is, with no doctype or viewport
        // added.
        if (isHtml(content))
        {
            return content;
        }
        else
        {
            StringBuilder builder = new StringBuilder();
            builder.append("<!DOCTYPE html>");
            builder.append("<html style=\"background-color:transparent;margin:0;padding:0;border:0;overflow:hidden;\">");
            builder.append("<head><meta name=\"viewport\" content=\"width=device-width,height=device-height,");
            builder.append("user-scalable=no,initial-scale=1\">");
            builder.append("</head><body frameborder=\"0\" marginheight=\"0\" marginwidth=\"0\" ");
            builder.append("scrolling=\"no\" style=\"background-color:transparent;margin:0;padding:0;border:0;");
            builder.append("overflow:hidden;\">");
            builder.append(content);
            builder.append("</body></html>");
            return builder.toString();
        }
    }
}
