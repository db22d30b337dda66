/*
 * View holder for a parent row of the drawer list with three looks: an expandable city group with
 * a rotating arrow, a single row with temperature-unit controls, or a switch row. setSingle
 * chooses between the first two and always hides the switch. setIsSwitchItem(true) then swaps in
 * the animation icon and the switch, so it must be called after setSingle, which would otherwise
 * hide the switch again. The isSingle flag also keeps expansion from animating the arrow.
 */
package com.zenrinor.launcher.weather.holder;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrinor.launcher.R;
import com.zenrinor.launcher.weather.bean.DrawerExpandableBean;
import com.zenrinor.launcher.weather.view.viewholder.ParentViewHolder;

public class DrawerExpandableParentHolder extends ParentViewHolder {
    private TextView mParentTv;
    private ImageView mWeatherCityList;
    public SwitchCompat mAnimSwitch;
    private ImageView mWeatherAnim;
    private ImageView mWeatherTempUnit;
    private final View mLlWeatherUnit;
    public TextView mTempC;
    public TextView mTempF;

    private boolean isSingle;
    /**
     * Arrow angles in degrees: 0 when collapsed and 180 when expanded.
     */
    private static final float INITIAL_POSITION = 0.0f;
    private static final float ROTATED_POSITION = 180f;

    public boolean isSingle() {
        return isSingle;
    }

    public DrawerExpandableParentHolder(View itemView) {
        super(itemView);
        mParentTv = (TextView) itemView.findViewById(R.id.abc_weather_drawer_parent_tv);
        mWeatherCityList = (ImageView) itemView.findViewById(R.id.weather_city_list);
        mWeatherTempUnit = (ImageView) itemView.findViewById(R.id.weather_temp_unit);
        mWeatherAnim = (ImageView) itemView.findViewById(R.id.weather_anim);
        mLlWeatherUnit = itemView.findViewById(R.id.ll_weather_unit);
        mTempC = (TextView) itemView.findViewById(R.id.weather_centigrade);
        mTempF = (TextView) itemView.findViewById(R.id.weather_fahrenheit);
        mAnimSwitch = (SwitchCompat) itemView.findViewById(R.id.weather_anim_switch);

    }

    public void bind(DrawerExpandableBean bean) {
        if (bean == null)
            return;
        mParentTv.setText(bean.getName());
    }

    @Override
    public void onExpansionToggled(boolean expanded) {
        // The superclass runs before the early return, so single rows still pass the toggle on
        // even though they get no animation.
        super.onExpansionToggled(expanded);
        if (isSingle) {
            return;
        }
        RotateAnimation rotateAnimation;
        if (expanded) { // rotate clockwise
            // The pivot is the view's center, at 0.5 of its own width and height, so the arrow
            // flips in place from 0 to 180 degrees.
            rotateAnimation = new RotateAnimation(INITIAL_POSITION,
                    ROTATED_POSITION,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        } else { // rotate counterclockwise
            rotateAnimation = new RotateAnimation(ROTATED_POSITION,
                    INITIAL_POSITION,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        }

        // The turn lasts 200 ms. setFillAfter keeps the final angle once the animation ends;
        // without it, the arrow would snap back to its laid-out orientation.
        rotateAnimation.setDuration(200);
        rotateAnimation.setFillAfter(true);
        mWeatherCityList.startAnimation(rotateAnimation);
    }

    public void setIsSwitchItem(boolean isSwitch) {
        // Passing false changes nothing, so this method cannot undo a switch layout; only
        // setSingle resets these visibilities.
        if (isSwitch) {
            mWeatherCityList.setVisibility(View.GONE);
            mWeatherAnim.setVisibility(View.VISIBLE);
            mWeatherTempUnit.setVisibility(View.GONE);
            mLlWeatherUnit.setVisibility(View.GONE);
            mAnimSwitch.setVisibility(View.VISIBLE);
        }
    }

    public void setSingle(boolean single) {
        isSingle = single;
        // Single rows show the temperature-unit icon and the unit container in place of the list
        // arrow.
        if (single) {
            mWeatherCityList.setVisibility(View.GONE);
            mWeatherAnim.setVisibility(View.GONE);
            mWeatherTempUnit.setVisibility(View.VISIBLE);
            mLlWeatherUnit.setVisibility(View.VISIBLE);
        } else {
            mWeatherCityList.setVisibility(View.VISIBLE);
            mWeatherAnim.setVisibility(View.GONE);
            mWeatherTempUnit.setVisibility(View.GONE);
            mLlWeatherUnit.setVisibility(View.GONE);
        }
        // The switch is hidden in both branches, so a reused row loses its switch until
        // setIsSwitchItem(true) is called again.
        mAnimSwitch.setVisibility(View.GONE);
    }
}
