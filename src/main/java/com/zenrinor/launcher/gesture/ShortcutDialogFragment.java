/*
 * Shows a dialog listing the activities that answer the intent action
 * "android.intent.action.ABC_SHORTCUT", so one can be bound to a gesture. Each row's title and
 * icon come from CreateShortcutActivity.getInstallShortcut for that activity's class name. Tapping
 * a row stores, under this fragment's tag, the action "launcher_shortcut" and the activity's
 * flattened component name in two JSON maps in LauncherPreferences. It then refreshes the fragment
 * tagged "gestureDetectorFragment" and closes the dialog.
 */
package com.zenrinor.launcher.gesture;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrinor.launcher.CreateShortcutActivity;
import com.zenrinor.launcher.IconCache;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.LauncherUtils;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.ShortcutItemInfo;
import com.zenrinor.launcher.preference.LauncherPreferences;
import com.zenrinor.launcher.util.JsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

public class ShortcutDialogFragment extends DialogFragment {

    /**
     * Holds ResolveInfo objects typed as Object; bindShortcutViewHolder casts each back.
     */
    private ArrayList<Object> resolveInfos;
    /**
     * Launcher icon cache from which row icons are produced.
     */
    private IconCache iconCache;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        View view = View.inflate(getActivity(), R.layout.shortcut_dialog_layout, null);
        setupRecyclerView(view);
        alertDialog.setView(view);
        AlertDialog dialog = alertDialog.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setWindowAnimations(R.style.GestureListDialogWindowAnim);
        return dialog;
    }

    /**
     * resolveInfos is filled after setAdapter but before the list lays out its rows, so the first
     * count already sees every match.
     */
    private void setupRecyclerView(View view) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new ShortcutListAdapter());
        PackageManager packageManager = getActivity().getPackageManager();
        resolveInfos = new ArrayList<>();
        Intent shortcutIntent = new Intent("android.intent.action.ABC_SHORTCUT");
        // Each matching activity becomes one row, in the order PackageManager returns them; the
        // query uses no flags.
        resolveInfos.addAll(packageManager.queryIntentActivities(shortcutIntent, 0));
        iconCache = LauncherApp.getInstance().getIconCache();
    }

    class ShortcutListAdapter extends RecyclerView.Adapter {

        public class ShortcutViewHolder extends RecyclerView.ViewHolder {

            public LinearLayout line;

            public ImageView icon;
            public TextView title;

            /**
             * Each row gets a fixed height of 80 dp, converted to pixels for the current display.
             */
            public ShortcutViewHolder(View itemView) {
                super(itemView);
                DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
                itemView.setLayoutParams(
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LauncherUtils.dpToPx(80.0F, metrics)));
                line = ((LinearLayout) itemView.findViewById(R.id.line_app));
                icon = (ImageView) itemView.findViewById(R.id.app_icon);
                title = (TextView) itemView.findViewById(R.id.title);
            }
        }

        public ShortcutViewHolder inflateShortcutViewHolder(ViewGroup parent, int viewType) {
            return new ShortcutViewHolder(View.inflate(getActivity(), R.layout.applist_dailog_item, null));
        }

        /**
         * A ShortcutItemInfo is built on every bind from the activity's class name, so the title
         * and icon are produced again whenever a row is rebound.
         */
        public void bindShortcutViewHolder(ShortcutViewHolder holder, int position) {
            final ResolveInfo info = (ResolveInfo) resolveInfos.get(position);
            final ShortcutItemInfo shortcutInfo =
                    CreateShortcutActivity.getInstallShortcut(info.activityInfo.name, getActivity());

            holder.title.setText(shortcutInfo.title);
            holder.icon.setImageBitmap(shortcutInfo.getIcon(iconCache));
            holder.line.setOnClickListener(new View.OnClickListener() {

                private HashMap<String, String> tagMap;

                @Override
                public void onClick(View v) {
                    String tirggerAction = LauncherPreferences.getInstance().getGestureActions();
                    HashMap<String, String> actionMap = (HashMap<String, String>) JsonUtils.fromJson(
                            tirggerAction, new TypeToken<HashMap<String, String>>() {

                            }.getType());
                    // Overwrites any earlier action for this gesture, in the same map the app
                    // picker writes "app" into.
                    actionMap.put(getTag(), "launcher_shortcut");
                    LauncherPreferences.getInstance().setGestureActions(JsonUtils.toJson(actionMap));

                    // The target is the resolved activity itself, package plus class name, stored
                    // as a flattened string.
                    ComponentName shortcutComponentName =
                            new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
                    String serializedTagMap = LauncherPreferences.getInstance().getGestureActionTargets();
                    // With no stored targets yet, a new empty map is used; otherwise the targets
                    // of other gestures survive.
                    if (serializedTagMap != null) {
                        tagMap = (HashMap<String, String>) JsonUtils.fromJson(
                                serializedTagMap, new TypeToken<HashMap<String, String>>() {

                                }.getType());
                    } else {
                        tagMap = new HashMap<String, String>();
                    }
                    tagMap.put(getTag(), shortcutComponentName.flattenToString());
                    LauncherPreferences.getInstance().setGestureActionTargets(JsonUtils.toJson(tagMap));

                    // Summaries are refreshed before the dismiss so the gesture list shows the new
                    // binding.
                    GestureDetectorFragment fragment =
                            (GestureDetectorFragment) getFragmentManager().findFragmentByTag("gestureDetectorFragment");
                    fragment.refreshSummaries();

                    getDialog().dismiss();
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateShortcutViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindShortcutViewHolder((ShortcutViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return resolveInfos.size();
        }
    }
}
