/*
 * Abstract holder of a Matrix field, with a callback interface whose onFinished takes no
 * arguments.
 */
package com.google.android.gms.compat;

import android.graphics.Matrix;

public abstract class ScreenTransform {
  Matrix matrix;

  public interface TransformCallback {
    void onFinished();
  }
}
