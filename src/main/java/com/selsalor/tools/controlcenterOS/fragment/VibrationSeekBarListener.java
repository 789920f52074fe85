/*
 * Slider handler for the vibration dialog: each progress change updates
 * SettingsFragment3.vibrateValue and the label, shown as for example "40 ms", and releasing the
 * thumb plays a preview of the pending length.
 */
package com.selsalor.tools.controlcenterOS.fragment;

import android.widget.SeekBar;
import android.widget.TextView;

import com.selsalor.tools.controlcenterOS.utils.PrefUtils;

final class VibrationSeekBarListener
		implements SeekBar.OnSeekBarChangeListener
{
	final SettingsFragment3 outer;
	final TextView textView;

	VibrationSeekBarListener(SettingsFragment3 settingsFragment3, TextView textView)
	{
		this.outer = settingsFragment3;
		this.textView = textView;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		this.outer.vibrateValue = progress;
		this.textView.setText("" + progress + " ms");
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar)
	{

	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar)
	{
		// Previewing on release rather than in onProgressChanged gives one vibration per drag, not
		// one per step.
		PrefUtils.previewVibration(this.outer.activity,
				this.outer.vibrateValue);
	}
}
