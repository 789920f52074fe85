/*
 * Expanded brightness panel: a vertical seek bar sets the screen brightness through
 * BrightnessController, an icon shows the level in four steps, and a button toggles automatic
 * brightness. Dragging and tapping the button both check permission to write system settings first
 * and send the user to the request screen when it is missing. Each time the panel is shown,
 * onAttachedToWindow brings the bar, icon and button in line with the current settings. In
 * automatic mode the bar stops taking touch and the button is fully opaque; in manual mode the
 * button is dimmed to 0.3.
 */
package com.google.android.gms.compat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import com.selsalor.tools.controlcenterOS.R;
import com.selsalor.tools.controlcenterOS.activity.RequestPermissionActivity;
import com.selsalor.tools.controlcenterOS.view.CustomVerticalSeekBar;

public final class BrightnessExpandedView extends BaseMusicPanel implements View.OnClickListener,VerticalSeekBarTrackingListener {

	private AppCompatImageView iconView;
	private CustomVerticalSeekBar seekBar;
	private AppCompatImageView autoButton;
	private RequestOptions options;

	private Context context;
	private BrightnessController brightnessController;

	public BrightnessExpandedView(Context context){
		super(context);
		setId(R.id.layout_brightness_expanded);
		setLayoutParams(new ConstraintLayout.LayoutParams(-1,-1));
		LayoutInflater.from(context).inflate(R.layout.expanded_brightness_layout, this, true);
		// Icons are loaded at a 50 pixel size.
		options = new RequestOptions().override(50);
		this.context = context;
		brightnessController = new BrightnessController(context);
		seekBar = findViewById(R.id.seekbar_brightness_expanded);
		iconView = findViewById(R.id.icon_brightness_expanded);
		autoButton = findViewById(R.id.auto_brightness_expanded);
		seekBar.setOnTouchViewSeekBar(this);
		autoButton.setOnClickListener(this);
	}

	private void applyBrightness(int progress){
			brightnessController.setBrightness(progress);
	}


	/**
	 * Picks the icon by thresholds: up to 60 gives ic_brightness_0, up to 120 ic_brightness_1, up
	 * to 180 ic_brightness_2 and anything above ic_brightness, so a progress of 150 shows
	 * ic_brightness_2.
	 */
	private void setIconBrightness(int progress){

			if (progress<=60) {
				Glide.with(getContext()).load("").load(R.drawable.ic_brightness_0)
					.apply(options).into(iconView);
			} else if (progress<=120){
				Glide.with(getContext()).load("").load(R.drawable.ic_brightness_1)
					.apply(options).into(iconView);
			} else if (progress<=180){
				Glide.with(getContext()).load("").load(R.drawable.ic_brightness_2)
					.apply(options).into(iconView);
			} else {
				Glide.with(getContext()).load("").load(R.drawable.ic_brightness)
					.apply(options).into(iconView);
			}

	}

	@Override
	public void onProgressStart(CustomVerticalSeekBar view, int progress) {
			if (view.getId() == R.id.seekbar_brightness_expanded) {

				// Returns before touching brightness, so the drag does nothing until permission is
				// granted; NEW_TASK is needed because the context need not be an Activity.
				if (!DragHelper.canWriteSettings(context)){
					Intent intent = new Intent(context,RequestPermissionActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.setAction(MusicActions.INTENT_EXTRA_SETTINGS_PERMISSION);
					context.startActivity(intent);
					return;
				}

				if (brightnessController != null) {
					setIconBrightness(progress);
					// The icon changes at once, while the write is posted to the current thread's
					// looper and so runs after this callback returns.
					new Handler().post(() -> applyBrightness(progress));
				}
			}
	}

	@Override
	public void onProgressStop(CustomVerticalSeekBar view, int progress) {
	}

	@Override
	public final void onAttachedToWindow() {
		super.onAttachedToWindow();
		// An error while reading the current state is swallowed, leaving the views as they were.
		try {
				if (brightnessController != null){

						if (brightnessController.isAutoBrightness()){
							autoButton.setAlpha(1f);
							seekBar.setActiveTouch(false);
						} else {
							autoButton.setAlpha(0.3f);
							seekBar.setActiveTouch(true);
						}

						int value = brightnessController.getBrightness();
						setIconBrightness(value);
						seekBar.setProgress(value);

				}
		} catch (Throwable e){
		}
	}

	@Override
	public void onClick(View view) {

		if (view == null || brightnessController == null) return;

		if (view.getId() == R.id.auto_brightness_expanded) {
				// Without permission to write settings, the tap opens the request screen as the
				// drag does, and the mode and button stay as they are.
				if (!DragHelper.canWriteSettings(context)){
					DragHelper.launchPermissionActivity(MusicActions.INTENT_EXTRA_SETTINGS_PERMISSION, context);
					return;
				}
				// Flips whatever mode the controller reports rather than a value kept in this
				// view, so the toggle follows the actual setting.
				boolean isAuto = !brightnessController.isAutoBrightness();
				brightnessController.setAutoBrightness(isAuto);
				if (isAuto) {
					seekBar.setActiveTouch(false);
					autoButton.animate().setDuration(300).alpha(1f).start();
				} else {
					seekBar.setActiveTouch(true);
					autoButton.animate().setDuration(300).alpha(0.3f).start();
				}
		}
	}

	public void setSeekBarScrollingListener(OpenCloseListener listener){
		seekBar.setOnSeekBarScrollableListener(listener);
	}

	/**
	 * A null listener is ignored here, while setSeekBarScrollingListener passes it on unchanged.
	 */
	public void setTouchBrightnessCommonSeekBarListener(VerticalSeekBarListener listener){
		if (listener != null) seekBar.setOnTouchMoveSeekBarCommon(listener);
	}
}
