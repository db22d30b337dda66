/*
 * Lists this app's own widget classes as tappable rows and places the chosen one on the desktop.
 * onFinishInflate instantiates each class in PROVIDERS through createProvider to read its preview,
 * label and size, and tags each row with the class's ComponentName. onClick turns that tag back
 * into a provider, sizes the widget to the current page and finds free cells. It then saves the
 * item through LauncherModel and adds its view to the page. show only makes the picker visible,
 * and a successful pick hides it again.
 */
package com.zenrinor.launcher.widget;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrinor.launcher.BaseContainerView;
import com.zenrinor.launcher.CellLayout;
import com.zenrinor.launcher.ItemInfo;
import com.zenrinor.launcher.Launcher;
import com.zenrinor.launcher.LauncherModel;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.WidgetItemInfo;
import com.zenrinor.launcher.WidgetProvider;
import com.zenrinor.launcher.swidget.CoolerWidget;
import com.zenrinor.launcher.swidget.DataTimeWidget;
import com.zenrinor.launcher.swidget.SpeedupWidget;
import com.zenrinor.launcher.swidget.SwitchWallpaperWidget;
import com.zenrinor.launcher.swidget.SwitcherWidget;
import com.zenrinor.launcher.swidget.WeatherWidget;
import com.zenrinor.launcher.swidget.WeatherWidgetThree;
import com.zenrinor.launcher.swidget.WeatherWidgetTwo;
import com.zenrinor.launcher.swidget.datetime.DataTimeWidgetTwo;

/**
 * The widgets picker: a full-screen list of the app's own widgets, each with its preview and
 * label. Choosing one puts it on the first free cells of the current desktop page, where it is
 * kept.
 */
public class WidgetsContainerView extends BaseContainerView implements View.OnClickListener {
    /** The widgets the picker offers, in its order. */
    private static final Class<?>[] PROVIDERS = {DataTimeWidget.class, DataTimeWidgetTwo.class,
            CoolerWidget.class, SwitchWallpaperWidget.class, SpeedupWidget.class,
            WeatherWidget.class, WeatherWidgetTwo.class, WeatherWidgetThree.class,
            com.zenrinor.launcher.swidget.SearchWidget.class, SwitcherWidget.class};

    private ViewGroup mList;

    public WidgetsContainerView(Context context) {
        this(context, null);
    }

    public WidgetsContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetsContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The provider of the class the component names, or null when the app has no such widget. */
    public static WidgetProvider createProvider(ComponentName provider) {
        try {
            // Needs a public no-argument constructor; a fresh instance is made on every call, once
            // for the picker rows and again for each click.
            Object o = Class.forName(provider.getClassName()).newInstance();
            return o instanceof WidgetProvider ? (WidgetProvider) o : null;
        } catch (ReflectiveOperationException e) {
            // Covers a class that is missing, abstract or has no accessible constructor.
            return null;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mList = (ViewGroup) findViewById(R.id.widgets_list);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (Class<?> cls : PROVIDERS) {
            // The component pairs this app's package with the widget class, whose name
            // createProvider later loads.
            ComponentName cn = new ComponentName(getContext(), cls);
            WidgetProvider provider = createProvider(cn);
            View cell = inflater.inflate(R.layout.widget_cell, mList, false);
            ((ImageView) cell.findViewById(R.id.widget_preview)).setImageResource(provider.getPreviewImage());
            ((TextView) cell.findViewById(R.id.widget_name)).setText(provider.getLabel());
            ((TextView) cell.findViewById(R.id.widget_dims)).setText(getResources().getString(
                    R.string.widget_dims_format, provider.getSpanX(), provider.getSpanY()));
            // The tag is what onClick reads back to know which widget the row stands for.
            cell.setTag(cn);
            cell.setOnClickListener(this);
            mList.addView(cell);
        }
    }

    @Override
    protected void applyInsets(Rect searchBarBounds, Rect padding) {
        mList.setPadding(padding.left, padding.top, padding.right, padding.bottom);
    }

    /** Shows the list; resetPageToZero scrolls it back to its first widget. */
    public void show(boolean resetPageToZero) {
        if (resetPageToZero) {
            ((View) mList.getParent()).scrollTo(0, 0);
        }
        setVisibility(VISIBLE);
    }

    /** A chosen widget goes on the current page, as wide as the page allows, and the list closes. */
    @Override
    public void onClick(View v) {
        // The context must be the Launcher activity for this cast to hold.
        Launcher launcher = (Launcher) getContext();
        ComponentName cn = (ComponentName) v.getTag();
        WidgetProvider provider = createProvider(cn);
        int screen = launcher.getCurrentWorkspaceScreen();
        CellLayout page = launcher.getCellLayout(ItemInfo.CONTAINER_DESKTOP, screen);
        WidgetItemInfo info = new WidgetItemInfo();
        info.providerName = cn;
        // Clamps each span to the page but never below the widget's minimum. A span of 4 with a
        // minimum of 2 gives 3 on a 3-column page, while on a 1-column page the minimum wins and
        // the span stays 2.
        info.spanX = Math.max(provider.getMinSpanX(), Math.min(provider.getSpanX(), page.getCountX()));
        info.spanY = Math.max(provider.getMinSpanY(), Math.min(provider.getSpanY(), page.getCountY()));
        int[] cell = new int[2];
        // On success the top-left cell of the free area is written into cell; on failure the
        // picker stays open.
        if (!page.findCellForSpan(cell, info.spanX, info.spanY)) {
            launcher.showOutOfSpaceMessage(false);
            return;
        }
        info.container = ItemInfo.CONTAINER_DESKTOP;
        info.screenId = screen;
        info.cellX = cell[0];
        info.cellY = cell[1];
        // The item is saved with the container, screen and cell set just above, and its view is
        // then built from the same info and added to the page.
        LauncherModel.addItemToDatabase(launcher, info);
        page.addViewToCellLayout(launcher.createWidgetView(info), info);
        setVisibility(GONE);
    }
}
