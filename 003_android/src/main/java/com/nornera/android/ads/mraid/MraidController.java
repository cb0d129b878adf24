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

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdType;
import com.nornera.android.ads.core.AdWebViewClient;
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
import com.nornera.android.private_.UriUtils;
import com.nornera.android.private_.ViewUtils;
import com.nornera.android.private_.ThreadUtils;
import com.nornera.android.core.exception.NorneRaException;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.Map;

public class MraidController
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
                  executeCommand(command, UriUtils.getQueryParameters(uri), wasInteracted);
                // The creative is told the native call completed on success and also, through the
                // catch block, after an error event.
                fireNativeCallComplete(command);
            }
            else
            {
                // Non-Mraid commands to open an url are handled by the listener
                if (listener != null)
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

    static class MraidWebViewClient extends AdWebViewClient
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
        public void onLoaded(@NonNull AdWebView adWebView)
        {
            MraidController controller = controllerRef.get();
            if (controller != null) controller.notifyLoaded();
        }

        @Override
        public boolean onRedirect(@NonNull AdWebView adWebView, String url, boolean wasInteracted)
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
        public void onError(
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
