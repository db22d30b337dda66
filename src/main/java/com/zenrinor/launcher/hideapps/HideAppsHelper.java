/*
 * Shows the confirmation dialog that comes before hiding an app that was dropped on a hide target,
 * and then carries out the hide. The item is removed from any open folder, and its component is
 * marked hidden in the launcher model. The dialog's checkbox is saved to preferences under
 * "no_longer_remind_hide_app_tips", and shouldShowHideTips reads that key back so callers can skip
 * the dialog later. Each dialog outcome is reported to the drag source through HideResultListener,
 * but only when the source implements that interface.
 */
package com.zenrinor.launcher.hideapps;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;

import com.zenrinor.launcher.DragSource2;
import com.zenrinor.launcher.Folder;
import com.zenrinor.launcher.HideDropTarget;
import com.zenrinor.launcher.Launcher;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.ShortcutItemInfo;
import com.zenrinor.launcher.util.ChargeSettings;

import java.util.HashSet;

public class HideAppsHelper {

    /**
     * Passes the shortcut's target component to the model's setAppsHidden, so the app is hidden.
     * Shortcuts whose intent has no explicit component are ignored.
     */
    public static void unhideApp(Context context, ShortcutItemInfo shortcutItemInfo) {
        HashSet<ComponentName> hashSet = new HashSet<>();
        ComponentName component = shortcutItemInfo.getIntent().getComponent();
        if (component != null) {
            hashSet.add(component);
            LauncherApp.getInstance().getModel().setAppsHidden(context, hashSet, true);
        }
    }

    /**
     * Builds and shows a dialog with the hide-tips checkbox layout and cancel and confirm buttons.
     * Nothing is hidden until confirm is pressed. Cancel, the back key or a tap outside the dialog
     * report false to the drag source and leave the app visible.
     */
    public static void showHideConfirmDialog(final Context context, final DragSource2
            dragSource, final ShortcutItemInfo itemInfo) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.SupportV7Dialog);
        View checkBoxLayout = View.inflate(context, R.layout
                .launcher_context_menu_hide_app_tips_layout, null);
        final CheckBox checkBox = (CheckBox) checkBoxLayout.findViewById(R.id.checkbox);
        alertDialogBuilder.setView(checkBoxLayout);
        alertDialogBuilder.setNegativeButton(context.getResources().getString(R.string.cancel_hide_app), new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (dragSource instanceof HideDropTarget.HideResultListener) {
                            ((HideDropTarget.HideResultListener) dragSource).onHideResult(false);
                        }
                    }
                });

        alertDialogBuilder.setPositiveButton(context.getResources()
                .getString(R.string.launcher_context_menu_hide_apps_confirm), new
                DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                        // The checkbox state is stored only on confirm, so ticking the box and
                        // then cancelling does not stop future tips.
                        ChargeSettings.put(context, LauncherApp.getPreferencesName(),
                                "no_longer_remind_hide_app_tips", Boolean.valueOf(checkBox.isChecked()));
                        if (dragSource instanceof HideDropTarget.HideResultListener) {
                            ((HideDropTarget.HideResultListener) dragSource).onHideResult(true);
                        }
                        // The item leaves the open folder before the model marks its component
                        // hidden. A shortcut with no explicit component is still removed from the
                        // folder, even though the model call then does nothing.
                        HideAppsHelper.hideFromOpenFolder(itemInfo);
                        HideAppsHelper.unhideApp(context, itemInfo);
                    }

                });
        alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                if (dragSource instanceof HideDropTarget.HideResultListener) {
                    ((HideDropTarget.HideResultListener) dragSource).onHideResult(false);
                }
            }
        });
        alertDialogBuilder.show();
    }

    /**
     * Needs both a live launcher and an open workspace folder; if either is null, the method does
     * nothing.
     */
    public static void hideFromOpenFolder(ShortcutItemInfo itemInfo) {
        Launcher launcher = LauncherApp.getInstance().getLauncher();
        if (launcher != null) {
            Folder folder = launcher.getWorkspace().getOpenFolder();
            if (folder != null) {
                // The flag is set before the removal, while the item is still counted. For
                // example, a folder holding two items gets the flag and then drops to one item.
                if (folder.getItemCount() <=2) {
                    folder.setHideOrDeleteFromOpenedFolderStatus(true);
                }
                folder.removeItem(itemInfo);
            }
        }
    }

    /**
     * Returns true until a confirm has stored a ticked checkbox. When no value is stored, the
     * default false makes it return true.
     */
    public static boolean shouldShowHideTips(Context context) {
        return !ChargeSettings.getBoolean(context, LauncherApp
                .getPreferencesName(), "no_longer_remind_hide_app_tips", false);
    }
}
