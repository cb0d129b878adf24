/*
 * Parses URL query strings into maps of parameter names to values, and rewrites URLs by
 * normalizing them, appending parameters through URIBuilder, or substituting bracketed macros. The
 * query readers share one path: collectParams splits the raw query on "&" and "=" without
 * decoding, and extractParams then decodes each name and value and merges repeated names, "name[]"
 * names and comma-separated values into lists. Because decoding comes after splitting, an encoded
 * "&", "=" or "," inside a value stays part of that value.
 */
package com.nornera.android.core.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.core.communication.util.URIBuilder;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UrlUtils
{

  private UrlUtils()
  {
  }

  /**
   * The query is split into names and values first, and each name and value is then decoded once.
   */
  public static HashMap<String, Object> extractParamsFromQuery(String query)
  {
    final List<NameValuePair> params = new ArrayList<>();
    collectParams(params, new Scanner(query));
    return extractParams(params);
  }

  /**
   * The parameters of a query as text, each name and value decoded once; a repeated or listed
   * value becomes its list's text.
   */
  public static HashMap<String, String> parseQueryParameters(String query)
  {
    List<NameValuePair> pairs = new ArrayList<>();
    collectParams(pairs, new Scanner(query));
    HashMap<String, String> params = new HashMap<>();
    for (Map.Entry<String, Object> param : extractParams(pairs).entrySet())
    {
      // A list value becomes its bracketed text, so "a=1&a=2" gives "[1, 2]".
      params.put(param.getKey(), String.valueOf(param.getValue()));
    }
    return params;
  }

  /**
   * The url trimmed and with its "." and ".." path segments resolved; a url that is no valid URI
   * is returned trimmed.
   */
  public static String normalize(String url)
  {
    try
    {
      return new URI(url.trim()).normalize().toString();
    }
    catch (URISyntaxException e)
    {
      return url.trim();
    }
  }

  /**
   * Reads the raw, still-encoded query so that decoding happens once, in extractParams; a URI with
   * no query or an empty one gives an empty map.
   */
  public static HashMap<String, Object> extractParamsFromURI(URI uri)
  {
    final List<NameValuePair> params = parseQueryParams(uri);
    return extractParams(params);
  }

  public static String appendParamsToUrl(String originalUrl, @Nullable Map<String, Object> params) throws UnsupportedEncodingException
  {
    if (null == params)
    {
      params = new HashMap<>();
    }

    return URIBuilder.appendQueryToUrl(originalUrl, params);
  }

  /**
   * Replaces every "[key]" in the url, ignoring case, with the value's toString(). Quoting makes
   * regex characters in the key, and "$" or "\" in the value, literal. Keys are applied in the
   * map's iteration order, so substituted text holding another macro may be replaced by a later
   * key. Each value must be non-null.
   */
  public static String replaceMacros(String urlString, @NonNull Map<String, Object> params)
  {
    String resultUrl = urlString;

    for (String key : params.keySet())
    {
      resultUrl = resultUrl.replaceAll("(?i)\\[" + Pattern.quote(key) + "\\]", Matcher.quoteReplacement(params.get(key).toString()));
    }

    return resultUrl;
  }

  /**
   * Worked cases: "a=1&a=2" gives a → [1, 2], "b[]=x" gives b → [x], "c=1,2" gives c → [1, 2], and
   * "d" gives d → "".
   */
  private static HashMap<String, Object> extractParams(List<NameValuePair> params)
  {
    HashMap<String, Object> map = new HashMap<>();

    for (NameValuePair param : params)
    {
      final String name = decodeValue(param.getName(), "UTF-8");
      final String value = param.getValue();

      if (value == null)
      {
        // A later value for the same name turns this "" into a list that starts with "".
        map.put(name, "");
      }
      else if (value.contains(","))
      {
        List<String> multipleValuesList = new ArrayList<>();

        String[] values = value.split(",");
        for (String v : values)
        {
          multipleValuesList.add(decodeValue(v, "UTF-8"));
        }
        map.put(name, multipleValuesList);
      }
      else
      {
        String tmpName = name;
        boolean isArray = false;
        if (name.endsWith("[]"))
        {
          tmpName = name.substring(0, name.length() - "[]".length());
          isArray = true;
        }

        Object obj = map.get(tmpName);
        if (obj != null)
        {
          if (obj instanceof List)
          {
            @SuppressWarnings("unchecked")
            List<String> values = (List<String>) obj;
            values.add(decodeValue(value, "UTF-8"));
          }
          else
          {
            List<String> values = new ArrayList<>();
            values.add((String) obj);
            values.add(decodeValue(value, "UTF-8"));
            map.put(tmpName, values);
          }
        }
        else if (isArray)
        {
          List<String> values = new ArrayList<>();
          values.add(decodeValue(value, "UTF-8"));
          map.put(tmpName, values);
        }
        else
        {
          map.put(tmpName, decodeValue(value, "UTF-8"));
        }
      }
    }

    return map;
  }

  private static List<NameValuePair> parseQueryParams(URI uri)
  {
    List<NameValuePair> params = Collections.emptyList();

    final String rawQuery = uri.getRawQuery();
    if (rawQuery != null && rawQuery.length() > 0)
    {
      params = new ArrayList<>();
      Scanner scanner = new Scanner(rawQuery);
      collectParams(params, scanner);
    }

    return params;
  }

  private static void collectParams(List<NameValuePair> params, Scanner scanner)
  {
    // Splitting drops trailing empty parts, so "a=" reads as a name without a value, while "="
    // alone leaves no parts and "a=b=c" leaves three, and both throw.
    scanner.useDelimiter("&");
    while (scanner.hasNext())
    {
      String[] nameValue = scanner.next().split("=");
      if (nameValue.length == 0 || nameValue.length > 2)
      {
        throw new IllegalArgumentException("bad parameter");
      }

      String name = nameValue[0];
      String value = nameValue.length == 2 ? nameValue[1] : null;
      params.add(new NameValuePair(name, value));
    }
  }

  /**
   * URLDecoder turns "+" into a space and "%xx" into characters, and throws
   * IllegalArgumentException on a malformed "%" sequence; an unknown charset is rethrown
   * unchecked.
   */
  private static String decodeValue(String value, String encoding)
  {
    try
    {
      return URLDecoder.decode(value, encoding != null ? encoding : "UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
      throw new IllegalArgumentException(e);
    }
  }

  /**
   * Holds one undecoded name and its optional value; equals and hashCode compare both fields and
   * treat two null values as equal.
   */
  private static class NameValuePair implements Serializable
  {
    private String name = null;
    private String value = null;

    NameValuePair(String name, String value)
    {
      this.name = name;
      this.value = value;
    }

    public String getName()
    {
      return this.name;
    }

    public String getValue()
    {
      return this.value;
    }

    @Override
    public String toString()
    {
      return "name=" + name + ", value=" + value;
    }

    @Override
    public boolean equals(Object object)
    {
      if (this == object)
      {
        return true;
      }

      if (!(object instanceof NameValuePair))
      {
        return false;
      }

      final NameValuePair that = (NameValuePair) object;

      if (name != null ? !name.equals(that.name) : that.name != null)
      {
        return false;
      }

      return value != null ? value.equals(that.value) : that.value == null;
    }

    @Override
    public int hashCode()
    {
      int result = name != null ? name.hashCode() : 0;
      result = 31 * result + (value != null ? value.hashCode() : 0);

      return result;
    }
  }

}
