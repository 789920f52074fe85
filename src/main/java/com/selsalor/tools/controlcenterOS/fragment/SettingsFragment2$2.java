package com.selsalor.tools.controlcenterOS.fragment;

import android.content.DialogInterface;

import com.selsalor.tools.controlcenterOS.utils.PrefUtils;

/**
 * OK-button handler for the blur dialog. It saves the last seek bar value.
 */
final class SettingsFragment2$2
		implements DialogInterface.OnClickListener
{
	final SettingsFragment2 outer;

	SettingsFragment2$2(SettingsFragment2 settingsFragment2)
	{
		outer = settingsFragment2;
	}

	@Override
	public final void onClick(DialogInterface paramDialogInterface, int paramInt)
	{
		// Stores whatever blurRatio held at the moment OK was pressed, within 0 to 100.
		PrefUtils.putInt(outer.activity, "com.selsalor.tools.controlcenterOS.blur_ratio", outer.blurRatio);
	}
}
