/*
 * Binds a two-level RecyclerView list for the weather drawer: parent rows come from the
 * constructor's list, and child rows show City objects with a check mark and a delete button.
 * Childless parents in the last two positions become settings rows. The second-last is a
 * Celsius/Fahrenheit toggle written through WeatherModel, and the last is a switch showing the
 * weather-animation preference. Child taps and parent expand or collapse events go to listeners
 * the host registers, and child adapter positions become city indexes by subtracting one.
 */
package com.zenrinor.launcher.weather.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrinor.launcher.R;
import com.zenrinor.launcher.preference.LauncherPreferences;
import com.zenrinor.launcher.weather.WeatherModel;
import com.zenrinor.launcher.weather.api.model.City;
import com.zenrinor.launcher.weather.bean.DrawerExpandableBean;
import com.zenrinor.launcher.weather.holder.DrawerExpandableChildHolder;
import com.zenrinor.launcher.weather.holder.DrawerExpandableParentHolder;
import com.zenrinor.launcher.weather.view.adapter.ExpandableRecyclerAdapter;
import com.zenrinor.launcher.weather.view.model.ParentListItem;

import java.util.List;

public class WeatherDrawerAdapter extends ExpandableRecyclerAdapter<DrawerExpandableParentHolder,
        DrawerExpandableChildHolder> {
    /**
     * City index whose row shows the check mark. It starts at 0, so the first city is checked
     * until the host sets another.
     */
    private int mCurrentCheckedPosition;
    private Context mContext;
    private LayoutInflater mInflater;
    private WeatherDrawerAdapter.OnChildItemClickListener mOnChildItemClickListener;
    private OnParentItemClickListener mOnParentItemClickListener;
    /**
     * Taken once in the constructor. Child rows read its city count, and the unit row reads and
     * writes its temperature unit.
     */
    private final WeatherModel mWeatherModel;

    public WeatherDrawerAdapter(Context context, List<? extends ParentListItem> parentItemList) {
        super(parentItemList);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mWeatherModel = WeatherModel.getInstance();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public DrawerExpandableParentHolder onCreateParentViewHolder(ViewGroup parent) {
        View parentView = mInflater.inflate(R.layout.item_weather_drawer_parent, parent,
                false);
        return new DrawerExpandableParentHolder(parentView);
    }


    @Override
    public DrawerExpandableChildHolder onCreateChildViewHolder(ViewGroup parent) {
        View childView = mInflater.inflate(R.layout.item_weather_drawer_child, parent,
                false);
        return new DrawerExpandableChildHolder(childView);
    }

    /**
     * Only shows the stored preference; no listener is attached to the switch here.
     */
    private void renderAnimSwitch(final DrawerExpandableParentHolder parentViewHolder) {
        boolean isAnimOpen = LauncherPreferences.getInstance().isWeatherAnimEnabled();
        Log.d("xxxx---->", "renderAnimSwitch: isAnimOpen--->"+isAnimOpen);
        parentViewHolder.mAnimSwitch.setChecked(isAnimOpen);
    }

    /**
     * The chosen unit is drawn in 0xFF03FEE5 and the other in white. The click listeners are set
     * again on each bind, so they capture the holder currently shown.
     */
    private void renderTempUnit(final DrawerExpandableParentHolder parentViewHolder) {
        boolean isCelsius = mWeatherModel.isCelsius(mContext);
        parentViewHolder.mTempC.setTextColor(isCelsius ? 0xFF03FEE5 : 0xFFFFFFFF);
        parentViewHolder.mTempF.setTextColor(!isCelsius ? 0xFF03FEE5 : 0xFFFFFFFF);
        parentViewHolder.mTempC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTemperatureUnitStatus(true, parentViewHolder);
            }
        });
        parentViewHolder.mTempF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTemperatureUnitStatus(false, parentViewHolder);
            }
        });
    }

    /**
     * Recolours both labels at once rather than waiting for a rebind, then stores the choice
     * through WeatherModel.
     */
    private void setTemperatureUnitStatus(boolean celsius, DrawerExpandableParentHolder parentViewHolder) {
        parentViewHolder.mTempC.setTextColor(celsius ? 0xFF03FEE5 : 0xFFFFFFFF);
        parentViewHolder.mTempF.setTextColor(!celsius ? 0xFF03FEE5 : 0xFFFFFFFF);
        mWeatherModel.setTempUnit(celsius);
    }

    /**
     * Settings rows are found by counting positions from the end. Example: with getItemCount() 6,
     * a childless parent at 4 becomes the unit row and one at 5 becomes the switch row. A parent
     * with children is marked not single.
     */
    @Override
    public void onBindParentViewHolder(final DrawerExpandableParentHolder parentViewHolder,final int position,
                                       ParentListItem parentListItem) {
        Log.d("xxxx---->", "onBindParentViewHolder: position" + position);
        Log.d("xxxx---->", "onBindParentViewHolder: getItemCount---->" + getItemCount());
        DrawerExpandableBean parentBean =
                (DrawerExpandableBean) parentListItem;
        if (parentBean != null) {
            if (parentBean.getChildItemList().isEmpty()) {
                if (position == getItemCount() - 2) {
                    parentViewHolder.setSingle(true);
                    renderTempUnit(parentViewHolder);
                } else if (position == getItemCount() - 1) {
                    parentViewHolder.setIsSwitchItem(true);
                    renderAnimSwitch(parentViewHolder);
                }
            }else {
                parentViewHolder.setSingle(false);
            }
            parentViewHolder.bind(parentBean);
        }
        // Replaced on every parent bind. Expanding and collapsing both call onParentItemClick, so
        // the host cannot tell the two apart from this callback.
        setExpandCollapseListener(new ExpandCollapseListener() {

            @Override
            public void onListItemExpanded(int position) {
                Log.d("xxxx---->", "onListItemExpanded: position"+position);
                if (mOnParentItemClickListener != null) {
                    mOnParentItemClickListener.onParentItemClick(position);
                }
            }

            @Override
            public void onListItemCollapsed(int position) {
                Log.d("xxxx---->", "onListItemCollapsed: ");
                if (mOnParentItemClickListener != null) {
                    mOnParentItemClickListener.onParentItemClick(position);
                }
            }
        });
    }

    @Override
    public void onBindChildViewHolder(final DrawerExpandableChildHolder childViewHolder,final int position,
                                      Object childListItem) {
        childViewHolder.bind((City) childListItem);
        // Positions are adapter positions, and the city children start at 1 under the parent at 0.
        // Only the city at the stored checked index gets the check mark, and clicks report
        // position - 1 as the city index.
        if ((position - 1) == mCurrentCheckedPosition) {
            childViewHolder.mCityChecked.setVisibility(View.VISIBLE);
        } else {
            childViewHolder.mCityChecked.setVisibility(View.INVISIBLE);
        }
        // The position is captured at bind time, so a click reports the index from the row's last
        // bind. The position > 0 test keeps the parent at 0 from being reported.
        childViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnChildItemClickListener != null && position > 0) {
                    mOnChildItemClickListener.onChildItemClick(position-1, false);
                }
            }
        });
        // Delete is hidden while only one city exists, so this row offers no way to remove the
        // last city.
        childViewHolder.mDeleteCity.setVisibility(mWeatherModel.getCities().size() == 1 ? View.GONE : View.VISIBLE);
        childViewHolder.mDeleteCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnChildItemClickListener != null && position > 0) {
                    mOnChildItemClickListener.onChildItemClick(position - 1, true);
                }
            }
        });
    }

    /**
     * Takes a city index, not an adapter position. Only the field changes here, so the check mark
     * moves when the rows are next bound.
     */
    public void setCurrentPositionChecked(int position) {
        mCurrentCheckedPosition = position;
    }

    public void setOnChildItemClickListener(OnChildItemClickListener listener) {
        mOnChildItemClickListener = listener;
    }

    public void setOnParentItemClickListener(OnParentItemClickListener listener) {
        mOnParentItemClickListener = listener;
    }

    /**
     * isDelete is true from the delete button and false from a tap on the row, and position is the
     * city index.
     */
    public interface OnChildItemClickListener {
        void onChildItemClick(int position, boolean isDelete);
    }

    public interface OnParentItemClickListener {
        void onParentItemClick(int position);
    }
}
