package com.nornera.android.models;

import com.nornera.android.ads.AdType;
import com.nornera.android.ads.rewarded.Reward;
import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.private_.AdValidatorBase;
import com.nornera.android.private_.TextValidator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MarkupAdvertisement object. Contains important MarkupAdvertisement information.
 */
public class MarkupAdvertisement extends Advertisement
{

  private String markup;
  private boolean usesJs;
  private Reward reward;

  public MarkupAdvertisement()
  {
    super();
  }
  
  public MarkupAdvertisement(JSONObject jsonObject, AdType adType)
  throws InvalidMappingException
  {
    super(jsonObject, adType);
  }

  @Override
  public void parseFromJSON(JSONObject json) throws InvalidMappingException
  {
    // The base keys are parsed first. When called from the super constructor, this runs before
    // this class's construction finishes.
    super.parseFromJSON(json);
    try
    {
      if (json.has("markup"))
        this.markup = json.getString("markup");

      if (json.has("uses_js"))
        this.usesJs = json.getBoolean("uses_js");
      
      if (json.has("reward"))
      {
        JSONObject rewardJson = json.getJSONObject("reward");
        this.reward = new Reward(rewardJson.getString("item"), rewardJson.getInt("amount"));
      }
    }
    catch (JSONException je)
    {
      InvalidMappingException ime = new InvalidMappingException("Invalid JSONMapping for Advertisement");
      ime.setStackTrace(je.getStackTrace());
      throw ime;
    }
  }

  @Override
  public JSONObject parseToJSON()
  {
    JSONObject json = super.parseToJSON();
    try
    {
      // Null or empty markup is left out, so after parsing, an empty markup comes back as null.
      if (!AdValidatorBase.isNullOrEmpty(markup))
        json.put("markup", markup);

      // Only true is written. A missing "uses_js" key leaves the field unchanged, which is false
      // on a fresh instance.
      if (usesJs)
        json.put("uses_js", true);

      if (reward != null)
        json.put("reward", new JSONObject().put("item", reward.getItem()).put("amount", reward.getAmount()));
      
    }
    catch (JSONException jse)
    {
    }

    return json;
  }

  /**
   * Whether the markup uses javascript.
   * @return Whether the markup uses javascript
   */
  public boolean isUsesJs()
  {
    return usesJs;
  }
  
  /**
   * Gets the Markup for this advertisement, if any.
   * @return A String with the markup content, if any, or null.
   */
  public String getMarkup()
  {
    return markup;
  }

  /**
   * The reward of a rewarded ad, or null.
   */
  public Reward getReward()
  {
    return reward;
  }

  public String getHtml()
  {
    return markup;
  }

  /**
   * Internally judges if markup is valid
   * @return Whether markup is valid
   */
  public boolean hasValidMarkup()
  {
    return TextValidator.isValid(markup);
  }
  

}
