package com.nornera.android.ads;

import android.text.TextUtils;

import com.nornera.android.models.Category;
import com.nornera.android.core.profile.UserProfile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * This is an object which is used for requesting advertisements. The default
 * creation of an object can be achieved simply by doing:
 * <code>
 * AdRequest adRequest = new AdRequest();
 * </code>
 * after that for setting several parameters just call the necessary setter for the parameter.
 */
public final class AdRequest
{

  /**
   * Tri-state flag. A new request starts at UNSPECIFIED (-1), and setTaggedForChildren can only
   * switch it between TRUE and FALSE, never back to UNSPECIFIED.
   */
  public static final int TAGGED_CHILDREN_TRUE = 1;
  public static final int TAGGED_CHILDREN_FALSE = 0;
  public static final int TAGGED_CHILDREN_UNSPECIFIED = -1;

  /**
   * The {@link com.nornera.android.profile.UserProfile} of this request.
   */
  private UserProfile mUserProfile;

  /**
   * The list of {@link com.nornera.android.models.Category} of this request.
   */
  private List<Category> mCategories;

  /**
   * This is a {@link java.util.Locale}.
   */
  private Locale mLocale;

  /**
   * The keywords of this request.
   */
  private Set<String> mKeywords;

  /**
   * The tags of this request.
   */
  private Set<String> mTags;

  /**
   * The request agent property.
   */
  private String mRequestAgent;

  /**
   * The request query property.
   */
  private String mQuery;

  /**
   * TaggedForChildren property.
   */
  private int mTaggedForChildren = TAGGED_CHILDREN_UNSPECIFIED;

  /**
   * The test HTML property.
   */
  private String mTestHtml;

  /**
   * The CR ID property.
   */
  private String mCrId;

  /**
   * The AdUnitId property.
   */
  private String mAdUnitId;

  /**
   * Native List Ad Config property.
   */
  private boolean mNativeListConfigEnabled;

  /**
   * Returns the {@link com.nornera.android.profile.UserProfile} of this request.
   */
  public UserProfile getUserProfile()
  {
    // Collection and profile getters return the stored references, and they are null until
    // something is set or added.
    return mUserProfile;
  }

  /**
   * Sets the {@link com.nornera.android.profile.UserProfile} of this request.
   *
   * @param userProfile the refreshed {@link com.nornera.android.profile.UserProfile}
   */
  public AdRequest setUserProfile(UserProfile userProfile)
  {
    mUserProfile = userProfile;
    return this;
  }

  /**
   * Returns the list of {@link com.nornera.android.models.Category} of this request.
   *
   * @return The list of {@link com.nornera.android.models.Category}
   */
  public List<Category> getCategories()
  {
    return mCategories;
  }

  /**
   * Sets the list of {@link com.nornera.android.models.Category} of this request.
   *
   * @param categories the refreshed {@link com.nornera.android.models.Category}
   */
  public AdRequest setCategories(List<Category> categories)
  {
    // The caller's list is kept, not copied. A later addCategory appends to that same list, so it
    // must be mutable.
    mCategories = categories;
    return this;
  }

  /**
   * Adds a category to this AdRequest
   *
   * @param category New category
   */
  public AdRequest addCategory(Category category)
  {
    // The list is created lazily. Null and duplicate categories are kept as given.
    if (mCategories == null)
      mCategories = new ArrayList<>();
    mCategories.add(category);
    return this;
  }

  /**
   * This is a Locale.
   *
   * @see Locale
   */
  public Locale getLocale()
  {
    return mLocale;
  }

  /**
   * Sets the Locale of this request.
   *
   * @param locale the {@link Locale} to be used
   * @see Locale
   */
  public AdRequest setLocale(Locale locale)
  {
    mLocale = locale;
    return this;
  }

  /**
   * Adds a keyword to this AdRequest
   *
   * @param keyword Keyword to be added
   * @return This AdRequest object to allow for chaining of calls to set methods.
   */
  public AdRequest addKeyword(String keyword)
  {
    // Null and empty keywords are ignored. Duplicates collapse because keywords live in a HashSet.
    if (!TextUtils.isEmpty(keyword))
    {
      if (mKeywords == null)
        mKeywords = new HashSet<>();

      mKeywords.add(keyword);
    }
    return this;
  }

  /**
   * Returns the keywords configured.
   *
   * @return The keywords set.
   */
  public Set<String> getKeywords()
  {
    return mKeywords;
  }

  /**
   * Sets the keywords to this AdRequest.
   *
   * @param keywords Set of keywords.
   * @return This AdRequest object to allow for chaining of calls to set methods.
   */
  public AdRequest setKeywords(Set<String> keywords)
  {
    // The given set is stored as is, and a later addKeyword adds into it. Passing null resets the
    // keywords to unset.
    mKeywords = keywords;
    return this;
  }

  /**
   * Adds a tag to this AdRequest
   *
   * @param tag Tag to be added
   * @return This AdRequest object to allow for chaining of calls to set methods.
   */
  public AdRequest addTag(String tag)
  {
    // Same rules as addKeyword: empty or null tags are skipped and duplicates collapse.
    if (!TextUtils.isEmpty(tag))
    {
      if (mTags == null)
        mTags = new HashSet<>();

      mTags.add(tag);
    }
    return this;
  }

  /**
   * Returns the tags configured.
   *
   * @return The tags set.
   */
  public Set<String> getTags()
  {
    return mTags;
  }

  /**
   * Sets the tags to this AdRequest.
   *
   * @param tags Set of tags.
   * @return This AdRequest object to allow for chaining of calls to set methods.
   */
  public AdRequest setTags(Set<String> tags)
  {
    // Stored by reference, so addTag writes into the caller's set afterwards.
    mTags = tags;
    return this;
  }

  /**
   * The request agent property.
   */
  public String getRequestAgent()
  {
    return mRequestAgent;
  }

  /**
   * Sets the request agent property.
   *
   * @param requestAgent the request agent property.
   * @return This AdRequest object to allow for chaining of calls to set methods.
   */
  public AdRequest setRequestAgent(String requestAgent)
  {
    mRequestAgent = requestAgent;
    return this;
  }

  /**
   * The request query property.
   */
  public String getQuery()
  {
    return mQuery;
  }

  /**
   * Sets the request query property.
   *
   * @param query the request query property.
   * @return This AdRequest object to allow for chaining of calls to set methods.
   */
  public AdRequest setQuery(String query)
  {
    mQuery = query;
    return this;
  }

  /**
   * The CR ID property.
   */
  public String getCreativeId()
  {
    return mCrId;
  }

  /**
   * Sets the CR ID property.
   *
   * @param crId the CR ID property.
   * @return This AdRequest object to allow for chaining of calls to set methods.
   */
  public AdRequest setCreativeId(String crId)
  {
    mCrId = crId;
    return this;
  }

  /**
   * The AdUnitId property.
   */
  public String getAdUnitId()
  {
    return mAdUnitId;
  }

  /**
   * Sets the AdUnitId property.
   *
   * @param adUnitId the AdUnitId property.
   * @return This AdRequest object to allow for chaining of calls to set methods.
   */
  public AdRequest setAdUnitId(String adUnitId)
  {
    mAdUnitId = adUnitId;
    return this;
  }

  /**
   * The Native List Ad Config property.
   */
  public boolean isNativeListConfigEnabled()
  {
    return mNativeListConfigEnabled;
  }

  /**
   * Sets the Native List Ad Config property.
   * @param nativeListConfigEnabled the Native List Ad Config property.
   * @return This AdRequest object to allow for chaining of calls to set methods.
   */
  public AdRequest setNativeListConfigEnabled(boolean nativeListConfigEnabled)
  {
    mNativeListConfigEnabled = nativeListConfigEnabled;
    return this;
  }

  /**
   * The Test HTML Ad property.
   */
  public String getTestHtml()
  {
    return mTestHtml;
  }

  /**
   * Sets the TestHTML Ad property.
   *
   * @return This AdRequest object to allow for chaining of calls to set methods.
   *
   */
  public AdRequest setTestHtml(String testHtml)
  {
    mTestHtml = testHtml;
    return this;
  }

  /**
   * The TaggedForChildren property: {@link #TAGGED_CHILDREN_TRUE}, {@link #TAGGED_CHILDREN_FALSE}
   * or {@link #TAGGED_CHILDREN_UNSPECIFIED}.
   */
  public int getTaggedForChildren()
  {
    return mTaggedForChildren;
  }

  /**
   * Sets whether this request is tagged for children.
   *
   * @return This AdRequest object to allow for chaining of calls to set methods.
   */
  public AdRequest setTaggedForChildren(boolean taggedForChildren)
  {
    // true maps to 1 and false to 0.
    mTaggedForChildren = taggedForChildren ? TAGGED_CHILDREN_TRUE : TAGGED_CHILDREN_FALSE;
    return this;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    AdRequest adRequest = (AdRequest) o;

    if (mTaggedForChildren != adRequest.mTaggedForChildren) return false;
    if (mNativeListConfigEnabled != adRequest.mNativeListConfigEnabled) return false;
    // A null collection and an empty one compare unequal, so requests built with setX(empty) and
    // with nothing set differ.
    if (mCategories != null ? !mCategories.equals(adRequest.mCategories) : adRequest.mCategories != null)
      return false;
    if (mUserProfile != null ? !mUserProfile.equals(adRequest.mUserProfile) : adRequest.mUserProfile != null)
      return false;
    if (mKeywords != null ? !mKeywords.equals(adRequest.mKeywords) : adRequest.mKeywords != null) return false;
    if (mTags != null ? !mTags.equals(adRequest.mTags) : adRequest.mTags != null) return false;
    if (mRequestAgent != null ? !mRequestAgent.equals(adRequest.mRequestAgent) : adRequest.mRequestAgent != null)
      return false;
    if (mLocale != null ? !mLocale.equals(adRequest.mLocale) : adRequest.mLocale != null) return false;
    if (mQuery != null ? !mQuery.equals(adRequest.mQuery) : adRequest.mQuery != null) return false;
    if (mTestHtml != null ? !mTestHtml.equals(adRequest.mTestHtml) : adRequest.mTestHtml != null)
      return false;
    if (mCrId != null ? !mCrId.equals(adRequest.mCrId) : adRequest.mCrId != null) return false;
    return mAdUnitId != null ? mAdUnitId.equals(adRequest.mAdUnitId) : adRequest.mAdUnitId == null;
  }

  @Override
  public int hashCode()
  {
    // Uses exactly the fields compared in equals, so equal requests hash alike. A fresh request
    // hashes to -923521: every term is 0 until the -1 tagged flag, which is then multiplied by 31
    // four more times. Mutating a stored set or list changes the hash of a request already used as
    // a map key.
    int result = mCategories != null ? mCategories.hashCode() : 0;
    result = 31 * result + (mUserProfile != null ? mUserProfile.hashCode() : 0);
    result = 31 * result + (mKeywords != null ? mKeywords.hashCode() : 0);
    result = 31 * result + (mTags != null ? mTags.hashCode() : 0);
    result = 31 * result + (mRequestAgent != null ? mRequestAgent.hashCode() : 0);
    result = 31 * result + (mLocale != null ? mLocale.hashCode() : 0);
    result = 31 * result + (mQuery != null ? mQuery.hashCode() : 0);
    result = 31 * result + mTaggedForChildren;
    result = 31 * result + (mTestHtml != null ? mTestHtml.hashCode() : 0);
    result = 31 * result + (mCrId != null ? mCrId.hashCode() : 0);
    result = 31 * result + (mAdUnitId != null ? mAdUnitId.hashCode() : 0);
    result = 31 * result + (mNativeListConfigEnabled ? 1 : 0);
    return result;
  }

  @Override
  public String toString()
  {
    // Fields that are unset (null, false, or tagged -1) are left out, so an empty request prints
    // as "AdRequest{}".
    return "AdRequest{" +
                (mUserProfile != null ? " mUserProfile=" + mUserProfile : "") +
                (mCategories != null ? " mCategories=" + mCategories : "") +
                (mTags != null ? " mTags=" + mTags : "") +
                (mKeywords != null ? " mKeywords=" + mKeywords : "") +
                (mRequestAgent != null ? " mRequestAgent='" + mRequestAgent + '\'' : "") +
                (mLocale != null ? ", mLocale=" + mLocale : "")+
                (mQuery != null ? " mQuery='" + mQuery + '\'' : "") +
                (mTaggedForChildren != -1 ? " mTaggedForChildren=" + mTaggedForChildren : "") +
                (mTestHtml != null ? " mTestHtml='" + mTestHtml + '\'' : "") +
                (mCrId != null ? " mCrId='" + mCrId + '\'' : "") +
                (mAdUnitId != null ? " mAdUnitId='" + mAdUnitId + '\'' : "") +
                (mNativeListConfigEnabled ? " mNativeListConfigEnabled=" + mNativeListConfigEnabled : "") +
                '}';
  }
}
