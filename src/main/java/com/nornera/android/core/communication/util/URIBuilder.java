package com.nornera.android.core.communication.util;

import android.net.Uri;
import android.support.annotation.NonNull;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Map;

/**
 * Wrapper Class for Uri.Builder in order to abstract where we're getting an implementation from.
 */
public class URIBuilder
{
    private final Uri.Builder builder;

    /**
     * Package-private; outside callers use RestfulMethod or the static helpers.
     */
    URIBuilder(String url)
    {
        this.builder = Uri.parse(url).buildUpon();
    }

    public Uri build()
    {
        return builder.build();
    }

    @Override
    public String toString()
    {
        return builder.build().toString();
    }

    /**
     * Append the given parameters as a query string to the url. Arrays and collections are joined with commas.
     */
    public static String appendQueryToUrl(@NonNull String url, @NonNull Map<String, Object> queries) throws UnsupportedEncodingException {
        // Entries are added in map iteration order, which HashMap does not fix. Values must be
        // non-null, and arrays must hold objects, not primitives. Empty arrays and collections add
        // nothing.
        StringBuilder queryUrl = new StringBuilder(url);
        for (Map.Entry<String, Object> query : queries.entrySet()) {
            String key = query.getKey();
            Object value = query.getValue();
            if (value.getClass().isArray()) {
                Object[] arrayValue = (Object[])value;
                if(arrayValue.length > 0) {
                    appendArrayParam(queryUrl, arrayValue, key);
                }
            }
            else if(value instanceof Collection) {
                Collection collection = (Collection) value;
                if(collection.size() > 0) {
                    appendCollectionParam(queryUrl, collection, key);
                }
            }
            else {
                // "?" starts the query; "&" is used once the URL already contains one.
                queryUrl.append(queryUrl.toString().contains("?") ? "&" : "?");
                // Key and value are encoded separately, so "=" or "&" inside them cannot split the
                // pair. For example, "a b" becomes "a+b".
                queryUrl.append(String.format("%s=%s", encode(key), encode(value.toString())));
            }
        }
        return queryUrl.toString();
    }

    private static void appendArrayParam(StringBuilder param, Object[] data, String paramName) throws UnsupportedEncodingException {
        // Elements are joined with bare commas. A comma inside an element is encoded as %2C, so
        // tags=["x,y","z"] gives tags=x%2Cy,z.
        param.append(param.toString().contains("?") ? "&" : "?"); // if no queryParams where added append ?
        param.append(encode(paramName)).append("="); // append paramName=
        int numberOfParams = data.length;
        for (int index = 0; index < numberOfParams; index++) {
            Object dataParam = data[index];
            if (dataParam != null) {
                param.append(encode(dataParam.toString()));
                if (index + 1 != numberOfParams) {
                    param.append(',');
                }
            }
        }
        if (param.charAt(param.length() - 1) == ',') {
            param.setLength(param.length() - 1);
        }
    }

    private static void appendCollectionParam(StringBuilder param, Collection<?> data, String paramName) throws UnsupportedEncodingException {
        param.append(param.toString().contains("?") ? "&" : "?"); // if no queryParams where added append ?
        param.append(encode(paramName)).append("="); // append paramName=
        int numberOfParams = data.size();
        int index = 0;
        // The index counts null elements too, so the last-element check matches the position in
        // the collection; the comma left before a null last element is trimmed below.
        for (Object dataParam : data) {
            if (dataParam != null) {
                param.append(encode(dataParam.toString()));
                if (index + 1 != numberOfParams) {
                    param.append(',');
                }
            }
            index++;
        }
        if (param.charAt(param.length() - 1) == ',') {
            param.setLength(param.length() - 1);
        }
    }

    private static String encode(String value) throws UnsupportedEncodingException {
        // Form encoding: spaces become "+", not "%20".
        return URLEncoder.encode(value, HttpUtils.UTF_8);
    }
}
