package com.nornera.android.models;

import android.util.Log;

import com.nornera.android.ads.AdType;
import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.models.util.JsonMapper;
import com.nornera.android.core.private_.JsonSerializable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Advertisement object is base class for all Advertisements. It contains
 * advertisement information such as its click, download and view URLs.
 */
public abstract class Advertisement implements JsonSerializable,Serializable
{

  private String adId;
  private String crId;
  private AdType adType;
  private HashMap<String, String> clickUrls;
  private HashMap<String, String> downloadUrls;
  private String viewUrl;
  private Set<String> viewUrls;
  private String clickCallbackUrl;
  private String baseUrl;
  private long expiration;
  private long sentTime;
  private long receivedTime;

  public Advertisement()
  {
  }

  /**
   * The given type is set first and is replaced only if the JSON carries "type". This constructor
   * calls the parseFromJSON overridden in a subclass before the subclass's own field initializers
   * run. An explicit initializer on such a field would overwrite the parsed value.
   */
  protected Advertisement(JSONObject jsonObject, AdType adType)
          throws InvalidMappingException
  {
    this.adType = adType;
    parseFromJSON(jsonObject);
  }

  @Override
  public void parseFromJSON(JSONObject json) throws InvalidMappingException
  {
    try
    {
      if (json.has("id"))
        this.adId = json.getString("id");

      if (json.has("cr_id"))
        this.crId = json.getString("cr_id");

      // The whole object is handed to AdType.fromJSON, not just the "type" value.
      if (json.has("type"))
        this.adType = AdType.fromJSON(json);

      if (json.has("curls"))
        clickUrls = JsonMapper.toStringMap(json.getJSONObject("curls"));

      if (json.has("dlurls"))
        downloadUrls = JsonMapper.toStringMap(json.getJSONObject("dlurls"));

      if (json.has("viurl"))
      {
        this.viewUrl = json.getString("viurl");
      }
      if (json.has("viurls"))
      {
        // A new set replaces any earlier one. Duplicate URLs in the array collapse into one entry,
        // and the array order is not kept.
        viewUrls = new HashSet<>();
        JSONArray viewUrlsArray = json.getJSONArray("viurls");
        for (int i = 0; i < viewUrlsArray.length(); i++)
        {
          viewUrls.add(viewUrlsArray.getString(i));
        }
      }

      if (json.has("ccurl"))
      {
        this.clickCallbackUrl = json.getString("ccurl");
      }

      if (json.has("baurl"))
        this.baseUrl = json.getString("baurl");

      // Zero doubles as "no expiration", since parseToJSON leaves "exp" out when it is 0.
      if (json.has("exp"))
        this.expiration = json.getLong("exp");
    }
    catch (JSONException je)
    {
      throw new InvalidMappingException("Invalid JSONMapping for Advertisement", je);
    }
  }

  @Override
  public JSONObject parseToJSON()
  {
    JSONObject json = new JSONObject();
    try
    {
      if (adId != null)
        json.put("id", adId);

      if (crId != null)
        json.put("cr_id", crId);

      // The type writes its own keys into this same object.
      if (adType != null)
        adType.parseToJSON(json);

      if (clickUrls != null)
        json.put("curls", JsonMapper.toJSONObject(clickUrls));

      if (downloadUrls != null)
        json.put("dlurls", JsonMapper.toJSONObject(downloadUrls));

      if (viewUrl != null)
      {
        json.put("viurl", viewUrl);
      }

      // An empty set is not written, so it comes back as null after a round trip. sentTime and
      // receivedTime are never written.
      if (viewUrls != null && !viewUrls.isEmpty())
      {
        JSONArray viewUrlsArray = new JSONArray();
        for (String url:viewUrls)
        {
          viewUrlsArray.put(url);
        }
        json.put("viurls", viewUrlsArray);
      }

      if (clickCallbackUrl != null)
      {
        json.put("ccurl", clickCallbackUrl);
      }

      if (baseUrl != null)
        json.put("baurl", baseUrl);

      if (expiration != 0)
        json.put("exp", expiration);

    }
    catch (JSONException jse)
    {
    } catch (InvalidMappingException e)
    {
      // On this failure the object is still returned, holding only the keys written before the
      // failure.
      Log.w("Advertisement","Advertisement JSONMapping has failed",e);
    }

    return json;
  }

  /**
   * Gets the Ad Type of this Advertisement
   * @see AdType
   * @return An AdType.
   */
  public AdType getAdType()
  {
    return adType;
  }

  public AdType getType()
  {
    return adType;
  }

  /**
   * Returns the base url.
   * @return Base URL String
   */
  public String getBaseUrl()
  {
    return baseUrl;
  }

  /**
   * The URL called with the time spent away when the user comes back from the click target
   * ("baurl"); the same as getBaseUrl().
   */
  public String getBackToApplicationUrl()
  {
    return baseUrl;
  }

  /**
   * Returns the click callback url.
   * @return Click Callback URL String
   */
  public String getClickCallbackUrl()
  {
    return clickCallbackUrl;
  }

  /**
   * The URL that registers a click ("ccurl"); the same as getClickCallbackUrl().
   */
  public String getRegisterClickUrl()
  {
    return clickCallbackUrl;
  }

  /**
   * Returns the view URL.<br>
   * To process more than one view URL, check getViewUrls().
   * @return viewUrl
   * @see #getViewUrls()
   */
  public String getViewUrl()
  {
    return viewUrl;
  }

  /**
   * The URL that registers an impression ("viurl"); the same as getViewUrl().
   */
  public String getVisualizationUrl()
  {
    return viewUrl;
  }

  /**
   * Returns the set of view URLs.
   * @return viewUrls
   * @see #getViewUrl()
   */
  public Set<String> getViewUrls()
  {
    return viewUrls;
  }

  /**
   * Gets the Ad Id of this Advertisement
   * @return Advertisement Id String
   */
  public String getId()
  {
    return adId;
  }

  /**
   * Gets the CR Id of this Ad, if set.
   * @return CR Id String
   */
  public String getCrId()
  {
    return crId;
  }

  /**
   * Returns the click url for a given key, or null if there are no click urls.
   * 
   * @param key A String Key.
   * @return A click URL String
   */
  public String getClickUrl(String key)
  {
    return lookup(clickUrls, key);

  }

  public String getFirstClickKey()
  {
    return firstKey(clickUrls);
  }

  /**
   * Returns a clickUrl without consideration for key in here. The click key can be
   * obtained
   * via getFirstClickKey().
   * 
   * @return A click URL String
   */
  public String getFirstClickUrl()
  {
    return firstValue(clickUrls);
  }

  /**
   * Returns the download url for a given key, or null if there are no download urls.
   * 
   * @param key A String Key.
   * @return A download URL String
   */
  public String getDownloadUrl(String key)
  {
    return lookup(downloadUrls, key);

  }

  /**
   * Returns an arbitrary download url.
   * @return A download URL String
   */
  public String getFirstDownloadUrl()
  {
    return firstValue(downloadUrls);
  }

  private String firstKey(HashMap<String, String> map)
  {
    // HashMap order is unspecified, so which key comes "first" is arbitrary. A null map gives
    // null. An empty map also gives null.
    return (map != null && !map.isEmpty() ? map.keySet().iterator().next() : null);
  }

  private String firstValue(HashMap<String, String> map)
  {
    // This returns the value of the same arbitrary first entry that firstKey picks, as long as the
    // map is not changed between the two calls.
    return (map != null && !map.isEmpty() ? map.get(map.keySet().iterator().next()) : null);
  }

  private String lookup(HashMap<String, String> map, String key)
  {
    // Gives null both when there is no map and when the key is absent.
    return (map != null ? map.get(key) : null);
  }

  public long getSentTime()
  {
    return sentTime;
  }

  public void setSentTime(long sentTime)
  {
    this.sentTime = sentTime;
  }

  public void setReceivedTime(long receivedTime)
  {
    this.receivedTime = receivedTime;
  }

  @Override
  public String toString()
  {
    return "Ad [CpId:" + getId() + "], [Type:" + adType + " ]";
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    // getClass() is compared, so instances of two different subclasses are never equal, even when
    // all fields match.
    if (o == null || getClass() != o.getClass())
    {
      return false;
    }

    Advertisement ad = (Advertisement) o;

    if (expiration != ad.expiration)
    {
      return false;
    }
    if (sentTime != ad.sentTime)
    {
      return false;
    }
    if (receivedTime != ad.receivedTime)
    {
      return false;
    }
    if (adId != null ? !adId.equals(ad.adId) : ad.adId != null)
    {
      return false;
    }
    if (crId != null ? !crId.equals(ad.crId) : ad.crId != null)
    {
      return false;
    }
    if (adType != ad.adType)
    {
      return false;
    }
    if (clickUrls != null ? !clickUrls.equals(ad.clickUrls) : ad.clickUrls != null)
    {
      return false;
    }
    if (downloadUrls != null ? !downloadUrls.equals(ad.downloadUrls) : ad.downloadUrls != null)
    {
      return false;
    }
    if (viewUrl != null ? !viewUrl.equals(ad.viewUrl) : ad.viewUrl != null)
    {
      return false;
    }
    if (viewUrls != null ? !viewUrls.equals(ad.viewUrls) : ad.viewUrls != null)
    {
      return false;
    }
    if (clickCallbackUrl != null ? !clickCallbackUrl.equals(ad.clickCallbackUrl) : ad.clickCallbackUrl != null)
    {
      return false;
    }
    return baseUrl != null ? baseUrl.equals(ad.baseUrl) : ad.baseUrl == null;

  }

  @Override
  public int hashCode()
  {
    int result = adId != null ? adId.hashCode() : 0;
    result = 31 * result + (crId != null ? crId.hashCode() : 0);
    result = 31 * result + (adType != null ? adType.hashCode() : 0);
    result = 31 * result + (clickUrls != null ? clickUrls.hashCode() : 0);
    result = 31 * result + (downloadUrls != null ? downloadUrls.hashCode() : 0);
    result = 31 * result + (viewUrl != null ? viewUrl.hashCode() : 0);
    result = 31 * result + (viewUrls != null ? viewUrls.hashCode() : 0);
    result = 31 * result + (clickCallbackUrl != null ? clickCallbackUrl.hashCode() : 0);
    result = 31 * result + (baseUrl != null ? baseUrl.hashCode() : 0);
    // Each long is folded to an int by XOR of its high and low halves. For example, 0x100000001L
    // gives 1 ^ 1 = 0.
    result = 31 * result + (int) (expiration ^ (expiration >>> 32));
    result = 31 * result + (int) (sentTime ^ (sentTime >>> 32));
    result = 31 * result + (int) (receivedTime ^ (receivedTime >>> 32));
    return result;
  }
}
