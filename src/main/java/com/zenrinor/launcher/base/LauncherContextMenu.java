/*
 * Popup action menu drawn as a rounded box with an arrow that points at the item just dragged on
 * the workspace or in a folder. As a DragController2 listener, onDragStart records the dragged
 * view, its source, its info and its rect in drag-layer coordinates. onDragEnd then checks
 * canShowMenu, picks the buttons and width in updateButtonVisibility, places the box and arrow in
 * positionMenu, and writes the result into the container's LayoutParams before showing the
 * container. All buttons share one click listener that leads to handleButtonClick, which runs the
 * chosen action, hides the menu and clears the drag state. onFinishInflate attaches this view to
 * the launcher's context-menu container.
 */
package com.zenrinor.launcher.base;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrinor.analyticsutil.AnalyticsTracker;
import com.zenrinor.launcher.BubbleTextView;
import com.zenrinor.launcher.CellLayout;
import com.zenrinor.launcher.DeleteDropTarget;
import com.zenrinor.launcher.DragController2;
import com.zenrinor.launcher.DragSource2;
import com.zenrinor.launcher.Folder;
import com.zenrinor.launcher.FolderIcon;
import com.zenrinor.launcher.FolderPagedView;
import com.zenrinor.launcher.FolderReleaseDropTarget;
import com.zenrinor.launcher.HideDropTarget;
import com.zenrinor.launcher.InfoDropTarget;
import com.zenrinor.launcher.ItemInfo;
import com.zenrinor.launcher.Launcher;
import com.zenrinor.launcher.LauncherModel;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.ShortcutItemInfo;
import com.zenrinor.launcher.UninstallDropTarget;
import com.zenrinor.launcher.hideapps.HideAppsHelper;
import com.zenrinor.launcher.util.FontManager;

/**
 * Launcher context menu for shortcut icon and folder
 *
 */
public class LauncherContextMenu extends LinearLayout implements DragController2.DragListener {

    private Context context;
    private Launcher launcher;
    /**
     * View the workspace reports at drag start; its tag is read as ItemInfo by canShowMenu,
     * updateButtonVisibility and showRenameDialog.
     */
    private View dragView;
    private DragSource2 dragSource;
    private ItemInfo dragInfo;
    /**
     * Bounds of the dragged view in drag-layer coordinates, filled in onDragStart and read by
     * positionMenu.
     */
    private Rect dragRect;

    private Button infoButton;
    private Button uninstallButton;
    private Button freeButton;
    private Button deleteButton;
    private Button renameButton;
    private Button hideButton;
    private View.OnClickListener clickListener;
    /**
     * Top-left corner of the menu as [x, y], computed by positionMenu and copied into the layout
     * params by onDragEnd.
     */
    private int[] menuPosition;

    private Paint fillPaint = new Paint();
    private Paint strokePaint = new Paint();
    private int cornerRadius;
    private RectF bounds;
    private Path menuPath;
    private Path arrowPath;
    private int triangleSize;
    /**
     * Horizontal position of the arrow tip, measured from the menu's left edge.
     */
    private int arrowOffset = 0;
    /**
     * positionMenu sets exactly one of paddingTop and paddingBottom to triangleSize and the other
     * to 0, which reserves room for the arrow on the side facing the item.
     */
    private int paddingTop;
    private int paddingBottom;
    private int menuWidth;
    private int menuHeight;
    /**
     * menuWidth scaled by the number of visible buttons out of five, set by
     * updateButtonVisibility.
     */
    private int menuActualWidth;

    public LauncherContextMenu(Context context) {
        super(context);
        init(context);
    }

    public LauncherContextMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LauncherContextMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Containers below -1 are treated as workspace cells and looked up by cell coordinates; all
     * other items are searched in the open folder by their tag. Returns null when no folder is
     * open.
     */
    private View findItemView(ItemInfo itemInfo) {
        View workspaceItem = null;
        if (itemInfo.container < -1L) {
            CellLayout cellLayout = launcher.getCellLayout(itemInfo.container, itemInfo.screenId);
            workspaceItem = cellLayout.getChildAt(itemInfo.cellX, itemInfo.cellY);
        } else {
            Folder folder = launcher.getWorkspace().getOpenFolder();
            if (folder == null) {
                return null;
            }
            FolderPagedView folderPagedView = (FolderPagedView) folder.getContent();
            workspaceItem = folderPagedView.findViewWithTag(itemInfo);
        }
        return workspaceItem;
    }

    /**
     * Focus and a full selection make the first keystroke replace the whole current title.
     */
    private EditText createRenameEditText(String text) {
        final EditText editText = new EditText(launcher);
        editText.setText(text);
        editText.setTextSize(16);
        editText.setTextColor(Color.WHITE);
        editText.setFocusableInTouchMode(true);
        editText.setSingleLine();
        editText.requestFocus();
        editText.selectAll();
        return editText;
    }

    /**
     * When the arrow is on top (paddingTop larger), the box starts at paddingTop and the tip sits
     * at y=0; otherwise the box ends triangleSize above the bottom and the tip sits at menuHeight.
     * The arrow base reaches one pixel into the box so no seam shows; with triangleSize 12 and
     * arrowOffset 100 on top, the base runs from (88,13) to (112,13) and the tip is at (100,0).
     */
    private void updateArrowPath() {
        arrowPath = new Path();
        menuPath = new Path();
        if (paddingBottom < paddingTop) {
            bounds = new RectF(0, paddingTop, menuActualWidth, menuHeight);
            arrowPath.moveTo(arrowOffset - triangleSize, paddingTop + 1);
            arrowPath.lineTo(arrowOffset, 0);
            arrowPath.lineTo(arrowOffset + triangleSize, paddingTop + 1);
            menuPath = new Path(arrowPath);
        } else {
            bounds = new RectF(0, 0, menuActualWidth, menuHeight - triangleSize);
            arrowPath.moveTo(arrowOffset - triangleSize, menuHeight - triangleSize - 1);
            arrowPath.lineTo(arrowOffset, menuHeight);
            arrowPath.lineTo(arrowOffset + triangleSize, menuHeight - triangleSize - 1);
            menuPath = new Path(arrowPath);
        }
        arrowPath.close();
    }

    /**
     * All sizes are read as pixels from dimension resources; they must be set before the first
     * positionMenu or dispatchDraw.
     */
    private void init(Context context) {
        launcher = (Launcher) context;
        this.context = context;

        fillPaint.setAntiAlias(true);
        fillPaint.setColor(getResources().getColor(R.color.context_menu_background_color));
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(getResources().getColor(R.color.context_menu_press_color));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2);
        menuWidth = this.context.getResources().getDimensionPixelSize(R.dimen.launcher_context_menu_width);
        menuHeight = this.context.getResources().getDimensionPixelSize(R.dimen.launcher_context_menu_height);
        triangleSize = this.context.getResources().getDimensionPixelSize(R.dimen.launcher_context_menu_triangle);
        cornerRadius = this.context.getResources().getDimensionPixelSize(R.dimen.launcher_context_menu_conner_radius);

        clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleButtonClick(v);
            }
        };
    }

    /**
     * The confirm button and the keyboard Done action apply the same update: set the title, update
     * the folder's title field for a FolderIcon, relabel the view and save it with
     * LauncherModel.updateItemInDatabase. Trimmed text equal to the current title changes nothing.
     */
    private void showRenameDialog(final EditText editText) {
        final ItemInfo info = (ItemInfo) dragView.getTag();
        final View itemView = findItemView(info);
        if (itemView == null) return;

        final AlertDialog dialog = new AlertDialog.Builder(launcher, R.style.SupportV7Dialog).setTitle(getResources().getString(R.string.rename_target_label))
                .setIcon(R.drawable.ic_context_menu_rename)
                .setView(editText)
                .setPositiveButton(getResources().getString(R.string.context_menu_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = editText.getText().toString().trim();
                        if (text == null || text.equals(info.title)) {
                            // text not changed, do nothing.
                            return;
                        }
                        info.title = text;
                        if (itemView instanceof FolderIcon) {
                            TextView title = (TextView) ((FolderIcon) itemView).getFolder().getEditTextRegion();
                            title.setText(text);
                        }
                        ((BubbleTextView) itemView).setTextAndInvalidate(text);
                        LauncherModel.updateItemInDatabase(launcher, info);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.context_menu_cancel), null).show();

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String text = editText.getText().toString().trim();
                boolean isChanged = !(text == null || text.equals(info.title));
                // Done with unchanged text returns false, so the dialog stays open and the
                // editor's default handling runs.
                if (actionId == EditorInfo.IME_ACTION_DONE && isChanged) {
                    dialog.dismiss();
                    info.title = text;
                    if (itemView instanceof FolderIcon) {
                        TextView title = (TextView) ((FolderIcon) itemView).getFolder().getEditTextRegion();
                        title.setText(text);
                    }
                    ((BubbleTextView) itemView).setTextAndInvalidate(text);
                    LauncherModel.updateItemInDatabase(launcher, info);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The box is centred above the item and moved down by the item's top padding, then kept 30 px
     * from the side edges. If it would start within 30 px of the top, it flips below the item and
     * the arrow moves to the top. Example: layer width 1080, menu 600 wide, item left 900 and
     * width 150 gives x=675; 675+600+30 exceeds 1080, so x becomes 450 and arrowOffset
     * 900+75-450=525.
     */
    private void positionMenu() {
        View workspaceItem = findItemView(dragInfo);
        int baseBoxOffsetY = 0;
        if (workspaceItem != null) {
            baseBoxOffsetY = workspaceItem.getPaddingTop();
        }

        menuPosition = new int[2];
        menuPosition[0] = dragRect.left + dragView.getWidth() / 2 - menuActualWidth / 2;
        menuPosition[1] = dragRect.top - menuHeight + baseBoxOffsetY;

        paddingTop = 0;
        paddingBottom = triangleSize;

        if (menuPosition[0] < 30) {
            menuPosition[0] = 30;
        }
        if (menuPosition[0] + menuActualWidth + 30 > launcher.getDragLayer().getWidth()) {
            menuPosition[0] = launcher.getDragLayer().getWidth() - menuActualWidth - 30;
        }

        if (menuPosition[1] < 30) {
            menuPosition[1] = dragRect.bottom - baseBoxOffsetY;
            paddingTop = triangleSize;
            paddingBottom = 0;
        }
        arrowOffset = dragRect.left + dragView.getMeasuredWidth() / 2 - menuPosition[0];
    }

    private boolean canShowMenu() {
        boolean result = false;
        // A menu needs a drag view and either no info or a container other than -1, and the
        // controller's context-menu flag must still be set.
        if (dragView != null && (dragInfo == null || dragInfo.container != -1)) {
            ItemInfo info = (ItemInfo) dragView.getTag();
            DragController2 dragController = launcher.getDragController();
            // item types 4 and 5 get no menu
            if (dragController.isContextMenuEnabled() && info.itemType != 5 && info.itemType != 4) {
                result = true;
            }
        }
        return result;
    }

    private void updateButtonVisibility() {
        // The branch is picked by DeleteDropTarget.supportsDrop, then by itemType 0; columnCount
        // starts at 2 for the two buttons every branch shows, and each optional button adds one.
        final ItemInfo info = (ItemInfo) dragView.getTag();
        boolean isInHotSeat = DeleteDropTarget.supportsDrop(info);
        int columnCount = 2;
        if (isInHotSeat) {
            deleteButton.setVisibility(View.VISIBLE);
            renameButton.setVisibility(View.VISIBLE);
            if (UninstallDropTarget.supportsDrop(context, info)) {
                uninstallButton.setVisibility(View.VISIBLE);
                columnCount += 1;
            } else {
                uninstallButton.setVisibility(View.GONE);
            }
            //hide button
            if (HideDropTarget.supportsDrop(info)) {
                hideButton.setVisibility(View.VISIBLE);
                columnCount += 1;
            } else {
                hideButton.setVisibility(View.GONE);
            }
            if (InfoDropTarget.supportsDrop(context, info)) {
                infoButton.setVisibility(View.VISIBLE);
                columnCount += 1;
            } else {
                infoButton.setVisibility(View.GONE);
            }
            freeButton.setVisibility(View.GONE);
        } else if (info.itemType == 0) {
            if (UninstallDropTarget.supportsDrop(context, info)) {
                uninstallButton.setVisibility(View.VISIBLE);
                columnCount += 1;
            } else {
                uninstallButton.setVisibility(View.GONE);
            }
            renameButton.setVisibility(View.VISIBLE);
            infoButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.GONE);
            freeButton.setVisibility(View.GONE);
            hideButton.setVisibility(View.GONE);
        } else {
            deleteButton.setVisibility(View.GONE);
            freeButton.setVisibility(View.VISIBLE);
            infoButton.setVisibility(View.GONE);
            renameButton.setVisibility(View.VISIBLE);
            uninstallButton.setVisibility(View.GONE);
            hideButton.setVisibility(View.GONE);
        }

        // Multiplying before dividing keeps precision: menuWidth 500 with 3 columns gives 500*3/5
        // = 300, and all five buttons give the full width.
        menuActualWidth = menuWidth * columnCount / 5;
    }

    public void handleButtonClick(View v) {
        final ItemInfo info = this.dragInfo;
        final CellLayout cellLayout = launcher.getCellLayout(info.container, info.screenId);
        // Returning here skips the cleanup at the end, so the menu stays open and the drag state
        // is kept.
        if (cellLayout == null) {
            return;
        }
        View workspaceView = cellLayout.getChildAt(info.cellX, info.cellY);
        switch (v.getId()) {
            case R.id.btn_rename:
                AnalyticsTracker.sendEvent("context_menu_category", "context_menu_rename");
                String text = null;
                // An empty or missing title falls back to defaultTitle as the starting text.
                if (info.title == null || info.title.length() == 0) {
                    text = info.defaultTitle;
                } else {
                    text = info.title;
                }
                EditText editText = createRenameEditText(text);
                showRenameDialog(editText);
                break;
            case R.id.btn_app_info:
                AnalyticsTracker.sendEvent("context_menu_category", "context_menu_info");
                InfoDropTarget.startDetailsActivityForInfo(info, launcher);
                break;
            case R.id.btn_uninstall:
                AnalyticsTracker.sendEvent("context_menu_category", "context_menu_uninstall");
                UninstallDropTarget.startUninstallActivity(launcher, info);
                break;
            case R.id.btn_delete:
                AnalyticsTracker.sendEvent("context_menu_category", "context_menu_delete");
                Folder folder = launcher.getWorkspace().getOpenFolder();
                // With a folder open, a ShortcutItemInfo is removed through that folder; otherwise
                // DeleteDropTarget removes it, and the cell view is dropped only when that reports
                // success.
                if (folder != null && info instanceof ShortcutItemInfo) {
                    folder.removeItem((ShortcutItemInfo) info);
                } else {
                    boolean removed = DeleteDropTarget.removeItem(launcher, info, workspaceView);
                    if (removed) {
                        cellLayout.removeView(workspaceView);
                        cellLayout.invalidate();
                    }
                }
                break;
            case R.id.btn_free:
                AnalyticsTracker.sendEvent("context_menu_category", "context_menu_release");
                // After the folder is released, its icon is removed from the cell and the drag
                // view is detached from whatever parent holds it.
                FolderReleaseDropTarget.releaseFolder(info, launcher);
                cellLayout.removeView(workspaceView);
                if (dragView.getParent() != null) {
                    ((ViewGroup) dragView.getParent()).removeView(dragView);
                }
                break;
            case R.id.btn_hide:
                AnalyticsTracker.sendEvent("hide_apps", "context_menu_click");
                AnalyticsTracker.sendEvent("context_menu_category", "context_menu_click");
                // When no tips are due, the app is acted on directly; otherwise the confirm dialog
                // gets the drag source and handles it.
                if (!HideAppsHelper.shouldShowHideTips(context)) {
                    ShortcutItemInfo hideInfo = (ShortcutItemInfo) info;
                    HideAppsHelper.hideFromOpenFolder(hideInfo);
                    HideAppsHelper.unhideApp(getContext(), hideInfo);
                } else {
                    HideAppsHelper.showHideConfirmDialog(launcher, dragSource, (ShortcutItemInfo) info);
                }
                break;
        }
        // Every handled click closes the menu and clears the drag references, so the next menu
        // needs a new drag.
        launcher.hideLauncherContextMenu();
        dragView = null;
        dragInfo = null;
        dragSource = null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The paths are rebuilt on each draw from the current padding and arrowOffset, so they
        // follow the last positionMenu; box and arrow are painted before the buttons.
        updateArrowPath();
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, fillPaint);
        canvas.drawPath(arrowPath, fillPaint);

        super.dispatchDraw(canvas);
    }

    @Override
    public void onDragEnd() {
        //show contextMenu
        if (canShowMenu()) {
            AnalyticsTracker.sendEvent("context_menu_category", "show_context_menu");
            // Order matters: updateButtonVisibility sets menuActualWidth, which positionMenu needs
            // for centring and clamping.
            updateButtonVisibility();
            positionMenu();
            final LauncherContextMenuContainer.LayoutParams lp = (LauncherContextMenuContainer.LayoutParams) getLayoutParams();
            lp.positioned = true;
            lp.positionX = menuPosition[0];
            lp.positionY = menuPosition[1];
            lp.width = menuActualWidth;
            lp.height = menuHeight;
            // Padding on the arrow side keeps the buttons out of the triangle.
            setPadding(0, paddingTop, 0, paddingBottom);
            launcher.getLcmContainer().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDragStart(DragSource2 source, Object info, int dragAction) {
        dragView = launcher.getWorkspace().getDragView();
        dragSource = source;
        // The context-menu flag is switched back on at the start of every drag.
        launcher.getDragController().setContextMenuEnabled(true);
        dragRect = new Rect();
        // dragInfo is only replaced when a drag view exists; with none, canShowMenu refuses the
        // menu anyway.
        if (dragView != null) {
            launcher.getDragLayer().getDescendantRectRelativeToSelf(dragView, dragRect);
            this.dragInfo = (ItemInfo) info;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        FontManager.applyFont(launcher, this);
        // After this view joins the container, its layout params are of the container's
        // LayoutParams type. The container stays INVISIBLE until onDragEnd shows it.
        launcher.getLcmContainer().addView(this);

        final LauncherContextMenuContainer.LayoutParams lp = (LauncherContextMenuContainer.LayoutParams) getLayoutParams();
        lp.positioned = true;
        launcher.getLcmContainer().setVisibility(View.INVISIBLE);

        infoButton = (Button) findViewById(R.id.btn_app_info);
        uninstallButton = (Button) findViewById(R.id.btn_uninstall);
        freeButton = (Button) findViewById(R.id.btn_free);
        deleteButton = (Button) findViewById(R.id.btn_delete);
        renameButton = (Button) findViewById(R.id.btn_rename);
        hideButton = (Button) findViewById(R.id.btn_hide);

        infoButton.setOnClickListener(clickListener);
        uninstallButton.setOnClickListener(clickListener);
        freeButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
        renameButton.setOnClickListener(clickListener);
        hideButton.setOnClickListener(clickListener);
    }
}
