/*
 * Shows a single-choice list of the action_value strings under the gesture-setting title and
 * preselects the index passed as the position_action argument. Tapping an item forwards the click
 * to clickListener and then dismisses the dialog. The negative button only dismisses.
 */
package com.google.android.gms.compat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.selsalor.tools.controlcenterOS.R;

public final class GestureDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
  public DialogInterface.OnClickListener clickListener;

  public final void onClick(DialogInterface dialogInterface, int i) {
    // With no clickListener set, a tap neither forwards nor dismisses, so the dialog stays open.
    if (clickListener != null) {
      clickListener.onClick(dialogInterface, i);
      dialogInterface.dismiss();
    }
  }

  public final Dialog onCreateDialog(Bundle bundle) {
    Activity context = getActivity();
    Bundle arguments = getArguments();
    AlertDialog.Builder builder = new AlertDialog.Builder(context);

    // Without arguments the builder gets no title, button or items, so an empty dialog is created.
    // A missing position_action key reads as 0 and preselects the first item.
    if (arguments != null) {
      int value = arguments.getInt("position_action");
      builder.setTitle(getString(R.string.control_setting_gesture));
      builder.setNegativeButton(android.R.string.cancel, new DismissClickListener());
      builder.setSingleChoiceItems(getResources().getStringArray(R.array.action_value), value, this);
    }
    return builder.create();
  }

  public final class DismissClickListener implements DialogInterface.OnClickListener {
    public final void onClick(DialogInterface dialogInterface, int i) {
      dialogInterface.dismiss();
    }
  }

}
