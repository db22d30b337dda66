/*
 * View holder for a child row of the drawer list. The constructor looks up the name text, delete
 * control and check image once, and bind shows the city's name. The delete and check views are
 * public so that code outside the holder can reach them.
 */
package com.zenrinor.launcher.weather.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrinor.launcher.R;
import com.zenrinor.launcher.weather.api.model.City;
import com.zenrinor.launcher.weather.view.viewholder.ChildViewHolder;

public class DrawerExpandableChildHolder extends ChildViewHolder {
    public TextView mChildTv;
    public View mDeleteCity;
    public ImageView mCityChecked;

    public DrawerExpandableChildHolder(View itemView) {
        super(itemView);
        mChildTv = (TextView) itemView.findViewById(R.id.abc_weather_drawer_child_tv);
        mDeleteCity = itemView.findViewById(R.id.abc_weather_drawer_delete_city);
        mCityChecked = (ImageView) itemView.findViewById(R.id.city_checked);
    }

    public void bind(City city) {
        // A null city leaves the row showing whatever text it already had.
        if (city == null)
            return;
        mChildTv.setText(city.getName());
    }
}
