package com.nornera.android.core.resources.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.nornera.android.core.resources.ui.interfaces.Centralizable;
import com.nornera.android.core.resources.ui.interfaces.InteractiveChildInterface;
import com.nornera.android.core.resources.ui.interfaces.Scalable;
import com.nornera.android.core.resources.ui.util.Zoomer;
import com.nornera.android.core.util.TimeUtils;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A class for allowing a View to be scaled, scrolled and flung
 */
public abstract class InteractiveView extends FrameLayout implements Scalable
{
	/**
	 * About 60 frames per second; it paces both throttled redraws and the animation ticker.
	 */
	private static final long MIN_FRAME_TIME = 17;

	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	private Scroller scroller;
	private Zoomer zoomer;

	private boolean scrolled;

	private boolean flinging;
	private boolean flingEnabled;
	private boolean scaleEnabled;
	private boolean boundsCheckEnabled;

	private int minX;
	private int maxX;
	private int minY;
	private int maxY;

	private float minScale;
	private float scaleThreshold;

	private float focusX;
	private float focusY;

	private AnimationTicker animationTicker;

	private Matrix matrix;
	private View centerView;
	
	private long lastInvalidateTime;

	public InteractiveView(Context context, AttributeSet attrs, int defStyle)
	{
		super( context, attrs, defStyle );
		initialize( context );
	}

	public InteractiveView(Context context, AttributeSet attrs)
	{
		super( context, attrs );
		initialize( context );
	}

	public InteractiveView(Context context)
	{
		super( context );
		initialize( context );
	}

	private void initialize(Context context)
	{
		scaleDetector = new ScaleGestureDetector( getContext(), new ScaleListener() );
		gestureDetector = new GestureDetector( context, new GestureListener() );

		matrix = new Matrix();
		matrix.reset();

		zoomer = new Zoomer( this );
		scroller = new Scroller( getContext() );
		animationTicker = new AnimationTicker();

		boundsCheckEnabled = true;

		// Translated or scaled children can extend past their layout bounds and must not be
		// clipped.
		setClipChildren( false );

		flingEnabled = true;
		scaleEnabled = true;
	}

	/**
	 * Concrete implementation of {@link GestureDetector.OnGestureListener}. Keeps track of
	 * touch events and executes their action on the view.
	 */
	private class GestureListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onSingleTapConfirmed(MotionEvent event) {

			// Map the tap to content coordinates and pass it on
			float[] points = { event.getX(), event.getY() };
			// Taps are reported in content coordinates through the inverted matrix.
			mapToContent( points );
			onPointClick( new PointF( points[0], points[1] ) );

			return true;
		}
		@Override
		public boolean onDoubleTapEvent( MotionEvent event )
		{
			// Called for the second tap's down, moves and up; zooms once, on the up, after onDown
			// has stopped any running zoom.
			if ( event.getAction() == MotionEvent.ACTION_UP )
			{
				zoomFadeIn( event.getX(), event.getY() );
			}

			return true;
		}
		@Override
		public boolean onScroll( MotionEvent e1, MotionEvent e2, float distanceX, float distanceY )
		{
			// Move our tracked content by calculated scroll distance
			matrix.postTranslate( -distanceX, -distanceY );

			// Update view so scroll takes effect
			invalidateThrottled();
			InteractiveView.this.onScroll( distanceX, distanceY );

			scrolled = true;

			return true;
		}

		@Override
		public boolean onDown(MotionEvent event)
		{
			// A new touch stops any running zoom or fling. Clearing flinging lets ACTION_UP snap
			// the content back.
			zoomer.forceFinished( true );
			scroller.forceFinished( true );
			flinging = false;

			return true;
		}

		@Override
		public boolean onFling( MotionEvent e1, MotionEvent e2, float velocityX, float velocityY )
		{
			// Scroll content
			if ( flingEnabled && centerView != null )
			{
				// The fling moves the content origin; the mapped corners give its current
				// on-screen size.
				float[] p = { 0, 0, centerView.getMeasuredWidth(), centerView.getMeasuredHeight() };
				matrix.mapPoints( p );

				float w = (p[2] - p[0]);
				float h = (p[3] - p[1]);

				
				float medX = getWidth() / 2.0f;
				float medY = getHeight() / 2.0f;

				// Limits for the left edge. In a 1000 px view with maxX 990, 2000 px content gives
				// -1010..10, so no gap is shown. 400 px content gives 300..300, which keeps it
				// centred.
				int sX = (int) Math.min( maxX - w, medX - w / 2.0f );
				int eX = (int) Math.max( minX, medX - w / 2.0f );
				int sY = (int) Math.min( maxY - h, medY - h / 2.0f );
				int eY = (int) Math.max( minY, medY - h / 2.0f );

				scroller.fling( (int) p[0], (int) p[1], (int) velocityX, (int) velocityY, sX, eX, sY, eY );
				// The ticker keeps redrawing so dispatchDraw can read the scroller until the fling
				// ends.
				animationTicker.startAnimation( scroller.getDuration() );

				flinging = true;
			}

			return true;
		}


		@Override
		public void onLongPress(MotionEvent e) {
			super.onLongPress(e);

			float[] points = { e.getX(), e.getY() };
			mapToContent( points );
			InteractiveView.this.onLongPress(new PointF(points[0], points[1]));
		}
	}

	public abstract void onPointClick(PointF p);
	public abstract void onLongPress(PointF p);
	public abstract void onScroll(float distanceX, float distanceY);
	/**
	 * Simple extension of {@link ScaleGestureDetector.OnScaleGestureListener}.
	 * Updates the view's content to be scaled by the same amount of the pinch.
	 */
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
	{
		@Override
		public boolean onScale(ScaleGestureDetector detector)
		{
			// The resulting total scale is checked before applying, so a pinch cannot go below
			// scaleThreshold.
			if ( scaleEnabled && isScaleAllowed( getTotalScaled() * detector.getScaleFactor() ) )
			{
				// Scale content
				focusX = detector.getFocusX();
				focusY = detector.getFocusY();
				matrix.postScale( detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY() );

				// Update view so scale takes effect
				invalidateThrottled();
			}

			return true;
		}

		@Override
		public void onScaleEnd( ScaleGestureDetector detector )
		{
			super.onScaleEnd( detector );

			// Zoom back first, then slide into bounds at the corrected scale.
			returnToZoomBoundaries();
			keepInBounds();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e)
	{
		// Children receive touches first; this view handles only what they leave unconsumed.
		return false;
	}

	/**
	 * Maps a co-ordinate point on the view to a point in the content
	 *
	 * @param point The Point to be mapped
	 *
	 */
	private void mapToContent(float[] point) {
		Matrix toContentMatrix = new Matrix();

		matrix.invert( toContentMatrix );
		toContentMatrix.mapPoints( point );
	}

	@Override
	public boolean onTouchEvent(@NonNull MotionEvent ev) {

		// The scale detector sees every event. Scroll and fling are fed only outside a pinch so
		// the two do not fight.
		scaleDetector.onTouchEvent( ev );

		if ( !scaleDetector.isInProgress() )
		{
			gestureDetector.onTouchEvent( ev );
		}

		if ( ev.getAction() == MotionEvent.ACTION_UP )
		{
			// Only a plain scroll snaps back here. Flings snap back when the ticker ends, and
			// pinches snap back in onScaleEnd.
			if ( !scaleDetector.isInProgress() && !flinging && scrolled )
			{
				keepInBounds();	
			}

			scrolled = false;
		}

		// Consuming every event keeps the rest of the gesture coming to this view.
		return true;
	}
	@SuppressLint("NewApi")
	@Override
	protected void dispatchDraw(@NonNull Canvas canvas) {
		// Zoomer calculates the current zoom if zoom requested for 
		// current frame
		if ( zoomer.computeZoomOffset() && isScaleAllowed( zoomer.getCurrentScaleFactor() ) )
		{
			scaleTo( zoomer.getCurrentScaleFactor(), zoomer.getCurrentFocusX(), zoomer.getCurrentFocusY() );
		}

		// Scroller calculates correct scrolling if the view is scrolling
		if ( scroller.computeScrollOffset() )
		{
			translateTo( scroller.getCurrX(), scroller.getCurrY() );
		}

		// Draw the matrix on each child
		float scale = getTotalScaled();

		int count = getChildCount();
		View child;

		for ( int i = 0; i < count; ++i ) {
				child = getChildAt( i );

				float[] points = new float[2];

				// Scale and translate children from their top-left corner
				child.setPivotX( 0.0f );
				child.setPivotY( 0.0f );

				if ( child instanceof InteractiveChildInterface )
				{
					InteractiveChildInterface interactiveChild = (InteractiveChildInterface) child;
					points[0] = interactiveChild.getXOnMap();
					points[1] = interactiveChild.getYOnMap();
					matrix.mapPoints( points );
					// The offset moves the child so its anchor, not its corner, sits on the mapped
					// point.
					child.setTranslationX( points[0] - interactiveChild.getXOffset() );
					child.setTranslationY( points[1] - interactiveChild.getYOffset() );
				}

				if ( child instanceof ScalableViewInterface )
				{
				// false means the child did not apply the scale itself, so the view scale is used.
				if ( !((ScalableViewInterface) child).setScale( scale ) )
				{
					child.setScaleX( scale );
					child.setScaleY( scale );	
				}
				}
				else if ( child instanceof InteractiveChildInterface && ((InteractiveChildInterface)child).isScalable() )
				{
					child.setScaleX( scale );
					child.setScaleY( scale );	
				}


				// Hidden children are still positioned so they are correct when shown.
				if ( child.getVisibility() == VISIBLE )
				{
				drawChild( canvas, child, 0 );
			}
		}
	}

	/**
	 * A non-null v must implement Centralizable, because updateScaleBounds casts it. With null,
	 * fling and keepInBounds do nothing.
	 */
	public void setCenterView(View v)
	{
		centerView = v;
		if ( centerView != null )
		{
			updateScaleBounds( v );
		}
	}

	private void updateScaleBounds( View v )
	{
		if ( ((Centralizable)v).isToChangeScaleBoundaries() )
		{
		    float fitScale = computeFitScale( v );

		    // The pinch may go down to the threshold and then returns to minScale; e.g. fit 0.8
		    // gives min 0.75 and threshold 0.55.
		    minScale = fitScale - 0.05f;
		    scaleThreshold = fitScale - 0.25f;

		    if ( getTotalScaled() < scaleThreshold  )
		    {
				// This scales around the origin, relative to the current transform.
				matrix.postScale( minScale, minScale );
		    }
		}
	}

	private float computeFitScale(View v)
	{
		// Only schedules a layout; the sizes read below come from the last measure.
		v.requestLayout();
		
		float realWidth;
		float realHeight;
		
		if ( v instanceof Centralizable )
		{
		    realWidth = ((Centralizable)v).getRealWidth();
		    realHeight = ((Centralizable)v).getRealHeight();
		}
		else
		{
			realWidth = v.getMeasuredWidth();
			realHeight = v.getMeasuredHeight();
		}
			
	    // The smaller ratio makes the whole region fit; e.g. a 1080x1920 view and a 2000x1000
	    // region give 0.54. A zero size gives an infinite or NaN scale.
	    return Math.min( getMeasuredWidth() / realWidth, getMeasuredHeight() / realHeight );
	}

	/**
	 * Rebuilds the matrix from scratch so the region's centre lands on the view centre. A null
	 * view does nothing.
	 */
	public void centralize( View view, boolean fit )
	{
	    if ( view != null )
	    {
	    	// Read before reset, which would drop it.
	    	float scale = getTotalScaled();
		matrix.reset();
			
		float[] w = new float[4];
		boolean isToFit = fillRealBounds( view, w );
		
		float viewWidth = w[0];
		float viewHeight = w[1];
		float viewX = w[2];
		float viewY = w[3];
			
		
		if (isToFit && fit)
		{
		float fitScale = Math.min( getMeasuredWidth() / viewWidth, getMeasuredHeight() / viewHeight );
	    	matrix.postScale( fitScale, fitScale );  	
		}
		else
		{
		matrix.postScale( scale, scale );
		}
		
		float childWidth = 0;
		float childHeight = 0;
		
		
		// A non-scalable interactive child keeps size 0, so its origin rather than its centre is
		// placed on the view centre.
		if ( !(view instanceof InteractiveChildInterface) || ((InteractiveChildInterface)view).isScalable() )
		{
		    childWidth = matrix.mapRadius( viewWidth );
		    childHeight = matrix.mapRadius( viewHeight );
		}

		// The matrix holds only a scale here, so mapRadius just multiplies the offset by it.
		float childX = matrix.mapRadius( viewX );
		float childY = matrix.mapRadius( viewY );
			
		float viewCenterX = this.getWidth() / 2.0f;
		float viewCenterY = this.getHeight() / 2.0f;
		
			
		// Move the region origin to 0, back by half its scaled size, then to the view centre.
		matrix.postTranslate( -childX, -childY );
		matrix.postTranslate( -childWidth / 2.0f, -childHeight / 2.0f );
		matrix.postTranslate( viewCenterX, viewCenterY );

		invalidate();
			
	    }
	}

	/**
	 * Fills result with width, height, x, y, so it needs length 4. Views that are not
	 * Centralizable use their measured size at 0,0 and never fit.
	 */
	private boolean fillRealBounds(View v, float[] result)
	{
		boolean isToFit = false;
		
		v.requestLayout();
		
		float realWidth;
		float realHeight;
		float realX;
		float realY;
		
		if ( v instanceof Centralizable )
		{
		    realWidth = ((Centralizable)v).getRealWidth();
		    realHeight = ((Centralizable)v).getRealHeight();
		    realX = ((Centralizable)v).getRealX();
		    realY = ((Centralizable)v).getRealY();
		    
		    isToFit = ((Centralizable)v).isToFitOnScreen();
		}
		else
		{
			realWidth = v.getMeasuredWidth();
			realHeight = v.getMeasuredHeight();
			realX = 0.0f;
			realY = 0.0f;
		}
		
		result[0] = realWidth;
		result[1] = realHeight;
		result[2] = realX;
		result[3] = realY;
		
		return isToFit;
	}

	/**
	 * Slides the content back when an edge leaves the margin. Content smaller than the view is
	 * centred. The left edge is checked before the right, and the top before the bottom.
	 */
	private void keepInBounds(){

		if ( centerView != null && boundsCheckEnabled )
		{
			int width = centerView.getMeasuredWidth();
			int height = centerView.getMeasuredHeight();

			float[] p = { 0, 0, width, height };
			matrix.mapPoints( p );


			float w = (p[2] - p[0]) / 2.0f;
			float h = (p[3] - p[1]) / 2.0f;

			float medX = getWidth() / 2.0f;
			float medY = getHeight() / 2.0f;

			float dX = 0;
			float dY = 0;

			if ( p[0] > minX && p[0] > medX - w )
			{
				// w is half the content width, so medX - w is the centred left edge; e.g. 1000 px
				// view and 400 px content give 300.
				dX = Math.max( minX, medX - w ) - p[0];

			}
			else if ( p[2] < maxX && p[2] < medX + w )
			{
				dX = Math.min( maxX, medX + w ) - p[2];
			}

			if ( p[1] > minY && p[1] > medY - h)
			{
				dY = Math.max( minY, medY - h ) - p[1];
			}
			else if ( p[3] < maxY && p[3] < medY + h )
			{
				dY = Math.min( maxY, medY + h ) - p[3];
			}

			if ( dX != 0 || dY != 0 )
			{
				// Rounded to whole pixels. dispatchDraw applies the scroller through translateTo.
				scroller.startScroll( (int) p[0], (int) p[1], Math.round( dX ), Math.round( dY ) );
				animationTicker.startAnimation( (int) scroller.getDuration() );
			}
		}
	}

	private void updateBounds()
	{
		// 10 px margin on every side, recomputed on each layout.
		minX = 10;
		minY = 10;

		maxX = getMeasuredWidth() - 10;
		maxY = getMeasuredHeight() - 10;
	}

	@Override
	protected void onLayout( boolean changed, int l, int t, int r, int b )
	{
		super.onLayout( changed, l, t, r, b );
		
		updateBounds();
	}

	/**
	 * Scales View contents so that their total scale becomes <code>scaleFactor</code>,
	 * around pivot <code>focusX, focusY</code>
	 */
	@Override
	public void scaleTo(float scaleFactor, float focusX, float focusY )
	{
		// Converts the target total to a relative factor; e.g. from 2 to 3 is 1.5.
		float scale = scaleFactor / getTotalScaled();
		
		postScale( scale, scale, focusX, focusY );
	}

	/**
	 * Returns the total amount the view's contents have been scaled
	 * 
	 * @return A float representing how much the content has been scaled
	 */
	@Override
	public float getTotalScaled()
	{
		// Define square with known width
		final float side = 1000f;

		// Get width of image after being transformed by matrix
		return matrix.mapRadius( side ) / side;
	}

	private boolean isScaleAllowed( final float scale ) {
		// Integer.MAX_VALUE serves as the upper limit.
		return scale > scaleThreshold && Integer.MAX_VALUE > scale;
	}

	/**
	 * When user scales below or above the zoom boundaries, starts a zoom again
	 * to bring back the view to its set zoom boundaries.
	 */
	public void returnToZoomBoundaries() {

		if ( boundsCheckEnabled )
		{
			float scale = getTotalScaled();


			if ( scale > Integer.MAX_VALUE )
			{
				zoomer.startZoom( Integer.MAX_VALUE - scale, focusX, focusY );
				animationTicker.startAnimation( zoomer.getDuration() );
			}
			else if ( scale < minScale )
			{
				zoomer.startZoom( minScale - scale, focusX, focusY );
				animationTicker.startAnimation( zoomer.getDuration() );
			}

		}
	}

	/**
	 * Scales the view by <code>factor, factorY</code> around pivot
	 * <code>px, py</code> and keeps the content in bounds.
	 */
	public boolean postScale(float factor, float factorY, float px, float py )
	{
		// Every scale, including each zoom frame, re-checks bounds and may start a scroll.
		boolean result = matrix.postScale( factor, factorY, px, py );

		keepInBounds();

		return result;
	}

	/**
	 * Translates the View matrix so that the content origin is positioned at the
	 * requested <code>x, y</code> co-ordinates
	 */
	public void translateTo( float x, float y )
	{	
		// Get the current position of the content origin
		float[] currentCoord = { 0, 0 };
		matrix.mapPoints( currentCoord );

		// Shift by the difference so the content origin ends exactly at x, y.
		float dx = x - currentCoord[0];
		float dy = y - currentCoord[1];
		
		matrix.postTranslate( dx, dy );
	}

	/**
	 * Zooms in the content by a fixed amount
	 * 
	 * @param focusX
	 *            Pivot x of zoom
	 * @param focusY
	 *            Pivot y of zoom
	 */
	public void zoomFadeIn( float focusX, float focusY )
	{
		// Adds 0.5 to the total scale over the zoom's duration; e.g. 1.0 becomes 1.5.
		float amount = 0.5f;

		float scale = getTotalScaled();

		if ( scale + amount < Integer.MAX_VALUE )
		{
			zoomer.startZoom( amount, focusX, focusY );
		}
		else
		{
			zoomer.startZoom( Integer.MAX_VALUE - scale, focusX, focusY );
		}

		animationTicker.startAnimation( zoomer.getDuration() );
	}

	/**
	 * Redraws every MIN_FRAME_TIME on the UI thread while time remains.
	 */
	class AnimationTicker implements Runnable {

		private final AtomicLong remaining;

		public AnimationTicker() {
			this.remaining = new AtomicLong();
		}

		@Override
		public void run() {
			if ( remaining.get() > 0 )
			{
				// One frame is spent per tick; e.g. 250 ms lasts about 15 ticks.
				remaining.set( Math.max( remaining.get() - MIN_FRAME_TIME, 0 ) );
				startAnimation( Math.max( remaining.get() - MIN_FRAME_TIME, 0 ) );
				invalidate();
				postDelayed( this, MIN_FRAME_TIME );
			}
			else
			{
				invalidate();
				// The end of a fling snaps the content back. ACTION_UP skipped this while
				// flinging.
				if ( flinging )
				{
					flinging = false;
					keepInBounds();	
				}
			}
		}

		void startAnimation( final long milliseconds ) {
			// Zero means idle: the first caller with time to animate starts the loop, and later
			// callers only extend it. The last tick's call with zero so starts no second loop.
			if ( milliseconds > 0 && remaining.compareAndSet( 0L, milliseconds ) )
			{
				// Not animating
				// Animation call will be made by #run
				post( this );
			}
			else {
				// Already animating. Grow remaining lifetime
				synchronized ( this ) {
					remaining.set( Math.max( milliseconds, remaining.get() ) );
				}
			}
		}
	}

	/**
	 * Redraws at most once per frame time during gestures. Matrix changes made in between appear
	 * on the next draw.
	 */
	private void invalidateThrottled() {
		long time = SystemClock.elapsedRealtime();
		if (TimeUtils.hasElapsedEnoughTime(lastInvalidateTime, SystemClock.elapsedRealtime(), MIN_FRAME_TIME)) {
			this.invalidate();
			lastInvalidateTime = time;
		}
	}
}
