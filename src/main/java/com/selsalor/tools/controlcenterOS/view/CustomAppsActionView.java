/*
 * A tile bound to one app item that launches it on click and opens the control customizer on long
 * press. bindApp caches the item and sets its icon, and nothing is read from settings. A click
 * fades out, launches the cached app, fades back in and then asks the listener to remove the
 * panel. A long press starts CustomizeControl and makes the same remove request.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.gms.compat.DragHelper;
import com.google.android.gms.compat.FolderAppItem;
import com.google.android.gms.compat.OnRemoveRequestListener;
import com.selsalor.tools.controlcenterOS.R;
import com.selsalor.tools.controlcenterOS.activity.CustomizeControl;
import com.selsalor.tools.controlcenterOS.customview.ImageViewClickAnimation;

@SuppressLint("AppCompatCustomView")
public class CustomAppsActionView extends ImageViewClickAnimation implements View.OnClickListener,
  View.OnLongClickListener {
  Context context;

  private Animation fadeOutAnimation;
  private Animation fadeInAnimation;
  /**
   * Set only by bindApp, so it stays null until an item is bound.
   */
  private FolderAppItem currentApp;
  private OnRemoveRequestListener removeListener;

  public CustomAppsActionView(Context context) {
    super(context);
    init(context);
  }

  public CustomAppsActionView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public CustomAppsActionView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  private void init(Context context) {
    this.context = context;
    fadeOutAnimation = AnimationUtils.loadAnimation(this.context, R.anim.fade_out);
    fadeInAnimation = AnimationUtils.loadAnimation(this.context, R.anim.fade_in);
    setOnClickListener(this);
    setOnLongClickListener(this);
  }

  /**
   * The item is cached whatever refresh is; with refresh true the icon is left as it was, so a
   * refresh only changes which app a click launches. A null item clears the cache and leaves the
   * icon.
   */
  @Override
  public final void bindApp(FolderAppItem appInfo, boolean refresh) {
    currentApp = appInfo; //cache this for use when clicked.

    if (currentApp != null && !refresh) { //icon is only loaded when not refreshing
      // The item's icon is handed to Glide as the placeholder, faded in over 100 ms.
      Glide
        .with(context).load("").placeholder(appInfo.icon)
        .transition(new DrawableTransitionOptions().crossFade(100))
        .into(this);
    }
  }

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
        // With no item bound nothing launches, but the fade-in and its remove request still
        // follow.
        if (currentApp != null) {
          try {
            final String packName = currentApp.packageName;
            final String activityName = currentApp.className;
            final Intent i;
            if (activityName != null && !activityName.trim().equals("")) {
              i = new Intent(Intent.ACTION_MAIN);
              //noinspection ConstantConditions
              i.setComponent(new ComponentName(currentApp.packageName, currentApp.className));
            } else {
              // Used when the item has no class name; a null result is reported as not found
              // below.
              i = context
                .getPackageManager()
                .getLaunchIntentForPackage(packName);
            }

            if (i == null) {
              Toast.makeText(context, context.getString(R.string.application_not_found), Toast.LENGTH_SHORT).show();
            } else {
              // CLEAR_TOP adds to NEW_TASK: if the target activity already runs in that task, the
              // activities above it are cleared.
              i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
              context.startActivity(i);

            }
          } catch (Exception notFound) {
            // Any failure passes the package to openMarketPage and shows a toast.
            DragHelper.openMarketPage(context, currentApp.packageName);
            Toast.makeText(context, "Install app first", Toast.LENGTH_SHORT).show();
          }
        }
        // Runs after success, failure or no bound item alike.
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
      // SINGLE_TOP reuses a CustomizeControl already on top instead of stacking another.
      openAbout.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      context.startActivity(openAbout);
      // Skipped if startActivity throws ActivityNotFoundException; any other exception is not
      // caught and leaves the method.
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
   * Read at the end of the fade-in and after a long press; null means no remove request is sent.
   */
  @Override
  public void setOnActionNeedRemoveView(OnRemoveRequestListener removeListener) {
    this.removeListener = removeListener;
  }
}
