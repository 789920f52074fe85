/*
 * Dialog OK handler that stores SettingsFragment3.vibrateValue under the VIBRATE2 key; closing the
 * dialog any other way leaves the stored duration unchanged.
 */
package com.selsalor.tools.controlcenterOS.fragment;

import android.content.DialogInterface;

import com.selsalor.tools.controlcenterOS.utils.PrefUtils;

final class VibrationOkListener
		implements DialogInterface.OnClickListener
{
	final SettingsFragment3 outer;

	VibrationOkListener(SettingsFragment3 settingsFragment3)
	{
		outer = settingsFragment3;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		PrefUtils.putInt(outer.activity, "com.selsalor.tools.controlcenterOS.VIBRATE2", outer.vibrateValue);
	}
}
