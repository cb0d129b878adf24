package com.nornera.android.ads;

import android.content.Context;
import android.content.res.Configuration;

import com.nornera.android.models.ScreenPoint;
import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.private_.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each constant pairs the value written to the JSON "type" field with a width and height in dp.
 * Types with no fixed size use -1.
 */
public enum AdType {

   CUSTOM("custom", -1, -1),
   NATIVE_LARGE("native_large_list", -1, -1),
   NATIVE_SMALL("native_small_list", -1, -1),
   NATIVE_OFFER("native_offer_list", -1, -1),
   DISPLAY_BANNER_SMALL("display_small", 320, 50),
   DISPLAY_BANNER_SMALL_LANDSCAPE("display_small_landscape", 480, 32),
   DISPLAY_BANNER_FULL_IAB("display_full_iab", 468, 60),
   DISPLAY_BANNER_LARGE("display_large", 320, 100),
   DISPLAY_BANNER_TABLET("display_tablet", 728, 90),
   DISPLAY_BANNER_MEDIUM_RECTANGLE("display_medium_rectangle_iab", 300, 250),
   DISPLAY_FULLSCREEN("display_full_screen", 320, 480),
   DISPLAY_FULLSCREEN_LANDSCAPE("display_full_screen_landscape", 480, 320),
   DISPLAY_FULLSCREEN_TABLET("display_full_screen_tablet", 768, 1024),
   DISPLAY_FULLSCREEN_TABLET_LANDSCAPE("display_full_screen_landscape_tablet", 1024, 768),
   DISPLAY_TILE("display_tile", 240, 240),
   /**
    * Its size is resolved at runtime by getFunctionalAdType() into one of the fixed-size display
    * banners.
    */
   SMART_BANNER("smart_banner", -1, -2),
   NOTIFICATION("notification_small", -1, -1);


   private int width;
   private int height;
   private String value;

   /**
    * The threshold used to determine if on SMART_BANNER the height of the device screen is enough
    * for the given banner based on a percentage of the screen's height.
    *
    * <p>For example if {@link #SMART_BANNER_HEIGHT_THRESHOLD} = {@code .50} the height of the banner
    * must be less than 50% of the height of the device's screen.
    */
   private static final float SMART_BANNER_HEIGHT_THRESHOLD = .15f;

   AdType(String value, int width, int height) {
      this.value = value;
      this.width = width;
      this.height = height;
   }

   public int getWidthPx(Context context) {
      // Truncates toward zero, e.g. 320 dp at density 1.5 gives 480 px. The -1 sizes give negative
      // pixel values.
      return (int) (this.width * DeviceUtils.getDensity(context));
   }

   public int getHeightPx(Context context) {
      return (int) (this.height * DeviceUtils.getDensity(context));
   }

   public int getWidthDp() {
      return this.width;
   }

   public int getHeightDp() {
      return this.height;
   }

   /**
    * Returns the first match in declaration order, so (-1, -1) yields CUSTOM. Returns null when no
    * type matches.
    */
   public static AdType getBySize(int width, int height) {
      for (AdType type : values()) {
         if (type.equals(width, height))
            return type;
      }
      return null;
   }

   /**
    * Exact, case-sensitive match on the JSON value. A null or unknown value yields null.
    */
   public static AdType getByValue(String adType) {
      for (AdType type : values()) {
         if (type.equals(adType))
            return type;
      }
      return null;
   }

   public static AdType fromJSON(JSONObject json) throws InvalidMappingException {
      String adType = json.optString("type");
      // Returns null when the "type" field names no known value.
      return adType == null ? null : AdType.getByValue(adType);
   }

   public JSONObject parseToJSON(JSONObject json) throws InvalidMappingException {
      // A null argument gets a fresh object; otherwise the given object is modified and returned.
      if(json == null) {json = new JSONObject();}
      try {
         json.put("type", getValue());
      } catch (JSONException e) {
         InvalidMappingException exception =
            new InvalidMappingException("Invalid json mapping for advertisement type");
            exception.setStackTrace(e.getStackTrace());
            throw exception;
      }
      return json;
   }

   /**
    * Returns the value of this {@link AdType}.
    * <p>
    * This is the value stored in the {@code "type"} field of the JSON mapping of this
    * {@link AdType}. For the value together with the size use {@link AdType#toString()}.
    * </p>
    *
    * @return the {@link String} value of this ad type.
    */
   public String getValue() {
      return value;
   }

   /**
    * Candidates are tried from widest to narrowest. DISPLAY_BANNER_SMALL is the fallback and is
    * returned without a fit check. For example, on a 360x640 dp screen 15% of 640 is 96: widths
    * 728, 468 and 480 all exceed 360, so DISPLAY_BANNER_SMALL is chosen.
    */
   public AdType getFunctionalAdType(Context context) {
      if(this != AdType.SMART_BANNER) {
         return this;
      }

      ScreenPoint screenSize = DeviceUtils.getScreenSizeDp(context);

      // On an 800x1280 dp screen the height limit is round(0.15 * 1280) = 192, and 90 < 192 with
      // 728 <= 800, so the tablet banner wins.
      if(isBannerFitToScreen(screenSize, AdType.DISPLAY_BANNER_TABLET)) {
         return AdType.DISPLAY_BANNER_TABLET;
      }

      if(isBannerFitToScreen(screenSize, AdType.DISPLAY_BANNER_FULL_IAB)) {
         return AdType.DISPLAY_BANNER_FULL_IAB;
      }

      if(isBannerFitToScreen(screenSize, AdType.DISPLAY_BANNER_SMALL_LANDSCAPE)) {
         return AdType.DISPLAY_BANNER_SMALL_LANDSCAPE;
      }

      return AdType.DISPLAY_BANNER_SMALL;
   }

   private static boolean isBannerFitToScreen(ScreenPoint screenSizeDp, AdType adType) {
      // Width may equal the screen width, but height must be strictly below the rounded threshold
      // share of the screen height. Sizes here are compared in dp.
      return adType.getWidthDp() <= screenSizeDp.getWidth() &&
         adType.getHeightDp() < Math.round(SMART_BANNER_HEIGHT_THRESHOLD * screenSizeDp.getHeight());
   }

   /**
    * Any orientation other than portrait, including undefined, takes the landscape branch.
    */
   public static AdType getFullscreenType(Context context, int activityOrientation) {
      AdType adType;

      if(activityOrientation == Configuration.ORIENTATION_PORTRAIT){
         if(isFullScreenAdFitToDisplay(context, AdType.DISPLAY_FULLSCREEN_TABLET)) {
            adType = AdType.DISPLAY_FULLSCREEN_TABLET;
         }
         else {
            adType = AdType.DISPLAY_FULLSCREEN;
         }
      }
      else {
         if(isFullScreenAdFitToDisplay(context, AdType.DISPLAY_FULLSCREEN_TABLET_LANDSCAPE)) {
            adType = AdType.DISPLAY_FULLSCREEN_TABLET_LANDSCAPE;
         }
         else {
            adType = AdType.DISPLAY_FULLSCREEN_LANDSCAPE;
         }
      }

      return adType;
   }

   private static boolean isFullScreenAdFitToDisplay(Context context, AdType adType){
      // Unlike the banner check, this compares in pixels, with the ad size scaled by density.
      ScreenPoint screenSizePx = DeviceUtils.getScreenSizePx(context);
      return adType.getWidthPx(context) <= screenSizePx.getWidth() && adType.getHeightPx(context) <= screenSizePx.getHeight();
   }

   /**
    * SMART_BANNER counts as display; CUSTOM, NOTIFICATION and the native types do not.
    */
   public boolean isDisplay() {
      switch (this) {
         case DISPLAY_BANNER_SMALL:
         case DISPLAY_BANNER_SMALL_LANDSCAPE:
         case DISPLAY_BANNER_LARGE:
         case DISPLAY_BANNER_TABLET:
         case DISPLAY_BANNER_MEDIUM_RECTANGLE:
         case DISPLAY_BANNER_FULL_IAB:
         case DISPLAY_FULLSCREEN:
         case DISPLAY_FULLSCREEN_LANDSCAPE:
         case DISPLAY_FULLSCREEN_TABLET:
         case DISPLAY_FULLSCREEN_TABLET_LANDSCAPE:
         case SMART_BANNER:
         case DISPLAY_TILE:
            return true;

         default:
            return false;
      }
   }

   public boolean isNative() {
      switch (this) {
         case NATIVE_SMALL:
         case NATIVE_LARGE:
         case NATIVE_OFFER:
            return true;

         default:
            return false;
      }
   }

   public boolean isFullScreen() {
      switch (this) {
         case DISPLAY_FULLSCREEN:
         case DISPLAY_FULLSCREEN_LANDSCAPE:
         case DISPLAY_FULLSCREEN_TABLET:
         case DISPLAY_FULLSCREEN_TABLET_LANDSCAPE:
            return true;

         default:
            return false;
      }
   }

   public boolean isNotification() {
      switch (this) {
         case NOTIFICATION:
            return true;

         default:
            return false;
      }
   }

   public boolean isCustom() {
      switch (this) {
         case CUSTOM:
            return true;

         default:
            return false;
      }
   }

   /**
    * These are private overloads, not overrides: Enum.equals(Object) is final.
    */
   private boolean equals(int width, int height) {
      return this.getWidthDp() == width && this.getHeightDp() == height;
   }

   private boolean equals(String value) {
      return this.getValue().equals(value);
   }

   /**
    * Returns the string representation of this {@link AdType}: its value followed by its
    * width and height in dp.
    *
    * @return a {@link String} representation of this ad type.
    */
   @Override
   public String toString() {
      return value + "_" + getWidthDp() + "x" + getHeightDp();
   }

   /**
    * Returns the {@link AdType} matching the given attribute value, and null if no match is found.
    *
    * @param attribute the attribute value identifying an {@link AdType}
    * @return the {@link AdType} that matched the given attribute
    */
   public static AdType getByAttr(int attribute) {
      // Codes are grouped by hundreds: 1xx native, 2xx banners, 3xx fullscreen. NOTIFICATION has
      // no code, and any unlisted code returns null.
      switch (attribute) {
         // Smart banner.
         case 0: return SMART_BANNER;

         // Native.
         case 100: return NATIVE_SMALL;
         case 101: return NATIVE_LARGE;
         case 102: return NATIVE_OFFER;

         // Display banner.
         case 200: return DISPLAY_BANNER_SMALL;
         case 201: return DISPLAY_BANNER_SMALL_LANDSCAPE;
         case 202: return DISPLAY_BANNER_LARGE;
         case 203: return DISPLAY_BANNER_FULL_IAB;
         case 204: return DISPLAY_BANNER_MEDIUM_RECTANGLE;
         case 205: return DISPLAY_BANNER_TABLET;
         case 206: return DISPLAY_TILE;

         // Display fullscreen.
         case 300: return DISPLAY_FULLSCREEN;
         case 301: return DISPLAY_FULLSCREEN_LANDSCAPE;
         case 302: return DISPLAY_FULLSCREEN_TABLET;
         case 303: return DISPLAY_FULLSCREEN_TABLET_LANDSCAPE;

         // Custom.
         case 401: return CUSTOM;

         default:
            return null;
      }
   }
}
