/*
 * Slider handler for the blur dialog: each progress change is copied into
 * SettingsFragment2.blurRatio and shown as plain text in the given label, so the OK handler saves
 * the last position. Touch start and stop do nothing.
 */
package com.selsalor.tools.controlcenterOS.fragment;

import android.widget.SeekBar;
import android.widget.TextView;

final class BlurSeekBarListener
		implements SeekBar.OnSeekBarChangeListener
{
	final SettingsFragment2 outer;
	final TextView textView;

	BlurSeekBarListener(SettingsFragment2 settingsFragment2, TextView textView)
	{
		outer = settingsFragment2;
		this.textView = textView;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		outer.blurRatio = progress;
		textView.setText(String.valueOf(progress));
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar)
	{

	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar)
	{

	}
}
