/*
 * A transparent overlay window, one pixel wide and full height, that watches system UI visibility
 * flags and reports them to a VisibilityListener. It calls onShow when exactly low profile, hidden
 * navigation and fullscreen are set together, and onHide when all flags clear. show and hide add
 * and remove it through the WindowManager passed to setWindowManager, and both do nothing before
 * that is set. The attachment check keeps repeated calls from adding or removing it twice.
 */
package com.google.android.gms.compat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public final class SystemUiOverlayView extends View {
	private boolean layoutInCutout = false;
	private WindowManager windowManager;
	private VisibilityListener waitingListener;

	public SystemUiOverlayView(Context context){
		super(context);
		// Decides in createLayoutParams whether the window flags are cut down to two.
		layoutInCutout = DragHelper.hasNavigationBar(getResources());
		setBackgroundColor(Color.TRANSPARENT);
		setOnSystemUiVisibilityChangeListener(visibility -> onUiVisibilityChanged(visibility));
	}

	private void onUiVisibilityChanged(int visibility){
		try {
			// Any other mix of flags, such as fullscreen alone, calls neither listener method.
			if (visibility == (View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN)) {
				waitingListener.onShow();
			} else if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
				waitingListener.onHide();
			}
		} catch (Exception e){
		e.printStackTrace();}
	}

	private WindowManager.LayoutParams createLayoutParams() {

		// For example API 25 gives TYPE_SYSTEM_ERROR, API 26 and later give
		// TYPE_APPLICATION_OVERLAY unless the DragHelper device check picks TYPE_SYSTEM_ERROR, and
		// older releases give TYPE_TOAST.
		final int windowType = (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1 || DragHelper.isOppoDevice()) ?
		WindowManager.LayoutParams.TYPE_SYSTEM_ERROR: (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
		WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_TOAST);

		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(1,
		WindowManager.LayoutParams.MATCH_PARENT, windowType, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
		| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
		| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
		| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
		| WindowManager.LayoutParams.FLAG_SPLIT_TOUCH,
		PixelFormat.TRANSLUCENT);

		// Reassigns the same flag set given to the constructor, so both places must change
		// together.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
		| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
		| WindowManager.LayoutParams.FLAG_SPLIT_TOUCH;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
		layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;

		// With a navigation bar the flags drop to not focusable and not touch modal, so the window
		// stays out of key input and touches outside it still reach the windows behind.
		if (layoutInCutout) layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
		| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

		layoutParams.gravity = Gravity.CENTER;
		layoutParams.windowAnimations = android.R.style.Animation_Toast;
		return layoutParams;
	}

	 public final void show(){
		 if (windowManager != null && !isAttachedToWindow())
		 windowManager.addView(this, createLayoutParams());
	 }

	 public final void hide(){
		 if (windowManager != null && isAttachedToWindow())
		 windowManager.removeView(this);
	 }

	 public final void setOnWaitingViewHideListener(VisibilityListener listener){
		 waitingListener = listener;
	 }

	 public final void setWindowManager(WindowManager manager){
		 windowManager = manager;
	 }

}
