/*
 * Shows a dialog listing the actions a single gesture can be bound to. The fragment tag names the
 * gesture, and it is used three ways: as a string resource name for the title, as the key into the
 * gesture-to-action map that LauncherPreferences stores as JSON, and as the tag passed on to
 * follow-up choosers. Type 1 rows write the chosen action straight back to preferences, ask the
 * "gestureDetectorFragment" fragment to refresh its summaries, and close the dialog. Type 2 rows
 * instead close this dialog and open an app or shortcut chooser under the same tag. Every row
 * click also sends analytics events.
 */
package com.zenrinor.launcher.gesture;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrinor.analyticsutil.AnalyticsTracker;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.LauncherUtils;
import com.zenrinor.launcher.preference.LauncherPreferences;
import com.zenrinor.launcher.util.JsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The caller must show this with a tag that is both a key in the stored gesture map and the name
 * of a string resource, because initViews, saveAction and the analytics events all read getTag().
 */
public class GestureActionDialog extends DialogFragment implements View.OnClickListener {

    private TextView titleView;
    /**
     * Row order here is display order, and each item's type doubles as its RecyclerView view type.
     */
    private ArrayList<ActionItem> actions;
    /**
     * Holds the action saved for this dialog's gesture; the row whose action equals it gets a
     * checked radio.
     */
    private String currentAction;
    /**
     * Holds the whole decoded map for every gesture, not just this one, so saveAction can rewrite
     * the complete JSON after changing a single entry.
     */
    private HashMap<String, String> actionMap;

    /**
     * Swaps the window animation just before dismissing so the exit uses GestureDialogWindowAnim
     * rather than the DialogWindowAnim set in onCreateDialog.
     */
    private void dismissWithAnimation() {
        getDialog().getWindow().setWindowAnimations(R.style.GestureDialogWindowAnim);
        getDialog().dismiss();
    }

    /**
     * Must run before the adapter binds any row, since bindItem reads actions and currentAction.
     */
    private void initViews(View view) {

        // Type 1 rows carry a radio button and save immediately; type 2 rows (the last two) open a
        // further chooser instead.
        actions = new ArrayList<>();
        actions.add(new ActionItem(1, "no_gesture"));
        actions.add(new ActionItem(1, "open_menu"));
        actions.add(new ActionItem(1, "open_search"));
        actions.add(new ActionItem(1, "all_apps"));
        actions.add(new ActionItem(1, "eidt_screens"));
        actions.add(new ActionItem(1, "home_screen"));
        actions.add(new ActionItem(1, "open_notification_bar"));
        actions.add(new ActionItem(1, "launcher_settings"));
        actions.add(new ActionItem(1, "lock_desktop_group"));
        actions.add(new ActionItem(1, "boost"));
        actions.add(new ActionItem(1, "show_hided_apps"));
        actions.add(new ActionItem(1, "change_wallpaper"));
        actions.add(new ActionItem(2, "launcher_shortcut"));
        actions.add(new ActionItem(2, "app"));

        titleView = (TextView) view.findViewById(R.id.text_name);
        // Looks up the title by treating the tag as a string resource name, so a tag of
        // "pref_swipe_up" shows R.string.pref_swipe_up.
        titleView.setText(getString(getResources().getIdentifier(getTag(), "string", getActivity().getPackageName())));
        // The map is decoded fresh each time the dialog is built, so it reflects any earlier save.
        actionMap = (HashMap<String, String>) JsonUtils.fromJson(LauncherPreferences.getInstance().getGestureActions(), new TypeToken<HashMap<String, String>>() {
        }.getType());
        currentAction = actionMap.get(getTag());
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        ActionAdapter adapter = new ActionAdapter();
        recyclerView.setAdapter(adapter);
    }

    private class ActionItem {

        int type;
        String action;

        public ActionItem(int type, String action) {
            this.type = type;
            this.action = action;
        }
    }

    class ActionAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        /**
         * A viewType of 2 gets the sub-item layout at 48dp; every other type gets the radio layout
         * at 56dp.
         */
        public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {

            if (viewType == 2) {
                return new SubItemViewHolder(View.inflate(getActivity(), R.layout.gesture_dialog_view_item, null));
            } else {
                return new ItemViewHolder(View.inflate(getActivity(), R.layout.gesture_dialog_item, null));
            }
        }

        public void bindItem(ItemViewHolder holder, int position) {
            final ActionItem item = actions.get(position);
            holder.itemView.setClickable(true);
            // Each action name also serves as a string resource name, so "boost" shows the text of
            // R.string.boost.
            holder.titleView.setText(getResources().getIdentifier(item.action, "string", getActivity().getPackageName()));

            // Only type 1 rows have their radio checked or unchecked; sub-item rows never touch
            // it.
            if (!(holder instanceof SubItemViewHolder))
            holder.radioButton.setChecked(currentAction.equals(item.action));

            // The listener sits on rootLayout, the field filled by the base holder's constructor,
            // so it works for both holder kinds.
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing is saved for type 2 rows; this dialog closes and the chooser is
                    // shown under the same tag so it knows which gesture it is for.
                    if (item.type == 2) {
                        dismissWithAnimation();
                        if (item.action.equals("app")) {
                            new SelectAppDialogFragment().show(getFragmentManager().beginTransaction(), getTag());
                        } else {
                            new ShortcutDialogFragment().show(getFragmentManager().beginTransaction(), getTag());
                        }
                        getDialog().dismiss();
                    } else {
                        saveAction(item.action);
                    }

                    // Each click sends two events. For example, choosing "boost" under tag
                    // "pref_double_tap" sends the action "boost" here, and then trackAction sends
                    // "response_boost". Choosing "no_gesture" sends only this first event.
                    AnalyticsTracker.sendEvent("set_gesture", getTag(), item.action);
                    trackAction(item.action);
                }
            });
        }

        @Override
        public int getItemCount() {
            return actions.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Returns 1 or 2, which createItemHolder uses to pick the layout.
            return actions.get(position).type;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because createItemHolder only ever returns an ItemViewHolder or its
            // subclass.
            bindItem((ItemViewHolder) holder, position);
        }

        /**
         * Its titleView2 and rootLayout2 look up the same ids as the inherited titleView and
         * rootLayout, and bindItem uses only the inherited fields.
         */
        class SubItemViewHolder extends ItemViewHolder {
            public TextView titleView2;
            public RelativeLayout rootLayout2;

            public SubItemViewHolder(View view) {
                super(view);
                DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
                // Layout params are set by hand because the row is inflated with a null parent and
                // so has none of its own.
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        LauncherUtils.dpToPx(48, displayMetrics)));
                titleView2 = (TextView) view.findViewById(R.id.text);
                rootLayout2 = (RelativeLayout) view.findViewById(R.id.root_view);
            }
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView;
            public RadioButton radioButton;
            public RelativeLayout rootLayout;

            public ItemViewHolder(View view) {
                super(view);
                DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
                // Fixes each radio row at 56dp tall, full width.
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        LauncherUtils.dpToPx(56, displayMetrics)));
                radioButton = (RadioButton) view.findViewById(R.id.radio);
                titleView = (TextView) view.findViewById(R.id.text);
                rootLayout = (RelativeLayout) view.findViewById(R.id.root_view);
            }
        }
    }

    /**
     * The map is persisted before refreshSummaries runs because that method rereads the map from
     * LauncherPreferences, not from this map. The lookup depends on GestureDetectorActivity
     * registering its fragment under "gestureDetectorFragment".
     */
    private void saveAction(String action) {
        actionMap.put(getTag(), action);
        LauncherPreferences.getInstance().setGestureActions(JsonUtils.toJson(actionMap));
        GestureDetectorFragment fragment = (GestureDetectorFragment) getFragmentManager().findFragmentByTag("gestureDetectorFragment");
        fragment.refreshSummaries();
        getDialog().dismiss();
    }

    /**
     * Maps an action name to the response name used in a second analytics event. For example,
     * "eidt_screens" becomes "response_edit_screens" and "launcher_shortcut" becomes
     * "response_shortcut".
     */
    private void trackAction(String action) {
        String gestureType = getTag();
        String responseType = null;
        switch (action) {
            case "open_menu":
                responseType = "response_open_menu";
                break;
            case "open_search":
                responseType = "response_open_search";
                break;
            case "all_apps":
                responseType = "response_all_apps";
                break;
            case "eidt_screens":
                responseType = "response_edit_screens";
                break;
            case "home_screen":
                responseType = "response_home_screen";
                break;
            case "open_notification_bar":
                responseType = "response_open_notification_bar";
                break;
            case "launcher_settings":
                responseType = "response_launcher_settings";
                break;
            case "lock_desktop_group":
                responseType = "response_lock_desktop_group";
                break;
            case "boost":
                responseType = "response_boost";
                break;
            case "show_hided_apps":
                responseType = "response_show_hided_apps";
                break;
            case "change_wallpaper":
                responseType = "response_change_wallpaper";
                break;
            case "launcher_shortcut":
                responseType = "response_shortcut";
                break;
            case "app":
                responseType = "response_app";
                break;
        }
        // "no_gesture" and any action not listed above leave responseType null, and no event is
        // sent.
        if (responseType != null) {
            AnalyticsTracker.sendEvent("set_gesture", gestureType, responseType);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        View view = View.inflate(getActivity(), R.layout.gesture_dialog_layout, null);
        // Cancel only dismisses, so the stored map is left unchanged.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        initViews(view);
        builder.setView(view);
        android.support.v7.app.AlertDialog dialog = builder.create();
        // Touches outside the dialog do not close it, so it closes through Cancel, the back key or
        // a row choice.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setWindowAnimations(R.style.DialogWindowAnim);
        return dialog;
    }
}
