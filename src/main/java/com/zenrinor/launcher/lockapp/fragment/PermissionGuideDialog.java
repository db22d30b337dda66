/*
 * Explains why usage access is needed. Its positive button dismisses the dialog and opens the
 * usage access settings through ForegroundAppDetector. Back presses depend on guideStep: at step 2
 * the first press only shows a toast and drops to step 1, and a press at step 1 finishes the host
 * activity. With the default step 1, a single back press finishes the activity.
 */
package com.zenrinor.launcher.lockapp.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.zenrinor.launcher.R;
import com.zenrinor.launcher.lockapp.service.ForegroundAppDetector;

public class PermissionGuideDialog extends DialogFragment {

    /**
     * Must be set before the dialog receives a back press; callers use 2 for the warn-then-exit
     * behaviour.
     */
    private int guideStep = 1;

    public void setGuideStep(int step) {
        this.guideStep = step;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog has no negative button, so it closes only through the positive button or back
        // handling.
        AlertDialog dialog = new AlertDialog(getActivity()) {
            @Override
            public void onBackPressed() {
                // First back press only warns, the second one leaves the activity
                if (guideStep == 2) {
                    // Dropping to 1 means the next back press takes the finish branch, for example
                    // 2 → toast, then 1 → finish.
                    guideStep = 1;
                    Toast.makeText(getActivity(), R.string.tap_again_to_exit, Toast.LENGTH_SHORT).show();
                } else {
                    getActivity().finish();
                }
            }
        };
        dialog.setTitle(R.string.app_lock_note);
        dialog.setMessage(getResources().getString(R.string.app_lock_note_des));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.app_lock_enable_permission), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ForegroundAppDetector.openUsageAccessSettings(getActivity());
            }
        });
        return dialog;
    }
}
