/*
 * Shows a dialog listing the launcher's apps, sorted by AppSorter, so one can be bound to a
 * gesture. Tapping a row writes two JSON maps in LauncherPreferences, keyed by this fragment's
 * tag: the gesture action becomes "app" and the target becomes the app's flattened component name.
 * It then asks the fragment tagged "gestureDetectorFragment" to refresh its summaries and closes
 * the dialog, so this dialog must be shown with the gesture's key as its tag.
 */
package com.zenrinor.launcher.gesture;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrinor.launcher.AppInfo;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.LauncherUtils;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.preference.LauncherPreferences;
import com.zenrinor.launcher.sort.AppSorter;
import com.zenrinor.launcher.util.JsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectAppDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Apps shown by the adapter; filled in setupRecyclerView and read only when rows are counted
     * or bound.
     */
    private ArrayList<AppInfo> apps;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        View view = View.inflate(getActivity(), R.layout.select_app_dialog_layout, null);
        setupRecyclerView(view);
        alertDialog.setView(view);
        AlertDialog dialog = alertDialog.create();
        // Touches outside the dialog do not close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setWindowAnimations(R.style.GestureListDialogWindowAnim);
        return dialog;
    }

    private void setupRecyclerView(View view) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new AppListAdapter());
        // The list is assigned after setAdapter; the adapter reads it only when the RecyclerView
        // lays out rows, which happens after the dialog is built.
        apps = LauncherApp.getInstance().getModel().getApps(0, false);
        AppSorter.getInstance(getActivity()).sort(apps);
    }

    @Override
    public void onClick(View v) {

    }

    class AppListAdapter extends RecyclerView.Adapter {

        public class AppViewHolder extends RecyclerView.ViewHolder {

            public LinearLayout line;

            public ImageView icon;
            public TextView title;

            /**
             * Each row gets a fixed height of 80 dp, converted to pixels for the current display.
             */
            public AppViewHolder(View itemView) {
                super(itemView);
                DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
                itemView.setLayoutParams(
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LauncherUtils.dpToPx(80.0F, metrics)));
                line = ((LinearLayout) itemView.findViewById(R.id.line_app));
                icon = (ImageView) itemView.findViewById(R.id.app_icon);
                title = (TextView) itemView.findViewById(R.id.title);
            }
        }

        public AppViewHolder inflateAppViewHolder(ViewGroup parent, int viewType) {
            return new AppViewHolder(View.inflate(getActivity(), R.layout.applist_dailog_item, null));
        }

        /**
         * The click listener captures this row's app, so a tap stores the entry for the app shown
         * in that row.
         */
        public void bindAppViewHolder(AppViewHolder holder, final int position) {
            final AppInfo app = apps.get(position);

            holder.itemView.setClickable(true);
            holder.title.setText(app.title);
            holder.icon.setImageBitmap(app.iconBitmap);
            holder.line.setOnClickListener(new View.OnClickListener() {

                private HashMap<String, String> tagMap;

                @Override
                public void onClick(View v) {
                    // Any earlier entry for this tag in the action map is overwritten, so each
                    // gesture has one action.
                    String tirggerAction = LauncherPreferences.getInstance().getGestureActions();
                    HashMap<String, String> actionMap = (HashMap<String, String>) JsonUtils.fromJson(
                            tirggerAction, new TypeToken<HashMap<String, String>>() {

                            }.getType());
                    actionMap.put(getTag(), "app");
                    LauncherPreferences.getInstance().setGestureActions(JsonUtils.toJson(actionMap));

                    String serializedTagMap = LauncherPreferences.getInstance().getGestureActionTargets();
                    // With no stored targets yet, a new empty map is used; otherwise the targets
                    // of other gestures are kept.
                    if (serializedTagMap != null) {
                        tagMap = (HashMap<String, String>) JsonUtils.fromJson(
                                serializedTagMap, new TypeToken<HashMap<String, String>>() {

                                }.getType());
                    } else {
                        tagMap = new HashMap<String, String>();
                    }
                    // The flattened component name identifies the app to launch for this gesture.
                    tagMap.put(getTag(), app.componentName.flattenToString());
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
            return inflateAppViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindAppViewHolder((AppViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }
    }
}
