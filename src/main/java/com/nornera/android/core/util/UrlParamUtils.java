/*
 * Converts loosely typed values into strings, integers, longs, booleans, dates and lists of these.
 * The integer, long and boolean converters take a Number directly and otherwise go through
 * toString. toString lets only a String or a boxed Long, Double, Float, Integer or Boolean through
 * and throws IllegalArgumentException for anything else. The list converters pass each element of
 * a Collection through the matching scalar converter, or wrap a single value in a one-element
 * list. Null input gives null, except in toBoolean, which returns the given default.
 */
package com.nornera.android.core.util;

import android.support.annotation.Nullable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class UrlParamUtils
{

  @Nullable
  public static String toString(@Nullable Object param)
  {
    if (param == null)
    {
      return null;
    }
    else if (!isSimpleType(param.getClass()))
    {
      throw new IllegalArgumentException("Invalid parameter: " + param);
    }
    return String.valueOf(param);
  }

  /**
   * A Number is narrowed with intValue, so 2.9 gives 2; anything else goes through toString and
   * Integer.parseInt, so "12" gives 12 while "abc" or a Boolean throws NumberFormatException.
   */
  @Nullable
  public static Integer toInteger(@Nullable Object param)
  {
    if (param instanceof Number)
    {
      final Number number = (Number) param;
      return number.intValue();
    }

    final String strParam = toString(param);
    return null == strParam ? null : Integer.parseInt(strParam);}

  @Nullable
  static Long toLong(@Nullable Object param)
  {
    if (param instanceof Number)
    {
      final Number number = (Number) param;
      return number.longValue();
    }

    final String strParam = toString(param);
    return null == strParam ? null : Long.parseLong(strParam);
  }

  /**
   * Any non-zero Number is true, so 0.5 gives true; text is true only for "true" in any case, so
   * "1" or "yes" gives false.
   */
  public static boolean toBoolean(@Nullable Object param, boolean defaultValue)
  {
    if (param == null)
    {
      return defaultValue;
    }

    if (param instanceof Number)
    {
      return ((Number) param).doubleValue() != 0;
    }
    return Boolean.parseBoolean(toString(param));
  }

  /**
   * Tries the value as a Date, then as text in one of the allowed formats, then as epoch
   * milliseconds via toLong, and throws listing the expected formats only when all three fail.
   */
  @Nullable
  public static Date toDate(@Nullable Object param, @Nullable String[] allowedDateFormats)
  {
    if (param == null)
    {
      return null;
    }

    Date dateTime = null;
    if (param instanceof Date)
    {
      dateTime = (Date) param;
    }
    else if (param instanceof String)
    {
      dateTime = parseDate(toString(param), allowedDateFormats);
    }

    if (dateTime == null)
    {
      // try parsing from number
      try
      {
        // toLong throws NumberFormatException for non-numeric text and IllegalArgumentException
        // for unsupported types; both are swallowed here so the error below is raised instead.
        dateTime = toDateFromMillis(toLong(param));
      }
      catch (Exception e)
      {
        // not a number either
      }
    }

    if (dateTime == null)
    {
      final StringBuilder errorMsg = new StringBuilder("DateTime is malformed: " + param
          + ".");
      if (allowedDateFormats == null)
      {
        errorMsg.append(" (Expected a Long format.");
      }
      else
      {
        errorMsg.append(" (Expected date formats: ");
        for (int i = 0; i < allowedDateFormats.length; i++)
        {
          final String format = allowedDateFormats[i];
          errorMsg.append(format);
          if (i == allowedDateFormats.length - 1)
          {
            errorMsg.append(").");
          }
          else
          {
            errorMsg.append(", ");
          }
        }
      }

      throw new IllegalArgumentException(errorMsg.toString());
    }

    return dateTime;
  }

  @Nullable
  private static Date parseDate(@Nullable String date, @Nullable String[] allowedDateFormats)
  {
    if (date == null || allowedDateFormats == null)
    {
      return null;
    }

    // longer formats first
    Arrays.sort(allowedDateFormats, new Comparator<String>()
    {
      // SimpleDateFormat.parse reads from the start of the text and ignores what follows, so a
      // short pattern could accept a longer string and drop its tail; sorting by descending length
      // tries the most detailed pattern first. This reorders the caller's array in place.
      public int compareByLength(String o1, String o2)
      {
        return o2.length() - o1.length();
      }

      @Override
      public int compare(String o1, String o2)
      {
        return compareByLength(o1, o2);
      }
    });

    Date convertedDate = null;

    for (String format : allowedDateFormats)
    {
      try
      {
        convertedDate = new SimpleDateFormat(format, Locale.US).parse(date);
        if (convertedDate != null)
        {
          return convertedDate;
        }
      }
      catch (ParseException e)
      {
        // try the next format
      }
    }

    return convertedDate;
  }

  @Nullable
  private static Date toDateFromMillis(@Nullable Long param)
  {
    return param == null ? null : new Date(param);
  }

  /**
   * A Collection becomes a new ArrayList of each element's string in iteration order, with null
   * elements kept as null; any other value becomes an immutable one-element list.
   */
  @Nullable
  public static List<String> toStringList(@Nullable Object param)
  {
    if (param == null)
    {
      return null;
    }

    List<String> valueList = null;

    if (param instanceof Collection)
    {
      @SuppressWarnings("unchecked")
      List<Object> paramValues = Collections.list(Collections.enumeration((Collection<Object>) param));
      valueList = new ArrayList<>(paramValues.size());

      for (Object object : paramValues)
      {
        valueList.add(toString(object));
      }
    }
    else
    {
      final String str = toString(param);
      if (null != str)
      {
        valueList = Collections.singletonList(str);
      }
    }

    if (valueList == null)
    {
      throw new IllegalArgumentException("Invalid parameter: " + param + ". Expected a Collection or a single String.");
    }

    return valueList;
  }

  /**
   * One malformed element makes the whole call throw, because each element goes through toDate
   * with the same formats.
   */
  @Nullable
  public static List<Date> toDateList(@Nullable Object param, @Nullable String[] allowedDateFormats)
  {
    if (param == null)
    {
      return null;
    }

    List<Date> valueList = null;

    if (param instanceof Collection)
    {
      @SuppressWarnings("unchecked")
      List<Object> paramValues = Collections.list(Collections.enumeration((Collection<Object>) param));
      valueList = new ArrayList<>(paramValues.size());

      for (Object object : paramValues)
      {
        valueList.add(toDate(object, allowedDateFormats));
      }
    }
    else
    {
      final Date date = toDate(param, allowedDateFormats);
      if (null != date)
      {
        valueList = Collections.singletonList(date);
      }
    }

    if (valueList == null)
    {
      throw new IllegalArgumentException("Invalid parameter: " + param + ". Expected a Collection or a single Date.");
    }

    return valueList;
  }

  @Nullable
  public static List<Integer> toIntegerList(@Nullable Object param)
  {
    if (param == null)
    {
      return null;
    }

    List<Integer> valueList = null;

    if (param instanceof Collection)
    {
      @SuppressWarnings("unchecked")
      List<Object> paramValues = Collections.list(Collections.enumeration((Collection<Object>) param));
      valueList = new ArrayList<>(paramValues.size());

      for (Object object : paramValues)
      {
        valueList.add(toInteger(object));
      }
    }
    else
    {
      final Integer value = toInteger(param);
      if (null != value)
      {
        valueList = Collections.singletonList(value);
      }
    }

    if (valueList == null)
    {
      throw new IllegalArgumentException("Invalid parameter: " + param + ". Expected a Collection or a single Integer.");
    }

    return valueList;
  }

  /**
   * The match is on the exact class, so a Short or BigDecimal is rejected.
   */
  private static boolean isSimpleType(Class<?> typeCls)
  {
    return typeCls.isPrimitive() || typeCls == String.class || typeCls == Long.class || typeCls == Double.class || typeCls == Float.class || typeCls == Integer.class || typeCls == Boolean.class;
  }

}
