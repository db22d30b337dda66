/*
 * Supplies the weather pager with one page per city in the shared WeatherModel, creating each page
 * from its position index alone.
 */
package com.zenrinor.launcher.weather;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class CityFragmentAdapter extends FragmentPagerAdapter {
    private final WeatherModel mWeatherModel;
    public CityFragmentAdapter(FragmentManager fm) {
        super(fm);
        mWeatherModel = WeatherModel.getInstance();
    }

    @Override
    public int getCount() {
        // The count is read live from the model on each call.
        return mWeatherModel.getCities().size();
    }

    @Override
    public Fragment getItem(int position) {
        return WeatherFragment.newInstance(position);
    }


}
