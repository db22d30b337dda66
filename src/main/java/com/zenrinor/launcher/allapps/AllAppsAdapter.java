/*
 * Feeds the all-apps RecyclerView from the AllAppsStore's adapter items, whose view types are 0
 * separator, 1 app icon and 2 predicted app icon, while 3 stands for the single empty-search row
 * used when the store reports no filtered results. The adapter owns a GridLayoutManager whose
 * SectionSpanLookup gives icons one column each and every other row the full width, so
 * setColumnCount must be called before the grid is useful. SectionDecoration paints behind the
 * children: one divider under the first visible predicted icon and, when there is a start margin
 * and no filter, the section names in that margin, using the paints, padding, rtl flag and offsets
 * held here.
 */
package com.zenrinor.launcher.allapps;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrinor.launcher.AppInfo;
import com.zenrinor.launcher.BubbleTextView;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.LauncherUtils;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.allapps.AllAppsStore.AppListItem;
import com.zenrinor.launcher.allapps.AllAppsStore.AppSection;
import com.zenrinor.launcher.preference.LauncherPreferences;

import java.util.HashMap;
import java.util.List;

class AllAppsAdapter extends RecyclerView.Adapter {
    /**
     * Insets copied in by setPadding; the decoration uses left and right for the divider ends and
     * for the x of the section text column.
     */
    final Rect padding;
    /**
     * Span count of the grid; zero until setColumnCount is called, and onDraw paints nothing while
     * it is zero.
     */
    int columnCount;
    boolean rtl;
    /**
     * Width in pixels of the column reserved for section names; when zero or less, no names are
     * drawn.
     */
    int startMargin;
    /**
     * Extra gap added below a drawn section name before the next name may start.
     */
    int sectionYOffset;
    Paint sectionTextPaint;
    Paint circlePaint;
    /**
     * Radius of the circle behind a section name; the clock icon for a single-space name is drawn
     * in a square twice this size.
     */
    int circleSize;
    Paint dividerPaint;
    /**
     * Distance below the predicted icon's bottom edge at which the divider line is drawn.
     */
    int headerOffset;
    AllAppsStore model;
    private Context context;
    private GridLayoutManager gridLayoutManager;
    private SectionSpanLookup spanLookup;
    private SectionDecoration decoration;
    private LayoutInflater inflater;
    private View.OnTouchListener touchListener;
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;
    private String emptyText;
    private final LauncherPreferences preferences;

    /**
     * ViewHolder for each icon.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public View view;

        public ItemViewHolder(View view) {
            super(view);
            this.view = view;
        }
    }

    public AllAppsAdapter(Context context, AllAppsStore model, View.OnTouchListener touchListener,
                          View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
        padding = new Rect();
        this.context = context;
        Resources res = context.getResources();
        this.model = model;
        spanLookup = new SectionSpanLookup();
        // Starts with one span; setColumnCount later replaces it with the real column count.
        gridLayoutManager = new GridLayoutManager(context, 1, GridLayoutManager.VERTICAL, false);
        gridLayoutManager.setSpanSizeLookup(spanLookup);
        decoration = new SectionDecoration();
        inflater = LayoutInflater.from(context);
        this.touchListener = touchListener;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        startMargin = res.getDimensionPixelSize(R.dimen.all_apps_grid_view_start_margin);
        sectionYOffset = res.getDimensionPixelSize(R.dimen.all_apps_grid_section_y_offset);
        sectionTextPaint = new Paint();
        circlePaint = new Paint();
        sectionTextPaint.setTextSize(res.getDimensionPixelSize(R.dimen.all_apps_grid_section_text_size));
        sectionTextPaint.setColor(res.getColor(R.color.all_apps_grid_section_text_color));
        circlePaint.setColor(res.getColor(R.color.all_apps_grid_section_text_color));
        sectionTextPaint.setAntiAlias(true);
        circlePaint.setAntiAlias(true);
        circleSize = (int) res.getDimension(R.dimen.all_apps_grid_section_text_circle_size);
        dividerPaint = new Paint();
        dividerPaint.setStrokeWidth(LauncherUtils.dpToPx(1.0f, res.getDisplayMetrics()));
        // Black with a low alpha byte (0x1E of 0xFF), giving a faint line.
        dividerPaint.setColor(0x1E000000);
        dividerPaint.setAntiAlias(true);
        // Half the difference of the two paddings, e.g. 12px and 4px give an offset of 4px.
        headerOffset = (res.getDimensionPixelSize(R.dimen.all_apps_icon_top_bottom_padding) -
                res.getDimensionPixelSize(R.dimen.all_apps_prediction_icon_bottom_padding)) / 2;
        preferences = LauncherPreferences.getInstance();
    }

    public GridLayoutManager getGridLayoutManager() {
        return gridLayoutManager;
    }

    /**
     * Builds a holder for one of the four view types; any other type throws a RuntimeException, so
     * every viewType in the store's items must be 0 to 3.
     */
    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            // app icon
            case 1: {
                BubbleTextView icon = (BubbleTextView) inflater.inflate(
                        R.layout.all_apps_icon, parent, false);
                icon.setOnTouchListener(touchListener);
                icon.setOnClickListener(clickListener);
                icon.setOnLongClickListener(longClickListener);
                // Unless the custom long-press preference is on, the icon uses the system
                // long-press timeout.
                if (!LauncherPreferences.getInstance().isCustomLongPressEnabled()) {
                    ViewConfiguration viewConfiguration = ViewConfiguration.get(parent.getContext());
                    icon.setLongPressTimeout(viewConfiguration.getLongPressTimeout());
                }
                icon.setFocusable(true);
                return new ItemViewHolder(icon);
            }
            // predicted app icon
            case 2: {
                BubbleTextView icon = (BubbleTextView) inflater.inflate(
                        R.layout.all_apps_prediction_bar_icon, parent, false);
                icon.setOnTouchListener(touchListener);
                icon.setOnClickListener(clickListener);
                icon.setOnLongClickListener(longClickListener);
                if (!LauncherPreferences.getInstance().isCustomLongPressEnabled()) {
                    ViewConfiguration viewConfiguration = ViewConfiguration.get(parent.getContext());
                    icon.setLongPressTimeout(viewConfiguration.getLongPressTimeout());
                }
                icon.setFocusable(true);
                return new ItemViewHolder(icon);
            }
            // empty search result
            case 3:
                View emptyView = inflater.inflate(R.layout.all_apps_empty_search, parent, false);
                return new ItemViewHolder(emptyView);
            // separator
            case 0:
                // Separators are a bare View with no content; bindItem leaves them untouched.
                return new ItemViewHolder(new View(parent.getContext()));
            default:
                throw new RuntimeException("Unexpected view type");
        }
    }

    /**
     * Keeps the span count used by SectionSpanLookup and onDraw in step with the grid manager's.
     */
    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
        gridLayoutManager.setSpanCount(columnCount);
    }

    public void setPadding(Rect padding) {
        // Copies the values, so later changes to the caller's Rect do not reach the decoration.
        this.padding.set(padding);
    }

    /**
     * Types 1 and 2 read the AppInfo at the same position in the store's adapter items, so
     * positions must agree with getItemCount; type 3 shows the text given to setEmptyText.
     */
    public void bindItem(ItemViewHolder holder, int position) {
        LauncherApp.getInstance().getLauncher().getDeviceProfile();
        switch (holder.getItemViewType()) {
            case 1:
            case 2: {
                AppInfo info = model.getAdapterItems().get(position).appInfo;
                BubbleTextView icon = (BubbleTextView) holder.view;
                icon.allappsFromApplicationInfo(info);
                break;
            }
            case 3: {
                TextView emptyViewText = (TextView) holder.view.findViewById(R.id.empty_text);
                // emptyText is null until setEmptyText has been called.
                emptyViewText.setText(emptyText);
                break;
            }
        }
    }

    public void setEmptyText(String text) {
        emptyText = text;
    }

    /**
     * When true, the section name column is measured from the right edge instead of the left.
     */
    public void setRtl(boolean rtl) {
        this.rtl = rtl;
    }

    public RecyclerView.ItemDecoration getItemDecoration() {
        return decoration;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Gives icons a single span and every other item the full row.
     */
    public class SectionSpanLookup extends GridLayoutManager.SpanSizeLookup {

        public SectionSpanLookup() {
            // Lets GridLayoutManager cache span indices per position instead of summing span sizes
            // from the start each time.
            setSpanIndexCacheEnabled(true);
        }

        @Override
        public int getSpanSize(int position) {
            // With no filtered results the only row is the empty-search view, which has no entry
            // in the store's items, so it takes the full width without a lookup.
            if (!model.hasNoFilteredResults()) {
                AppListItem item = model.getAdapterItems().get(position);
                switch (item.viewType) {
                case 1:
                case 2:
                    return 1;
                }
            }
            return columnCount;
        }
    }

    /**
     * Draws the section names in the start margin and the divider below the predicted apps.
     */
    public class SectionDecoration extends RecyclerView.ItemDecoration {

        /**
         * Keyed by section name only, so a cached size stays as measured with the paint's text
         * size at first use.
         */
        private HashMap<String, PointF> textSizeCache =
                new HashMap<String, PointF>();
        private Rect textBounds = new Rect();

        /**
         * Measures and caches some information about the text in this section.
         */
        private PointF measureSectionText(String sectionName) {
            PointF size = textSizeCache.get(sectionName);
            if (size == null) {
                sectionTextPaint.getTextBounds(sectionName, 0, sectionName.length(), textBounds);
                // x is the advance width from measureText, y the height of the tight text bounds.
                size = new PointF(sectionTextPaint.measureText(sectionName), textBounds.height());
                textSizeCache.put(sectionName, size);
            }
            return size;
        }

        /**
         * Returns whether this {@param item} is the first visible item in this section.
         */
        private boolean isFirstInSection(ItemViewHolder holder, int position, List<AppListItem> items) {
            // position is the child index in the RecyclerView and realPosition the item's adapter
            // position; only an app icon (type 1) can start a section, and it does when it is the
            // first visible child or follows a separator item.
            int realPosition = holder.getPosition();

            AppListItem item = items.get(realPosition);
            if (item.viewType != 1) {
                return false;
            }

            // Find the previous section item
            return position == 0 || items.get(realPosition - 1).viewType == 0;
        }

        /**
         * Returns whether we need to draw a decoration for this item view.
         */
        private boolean isValidPosition(ItemViewHolder holder, View v, List<AppListItem> items) {
            // Ensure this item view is visible
            if (((GridLayoutManager.LayoutParams) v.getLayoutParams()).isItemRemoved()) {
                return false;
            }
            if (holder == null) {
                return false;
            }

            // Rejects positions outside the store's list, so later items.get calls for this holder
            // stay in range.
            int realPosition = holder.getPosition();
            return realPosition >= 0 && realPosition < items.size();
        }

        /**
         * Returns whether this item is a predicted app, below which the divider is drawn.
         */
        private boolean isSeparator(ItemViewHolder holder, List<AppListItem> items) {
            int realPosition = holder.getPosition();
            AppListItem item = items.get(realPosition);
            return item.viewType == 2;
        }

        /**
         * Reserves no extra space around items, so everything onDraw paints has to fit into space
         * the layout already leaves.
         */
        @Override
        public void getItemOffsets(Rect outRect, View v, RecyclerView rv, RecyclerView.State state) {
        }


        @Override
        public void onDraw(Canvas c, RecyclerView rv, RecyclerView.State state) {
            // While a search filter is active or before a column count is set, neither the divider
            // nor any section name is drawn.
            if (model.hasFilter() || columnCount == 0) {
                // Draw nothing
                return;
            }

            // Initialize some vars
            final List<AppListItem> items = model.getAdapterItems();
            final int startMargin = AllAppsAdapter.this.startMargin;
            boolean hasStartMargin = startMargin > 0;
            // Limits each frame to one divider, under the first predicted icon met in child order.
            boolean drewSeparator = false;
            // Top and height (plus sectionYOffset) of the last name handled this frame; they carry
            // across sections, so a new label is pushed below the previous one.
            int lastSectionTextY = 0, lastSectionTextHeight = 0;
            // Draw each of the other section names
            final int childCount = rv.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View v = rv.getChildAt(i);
                ItemViewHolder holder = (ItemViewHolder) rv.getChildViewHolder(v);
                if (isValidPosition(holder, v, items)) {
                    if (isSeparator(holder, items) && !drewSeparator) {
                        // Despite its name, x is the vertical position of the line: the child's
                        // bottom edge plus headerOffset.
                        int x = v.getTop() + v.getHeight() + headerOffset;
                        c.drawLine(padding.left, x, rv.getWidth() - padding.right, x, dividerPaint);
                        drewSeparator = true;
                    } else if (hasStartMargin && isFirstInSection(holder, i, items)) {
                        int paddingTop = v.getPaddingTop();
                        int realPosition = holder.getPosition();

                        // Breath through all items of this section
                        AppListItem item = items.get(realPosition);
                        AppSection section = item.section;
                        String itemSectionName = item.sectionName;
                        String sectionName = item.sectionName;
                        int itemSectionPos = item.sectionAppIndex;
                        // Walks forward from this item through the rest of its section, stopping
                        // early at the first item that belongs to another section.
                        while (itemSectionPos < section.numApps) {

                            AppListItem secItem = items.get(realPosition);
                            sectionName = secItem.sectionName;
                            if (secItem.section != section) {
                                break;
                            }

                            // Skip items that repeat the previously drawn section name
                            if (itemSectionPos > item.sectionAppIndex && sectionName.equals(itemSectionName)) {
                                itemSectionPos++;
                                realPosition++;
                                continue;
                            }

                            PointF sectionTextSize = measureSectionText(sectionName);
                            int sX, sY;

                            if (rtl) {
                                // In RTL the start margin is on the right side
                                sX = rv.getWidth() - padding.left - AllAppsAdapter.this.startMargin;
                            } else {
                                sX = padding.left;
                            }
                            // Offset the x to center the text within the start margin
                            sX += (int) ((AllAppsAdapter.this.startMargin + (-sectionTextSize.x)) / 2f);

                            // Place the text below the item's top padding
                            int textBaseline = (int) (paddingTop + sectionTextSize.y);
                            sY = textBaseline;
                            sY += v.getTop();

                            int realIndex, toMax;
                            realIndex = items.get(realPosition).sectionAppIndex;

                            // Finds the item at the start of the next grid row, e.g. 4 columns,
                            // position 10 and section index 6 give 10 + 4 - 2 = 12, capped at the
                            // last item.
                            toMax = Math.min(items.size() - 1, realPosition + columnCount - (realIndex % columnCount));
                            String check = items.get(toMax).sectionName;
                            // If the same name continues on that row, the label is kept from
                            // rising above textBaseline when the child has scrolled partly off the
                            // top (negative getTop).
                            if (sectionName.equals(check)) {
                                sY = Math.max(textBaseline, sY);
                            }

                            // Moves a label that would overlap the previous one down to its
                            // bottom, e.g. previous at 100 with height 30 and sY 110 gives 130.
                            if (lastSectionTextHeight > 0) {
                                if (sY <= lastSectionTextY + lastSectionTextHeight) {
                                    int offSet = lastSectionTextY - sY;
                                    sY += offSet + lastSectionTextHeight;
                                }
                            }

                            if (!TextUtils.isEmpty(sectionName) && !"\u2219".equals(sectionName)) {
                                circlePaint.setAlpha(70);
                                if (!sectionName.equals(" ")) {
                                    // The circle is centered on the text's middle and shifted down
                                    // by circleSize, and the text baseline sits circleSize below
                                    // sY.
                                    c.drawCircle(sX + sectionTextSize.x / 2f,
                                            sY + circleSize - sectionTextSize.y / 2f,
                                            circleSize,
                                            circlePaint);
                                    c.drawText(sectionName,
                                            sX,
                                            sY + circleSize
                                            ,
                                            sectionTextPaint);
                                } else {
                                    // A single-space name shows the clock drawable instead, in a
                                    // square of side 2*circleSize centered on the text column with
                                    // its top at sY.
                                    int x = (int) ((sX + sectionTextSize.x / 2) - circleSize);
                                    Drawable clock = AllAppsAdapter.this.context.getResources().
                                            getDrawable(R.drawable.sort_list_clock);
                                    clock.setBounds(x, sY, x + circleSize * 2, sY + circleSize * 2);
                                    clock.draw(c);
                                }
                            }
                            itemSectionName = sectionName;
                            lastSectionTextY = sY;
                            lastSectionTextHeight = (int) (sectionTextSize.y + sectionYOffset);
                            itemSectionPos++;
                            realPosition++;
                        }
                        // Skips the child indices for the rest of this section, e.g. 10 apps
                        // starting at section index 3 skip 7 more, so later children of the
                        // section do not draw the names again.
                        i += section.numApps - item.sectionAppIndex;
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // One empty-search row when the store has no filtered results, otherwise one row per
        // adapter item.
        return model.hasNoFilteredResults()
                ? 1 : model.getAdapterItems().size();
    }

    @Override
    public int getItemViewType(int position) {
        // 3 is the empty search result view
        return model.hasNoFilteredResults()
                ? 3 : model.getAdapterItems().get(position).viewType;
    }
}
