/*
 * Shows a confirmation dialog with a custom layout for removing the workspace's current screen.
 * Only one button starts the removal; the other button and cancelling just dismiss.
 */
package com.zenrinor.launcher.util;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.R;

public class DeleteScreenDialog {

    public static void showDeleteScreenDialog(final Context context) {
        android.support.v7.app.AlertDialog.Builder builder =
                new android.support.v7.app.AlertDialog.Builder(context, R.style.SupportV7Dialog);

        builder.setView(View.inflate(context, R.layout.pref_tools_delete_screen_dialog_layout, null));

        // The negative slot carries the ok label and is the one that removes the screen; the
        // positive slot below carries the cancel label.
        builder.setNegativeButton(context.getResources().getString(R.string.main_screen_edit_dialog_btn_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The removal goes through the app singleton's launcher, not the passed context,
                // and runs after the dialog is dismissed.
                LauncherApp.getInstance().getLauncher().getWorkspace().removeCurrentScreen();
            }
        });

        builder.setPositiveButton(context.getResources().getString(R.string.main_screen_edit_dialog_btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // User cancelled the dialog
                dialog.dismiss();
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // User cancelled the dialog
                dialog.dismiss();
            }
        });

        builder.show();
    }
}
