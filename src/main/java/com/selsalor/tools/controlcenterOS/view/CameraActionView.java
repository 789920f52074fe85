/*
 * A tile that opens the app saved for the camera slot, with a long press that opens the control
 * customizer. init reads the saved package and activity from settings once. A click chains two
 * animations: the fade-out's end launches the app and starts the fade-in, and the fade-in's end
 * sends a remove request to the listener. A long press starts CustomizeControl and sends the same
 * request.
 */
package com.selsalor.tools.controlcenterOS.view;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.google.android.gms.compat.ControlSettings;
import com.google.android.gms.compat.DragHelper;
import com.google.android.gms.compat.OnRemoveRequestListener;
import com.google.android.gms.compat.PlayerSettings;
import com.selsalor.tools.controlcenterOS.R;
import com.selsalor.tools.controlcenterOS.activity.CustomizeControl;
import com.selsalor.tools.controlcenterOS.customview.ImageViewClickAnimation;

@SuppressLint("AppCompatCustomView")
public class CameraActionView extends ImageViewClickAnimation implements View.OnClickListener, View.OnLongClickListener {
  Context context;

  // Animation
  private Animation fadeOutAnimation;
  private Animation fadeInAnimation;
  private OnRemoveRequestListener removeListener;
  private PlayerSettings settings;
  private String packageName;
  private String activityName;

  public CameraActionView(Context context) {
    super(context);
    init(context);
  }

  public CameraActionView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public CameraActionView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  private void init(Context context) {
    this.context = context;
    settings = DragHelper.getPrefs(context);
    fadeOutAnimation = AnimationUtils.loadAnimation(this.context, R.anim.fade_out);
    fadeInAnimation = AnimationUtils.loadAnimation(this.context, R.anim.fade_in);
    // Runs after settings is assigned above, since getData reads from it.
    getData();
    setOnClickListener(this);
    setOnLongClickListener(this);
  }

  /**
   * Splits the stored value on "&&&" and keeps part 0 as the package and part 2 as the activity,
   * so "com.b&&&Cam&&&com.b.Shot" gives com.b and com.b.Shot. Fewer than three parts in a
   * non-empty value makes sp[2] throw, and an empty value leaves both fields null.
   */
  public void getData() {
    String data = ControlSettings.getStringSetting(settings, "TAG_CAMERA", "");
    if (!data.equals("")) {
      String[] sp = data.split("&&&");

      packageName = sp[0];
      activityName = sp[2];

    }
  }

  /**
   * The animation listeners are attached anew on every click, overwriting the previous ones,
   * before the fade-out starts.
   */
  @Override
  public void onClick(View v) {

    fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public final void onAnimationRepeat(Animation animation) {

      }

      @Override
      public final void onAnimationStart(Animation animation) {

      }

      @Override
      public final void onAnimationEnd(Animation animation) {

        String packName = packageName;
        String activityN = activityName;
        try {
          final Intent i;
          // With an activity name the intent targets that exact component; without one, the
          // package's launcher intent is used.
          if (activityN != null && !activityN.trim().equals("")) {
            i = new Intent(Intent.ACTION_MAIN);
            //noinspection ConstantConditions
            i.setComponent(new ComponentName(packName, activityN));
          } else {
            // With no app picked there is no package, and nothing is launched.
            i = packName == null ? null : context
              .getPackageManager()
              .getLaunchIntentForPackage(packName);
          }
          if (i == null) {
            Toast.makeText(context, context.getString(R.string.application_not_found), Toast.LENGTH_SHORT).show();
          } else {
            // NEW_TASK lets the launch work from a context that need not be an Activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);

          }
        } catch (Exception notFound) {
          // Any exception from building or starting the intent ends here: the package goes to
          // DragHelper.openMarketPage and a toast is shown.
          DragHelper.openMarketPage(context, packName);
          Toast.makeText(context, "Install app first", Toast.LENGTH_SHORT).show();
        }

        // Runs after both a launch and a failure, so every click that reaches here ends with the
        // fade-in and its remove request.
        startAnimation(fadeInAnimation);
      }
    });
    fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public final void onAnimationRepeat(Animation animation) {

      }

      @Override
      public final void onAnimationStart(Animation animation) {

      }

      @Override
      public final void onAnimationEnd(Animation animation) {
        if (removeListener != null)
          removeListener.onRemoveRequest();
      }
    });
    startAnimation(fadeOutAnimation);
  }

  @Override
  public boolean onLongClick(View v) {
    try {
      final Intent openAbout = new Intent(context,
        CustomizeControl.class);
      // SINGLE_TOP keeps a second CustomizeControl from stacking when one is already on top.
      openAbout.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      context.startActivity(openAbout);
      // Skipped when startActivity throws; only ActivityNotFoundException is caught here, and
      // other exceptions leave the method.
      if (removeListener != null) {
        removeListener.onRemoveRequest();
      }
    } catch (final ActivityNotFoundException e) {
      e.printStackTrace();
    }
    // True consumes the long press, so no click follows on release.
    return true;
  }

  /**
   * Stored for the fade-in end and the long press; with null, neither sends a remove request.
   */
  @Override
  public void setOnActionNeedRemoveView(OnRemoveRequestListener removeListener) {
    this.removeListener = removeListener;
  }
}
