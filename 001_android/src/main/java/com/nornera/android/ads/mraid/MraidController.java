/*
 * Hosts MRAID ad content in a web view and connects its JavaScript bridge to a native listener.
 * Content comes in through loadContent or loadFromUrl, and the caller places the view with
 * addToParent, addView or showWhenReady. The page asks for native actions by loading "mraid" URLs:
 * the web view client passes them to handleMraidUrl, which runs each command against the
 * MraidListener and always reports back through nativeCallComplete. Native state goes the other
 * way through callJs, which builds calls on window.mraidbridge. Once destroy nulls the web view,
 * the bridge, load and lifecycle methods do nothing or return false.
 */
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
import com.nornera.android.log.LogTagFactory;
import com.nornera.android.models.Ad;
import com.nornera.android.models.AdContent;
import com.nornera.android.models.Coordinates;
import com.nornera.android.private_.ClosePosition;
import com.nornera.android.private_.MraidCommand;
import com.nornera.android.private_.NotificationPolicy;
import com.nornera.android.private_.OrientationProperties;
import com.nornera.android.private_.ParamParser;
import com.nornera.android.private_.PlacementType;
import com.nornera.android.private_.SupportedFeature;
import com.nornera.android.private_.TextFetcher;
import com.nornera.android.private_.FetchCallback;
import com.nornera.android.private_.UriUtils;
import com.nornera.android.private_.ViewState;
import com.nornera.android.private_.ViewportState;
import com.nornera.android.private_.WebViewUtils;
import com.nornera.android.private_.MainThreadRunner;
import com.nornera.android.resources.exception.NorneRaException;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.Map;

public class MraidController {


    /**
     * Every callback has an empty default body, so a subclass overrides only the commands it
     * supports. The callbacks that throw MraidException have that exception caught in
     * handleMraidUrl and reported to the page as an error event.
     */
    abstract static class MraidListener {

        /**
         * Called once the content has been loaded to memory.
         */
        void onReady(MraidController controller) {}

        void onError(MraidController controller, AdError error) {}

        /**
         * Receives the resize values already parsed and checked by executeCommand: all four
         * numbers are present, the close position defaults to TOP_RIGHT and off-screen placement
         * defaults to allowed.
         */
        void onResize(
                final int width,
                final int height,
                final int offsetX,
                final int offsetY,
                @NonNull final ClosePosition closePosition,
                final boolean allowOffscreen) throws MraidException {}

        void onExpand(String url, boolean shouldUseCustomClose) throws MraidException {}

        void onClose() {}

        void onUseCustomClose(boolean shouldUseCustomClose) {}

        void onSetOrientationProperties(OrientationProperties properties) throws MraidException {}

        /**
         * Used for the OPEN command and also for any non-mraid URL the user clicked.
         */
        void onOpen(String url) throws MraidException {}

        void onPlayVideo(String url) throws MraidException {}

        void onStorePicture(String url) throws MraidException {}

        void onCreateCalendarEvent(Map<String, Object> params) throws MraidException {}
    }

    private static final String TAG = LogTagFactory.create(MraidController.class);

    @VisibleForTesting
    protected MraidWebView webView;

    @Nullable
    @VisibleForTesting
    protected MraidListener listener;

    /**
     * Last viewport sent to the page, used by updateViewport to send only what changed; null
     * forces every value to be sent again.
     */
    private ViewportState lastViewportState;

    @UiThread
    public MraidController(@NonNull Context context)
    {
        // The context is wrapped in a MutableContextWrapper, so the web view's base context can
        // later be swapped (for example to an Activity) without building a new view.
        webView = new MraidWebView(new MutableContextWrapper(context));
        // The client holds this controller weakly, so the web view does not keep the controller
        // alive.
        webView.setAdWebViewClient(new MraidWebViewClient(this));
    }

    public void setListener(@Nullable MraidListener listener)
    {
        this.listener = listener;
    }

    @UiThread
    public boolean loadContent(AdContent content)
    {
        // A destroyed controller reports false without touching the listener.
        boolean loaded = webView != null && webView.loadContent(content);

        if(loaded)
        {
            // A new page has not seen any viewport yet, so clearing the cache makes the next
            // updateViewport send every value.
            lastViewportState = null;
        }

        return loaded;
    }

    public boolean loadFromUrl(String url)
    {
        if(webView == null)
        {
            return false;
        }

        // The fetch runs asynchronously and both outcomes are posted to the main thread, because
        // the web view and the listener are used there.
        TextFetcher.fetch(webView.getContext(), url, new FetchCallback<String>()
        {
            @Override
            public void onSuccess(final String result)
            {
                MainThreadRunner.postOnMainThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The controller may have been destroyed while the fetch was running, so
                        // the web view is checked again before the HTML is loaded.
                        if(webView != null)
                        {
                            webView.loadHtml(result, true);
                            lastViewportState = null;
                        }
                    }
                });
            }

            @Override
            public void onError(final NorneRaException e)
            {
                MainThreadRunner.postOnMainThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Without a listener, a fetch error is dropped and not even logged.
                        if(listener != null)
                        {
                            AdError.logError(e);
                            listener.onError(MraidController.this, AdError.fromThrowable(e));
                        }
                    }
                });

            }
        });

        // True only means the fetch was started; success or failure arrives later through the
        // callback.
        return true;
    }

    //**********************************************************************************************
    //
    // LISTENER NOTIFICATIONS
    //
    //**********************************************************************************************

    protected void notifyReady()
    {
        if(listener != null)
        {
            listener.onReady(this);
        }
    }

    protected void notifyError(AdError error)
    {
        if(listener != null)
        {
            listener.onError(this, error);
        }
    }

    //**********************************************************************************************
    //
    // COMMANDS
    //
    //**********************************************************************************************

    protected void handleMraidUrl(String url, boolean userClick)
    {
        // Kept outside the try block so the catch can tell whether a command was already parsed;
        // only then is the error sent back to the page.
        MraidCommand mraidCommand = null;

        try {

            URI mraidUri = new URI(url);

            // Only the "mraid" scheme is a bridge command. The URI host picks the command and the
            // query string gives its parameters. Any other URL is handed to onOpen as a link, after a
            // user click.
            if (isMraidUri(mraidUri))
            {
                mraidCommand = commandFrom(mraidUri);
                Map<String, Object> parameters = UriUtils.getQueryParameters(mraidUri);
                executeCommand(mraidCommand, parameters, userClick);
                // Completion is reported after success and after failure alike, so the page gets
                // one nativeCallComplete for each parsed command.
                nativeCallComplete(mraidCommand);
            }
            else
            {
                if(listener != null && userClick)
                {
                    listener.onOpen(url);
                }
            }
        }
        catch(Exception e)
        {
            // A malformed URI, or an exception thrown by onOpen for a plain link, leaves
            // mraidCommand null and is swallowed without any callback.
            if(mraidCommand != null)
            {
                fireError(mraidCommand, e.getMessage());
                nativeCallComplete(mraidCommand);
            }
        }
    }

    //**********************************************************************************************
    //
    // HELPERS
    //
    //**********************************************************************************************

    public MraidWebView getWebView()
    {
        return webView;
    }

    @UiThread
    public boolean addToParent(@Nullable ViewGroup parent)
    {
        return addToParent(parent, false);
    }

    @UiThread
    public boolean addToParent(@Nullable ViewGroup parent, boolean useAdSize)
    {
        ViewGroup.LayoutParams lp;
        if(useAdSize)
        {
            // Sizes the view from the loaded ad's type; with no ad, createLayoutParams falls back
            // to WRAP_CONTENT.
            lp = createLayoutParams(parent, webView.getContext(), webView.getAd());
        }
        else
        {
            lp = createLayoutParams(parent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        return addView(parent, lp);
    }

    @UiThread
    public boolean addView(@Nullable ViewGroup parent, @Nullable ViewGroup.LayoutParams params)
    {
        // All conditions must hold. isAttached stops the same view being added to a second parent,
        // and the result tells the caller whether the view was placed.
        if(webView != null && parent != null && params != null && !isAttached() && NotificationPolicy.isWebViewSupported())
        {
            parent.addView(webView, params);
            return true;
        }
        return false;
    }

    @UiThread
    public boolean showWhenReady(@Nullable ViewGroup parent, boolean useAdSize) {
        ViewGroup.LayoutParams lp;
        if(useAdSize)
        {
            lp = createLayoutParams(parent, webView.getContext(), webView.getAd());
        }
        else
        {
            lp = createLayoutParams(parent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        return showWhenReady(parent, lp);
    }

    @UiThread
    public boolean showWhenReady(@Nullable ViewGroup parent, @Nullable ViewGroup.LayoutParams params)
    {
        // Short-circuits in order: web view support, then page readiness, then the actual add.
        // Nothing is added while the page is not ready, and the caller gets false.
        return NotificationPolicy.isWebViewSupported() && WebViewUtils.isReady(webView) && addView(parent, params);
    }

    public boolean isAttached()
    {
        // A view counts as attached exactly when it has a parent; a destroyed controller is never
        // attached.
        return webView != null && webView.getParent() != null;
    }

    //**********************************************************************************************
    //
    // MISC
    //
    //**********************************************************************************************

    private static ViewGroup.LayoutParams createLayoutParams(@Nullable ViewGroup parent, Context context, @Nullable Ad ad)
    {
        if(ad != null)
        {
            AdType adType = ad.getAdType();
            // The ad type's pixel size is used and centered; gravity only takes effect when the
            // parent is a FrameLayout.
            return createLayoutParams(parent, adType.getWidthPx(context), adType.getHeightPx(context), Gravity.CENTER);
        }

        return createLayoutParams(parent, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    }

    private static ViewGroup.LayoutParams createLayoutParams(@Nullable ViewGroup parent, int width, int height)
    {
        return createLayoutParams(parent, width, height, Gravity.NO_GRAVITY);
    }

    private static ViewGroup.LayoutParams createLayoutParams(@Nullable ViewGroup parent, int width, int height, int gravity)
    {
        // The params type matches the parent class so the parent accepts them. LinearLayout and
        // RelativeLayout params are built without the gravity, and any other parent gets plain
        // ViewGroup params.
        if(parent instanceof FrameLayout)
        {
            return new FrameLayout.LayoutParams(width, height, gravity);
        }
        else if(parent instanceof LinearLayout)
        {
            return new LinearLayout.LayoutParams(width, height);
        }
        else if(parent instanceof RelativeLayout)
        {
            return new RelativeLayout.LayoutParams(width, height);
        }
        else
        {
            return new ViewGroup.LayoutParams(width, height);
        }
    }

    public void resume()
    {
        if (webView != null)
        {
            webView.onResume();
        }
    }

    public void pause()
    {
        if (webView != null)
        {
            webView.onPause();
        }
    }

    public void destroy()
    {
        if (webView != null)
        {
            // Once webView is null, callJs returns false and every other method guarded by the
            // null check does nothing, so destroy is final.
            lastViewportState = null;
            webView.destroy();
            webView = null;
        }
    }

    //**********************************************************************************************
    //
    // SET STATE
    //
    //**********************************************************************************************

    /**
     * Tells the MRAID bridge whether the container is viewable.
     *
     * @param isViewable Whether the container is visible.
     */
    public void setViewable(boolean isViewable)
    {
        callJs("setViewable", isViewable);
    }

    public void setState(ViewState state)
    {
        callJs("setState", state);
    }

    public void setPlacementType(PlacementType placementType)
    {
        callJs("setPlacementType", placementType);
    }

    public void setSupportsAll(Map<SupportedFeature, Boolean> supported)
    {
        // The five flags are passed in a fixed position order. A feature missing from the map
        // gives null, which reaches the page as a JavaScript null.
        callJs("setSupportsAll",
                supported.get(SupportedFeature.SMS),
                supported.get(SupportedFeature.TEL),
                supported.get(SupportedFeature.CALENDAR),
                supported.get(SupportedFeature.STORE_PICTURE),
                supported.get(SupportedFeature.INLINE_VIDEO));
    }

    public void updateViewport(@NonNull ViewportState viewportState)
    {
        // Each part of the viewport is sent only when it differs from the last state sent. On the
        // first call, or after new content, everything is sent.
        if (lastViewportState == null || !lastViewportState.getScreenRect().equals(viewportState.getScreenRect()))
        {
            // rectToArray's Integer[] fills the varargs directly. For example, a screen rect with
            // left 10, top 20, right 110 and bottom 70 becomes setScreenSize(10,20,100,50).
            callJs("setScreenSize", rectToArray(viewportState.getScreenRect()));
        }
        if (lastViewportState == null || !lastViewportState.getMaxSizeRect().equals(viewportState.getMaxSizeRect()))
        {
            callJs("setMaxSize", sizeToArray(Coordinates.from(viewportState.getMaxSizeRect())));
        }
        if (lastViewportState == null || !lastViewportState.getDefaultPosition().equals(viewportState.getDefaultPosition()))
        {
            callJs("setDefaultPosition", rectToArray(viewportState.getDefaultPosition()));
        }
        if (lastViewportState == null || !lastViewportState.getCurrentPosition().equals(viewportState.getCurrentPosition()))
        {
            callJs("setCurrentPosition", rectToArray(viewportState.getCurrentPosition()));
            // A change of current position also fires the size change event, using the size that
            // Coordinates.from takes from the same rect.
            callJs("notifySizeChangeEvent", sizeToArray(Coordinates.from(viewportState.getCurrentPosition())));
        }
        // A copy is stored, so later changes to the caller's ViewportState object cannot hide
        // differences on the next call.
        if (!viewportState.equals(lastViewportState))
        {
            lastViewportState = viewportState.copy();
        }
    }

    //**********************************************************************************************
    //
    // JS EVENTS
    //
    //**********************************************************************************************

    public void fireReady()
    {
        callJs("fireReadyEvent");
    }

    public void fireError(@NonNull MraidCommand command, @NonNull String message)
    {
        // The message comes before the command. The command is not a boxed number or boolean, so
        // both are sent as quoted strings.
        callJs("fireErrorEvent", message, command);
    }

    @VisibleForTesting
    protected void nativeCallComplete(@NonNull MraidCommand command)
    {
        callJs("nativeCallComplete", command);
    }

    private boolean callJs(String functionName, Object... arguments)
    {
        if (webView == null)
        {
            return false;
        }

        // For example, callJs("setViewable", true) produces
        // "window.mraidbridge.setViewable(true);", and a call with no arguments produces
        // "window.mraidbridge.fireReadyEvent();".
        String js = String.format("%s.%s(%s);", "window.mraidbridge", functionName, joinArgs(arguments));

        webView.loadJavascript(js);

        return true;
    }

    //**********************************************************************************************
    //
    // EXECUTE COMMANDS
    //
    //**********************************************************************************************

    @VisibleForTesting
    protected void executeCommand(MraidCommand command, @NonNull Map<String, Object> params, boolean userClick) throws MraidException
    {
        // Throwing here instead of ignoring the command means handleMraidUrl sends an error event
        // back to the page.
        if (listener == null)
        {
            throw new MraidException("There is no listener to attend the MRAID command.");
        }

        // Commands marked as needing a user click are refused when they come from a page load
        // without one.
        if (command.requiresUserClick() && !userClick)
        {
            throw new MraidException("Cannot execute this command (" + command + ") unless the user clicks");
        }

        switch (command)
        {
            case CLOSE:
            {
                listener.onClose();
                break;
            }
            case RESIZE:
            {
                // An unparseable or absent position falls back to TOP_RIGHT, and allowOffscreen
                // defaults to true.
                final ClosePosition closePosition = ClosePosition.fromString(ParamParser.parseString(params.get("customClosePosition")), ClosePosition.TOP_RIGHT);
                final boolean allowOffscreen = ParamParser.parseBoolean(params.get("allowOffscreen"), true);

                Integer width = ParamParser.parseInteger(params.get("width"));
                Integer height = ParamParser.parseInteger(params.get("height"));
                Integer offsetX = ParamParser.parseInteger(params.get("offsetX"));
                Integer offsetY = ParamParser.parseInteger(params.get("offsetY"));

                // Unlike the close position and allowOffscreen, the four geometry values have no
                // defaults, so missing any one of them fails the whole command.
                if (width == null || height == null || offsetX == null || offsetY == null)
                {
                    throw new MraidException("Missing required parameters for (" + command + ")");
                }

                listener.onResize(width, height, offsetX, offsetY, closePosition, allowOffscreen);
                break;
            }
            case EXPAND:
            {
                final String url = ParamParser.parseString(params.get("url"));
                // A missing flag means the default close control stays in use.
                final boolean shouldUseCustomClose = ParamParser.parseBoolean(params.get("shouldUseCustomClose"), false);

                listener.onExpand(url, shouldUseCustomClose);
                break;
            }
            case USE_CUSTOM_CLOSE:
            {
                final boolean shouldUseCustomClose = ParamParser.parseBoolean(params.get("shouldUseCustomClose"), false);
                listener.onUseCustomClose(shouldUseCustomClose);
                break;
            }
            case OPEN:
            {
                final String url = ParamParser.parseString(params.get("url"));
                listener.onOpen(url);
                break;
            }
            case SET_ORIENTATION_PROPERTIES:
            {
                final OrientationProperties orientationProperties = OrientationProperties.fromParams(params);
                listener.onSetOrientationProperties(orientationProperties);
                break;
            }
            case PLAY_VIDEO:
            {
                final String uri = ParamParser.parseString(params.get("uri"));
                listener.onPlayVideo(uri);
                break;
            }
            case STORE_PICTURE:
            {
                final String uri = ParamParser.parseString(params.get("uri"));
                listener.onStorePicture(uri);
                break;
            }
            case CREATE_CALENDAR_EVENT:
            {
                // The raw parameter map is passed through unparsed, so the listener must read its
                // own keys.
                listener.onCreateCalendarEvent(params);
                break;
            }
            case UNSPECIFIED:
            {
                // Command values not listed in this switch fall through without any callback,
                // while UNSPECIFIED is reported as an error.
                throw new MraidException("Unspecified MRAID Javascript command");
            }
        }
    }

    //**********************************************************************************************
    //
    // HELPERS
    //
    //**********************************************************************************************

    @NonNull
    private static String joinArgs(@Nullable Object... args)
    {
        // A call with no arguments passes an empty array, not null, and also yields an empty list,
        // so both give "name()".
        if (args == null)
        {
            return "";
        }

        StringBuilder sb = new StringBuilder();

        for(int i = 0; i < args.length; i++)
        {
            // A null argument comes back as a null String, which StringBuilder appends as the text
            // "null"; the page therefore receives a JavaScript null.
            sb.append(toJsArg(args[i]));

            // A comma goes only between arguments. For example, three values give "a,b,c" with no
            // trailing comma.
            if(i+1 < args.length)
            {
                sb.append(',');
            }
        }

        return sb.toString();
    }

    @Nullable
    private static String toJsArg(@Nullable Object arg)
    {
        if (arg == null)
        {
            return null;
        }

        if(isPlainValue(arg))
        {
            // Numbers and booleans are written bare so JavaScript gets real numbers and booleans
            // and not strings.
            return arg.toString();
        }
        else
        {
            // Escape the value so it stays inside the single-quoted JS string
            String value = arg.toString()
                    .replace("\\", "\\\\")
                    .replace("'", "\\'")
                    .replace("\n", "\\n")
                    .replace("\r", "\\r");
            // For example, the text it's becomes 'it\'s'; backslashes are escaped first so the
            // later escapes are not doubled.
            return "'" + value + "'";
        }
    }

    private static boolean isPlainValue(@NonNull Object arg)
    {
        Class clazz = arg.getClass();
        // The check compares exact classes, so any other type, enums included, is quoted through
        // toString.
        return clazz.isPrimitive()
                || clazz == Long.class
                || clazz == Double.class
                || clazz == Float.class
                || clazz == Integer.class
                || clazz == Boolean.class;
    }

    @NonNull
    private static Object[] rectToArray(Rect rect)
    {
        // Sent as left, top, width, height, which is the order the bridge setters receive.
        return new Integer[]
        {
                rect.left,
                rect.top,
                rect.width(),
                rect.height()
        };
    }

    @NonNull
    private static Object[] sizeToArray(Coordinates size)
    {
        // The coordinates are truncated to int, so for example 320.7 becomes 320.
        return new Integer[]
        {
                (int)size.x,
                (int)size.y
        };
    }

    @NonNull
    private static MraidCommand commandFrom(URI mraidUri){
        // The URI host names the command; a host that MraidCommand.fromString cannot match is then
        // handled by its result in executeCommand.
        return MraidCommand.fromString(mraidUri.getHost());
    }

    private static boolean isMraidUri(URI mraidUri){
        // The comparison is case-sensitive, so only the exact lowercase scheme "mraid" is treated
        // as a bridge command.
        return "mraid".equals(mraidUri.getScheme());
    }

    //**********************************************************************************************
    //
    // MRAIDWEBVIEWCLIENT
    //
    //**********************************************************************************************

    static class MraidWebViewClient extends AdWebViewClient {

        /**
         * Once the controller has been collected, every callback below does nothing.
         */
        private WeakReference<MraidController> controllerRef ;

        protected MraidWebViewClient(MraidController controller) {
            this.controllerRef = new WeakReference<MraidController>(controller);
        }

        @Override
        public void onPageFinished(@NonNull AdWebView adWebView) {
            MraidController controller = controllerRef.get();
            if(controller != null){
                // A finished page load is reported as the ready signal to the listener.
                controller.notifyReady();
            }
        }

        @Override
        public boolean onUrlLoading(@NonNull AdWebView adWebView, String url, boolean userClick) {
            MraidController controller = controllerRef.get();
            if(controller != null){
                controller.handleMraidUrl(url, userClick);
            }
            // Returns true for every URL, even when the controller is gone, so all URLs go through
            // this path.
            return true;
        }

        @Override
        public void onReceivedError(@NonNull AdWebView adWebView, @NonNull AdError adError, String s, String s1) {
            MraidController controller = controllerRef.get();
            if(controller != null){
                // Web view load errors reach the listener through notifyError, which does nothing
                // when no listener is set.
                controller.notifyError(adError);
            }
        }
    }

}
