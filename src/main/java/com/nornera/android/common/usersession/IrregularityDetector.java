package com.nornera.android.common.usersession;

import android.location.Location;

/**
 * Interface for classes that detect possible irregularities in the user's device.
 */
public interface IrregularityDetector
{

    /**
     * Generates a bitmap correlating to the device information and potential irregularities.
     * @return Bitmap for device information and irregularities
     */
    Long getBitmap();

    /**
     * Generates a bitmap correlating to the device information and potential irregularities.
     * It will also take into consideration any additional information that may not have been known on the application side, such as locations provided by the device.
     * @param location Device location that was acquired externally
     * @return Bitmap for device information and irregularities
     */
    Long detect(Location location);

    /**
     * Indicates what kind of detector this is, to abstract its implementation
     * @return return String of type of detector
     */
    String getType();

    /**
     * Obtain evidence that supports and generates bitmask
     * @return current collected evidence
     */
    TimestampedEvidence getEvidence();

}
