package com.nornera.android.ads.mraid;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.view.View;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdType;
import com.nornera.android.ads.core.AdWebViewCallbacks;
import com.nornera.android.ads.core.AdClickTarget;
import com.nornera.android.ads.core.AdContentView;
import com.nornera.android.ads.core.AdViewController;
import com.nornera.android.ads.views.EnhancedView;
import com.nornera.android.core.communication.ApiEndpoints;
import com.nornera.android.core.util.IntentUtils;
import com.nornera.android.log.AnalyticsLogger;
import com.nornera.android.private_.DeviceUtils;
import com.nornera.android.private_.ExpandableAd;
import com.nornera.android.ads.views.AdWebView;
import com.nornera.android.exception.MraidException;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.models.Advertisement;
import com.nornera.android.models.MarkupAdvertisement;
import com.nornera.android.models.ScreenPoint;
import com.nornera.android.private_.ClosePosition;
import com.nornera.android.private_.MraidCommand;
import com.nornera.android.private_.OrientationProperties;
import com.nornera.android.private_.ViewState;
import com.nornera.android.private_.MraidState;
import com.nornera.android.private_.MraidFeature;
import com.nornera.android.private_.PlacementType;
import com.nornera.android.private_.HttpLoader;
import com.nornera.android.private_.LoadCallback;
import com.nornera.android.private_.PermissionUtils;
import com.nornera.android.private_.ParamUtils;
import com.nornera.android.core.util.UrlUtils;
import com.nornera.android.private_.ViewUtils;
import com.nornera.android.private_.ThreadUtils;
import com.nornera.android.core.exception.NorneRaException;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

public class MraidController extends AdViewController<MarkupAdvertisement>
{
    private static final String logTag = LogHelper.getTag(MraidController.class);

    /** MRAID webview that this instance of controller controls */
    @VisibleForTesting
    protected MraidWebView webView;

    /**
     * Listener for interface events
     */
    @Nullable
    @VisibleForTesting
    protected MraidListener listener;

    /**
     * Current properties about the webview controlled by this instance
     */
    private ViewState viewState;

    /**
     * Listener for interesting events during the lifecycle of the MRAID controller.
     */
    abstract static class MraidListener
    {

        /**
         * Called when the webview of the controller has finished loading.
         *
         * @param viewController the view controller that has loaded the asset
         * @see #onLoadFailed(MraidController, AdError)
         */
        void onLoaded(MraidController viewController)
        {
        }

        /**
         * Called when the view controller has failed to load an asset to display.
         *
         * @param viewController the view controller that has failed to load the asset
         * @param error          an error describing why the view controller failed to load the asset
         */
        void onLoadFailed(MraidController viewController, AdError error)
        {
        }

        /**
         * Called when the view request to resize to the given dimensions
         *
         * @param width               the new width
         * @param height              the new height
         * @param offsetX             x coordinate of top left corner
         * @param offsetY             y coordinate of top left corner
         * @param closePosition       position for a custom close button
         * @param allowOffscreen      whether to allow the ad content be offscreen at the
         *                            end of the resize
         * @throws MraidException If the method fails to execute
         */
        void onResize(final int width,
               final int height,
               final int offsetX,
               final int offsetY,
               @NonNull final ClosePosition closePosition,
               final boolean allowOffscreen) throws MraidException
        {
        }

        /**
         * Called when the creative requests to expand.
         *
         * @param url the url provided by the creative for the expanded content
         * @param useCustomClose whether to use a custom close button
         * @throws MraidException If the method fails to execute
         */
        void onExpand(final String url, final boolean useCustomClose) throws MraidException
        {
        }

        /**
         * Called when the creative request to close itself
         */
        void onClose()
        {
        }

        /**
         * Called when the creative requests to use or no longer use a custom close button.
         *
         * @param useCustomClose whether to use custom close button
         */
        void onUseCustomClose(boolean useCustomClose)
        {
        }

        /**
         * Called when the creative request for custom orientation behaviors
         *
         * @param orientationProperties orientation properties provided by the creative
         * @throws MraidException If the method fails to execute
         */
        void onSetOrientationProperties(final OrientationProperties orientationProperties) throws MraidException
        {
        }

        /**
         * Called when the creative requests to open a given url, or when a non-MRAID url
         * is loaded in the webview.
         *
         * @param url the url to open
         * @throws MraidException If the method fails to execute
         */
        void onOpen(String url) throws MraidException
        {
        }

        /**
         * Called when the creative requests to play a video
         *
         * @param uri the uri of the video
         * @throws MraidException If the method fails to execute
         */
        void onPlayVideo(String uri) throws MraidException
        {
        }

        /**
         * Called when the creative is calling for storing a picture
         *
         * @param uri the uri of the picture to be stored
         * @throws MraidException If the method fails to execute
         */
        void onStorePicture(String uri) throws MraidException
        {
        }

        /**
         * Called when the creative is creating a calendar event
         *
         * @param params parameters for the event
         * @throws MraidException If the method fails to execute
         */
        void onCreateCalendarEvent(Map<String,Object> params) throws MraidException
        {
        }
    }

    @UiThread
    public MraidController(@NonNull Context context)
    {
        super(null);
        // The MutableContextWrapper lets the web view's base context be swapped later without
        // recreating the view.
        webView = new MraidWebView(new MutableContextWrapper(context));
        // The client holds the controller only through a WeakReference.
        webView.setAdWebViewClient(new MraidWebViewClient(this));
    }

    /**
     * Set the Mraid listener that is to listen to Mraid events
     *
     * @param listener the Mraid listener to register.
     */
    public void setListener(@Nullable MraidListener listener)
    {
        this.listener = listener;
    }

    /**
     * Loads markup data into the view controller's WebView.
     * <br/><br/>
     * <em>Note:</em> This method <strong>must be called on the UI thread</strong>.
     *
     * @param ad the MarkupAd subject - a wrapper for the Mraid part
     * @return false if the MraidController has been previously destroyed or the ad was not loaded
     */
    @UiThread
    public boolean loadAd(MarkupAdvertisement ad)
    {
        // Returns false after destroy(), or when the web view itself reports that the ad was not
        // loaded.
        return webView != null && webView.loadAd(ad);
    }

    /**
     * Downloads the javascript at the given url and loads it into the webview.
     */
    public boolean loadJavascript(final String assetUrl)
    {
        if (webView == null)
        {
            return false;
        }

        // The response arrives asynchronously and is applied on the main thread. The webView field
        // is read again at that time, so a destroy() before the response makes the script be
        // dropped.
        HttpLoader.requestString(webView.getContext(), assetUrl, new LoadCallback<String>() {

            @Override
            public void onSuccess(final String clientSideLogicJavascript) {
                ThreadUtils.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (webView != null) {
                            webView.loadScript(clientSideLogicJavascript, true);
                        }
                    }
                });
            }

            @Override
            public void onFailure(final NorneRaException e) {
                ThreadUtils.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Failures are still reported after destroy(), because destroy() does not
                        // clear the listener.
                        if (listener != null) {
                            AdError.logError(e);
                            listener.onLoadFailed(MraidController.this, AdError.fromThrowable(e));
                        }
                    }
                });
            }
        });

        return true;

    }

    /**
     * Notify about html being loaded into view
     */
    protected void notifyLoaded()
    {
        if (listener != null)
        {
            listener.onLoaded(this);
        }
    }

    /**
     * Notifies listeners that loading has failed.
     *
     * @param error error that happened while loading
     */
    protected void notifyError(AdError error)
    {
        if (listener != null)
        {
            listener.onLoadFailed(this, error);
        }
    }

    /**
     * Handle a redirect in a {@link MraidWebView}. MRAID commands (which begin with
     * "mraid://") are executed; any other url is passed to the listener to be opened.
     *
     * @param url the url to be processed
     * @param wasInteracted whether the user has interacted with the webview
     */
    protected void handleUrl(final String url, boolean wasInteracted)
    {
        MraidCommand command = null;

        try
        {
            URI uri = new URI(url);

            if (isMraidUri(uri))
            {
                // command is assigned before execution so that, if executeCommand throws, the
                // catch block can still report the failure and complete the native call. A failure
                // before this point, such as a malformed URI or an unknown scheme, is swallowed
                // with nothing sent to the creative.
                command = commandFromUri(uri);
                  executeCommand(command, UrlUtils.extractParamsFromURI(uri), wasInteracted);
                // The creative is told the native call completed on success and also, through the
                // catch block, after an error event.
                fireNativeCallComplete(command);
            }
            else
            {
                // Non-Mraid commands to open an url are handled by the listener, after a user tap
                if (listener != null && wasInteracted)
                {
                    listener.onOpen(url);
                }
            }
        }
        catch (Exception e)
        {
            // if we got some command here that was not executed, notify the creative
            if (command != null)
            {
                // The exception message is passed as the error text, and a null message is sent as
                // JavaScript null.
                fireErrorEvent(command, e.getMessage());
                fireNativeCallComplete(command);
            }
        }
    }

    /**
     * Gets the webView used by this controller.
     * <p>
     *     The {@link MraidWebView} can be added or removed from the view hierarchy
     * </p>
     *
     * @return the webView used by this controller.
     */
    public MraidWebView getWebView()
    {
        return webView;
    }

    /**
     * Adds the view controller's WebView to the container ViewGroup.
     * <p>
     * <em>Note:</em> This method <strong>must be called on the UI thread</strong>.
     * </p>
     *
     * @param container the ViewGroup to which to add the WebView.
     * @return True on success - the WebView was added to the container ViewGroup.
     */
    @UiThread
    public boolean addToContainer(@Nullable ViewGroup container)
    {
        return addToContainerWithAdSize(container, false);
    }

    /**
     * Adds the view controller's WebView to the container ViewGroup.
     * <p>
     * <em>Note:</em> This method <strong>must be called on the UI thread</strong>.
     * </p>
     *
     * @param container      the ViewGroup to which to add the WebView.
     * @param considerAdSize true if the ad size should be used as LayoutParams, false otherwise.
     * @return True on success - the WebView was added to the container ViewGroup.
     */
    @UiThread
    public boolean addToContainerWithAdSize(@Nullable ViewGroup container, boolean considerAdSize)
    {
        ViewGroup.LayoutParams adLayoutParams;

        // When considerAdSize is true the params come from the ad type's size. Otherwise the view
        // fills the container.
        if (considerAdSize)
        {
            adLayoutParams = createAdLayoutParams(
                    container,
                    webView.getContext(),
                    webView.getAd()
            );
        }
        else
        {
            adLayoutParams = createSizedLayoutParams(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return addViewToContainer(container, adLayoutParams);
    }


    /**
     * Adds the view controller's WebView to the container ViewGroup.
     * <p>
     * <em>Note:</em> This method <strong>must be called on the UI thread</strong>.
     * </p>
     *
     * @param container    the ViewGroup to which to add the WebView.
     * @param layoutParams the layout params for the WebView on the container.
     * @return True on success - the WebView was added to the container ViewGroup.
     */
    @UiThread
    public boolean addViewToContainer(
            @Nullable ViewGroup container,
            @Nullable ViewGroup.LayoutParams layoutParams
    )
    {
        // A view can have only one parent and Android throws when adding a view that already has
        // one, so an attached web view is refused here. Adding also requires the permission check
        // to pass.
        if (webView != null &&
                container != null &&
                layoutParams != null &&
                !isAttached() &&
                PermissionUtils.hasRequiredPermissions())
        {
            container.addView(webView, layoutParams);
            return true;
        }
        else
        {
            return false;
        }
    }


    /**
     * Adds the view controller's WebView to the container ViewGroup if it's supported.
     * <p>
     * <em>Note:</em> This method <strong>must be called on the UI thread</strong>.
     * </p>
     *
     * @param container      the ViewGroup to which to add the WebView.
     * @param considerAdSize true if the ad layout params should be used as LayoutParams, false otherwise.
     * @return True on success - the WebView was added to the container ViewGroup.
     */
    @UiThread
    public boolean addToContainerIfSupported(
            @Nullable ViewGroup container,
            boolean considerAdSize
    )
    {
        ViewGroup.LayoutParams adLayoutParams;

        if (considerAdSize)
        {
            adLayoutParams = createAdLayoutParams(
                    container,
                    webView.getContext(),
                    webView.getAd()
            );
        }
        else
        {
            adLayoutParams = createSizedLayoutParams(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return addViewToContainerIfSupported(container, adLayoutParams);
    }

    /**
     * Adds the view controller's WebView to the container ViewGroup if it's supported.
     * <p>
     * <em>Note:</em> This method <strong>must be called on the UI thread</strong>.
     * </p>
     *
     * @param container    the ViewGroup to which to add the WebView.
     * @param layoutParams the layout params for the WebView on the container.
     * @return True on success - the WebView was added to the container ViewGroup.
     */
    @UiThread
    public boolean addViewToContainerIfSupported(
            @Nullable ViewGroup container,
            @Nullable ViewGroup.LayoutParams layoutParams
    )
    {
        // Permissions are checked here and again inside addViewToContainer. The extra condition is
        // ViewUtils.isSupported.
        return PermissionUtils.hasRequiredPermissions() && ViewUtils.isSupported(webView) && addViewToContainer(container,
                layoutParams);
    }

    /**
     * Returns true if webView is attached to the container view hierarchy
     * @return true if webView is attached to the container view hierarchy
     */
    public boolean isAttached()
    {
        return webView != null && webView.getParent() != null;
    }

    /**
     * Creates layout params to be applied to the web view, depending on the type of the container.
     *
     * @param container the ViewGroup to which to add the WebView.
     * @param context the context of this controller.
     * @param ad the advertisement contained in the web view
     * @return the layout params specific to the type of the parent
     */
    private static ViewGroup.LayoutParams createAdLayoutParams(
            @Nullable ViewGroup container,
            Context context,
            @Nullable Advertisement ad
    )
    {
        // With an ad, the view is sized to the ad type's pixel dimensions and centered. Without
        // one, it wraps its content and is still centered.
        if (ad != null)
        {
            AdType adType = ad.getAdType();
            return createGravityLayoutParams(
                    container,
                    adType.getWidthPx(context),
                    adType.getHeightPx(context),
                    Gravity.CENTER
            );
        }
        else
        {
            return createGravityLayoutParams(
                    container,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER
            );
        }
    }

    /**
     * Creates layout params with the size provided and with no gravity for the ParentContainer
     * @param container  the ViewGroup to which to add the WebView.
     * @param width the width of the AdWebView
     * @param height the height of the AdWebView
     * @return the layout params specific to the type of the parent
     */
    private static ViewGroup.LayoutParams createSizedLayoutParams(@Nullable ViewGroup container, int width, int height) {
        // Gravity 0 is Gravity.NO_GRAVITY.
        return createGravityLayoutParams(container, width, height, 0);
    }

    /**
     * Creates layout params with the size and gravity provided and depending on the parent type
     * @param container the ViewGroup to which to add the WebView.
     * @param width the width of the AdWebView
     * @param height the height of the AdWebView
     * @param gravity the gravity to apply to the new LayoutParams
     * @return the layout params specific to the type of the parent
     */
    private static ViewGroup.LayoutParams createGravityLayoutParams(@Nullable ViewGroup container, int width, int height, int gravity)
    {
        // Only FrameLayout receives the gravity. The other layout types ignore it, and a null
        // container falls through to plain ViewGroup.LayoutParams.
        if (container instanceof FrameLayout)
        {
            return new FrameLayout.LayoutParams(width, height, gravity);
        }
        else if (container instanceof LinearLayout)
        {
            return new LinearLayout.LayoutParams(width, height);
        }
        else if (container instanceof RelativeLayout)
        {
            return new RelativeLayout.LayoutParams(width, height);
        }
        else
        {
            return new ViewGroup.LayoutParams(width, height);
        }
    }

    /**
     * Delegates an onResume call to the webView, if not null
     */
    public void onResume() {
        if(webView != null) {
            webView.onResume();
        }
    }

    /**
     * Delegates an onPause call to the webView, if not null
     */
    public void onPause() {
        if(webView != null) {
            webView.onPause();
        }
    }

    /**
     * Destroys the managed {@link MraidWebView} and releases all resources.
     */
    public void destroy()
    {
        // After destroy(), webView is null, so loadAd, loadJavascript, addViewToContainer and
        // every bridge call return false or do nothing. Repeated calls are harmless.
        if (webView != null)
        {
            // viewState is cleared so that a later updateViewState sends every value again.
            viewState = null;
            if (resizedView != null && resizedView.getParent() != null)
            {
                ((ViewGroup) resizedView.getParent()).removeView(resizedView);
            }
            resizedView = null;
            if (expandedPage != null)
            {
                expandedPage.destroy();
                expandedPage = null;
            }
            if (expandedActivity != null)
            {
                expandedActivity.finish();
                expandedActivity = null;
            }
            expandedView = null;
            webView.destroy();
            webView = null;
        }
    }

    // --------------------- MRAID EVENT DISPATCH  -------------------------------------------------

    /**
     * Tell the current ad creative the placement type
     *
     * @param placement the placement type.
     */
    public void setPlacementType(PlacementType placement)
    {
        callBridge("setPlacementType", placement);
    }

    /**
     * Tell the current ad creative the ad state
     *
     * @param state the MRAID state
     */
    public void setState(MraidState state)
    {
        callBridge("setState", state);
    }

    /**
     * Tell the current ad creative which MRAID features are supported
     *
     * @param supports map of features and whether they're supported
     */
    public void updateSupports(Map<MraidFeature, Boolean> supports)
    {
        for (MraidFeature feature : supports.keySet())
        {
            // Each value is unboxed to boolean, so the map must not hold null values.
            Boolean isSupported = supports.get(feature);
            setSupports(feature, isSupported);
        }
    }

    public void setSupports(MraidFeature feature, boolean isSupported) {
        callBridge("setSupports", feature, isSupported);
    }

    /**
     * Tell the current ad creative whether it is viewable
     *
     * @param isViewable whether the view is viewable
     */
    public void setViewable(boolean isViewable)
    {
        callBridge("setViewable", isViewable);
    }

    /**
     * Update the current ad creative with the changed sizes and positions
     *
     * @param newState the new state to be applied
     */
    public void updateViewState(@NonNull ViewState newState)
    {
        // Notify creative about screen size...
        if (viewState == null || !viewState.getScreenSize().equals(newState.getScreenSize()))
        {
            // pointToArgs returns an Integer[], which is an Object[], so Java passes it as the
            // varargs array itself and the numbers are spread into separate arguments, such as
            // setScreenSize(1080,1920), not one nested array.
            callBridge("setScreenSize", pointToArgs(newState.getScreenSize()));
        }

        // ... or MRAID's maximum size
        if (viewState == null || !viewState.getMaxSize().equals(newState.getMaxSize()))
        {
            callBridge("setMaxSize", pointToArgs(ScreenPoint.from(newState.getMaxSize())));
        }

        // ... or default ad position
        if (viewState == null || !viewState.getDefaultPosition().equals(newState.getDefaultPosition()))
        {
            callBridge("setDefaultPosition", rectToArgs(newState.getDefaultPosition()));
        }

        // ... or current ad size/position
        if (viewState == null || !viewState.getCurrentPosition().equals(newState.getCurrentPosition()))
        {
            callBridge("setCurrentPosition", rectToArgs(newState.getCurrentPosition()));
            callBridge(
                    "notifySizeChangeEvent",
                    pointToArgs(ScreenPoint.from(newState.getCurrentPosition()))
            );
        }

        // The controller stores the value returned by copy() rather than newState, and only when
        // the states differ.
        if (!newState.equals(viewState))
        {
            viewState = newState.copy();
        }
    }

    public void fireReadyEvent()
    {
        callBridge("fireReadyEvent");
    }

    public void fireErrorEvent(@NonNull MraidCommand eventWhichFailed, @NonNull String message)
    {
        callBridge("fireErrorEvent", eventWhichFailed, message);
    }

    @VisibleForTesting
    protected void fireNativeCallComplete(@NonNull MraidCommand command)
    {
        callBridge("nativeCallComplete", command);
    }

    /**
     * Run MRAID command, by calling a MRAID bridge method on the webview.
     *
     * @param methodName bridge method name.
     * @param params bridge method params (raw JS values supported)
     * @return true if, and only if, webview is not null (i.e., might have succeeded).
     */
    private boolean callBridge(String methodName, Object... params)
    {
        if (webView == null) return false;

        // Builds a single statement on the global bridge object. For example, setViewable(true)
        // produces "window.mraidbridge.setViewable(true);" and fireReadyEvent() produces
        // "window.mraidbridge.fireReadyEvent();".
        String bridgeCall = String.format(
                "%s.%s(%s);",
                "window.mraidbridge",
                methodName,
                joinArgs(params)
        );

        webView.runScript(bridgeCall);
        return true;
    }

    // --------------------- MRAID EVENT DISPATCH -- END -------------------------------------------

    /**
     * Execute the given mraid command, based on the parameters.
     *
     * @param command the {@link MraidCommand} to execute.
     * @param params the command parameters.
     * @param wasInteracted were we interacted by the user (clicked)?
     * @throws MraidException If the ad was not click-interacted but is trying to perform an
     *         action that requires a click interaction; or the method may not run because
     *         no listener was set.
     */
    @VisibleForTesting
    protected void executeCommand(
            MraidCommand command,
            @NonNull Map<String, Object> params,
            boolean wasInteracted
    )
            throws MraidException
    {
        // A missing listener is checked before user interaction, so without a listener every
        // command fails with this message.
        if (listener == null)
        {
            throw new MraidException("There is no listener to attend the MRAID command.");
        }

        // do not process command if not user interacted and if it's restricted to click interaction
        if (command.requiresUserInteraction() && !wasInteracted)
        {
            throw new MraidException(
                    "Cannot execute this command (" + command + ") unless the user clicks"
            );
        }

        switch (command)
        {
            case CLOSE:
                listener.onClose();
                break;
            case RESIZE:
                // When the parameter is absent or unparsed, the close position defaults to
                // TOP_RIGHT and allowOffscreen defaults to true.
                ClosePosition closePosition = ClosePosition.fromString(
                        ParamUtils.getString(params.get("customClosePosition")),
                        ClosePosition.TOP_RIGHT
                );
                boolean allowOffscreen = ParamUtils.getBoolean(
                        params.get("allowOffscreen"),
                        true
                );
                // Actually call listener to execute the MRAID invocation
                Integer width = ParamUtils.getInteger(params.get("width"));
                Integer height = ParamUtils.getInteger(params.get("height"));
                Integer offsetX = ParamUtils.getInteger(params.get("offsetX"));
                Integer offsetY = ParamUtils.getInteger(params.get("offsetY"));
                // All four numbers are required. Throwing here makes handleUrl fire an error event
                // for RESIZE instead of calling onResize.
                if (width == null || height == null || offsetX == null || offsetY == null)
                {
                    throw new MraidException(
                            "Missing required parameters for (" + command + ")"
                    );
                }
                listener.onResize(width, height, offsetX, offsetY,
                        closePosition, allowOffscreen);
                break;
            case EXPAND:
                String expandUrl = ParamUtils.getString(params.get("url"));
                // Both EXPAND and USE_CUSTOM_CLOSE read the "shouldUseCustomClose" key, and both
                // default to false.
                boolean useCustomClose = ParamUtils.getBoolean(params.get("shouldUseCustomClose"), false);

                // Actually call listener to execute the MRAID invocation
                listener.onExpand(expandUrl, useCustomClose);
                break;
            case USE_CUSTOM_CLOSE:
                boolean shouldUseCustomClose = ParamUtils.getBoolean(
                        params.get("shouldUseCustomClose"),
                        false
                );

                // Actually call listener to execute the MRAID invocation
                listener.onUseCustomClose(shouldUseCustomClose);
                break;
            case OPEN:
                // Actually call listener to execute the MRAID invocation
                String openUrl = ParamUtils.getString(params.get("url"));
                listener.onOpen(openUrl);
                break;
            case SET_ORIENTATION_PROPERTIES:
                OrientationProperties orientationProperties = OrientationProperties.fromParams(params);

                // Actually call listener to execute the MRAID invocation
                listener.onSetOrientationProperties(orientationProperties);
                break;
            case PLAY_VIDEO:
                // Actually call listener to execute the MRAID invocation
                String videoUri = ParamUtils.getString(params.get("uri"));
                listener.onPlayVideo(videoUri);
                break;
            case STORE_PICTURE:
                // Actually call listener to execute the MRAID invocation
                String pictureUri = ParamUtils.getString(params.get("uri"));
                listener.onStorePicture(pictureUri);
                break;
            case CREATE_CALENDAR_EVENT:
                listener.onCreateCalendarEvent(params);
                break;
            // An UNSPECIFIED command is always rejected, which the caller reports to the creative
            // as an error.
            case UNSPECIFIED:
                throw new MraidException("Unspecified MRAID Javascript command");
        }
    }

    @NonNull
    private static String joinArgs(@Nullable Object... args)
    {
        // args is null only when a caller passes an explicit null array. Calls with no arguments
        // give an empty array and therefore an empty argument list.
        if (args == null) return "";

        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < args.length; i++)
        {
            sb.append(toJsLiteral(args[i]));

            // Append comma only if there are more arguments
            if (i + 1 < args.length)
            {
                sb.append(',');
            }
        }

        return sb.toString();
    }

    @Nullable
    private static String toJsLiteral(@Nullable Object object)
    {
        if (object == null)
        {
            // StringBuilder.append of a null String writes the four characters "null", so a null
            // argument reaches the bridge as the JavaScript null literal.
            return null;
        }
        else
        {
            // Some types (Integers, Booleans ...) must be appended
            // as-is to JS code, so their string representation is returned
            // directly as is; other types (strings, enums ...) require
            // quotes, so that's handled here.
            boolean isJsCompatibleType = isPlainValue(object);
            String objStr = object.toString();

            return isJsCompatibleType ? objStr : "'" + escapeJsString(objStr) + "'";
        }
    }

    @NonNull
    private static String escapeJsString(@NonNull String value)
    {
        // Escapes a string for use inside single quotes in a script. Each character is handled
        // once, so a backslash added by one escape is never escaped again; "it's" becomes it\'s.
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            switch (c)
            {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029' || c == '<' || c == '>')
                    {
                        sb.append(String.format("\\u%04x", (int) c));
                    }
                    else
                    {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    private static boolean isPlainValue(@NonNull Object object)
    {
        Class<?> objectClass = object.getClass();
        // Only these boxed types are written unquoted. Short, Byte, Character, enums and every
        // other object are quoted as strings through toString().
        return objectClass.isPrimitive() ||
                objectClass == Long.class ||
                objectClass == Double.class ||
                objectClass == Float.class ||
                objectClass == Integer.class ||
                objectClass == Boolean.class;
    }

    @NonNull
    private static Object[] rectToArgs(Rect rect)
    {
        // Sends left, top, width, height rather than right and bottom. Rect(10, 20, 110, 70)
        // becomes 10,20,100,50.
        return new Integer[] {rect.left, rect.top, rect.width(), rect.height()};
    }

    @NonNull
    private static Object[] pointToArgs(ScreenPoint point)
    {
        // The int casts drop any fractional part, so a coordinate of 360.7 is sent as 360.
        return new Integer[] {(int)point.x, (int)point.y};
    }

    @NonNull
    private static MraidCommand commandFromUri(URI uri)
    {
        return MraidCommand.fromName(uri.getHost());
    }

    private static boolean isMraidUri(URI uri)
    {
        // The scheme must be exactly lowercase "mraid". Any other scheme, including "MRAID", is
        // handed to onOpen.
        return "mraid".equals(uri.getScheme());
    }

    // --------------------- VIEW CONTROLLER -----------------------------------------------------

    /**
     * Side of the close region that a resized ad must keep on screen, in dp.
     */
    private static final int CLOSE_REGION_DP = 50;

    private PlacementType placementType = PlacementType.INLINE;
    private MraidState state = MraidState.LOADING;
    private boolean bridgeRequested;
    private boolean useCustomClose;
    private long loadStartTime;
    @Nullable
    private OrientationProperties orientationProperties;
    @Nullable
    private EnhancedView resizedView;
    @Nullable
    private EnhancedView expandedView;
    @Nullable
    private AdWebView expandedPage;
    @Nullable
    private Activity expandedActivity;
    @Nullable
    private Activity activity;

    /**
     * The controller of an AdContentView that shows MRAID markup: it puts its web view in the
     * container, loads the ad there with the bridge script and carries out the creative's
     * commands.
     */
    @UiThread
    public MraidController(@NonNull AdContentView container)
    {
        super(container);
        webView = new MraidWebView(new MutableContextWrapper(container.getContext()));
        webView.setAdWebViewClient(new MraidWebViewClient(this));
        listener = new ViewListener();
    }

    @Override
    protected void bindAdContent(@NonNull AdContentView container, @NonNull MarkupAdvertisement ad)
    {
        if (webView == null)
        {
            notifyError(AdError.INTERNAL_ERROR);
            return;
        }
        placementType = ad.getAdType().isFullScreen() ? PlacementType.INTERSTITIAL : PlacementType.INLINE;
        state = MraidState.LOADING;
        loadStartTime = SystemClock.elapsedRealtime();
        if (!isAttached() && !addToContainerWithAdSize(container, placementType == PlacementType.INLINE))
        {
            notifyError(AdError.INTERNAL_ERROR);
            return;
        }
        if (!loadAd(ad))
        {
            notifyError(AdError.INVALID_REQUEST);
            return;
        }
        if (!bridgeRequested)
        {
            bridgeRequested = true;
            loadJavascript(ApiEndpoints.getMraidScriptUrl());
        }
    }

    public MraidState getState()
    {
        return state;
    }

    @Override
    public void resume()
    {
        onResume();
    }

    @Override
    public void pause(boolean isFinishing)
    {
        onPause();
    }

    @Override
    public void onVisibilityChanged(boolean isVisible)
    {
        if (state != MraidState.LOADING)
        {
            setViewable(isVisible);
        }
    }

    @Override
    public void onOrientationChanged(int requestedOrientation)
    {
        if (state != MraidState.LOADING && webView != null)
        {
            updateViewState(computeViewState());
        }
    }

    @Override
    public void setActivity(Activity activity)
    {
        this.activity = activity;
        applyOrientation(activity);
    }

    @Override
    public boolean onBackPressed()
    {
        if (state == MraidState.RESIZED || state == MraidState.EXPANDED)
        {
            closeAd();
            return true;
        }
        return false;
    }

    /**
     * The container's close button: the ad is hidden.
     */
    @Override
    public void onClose()
    {
        if (state == MraidState.DEFAULT)
        {
            state = MraidState.HIDDEN;
            setState(state);
        }
        super.onClose();
    }

    /**
     * The creative's close(): a resized or expanded ad goes back to its default state, a default
     * one is hidden.
     */
    private void closeAd()
    {
        if (state == MraidState.RESIZED)
        {
            collapseResized();
        }
        else if (state == MraidState.EXPANDED)
        {
            // ExpandedAdFragment's view goes with the activity, and collapse() follows.
            if (expandedActivity != null)
            {
                expandedActivity.finish();
            }
        }
        else if (state == MraidState.DEFAULT)
        {
            state = MraidState.HIDDEN;
            setState(state);
            AdContentView container = getAdView();
            if (placementType == PlacementType.INLINE && container != null)
            {
                container.setVisibility(View.GONE);
            }
            notifyClosed();
        }
    }

    private void resize(int width, int height, int offsetX, int offsetY, ClosePosition closePosition,
                        boolean allowOffscreen) throws MraidException
    {
        if (placementType == PlacementType.INTERSTITIAL)
        {
            throw new MraidException("An interstitial ad cannot resize");
        }
        if (state != MraidState.DEFAULT && state != MraidState.RESIZED)
        {
            throw new MraidException("Cannot resize in the " + state + " state");
        }
        AdContentView container = getAdView();
        ViewGroup root = container != null ? (ViewGroup) container.getRootView().findViewById(android.R.id.content) : null;
        if (root == null)
        {
            throw new MraidException("The ad is not shown in a window");
        }
        float density = DeviceUtils.getDensity(container.getContext());
        Rect defaultPosition = positionIn(root, container);
        Rect rect = new Rect(0, 0, Math.round(width * density), Math.round(height * density));
        rect.offsetTo(defaultPosition.left + Math.round(offsetX * density), defaultPosition.top + Math.round(offsetY * density));
        Rect bounds = new Rect(0, 0, root.getWidth(), root.getHeight());
        if (!allowOffscreen)
        {
            if (rect.width() > bounds.width() || rect.height() > bounds.height())
            {
                throw new MraidException("The resized ad (" + width + "x" + height + ") is larger than the screen");
            }
            rect.offsetTo(Math.max(0, Math.min(rect.left, bounds.right - rect.width())),
                    Math.max(0, Math.min(rect.top, bounds.bottom - rect.height())));
        }
        int side = Math.round(CLOSE_REGION_DP * density);
        Rect closeRegion = new Rect();
        Gravity.apply(closePosition.getGravity(), side, side, rect, closeRegion);
        if (!bounds.contains(closeRegion))
        {
            throw new MraidException("The close region of the resized ad would be off the screen");
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(rect.width(), rect.height(), Gravity.TOP | Gravity.LEFT);
        params.leftMargin = rect.left;
        params.topMargin = rect.top;
        if (resizedView == null)
        {
            resizedView = new EnhancedView(container.getContext());
            resizedView.setOnCloseListener(new EnhancedView.OnCloseListener()
            {
                @Override
                public void onClose(EnhancedView view)
                {
                    closeAd();
                }
            });
            moveWebView(resizedView, createSizedLayoutParams(resizedView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            root.addView(resizedView, params);
        }
        else
        {
            resizedView.setLayoutParams(params);
        }
        resizedView.setCloseButtonGravity(closePosition.getGravity());
        resizedView.setCloseEnabled(true);

        state = MraidState.RESIZED;
        setState(state);
        updateViewState(computeViewState(rect, root));
        if (getListener() != null)
        {
            getListener().onAdResized(resizedView);
        }
    }

    private void collapseResized()
    {
        if (resizedView != null)
        {
            resizedView.removeView(webView);
            if (resizedView.getParent() != null)
            {
                ((ViewGroup) resizedView.getParent()).removeView(resizedView);
            }
            resizedView = null;
        }
        backToDefault();
    }

    private void expand(@Nullable final String url, boolean useCustomClose) throws MraidException
    {
        if (placementType == PlacementType.INTERSTITIAL)
        {
            throw new MraidException("An interstitial ad cannot expand");
        }
        if (state != MraidState.DEFAULT && state != MraidState.RESIZED)
        {
            throw new MraidException("Cannot expand in the " + state + " state");
        }
        this.useCustomClose = useCustomClose;
        boolean started = AdActivity.startActivityToShowExpandedAd(getContext(), new ExpandableAd()
        {
            @Override
            public void expand(EnhancedView container, Activity activity)
            {
                onExpandedShown(container, activity, url);
            }

            @Override
            public void collapse()
            {
                onExpandedHidden();
            }
        });
        if (!started)
        {
            throw new MraidException("The expanded ad could not be shown");
        }
    }

    private void onExpandedShown(EnhancedView container, Activity activity, @Nullable String url)
    {
        if (webView == null)
        {
            activity.finish();
            return;
        }
        if (resizedView != null)
        {
            resizedView.removeView(webView);
            ((ViewGroup) resizedView.getParent()).removeView(resizedView);
            resizedView = null;
        }
        expandedView = container;
        expandedActivity = activity;
        ViewGroup.LayoutParams fill = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (url == null)
        {
            moveWebView(container, fill);
            container.setCloseEnabled(!useCustomClose);
        }
        else
        {
            // A two-part ad: its second part is a page of its own, closed with the button.
            expandedPage = new AdWebView(activity);
            expandedPage.loadUrl(url);
            container.addView(expandedPage, fill);
            container.setCloseEnabled(true);
        }
        applyOrientation(activity);
        state = MraidState.EXPANDED;
        setState(state);
        updateViewState(computeViewState());
        if (getListener() != null)
        {
            getListener().onAdExpanded(container);
        }
    }

    private void onExpandedHidden()
    {
        if (expandedPage != null)
        {
            expandedPage.destroy();
            expandedPage = null;
        }
        if (expandedView != null && webView != null && webView.getParent() == expandedView)
        {
            expandedView.removeView(webView);
        }
        expandedView = null;
        expandedActivity = null;
        backToDefault();
    }

    /**
     * Puts the web view back in its container, in the default state.
     */
    private void backToDefault()
    {
        if (webView == null)
        {
            return;
        }
        AdContentView container = getAdView();
        if (container != null && !isAttached())
        {
            addToContainerWithAdSize(container, true);
        }
        state = MraidState.DEFAULT;
        setState(state);
        updateViewState(computeViewState());
        if (getListener() != null)
        {
            getListener().onAdCollapsed();
        }
    }

    private void moveWebView(ViewGroup target, ViewGroup.LayoutParams params)
    {
        if (webView.getParent() != null)
        {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        target.addView(webView, params);
    }

    private void applyOrientation(@Nullable Activity target)
    {
        if (target != null && orientationProperties != null)
        {
            target.setRequestedOrientation(orientationProperties.toActivityOrientation(target.getRequestedOrientation()));
        }
    }

    private ViewState computeViewState()
    {
        View parent = webView.getParent() instanceof View ? (View) webView.getParent() : null;
        View root = parent != null ? parent.getRootView().findViewById(android.R.id.content) : null;
        if (root == null)
        {
            root = parent;
        }
        Rect current = parent != null && root != null ? positionIn(root, webView) : new Rect();
        return computeViewState(current, root);
    }

    /**
     * The creative's view state, the given current position (px, in the root) included.
     */
    private ViewState computeViewState(Rect current, @Nullable View root)
    {
        Context context = webView.getContext();
        float density = DeviceUtils.getDensity(context);
        ScreenPoint screen = DeviceUtils.getScreenSizeDp(context);
        Rect max = root != null && root.getWidth() > 0
                ? new Rect(0, 0, toDp(root.getWidth(), density), toDp(root.getHeight(), density))
                : new Rect(0, 0, (int) screen.x, (int) screen.y);
        AdContentView container = getAdView();
        Rect defaultPosition = container != null && root != null && state != MraidState.EXPANDED
                ? toDp(positionIn(root, container), density) : new Rect(max);
        return new ViewState(screen, max, defaultPosition, toDp(current, density));
    }

    /**
     * Where the view is within the root view, in px.
     */
    private static Rect positionIn(View root, View view)
    {
        int[] rootLocation = new int[2];
        int[] viewLocation = new int[2];
        root.getLocationOnScreen(rootLocation);
        view.getLocationOnScreen(viewLocation);
        int left = viewLocation[0] - rootLocation[0];
        int top = viewLocation[1] - rootLocation[1];
        return new Rect(left, top, left + view.getWidth(), top + view.getHeight());
    }

    private static int toDp(int px, float density)
    {
        return Math.round(px / density);
    }

    private static Rect toDp(Rect px, float density)
    {
        return new Rect(toDp(px.left, density), toDp(px.top, density), toDp(px.right, density), toDp(px.bottom, density));
    }

    private Map<MraidFeature, Boolean> supportedFeatures(Context context)
    {
        Map<MraidFeature, Boolean> supports = new EnumMap<>(MraidFeature.class);
        supports.put(MraidFeature.SMS, canStart(context, new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"))));
        supports.put(MraidFeature.TEL, canStart(context, new Intent(Intent.ACTION_VIEW, Uri.parse("tel:"))));
        supports.put(MraidFeature.CALENDAR, canStart(context, new Intent(Intent.ACTION_INSERT).setType("vnd.android.cursor.item/event")));
        supports.put(MraidFeature.STORE_PICTURE, Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || PermissionUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE));
        supports.put(MraidFeature.INLINE_VIDEO, webView.isHardwareAccelerated());
        return supports;
    }

    private static boolean canStart(Context context, Intent intent)
    {
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    private static void startActivity(Context context, Intent intent) throws MraidException
    {
        if (!(context instanceof Activity))
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try
        {
            context.startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            throw new MraidException("No activity handles " + intent);
        }
    }

    /**
     * The calendar app's new-event screen for the creative's event (W3C calendar fields).
     */
    private static Intent calendarIntent(Map<String, Object> params) throws MraidException
    {
        Intent intent = new Intent(Intent.ACTION_INSERT).setType("vnd.android.cursor.item/event");
        String title = ParamUtils.getString(params.get("description"));
        if (title == null)
        {
            throw new MraidException("A calendar event needs a description");
        }
        intent.putExtra(CalendarContract.Events.TITLE, title);
        putIfPresent(intent, CalendarContract.Events.DESCRIPTION, ParamUtils.getString(params.get("summary")));
        putIfPresent(intent, CalendarContract.Events.EVENT_LOCATION, ParamUtils.getString(params.get("location")));
        Long start = parseDate(ParamUtils.getString(params.get("start")));
        if (start == null)
        {
            throw new MraidException("A calendar event needs a valid start");
        }
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start.longValue());
        Long end = parseDate(ParamUtils.getString(params.get("end")));
        if (end != null)
        {
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end.longValue());
        }
        return intent;
    }

    private static void putIfPresent(Intent intent, String key, @Nullable String value)
    {
        if (value != null)
        {
            intent.putExtra(key, value);
        }
    }

    /**
     * An ISO 8601 date ("2024-05-01", "2024-05-01T10:00", with seconds and an offset or Z) or
     * milliseconds since the epoch, in milliseconds; null when it is neither.
     */
    @Nullable
    private static Long parseDate(@Nullable String value)
    {
        if (value == null)
        {
            return null;
        }
        if (value.matches("\\d+"))
        {
            return Long.parseLong(value);
        }
        String normalized = value.replaceFirst("Z$", "+0000").replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mmZ", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd"};
        for (String pattern : patterns)
        {
            try
            {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                format.setLenient(false);
                return format.parse(normalized).getTime();
            }
            catch (ParseException e)
            {
                // next pattern
            }
        }
        return null;
    }

    /**
     * Carries out the creative's commands on the ad view and reports loading to the view's
     * listener.
     */
    private class ViewListener extends MraidListener
    {
        @Override
        void onLoaded(MraidController viewController)
        {
            AdContentView container = getAdView();
            Context context = webView.getContext();
            state = MraidState.DEFAULT;
            setPlacementType(placementType);
            updateSupports(supportedFeatures(context));
            setState(state);
            updateViewState(computeViewState());
            setViewable(container != null && container.isShown());
            fireReadyEvent();
            MarkupAdvertisement ad = getAdModel();
            if (ad != null)
            {
                AnalyticsLogger.getInstance(context).addWebviewEvent(ad.getSentTime(), SystemClock.elapsedRealtime() - loadStartTime);
            }
            notifyAdShown(ad);
        }

        @Override
        void onLoadFailed(MraidController viewController, AdError error)
        {
            // The bridge is fetched again with the next ad.
            bridgeRequested = false;
            MarkupAdvertisement ad = getAdModel();
            if (ad != null && webView != null)
            {
                AnalyticsLogger.getInstance(webView.getContext()).addWebviewError(ad.getSentTime(), error, null,
                        SystemClock.elapsedRealtime() - loadStartTime);
            }
            MraidController.super.notifyError(error);
        }

        @Override
        void onResize(int width, int height, int offsetX, int offsetY, @NonNull ClosePosition closePosition,
                      boolean allowOffscreen) throws MraidException
        {
            resize(width, height, offsetX, offsetY, closePosition, allowOffscreen);
        }

        @Override
        void onExpand(String url, boolean useCustomClose) throws MraidException
        {
            expand(url, useCustomClose);
        }

        @Override
        void onClose()
        {
            closeAd();
        }

        @Override
        void onUseCustomClose(boolean useCustomClose)
        {
            MraidController.this.useCustomClose = useCustomClose;
            if (expandedView != null && expandedPage == null)
            {
                expandedView.setCloseEnabled(!useCustomClose);
            }
        }

        @Override
        void onSetOrientationProperties(OrientationProperties properties)
        {
            orientationProperties = properties;
            applyOrientation(expandedActivity != null ? expandedActivity : activity);
        }

        @Override
        void onOpen(String url) throws MraidException
        {
            MarkupAdvertisement ad = getAdModel();
            if (ad == null || !handleClick(ad, AdClickTarget.fromAdvertisement(ad, url)))
            {
                throw new MraidException("The click to " + url + " was not handled");
            }
        }

        @Override
        void onPlayVideo(String uri) throws MraidException
        {
            if (uri == null)
            {
                throw new MraidException("No video to play");
            }
            Context context = webView.getContext();
            startActivity(context, IntentUtils.getIntentForVideo(context, uri));
        }

        @Override
        void onStorePicture(String uri) throws MraidException
        {
            if (!AdActivity.startActivityToStorePicture(webView.getContext(), uri))
            {
                throw new MraidException("The picture " + uri + " cannot be stored");
            }
        }

        @Override
        void onCreateCalendarEvent(Map<String, Object> params) throws MraidException
        {
            startActivity(webView.getContext(), calendarIntent(params));
        }
    }

    static class MraidWebViewClient extends AdWebViewCallbacks
    {
        /**
         * A weak reference, so the web view does not keep the controller alive. Once the
         * controller is collected, load, error and redirect events are ignored.
         */
        private WeakReference<MraidController> controllerRef;

        protected MraidWebViewClient(MraidController controller)
        {
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void onWebViewReady(@NonNull AdWebView adWebView)
        {
            MraidController controller = controllerRef.get();
            if (controller != null) controller.notifyLoaded();
        }

        @Override
        public boolean shouldOverrideUrlLoading(@NonNull AdWebView adWebView, String url, boolean wasInteracted)
        {
            // Redirects are handled by the controller class
            MraidController controller = controllerRef.get();
            if (controller != null)
            {
                // Returns true even when the controller is gone, so the url is then dropped rather
                // than handled.
                controller.handleUrl(url, wasInteracted);
            }
            // Always return true, as the controller is handling the redirect.
            return true;
        }

        @Override
        public void onWebViewError(
                @NonNull AdWebView adWebView,
                @NonNull AdError error,
                String failingUrl,
                String description
        )
        {
            MraidController controller = controllerRef.get();
            if (controller != null) controller.notifyError(error);
        }
    }
}
