/*
 * Shows a single-choice dialog of languages read from a string array resource and preselects the
 * position stored in the app's settings. Choosing a row saves that row's text as the language
 * setting, passes the choice on to clickListener and closes the dialog; Cancel only dismisses it.
 * onCreateDialog must run before any click, because it loads both the settings object and the
 * entries that onClick indexes.
 */
package com.google.android.gms.compat;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.selsalor.tools.controlcenterOS.R;

public final class LanguageDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    private CharSequence[] languageEntries;

    public DialogInterface.OnClickListener clickListener;

    private PlayerSettings activitySettings;

    public final class DismissListener implements DialogInterface.OnClickListener {

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // With no clickListener a tap does nothing: the setting is not saved and the dialog stays
        // open.
        if (clickListener != null) {
            // which is the index of the tapped row, so it points into the same array the dialog
            // was built from.
            ControlSettings.setStringSetting(activitySettings, MusicActions.LOCAL_VALUE_LANGUAGE, languageEntries[which].toString());
            clickListener.onClick(dialog, which);

            dialog.dismiss();
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = this.getActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        activitySettings = DragHelper.getPrefs(activity);

        builder.setTitle(this.getString(R.string.control_setting_language));

        builder.setNegativeButton(android.R.string.cancel, new DismissListener());

        // Defaults to row 0 when nothing is stored; this class writes only the language text,
        // never this position key.
        final int position = ControlSettings.getIntSetting(activitySettings, MusicActions.LOCAL_POSITION_LANGUAGE, 0);

        languageEntries = getResources().getStringArray(R.array.language_entries);

        builder.setSingleChoiceItems(languageEntries, position, this);

        return builder.create();
    }
}
