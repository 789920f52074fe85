/*
 * A layout that fades in and gives a short haptic tick each time it is attached to a window, and
 * fades out when it is detached. The constructor loads both fade animations and registers the
 * panel as their listener, so onAnimationEnd clears whichever one finished. On attach, a posted
 * HapticRunnable first tries the reflective vibrateHaptic path. If that returns false, it falls
 * back to a plain 20 ms vibration.
 */
package com.google.android.gms.compat;

import android.content.Context;
import android.media.AudioAttributes;
import android.os.Build;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.selsalor.tools.controlcenterOS.R;

public class BaseMusicPanel extends ConstraintLayout implements Animation.AnimationListener {
  private Vibrator vibrator;
  private Animation fadeInAnimation;
  private Animation fadeOutAnimation;

  public BaseMusicPanel(Context context) {
    super(context);
    vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in_0);
    fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out_0);
    fadeInAnimation.setAnimationListener(this);
    fadeOutAnimation.setAnimationListener(this);
  }

  // Vendor haptic API looked up by reflection
  final boolean vibrateHaptic() {
    // Stays false unless every reflective step succeeds. A missing class, method or field, or a
    // false support check, ends here with false, and that false makes HapticRunnable fall back to
    // a plain vibration.
    boolean success = false;
    try {
      if ((Boolean) Class.forName("android.os.Vibrator").getDeclaredMethod("semIsHapticSupported").invoke(vibrator)) {
        Class<?> cMagT = Class.forName("android.os.Vibrator$SemMagnitudeTypes");
        Object typeTouch = cMagT.getField("TYPE_TOUCH").get(null);
        Vibrator.class.getDeclaredMethod("semVibrate", int.class, int.class, AudioAttributes.class, cMagT).invoke(vibrator,
            50025, -1, null, typeTouch);
        success = true;
      }
    } catch (Exception ignored) {

    }
    return success;
  }

  @Override
  public void onAnimationEnd(Animation animation) {
    // Drops the finished fade from the view, so that neither fade stays attached once it has run.
    clearAnimation();
  }

  @Override
  public void onAnimationRepeat(Animation animation) {

  }

  @Override
  public void onAnimationStart(Animation animation) {

  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Posting defers the vibration to a later turn of the current thread's looper, so it does not
    // run inside the attach callback.
    new Handler().post(new HapticRunnable(this));
    setEnabled(true);

    if (fadeInAnimation != null) {
      startAnimation(fadeInAnimation);
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    setEnabled(false);

    if (fadeOutAnimation != null) {
      startAnimation(fadeOutAnimation);
    }
  }

  final class HapticRunnable implements Runnable {
    final BaseMusicPanel view;

    HapticRunnable(BaseMusicPanel view) {
      this.view = view;
    }

    public final void run() {
      BaseMusicPanel panel = BaseMusicPanel.this;
      Vibrator vibrator = BaseMusicPanel.this.vibrator;
      if (!panel.vibrateHaptic()) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          // Amplitude -1 is VibrationEffect.DEFAULT_AMPLITUDE. API 26 and up take a
          // VibrationEffect; older releases take the duration alone.
          vibrator.vibrate(VibrationEffect.createOneShot(20, -1));
        } else {
          vibrator.vibrate(20);
        }
      }
    }
  }
}
