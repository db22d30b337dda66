/*
 * Robolectric checks of three weather views, each test building its own activity with nothing
 * shared between tests. The first wraps two drawer groups in an ExpandableRecyclerAdapter and
 * clicks the parent row to collapse and re-expand it, counting rows and recording the listener's
 * calls. The second sends synthesized touches to a DragSortListView: a drag from the first row's
 * handle, then a tap on the remove view, and checks the drop and remove callbacks in order. The
 * third starts four icon animations, advances the main looper three seconds and checks that every
 * child of each icon ends opaque and unshifted.
 */
package com.zenrinor.launcher.weather;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import com.zenrinor.launcher.R;
import com.zenrinor.launcher.weather.api.model.City;
import com.zenrinor.launcher.weather.bean.DrawerExpandableBean;
import com.zenrinor.launcher.weather.holder.DrawerExpandableChildHolder;
import com.zenrinor.launcher.weather.holder.DrawerExpandableParentHolder;
import com.zenrinor.launcher.weather.view.DragSortListView;
import com.zenrinor.launcher.weather.view.adapter.ExpandableRecyclerAdapter;
import com.zenrinor.launcher.weather.view.model.ParentListItem;
import com.zenrinor.launcher.weather.view.widgetanims.BaseAnimView;
import com.zenrinor.launcher.weather.view.widgetanims.FogAnim;
import com.zenrinor.launcher.weather.view.widgetanims.RainAnim;
import com.zenrinor.launcher.weather.view.widgetanims.StormAnim;
import com.zenrinor.launcher.weather.view.widgetanims.WeatherCloudyAnim;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The weather drawer's expandable list, the cities' drag-sort list and the widget icons' animations. */
@RunWith(RobolectricTestRunner.class)
public class WeatherViewsTest {

    private static City city(String name) {
        // The id and the name are both the given string, and the geo coordinates are 0, 0, so each
        // city is distinct and can be bound to a child row.
        return new City.CityBuilder().id(name).name(name).geoCoord(0, 0).build();
    }

    @Test
    public void aClickOnTheCitiesRowCollapsesAndExpandsItsCities() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.Theme_AppCompat);
        final List<Integer> told = new ArrayList<>();
        // The second group has null children, so it adds only its parent row: Cities (1) + Paris +
        // Lima + Unit (1) gives the 4 rows asserted below, and collapsing Cities leaves 2.
        List<DrawerExpandableBean> groups = Arrays.asList(
                new DrawerExpandableBean("Cities", new ArrayList<>(Arrays.asList(city("Paris"), city("Lima")))),
                new DrawerExpandableBean("Unit", null));
        final LayoutInflater inflater = LayoutInflater.from(activity);
        ExpandableRecyclerAdapter<DrawerExpandableParentHolder, DrawerExpandableChildHolder> adapter =
                new ExpandableRecyclerAdapter<DrawerExpandableParentHolder, DrawerExpandableChildHolder>(groups) {
                    public DrawerExpandableParentHolder onCreateParentViewHolder(ViewGroup parent) {
                        return new DrawerExpandableParentHolder(inflater.inflate(R.layout.item_weather_drawer_parent, parent, false));
                    }

                    public DrawerExpandableChildHolder onCreateChildViewHolder(ViewGroup parent) {
                        return new DrawerExpandableChildHolder(inflater.inflate(R.layout.item_weather_drawer_child, parent, false));
                    }

                    public void onBindParentViewHolder(DrawerExpandableParentHolder h, int position, ParentListItem item) {
                        h.bind((DrawerExpandableBean) item);
                    }

                    public void onBindChildViewHolder(DrawerExpandableChildHolder h, int position, Object child) {
                        h.bind((City) child);
                    }
                };
        adapter.setExpandCollapseListener(new ExpandableRecyclerAdapter.ExpandCollapseListener() {
            public void onListItemExpanded(int position) {
                told.add(position);
            }

            public void onListItemCollapsed(int position) {
                // Collapses are encoded as -position - 10 so they can't be mistaken for
                // expansions: collapsing position 0 records -10 and expanding it records 0, hence
                // the expected [-10, 0].
                told.add(-position - 10);
            }
        });
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        // Fixed 1080x1920 params give the list a real size, so the idle below lays rows out and
        // findViewHolderForAdapterPosition returns holders instead of null.
        activity.setContentView(list, new FrameLayout.LayoutParams(1080, 1920));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, adapter.getItemCount()); // groups start expanded

        // Position 0 is the Cities parent row, so the click removes its two child rows (4 to 2)
        // and the second click puts them back.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(2, adapter.getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(4, adapter.getItemCount());
        assertEquals(Arrays.asList(-10, 0), told);
        // After re-expanding, the rows are Cities 0, Paris 1, Lima 2 and Unit 3, so position 2 is
        // a city and its view type 1 marks a child row.
        assertEquals(1, adapter.getItemViewType(2)); // a child row
    }

    /**
     * Down time and event time are both the current uptime and the meta state is 0, and the event
     * goes to the list itself, so x and y are in the list's coordinates.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void draggingARowsHandleDropsItOnTheRowUnderTheFinger() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DragSortListView list = new DragSortListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, R.layout.weather_setting_item_city, R.id.city_name,
                new String[] {"Paris", "Lima", "Tokyo"}));
        final List<String> heard = new ArrayList<>();
        list.setDropListener(new DragSortListView.DropListener() {
            public void drop(int from, int to) {
                heard.add("drop " + from + ">" + to);
            }
        });
        list.setRemoveListener(new DragSortListView.RemoveListener() {
            public void remove(int which) {
                heard.add("remove " + which);
            }
        });
        activity.setContentView(list, new FrameLayout.LayoutParams(1080, 1920));
        shadowOf(Looper.getMainLooper()).idle();
        View first = list.getChildAt(0);
        View handle = first.findViewById(R.id.drag_handle);
        // getLeft is measured within the handle's parent, so x is the handle's centre in list
        // coordinates only while that parent starts at the list's left edge.
        float x = handle.getLeft() + handle.getWidth() / 2f;
        float y = first.getTop() + first.getHeight() / 2f;
        // The rows share the first row's height, so this is the centre of the third row, which is
        // why the drop is expected as 0 to 2.
        float lastY = list.getChildAt(2).getTop() + first.getHeight() / 2f;
        // Down on the handle, one move and then up is the whole drag, so the list must resolve the
        // target row from the last move and the up alone.
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        touch(list, MotionEvent.ACTION_MOVE, x, lastY);
        touch(list, MotionEvent.ACTION_UP, x, lastY);

        // The listeners only record, so the ArrayAdapter's data is unchanged and row 1 is still
        // Lima when its remove view is tapped.
        View remove = list.getChildAt(1).findViewById(R.id.click_remove);
        float rx = remove.getLeft() + remove.getWidth() / 2f;
        float ry = list.getChildAt(1).getTop() + list.getChildAt(1).getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, rx, ry);
        touch(list, MotionEvent.ACTION_UP, rx, ry);
        // The order is checked as well: the drop must be reported before the remove.
        assertEquals(Arrays.asList("drop 0>2", "remove 1"), heard);
    }

    @Test
    public void theIconsEndTheirAnimationShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseAnimView[] anims = {new WeatherCloudyAnim(activity), new RainAnim(activity),
                new StormAnim(activity), new FogAnim(activity)};
        for (BaseAnimView anim : anims) {
            // All four are started before any idling, so they all run within the same three
            // simulated seconds.
            anim.startAnim();
        }
        // idleFor moves the main looper's clock forward and runs animation frames, so each
        // animation has to finish within 3 seconds to reach its end state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        for (BaseAnimView anim : anims) {
            ViewGroup icon = (ViewGroup) anim.getView();
            for (int i = 0; i < icon.getChildCount(); i++) {
                // A tolerance of 0.01 allows for float rounding in the animators' last frame.
                assertEquals(1f, icon.getChildAt(i).getAlpha(), 0.01f);
                assertEquals(0f, icon.getChildAt(i).getTranslationY(), 0.01f);
            }
        }
    }
}
