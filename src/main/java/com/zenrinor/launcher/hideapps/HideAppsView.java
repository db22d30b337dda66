/*
 * Runs the full-screen panel that lists hidden apps in a grid. Tapping an icon launches the app,
 * and long-pressing it drags the app out to the workspace. Every visibility change calls reload,
 * which refetches the hidden apps from the launcher model and resets the set of components to
 * unhide. The long-press records the dragged component, hides the panel and starts a workspace
 * drag with this view as the source. When the workspace reports a successful drop through
 * onDropCompleted, that component is passed to the model as no longer hidden. The toolbar buttons
 * open the manage and settings activities or close the panel.
 */
package com.zenrinor.launcher.hideapps;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenrinor.launcher.AppComponentInfo;
import com.zenrinor.launcher.AppInfo;
import com.zenrinor.launcher.BubbleTextView;
import com.zenrinor.launcher.CellLayout;
import com.zenrinor.launcher.DeleteDropTarget;
import com.zenrinor.launcher.DeviceProfile;
import com.zenrinor.launcher.DragController;
import com.zenrinor.launcher.DragSource2;
import com.zenrinor.launcher.Folder;
import com.zenrinor.launcher.Insettable;
import com.zenrinor.launcher.ItemInfo;
import com.zenrinor.launcher.Launcher;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.LauncherModel;
import com.zenrinor.launcher.LauncherUtils;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.Workspace;
import com.zenrinor.launcher.base.LauncherBlurBackground;
import com.zenrinor.launcher.preference.LauncherPreferences;
import com.zenrinor.launcher.theme.ThemeViewHolder;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class HideAppsView extends FrameLayout implements View.OnClickListener, Insettable, DragSource2 {
    private RecyclerView recyclerView;
    private HideAppsAdapter adapter;
    /**
     * Backs the grid: the adapter binds position i to hiddenApps[i]. The field stays null until
     * the first reload, so getItemCount reports 0 until then.
     */
    private ArrayList<AppInfo> hiddenApps;
    private ArrayList<AppComponentInfo> workspaceItems;
    private Launcher launcher;
    private LinearLayout toolbar;
    private DeviceProfile deviceProfile;
    /**
     * Set by the long-press handler before the drag begins, and read by onDropCompleted when the
     * drop finishes.
     */
    private ComponentName draggedComponent;
    private int cellHeight;
    private LauncherPreferences preferences;
    /**
     * Collects the components to unhide on a successful drop. It is replaced on each reload, so
     * only drops made since the last visibility change are sent to the model.
     */
    private HashSet<ComponentName> hiddenComponents;
    private Set<ComponentName> selectedComponents = new HashSet<>();


    public HideAppsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        workspaceItems = new ArrayList<>();
    }

    /**
     * Caches the launcher, device profile, cell height and preferences. It must run before any
     * view holder is built, because holders size their labels from cellHeight and deviceProfile.
     */
    private void initFields() {
        launcher = LauncherApp.getInstance().getLauncher();
        deviceProfile = launcher.getDeviceProfile();
        cellHeight = deviceProfile.allAppsCellHeightPx;
        preferences = LauncherPreferences.getInstance();
    }

    /**
     * Passes false to setAppsHidden for every component in hiddenComponents, which makes those
     * apps visible again in the model.
     */
    private void removeFromModel() {
        LauncherModel model = LauncherApp.getInstance().getModel();
        model.setAppsHidden(getContext().getApplicationContext(), hiddenComponents, false);
    }

    /**
     * Fetches the hidden app list, refreshes the grid and reapplies a blurred wallpaper behind the
     * panel. It runs on every setVisibility call, including the INVISIBLE call made when a drag
     * starts.
     */
    public void reload() {
        LauncherModel model = LauncherApp.getInstance().getModel();
        hiddenApps = model.getApps(0, true);
        workspaceItems = model.getComponentsByType(0);
        // A fresh set each time keeps earlier drops from being unhidden again.
        hiddenComponents = new HashSet();
        adapter.notifyDataSetChanged();

        LauncherBlurBackground.applyWallpaperBlur(HideAppsView.this, 4);

    }

    @Override
    public void onDropCompleted(View target, DragController.DragObject d, boolean isFlingToDelete, boolean success) {
        // Leave spring-loaded mode unless the item landed on the workspace, a delete target or a folder
        if (isFlingToDelete || !success || (target != launcher.getWorkspace()
                && !(target instanceof DeleteDropTarget) && !(target instanceof Folder))) {
            launcher.exitSpringLoadedDragModeDelayed(true, 300, null);
        }
        launcher.unlockScreenOrientation(false);

        // Display an error message if the drag failed due to there not being enough space on the
        // target layout we were dropping on.
        if (!success) {
            boolean showOutOfSpaceMessage = false;
            if (target instanceof Workspace) {
                int currentScreen = launcher.getCurrentWorkspaceScreen();
                Workspace workspace = (Workspace) target;
                CellLayout layout = (CellLayout) workspace.getChildAt(currentScreen);
                ItemInfo itemInfo = (ItemInfo) d.dragInfo;
                if (layout != null) {
                    layout.calculateSpans(itemInfo);
                    showOutOfSpaceMessage =
                            !layout.findCellForSpan(null, itemInfo.spanX, itemInfo.spanY);
                }
            }
            if (showOutOfSpaceMessage) {
                launcher.showOutOfSpaceMessage(false);
            }
            // On a failed drop, the drag view is cleaned up right away instead of waiting for a
            // post-drop animation.
            d.deferDragViewCleanupPostAnimation = false;
        }
        if (success) {
            // A typical trace: a long-press stores component C, then setVisibility(INVISIBLE) runs
            // reload and empties the set. On a successful drop the set becomes {C}, and only C is
            // unhidden.
            hiddenComponents.add(draggedComponent);
            removeFromModel();

        }
        Log.d("HideAppsView", "onDropCompleted: success" + success);
    }

    @Override
    public boolean supportsFlingToDelete() {
        return false;
    }

    @Override
    public boolean supportsAppInfoDropTarget() {
        return true;
    }

    @Override
    public boolean supportsDeleteDropTarget() {
        return true;
    }

    @Override
    public float getIntrinsicIconScaleFactor() {
        DeviceProfile profile = launcher.getDeviceProfile();
        // Scales drag icons from the workspace icon size to the size used in this grid. For
        // example, 96 px over 72 px gives a factor of about 1.33.
        return (float) profile.allAppsIconSizePx / profile.iconSizePx;
    }

    @Override
    public void onFlingToDeleteCompleted() {
        launcher.exitSpringLoadedDragModeDelayed(true, 300, null);
        launcher.unlockScreenOrientation(false);

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.add_hidden_app:
                intent = new Intent(getContext(), HideAppsManageActivity.class);
                getContext().startActivity(intent);
                break;
            case R.id.hide_back:
                launcher.closeHideApps();
                break;
            case R.id.hide_setting:
                intent = new Intent(getContext(), HideAppsSettingsActivity.class);
                getContext().startActivity(intent);
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The status bar is made translucent, so content draws under it; onWindowFocusChanged
        // pushes the toolbar down to compensate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ((Activity) getContext()).getWindow()
                    .setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        toolbar = (LinearLayout) findViewById(R.id.toolbar);

        findViewById(R.id.add_hidden_app).setOnClickListener(this);
        findViewById(R.id.hide_back).setOnClickListener(this);
        findViewById(R.id.hide_setting).setOnClickListener(this);

        initFields();

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        adapter = new HideAppsAdapter();
        // The column count follows the desktop grid width. A value of -1 falls back to 4 columns.
        int count = preferences.getDesktopGridSize().x;
        if (count == -1) {
            count = 4;
        }
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), count,
                GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true, so touches on empty panel areas are consumed here instead of
        // reaching the views underneath.
        super.onTouchEvent(event);
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        Rect statusRect = new Rect();
        // The visible frame's top edge sits below the status bar. Copying it into the toolbar's
        // top margin keeps the toolbar clear of the translucent status bar; for example, a frame
        // top of 72 gives a 72 px margin.
        getWindowVisibleDisplayFrame(statusRect);
        if (toolbar != null) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)
                    toolbar.getLayoutParams();
            layoutParams.topMargin = statusRect.top;
            toolbar.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void setInsets(Rect insets) {

    }

    @Override
    public void setVisibility(int visibility) {
        // Reloads on any visibility change, whether the panel is becoming visible or invisible.
        super.setVisibility(visibility);
        reload();
    }

    class HideAppsAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((AppViewHolder) holder, position);
        }

        public AppViewHolder createHolder(ViewGroup parent, int position) {
            return new AppViewHolder(View.inflate(getContext(), R.layout.pref_tools_activity_item,
                    null));
        }

        /**
         * Binds the app at this position with its icon, title and click handlers. The AppInfo is
         * stored as the label's tag, so the handlers read the app from the view rather than from
         * the captured position.
         */
        public void bindHolder(AppViewHolder holder, int position) {
            final AppInfo appInfo = hiddenApps.get(position);
            Log.d("HideAppsView", "onBindViewHolder: " + appInfo.title);
            Drawable drawable = new BitmapDrawable(appInfo.iconBitmap);
            holder.label.setIcon(drawable, deviceProfile.allAppsIconSizePx);
            holder.label.setText(appInfo.title);
            holder.label.setTag(appInfo);
            holder.label.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppInfo appInfo = (AppInfo) v.getTag();
                    LauncherUtils.startActivitySafely(getContext(), appInfo.intent);
                }
            });
            holder.label.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The component is recorded before the lock and drag checks. It therefore
                    // changes on every long-press, even one that starts no drag.
                    draggedComponent = ((AppInfo) v.getTag()).componentName;
                    // When the layout is locked, the press is consumed with haptic feedback and a
                    // toast instead of starting a drag.
                    if (LauncherPreferences.getInstance().isLayoutLocked()) {
                        launcher.getDragLayer().performHapticFeedback(HapticFeedbackConstants
                                .LONG_PRESS);
                        Toast.makeText(FacebookSdk.getApplicationContext(), getResources()
                                .getString(R.string.pre_tools_lock_layout_toast), Toast.LENGTH_LONG)
                                .show();
                        return true;
                    }
                    // Returning false when the view is not in touch mode lets the long-click pass
                    // through without a drag.
                    if (!v.isInTouchMode()) {
                        return false;
                    }

                    // Drags only start while this panel is visible and the workspace is not
                    // changing state.
                    if (launcher.isHideAppsVisible() && !launcher.getWorkspace()
                            .isSwitchingState()) {
                        if (!launcher.isDraggingEnabled()) {
                            return false;
                        }
                        // The panel hides before the drag starts, and that visibility change also
                        // resets hiddenComponents through reload.
                        HideAppsView.this.setVisibility(View.INVISIBLE);

                        // Passing this view as the drag source is what routes the drop result back
                        // to onDropCompleted.
                        launcher.getWorkspace().beginDragShared(v,
                                HideAppsView.this, false);

                        launcher.enterSpringLoadedDragMode();
                        return true;
                    }
                    return false;

                }
            });

        }

        @Override
        public int getItemCount() {
            return hiddenApps == null ? 0 : hiddenApps.size();
        }

        /**
         * Holds a BubbleTextView that is built in code rather than inflated. The label spans one
         * all-apps cell in height and is centred in the item's ll_root container.
         */
        class AppViewHolder extends ThemeViewHolder {

            public LinearLayout root;
            public BubbleTextView label;

            public AppViewHolder(View itemView) {
                super(itemView);
                root = (LinearLayout) itemView.findViewById(R.id.ll_root);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup
                        .LayoutParams.WRAP_CONTENT, cellHeight);
                layoutParams.gravity = Gravity.CENTER;
                BubbleTextView label = new BubbleTextView(getContext().getApplicationContext());
                label.setGravity(Gravity.CENTER_HORIZONTAL);
                label.setCompoundDrawablePadding(LauncherApp.getInstance().getLauncher()
                        .getDeviceProfile().iconDrawablePaddingPx);
                label.setPadding(0, 0, 0, 0);
                label.setSingleLine(true);
                root.addView(label, layoutParams);
                // The label is read back as the container's first child, so ll_root must have no
                // children in the inflated layout.
                this.label = (BubbleTextView) root.getChildAt(0);
            }
        }
    }
}
