/*
 * A tile that launches the app saved for the calculator slot, or opens the control customizer on a
 * long press. init loads the saved choice from settings into packageName and activityName. A click
 * plays a fade-out, launches the app when it ends, fades back in, and then asks the registered
 * listener to remove the panel. A long press starts CustomizeControl and makes the same remove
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
public class CalculatorActionView extends ImageViewClickAnimation implements View.OnClickListener,
  View.OnLongClickListener {
  Context context;

  private Animation fadeOutAnimation;
  private Animation fadeInAnimation;
  private OnRemoveRequestListener removeListener;
  private PlayerSettings settings;
  private String packageName;
  private String activityName;

  public CalculatorActionView(Context context) {
    super(context);
    init(context);
  }

  public CalculatorActionView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public CalculatorActionView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  private void init(Context context) {
    this.context = context;
    settings = DragHelper.getPrefs(context);
    fadeOutAnimation = AnimationUtils.loadAnimation(this.context, R.anim.fade_out);
    fadeInAnimation = AnimationUtils.loadAnimation(this.context, R.anim.fade_in);
    // Must come after settings is loaded above, since getData reads from it.
    getData();
    setOnClickListener(this);
    setOnLongClickListener(this);
  }

  /**
   * The stored value is split on "&&&", with part 0 as the package and part 2 as the activity;
   * "com.a&&&Calc&&&com.a.Main" gives com.a and com.a.Main. A non-empty value needs at least three
   * parts or sp[2] throws, and an empty value leaves both fields null.
   */
  public void getData() {
    String data = ControlSettings.getStringSetting(settings, "TAG_CALCULATOR", "");
    if (!data.equals("")) {
      String[] sp = data.split("&&&");

      packageName = sp[0];
      activityName = sp[2];

    }
  }

  /**
   * Both listeners are set again on each click, replacing the earlier ones, and the chain then
   * starts with the fade-out.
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
          // A stored activity name wins and builds an explicit intent; otherwise the package's
          // launcher intent is looked up.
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
            // NEW_TASK is needed because startActivity is called on the view's context, which need
            // not be an Activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
          }
        } catch (Exception notFound) {
          // Any failure, such as a stored activity that no longer exists, passes the package to
          // DragHelper.openMarketPage and shows a toast.
          DragHelper.openMarketPage(context, packName);
          Toast.makeText(context, "Install app first", Toast.LENGTH_SHORT).show();
        }

        // The fade-in runs after success and failure alike, so the remove request follows a click
        // whether or not the launch worked.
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
      // SINGLE_TOP reuses a CustomizeControl already on top of the task instead of stacking a
      // second copy.
      final Intent openAbout = new Intent(context,
        CustomizeControl.class);
      openAbout.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      context.startActivity(openAbout);
      // Reached only if startActivity did not throw; only ActivityNotFoundException is caught, so
      // any other exception leaves this method.
      if (removeListener != null) {
        removeListener.onRemoveRequest();
      }
    } catch (final ActivityNotFoundException e) {
      e.printStackTrace();
    }
    // Returning true consumes the long press, so releasing delivers no click.
    return true;
  }

  /**
   * This listener is read at the end of the fade-in and after a long press; null means no remove
   * request is made.
   */
  @Override
  public void setOnActionNeedRemoveView(OnRemoveRequestListener removeListener) {
    this.removeListener = removeListener;
  }
}
