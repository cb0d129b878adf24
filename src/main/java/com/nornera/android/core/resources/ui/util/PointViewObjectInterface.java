/*
 * Contract for an editable 3D point with a property value and a click hook.
 */
package com.nornera.android.core.resources.ui.util;

public interface PointViewObjectInterface{
  float getX();
  float getY();
  float getZ();
  void setX(float value);
  void setY(float value);
  void setZ(float value);
  void setEdited();
  int getProperty();
  void onClick();
}
