/*
 * Shows a confirmation dialog for turning off the launcher's search bar. Each way out of it (the
 * cancel button, the remove button, or a back press or outside touch) turns touch back on for the
 * drag layer wrapper. Only the remove button also saves the setting, notifies the app and hides
 * the bar.
 */
package com.zenrinor.launcher.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.preference.LauncherPreferences;

public class HiddenSearchBarDialog {
    public static void showHiddenSearchBarDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.SupportV7Dialog);
        View dialogView = View.inflate(context, R.layout.pref_tools_hide_searchbar_dialog_layout, null);
        builder.setView(dialogView);
        builder.setNegativeButton(context.getResources().getString(R.string.pre_tools_hidden_tip_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        LauncherApp.getInstance().getLauncher().getDragLayerWrapper().setTouchEnable(true);
                    }
                });
        builder.setPositiveButton(context.getResources().getString(R.string.pre_tools_hidden_tip_remove),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The preference is written before onSearchBarSettingChanged, so the app
                        // already sees the new value when it reacts.
                        LauncherPreferences.getInstance().setSearchBarEnabled(false);
                        LauncherApp.getInstance().onSearchBarSettingChanged();
                        LauncherApp.getInstance().getLauncher().getSearchBar().hide(false);
                        LauncherApp.getInstance().getLauncher().getDragLayerWrapper().setTouchEnable(true);
                    }
                });
        // A back press or a touch outside the dialog comes here instead of to the negative button,
        // so touch has to be turned back on here as well.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                LauncherApp.getInstance().getLauncher().getDragLayerWrapper().setTouchEnable(true);
            }
        });
        builder.show();
    }
}
