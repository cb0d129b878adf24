package com.nornera.android.core.resources.ui.interfaces;

/**
 * An interface for Views to be marked as being children of an InteractiveView
 * When an InteractiveView is to centralize a view that implements this interface 
 * It uses the info reported to translate the view in order to be centered 
 *
 */
public interface InteractiveChildInterface {
	
	/**
	 * Each frame, dispatchDraw maps this point through the content matrix and subtracts the offset
	 * to place the child.
	 */
	public float getXOnMap();
	public float getYOnMap();
	/**
	 * This interface is implemented to inform the InteractiveView of the dimensions of the 
	 * object reported and hence calculate the center to shift the view
	 * So that the center of this view is moved there  
	 */
	public float getXOffset();
	public float getYOffset();
	
	/**
	 * When true, and the child is not a ScalableViewInterface, it is scaled with the content.
	 */
	boolean isScalable();
}
