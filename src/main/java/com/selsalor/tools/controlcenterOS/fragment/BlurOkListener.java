/*
 * Dialog OK handler that stores the blur value pending in SettingsFragment2.blurRatio under the
 * blur_ratio key; without this click the slider's value is never saved.
 */
package com.selsalor.tools.controlcenterOS.fragment;

import android.content.DialogInterface;

import com.selsalor.tools.controlcenterOS.utils.PrefUtils;

final class BlurOkListener
		implements DialogInterface.OnClickListener
{
	final SettingsFragment2 outer;

	BlurOkListener(SettingsFragment2 settingsFragment2)
	{
		outer = settingsFragment2;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		PrefUtils.putInt(outer.activity, "com.selsalor.tools.controlcenterOS.blur_ratio", outer.blurRatio);
	}
}
