/*
 * Shows the current weather as an animated icon plus a description line, kept in step with the
 * WeatherModel singleton. onFinishInflate finds the two child views, registers for model changes,
 * shows any cached weather and asks for an update. Later changes arrive through onChange, which
 * calls setCurrentWeather, and that calls resetAnimView to swap in the animation that matches the
 * condition. Attaching binds WeatherService and registers for model changes; detaching unbinds and
 * unregisters. A click on either child opens WeatherActivity and logs the last shown status.
 */
package com.zenrinor.launcher.weather.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrinor.analyticsutil.AnalyticsTracker;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.util.TextSizeUtils;
import com.zenrinor.launcher.weather.WeatherActivity;
import com.zenrinor.launcher.weather.WeatherModel;
import com.zenrinor.launcher.weather.WeatherService;
import com.zenrinor.launcher.weather.WeatherUtils;
import com.zenrinor.launcher.weather.view.widgetanims.BaseAnimView;
import com.zenrinor.launcher.weather.view.widgetanims.FogAnim;
import com.zenrinor.launcher.weather.view.widgetanims.HazyAnim;
import com.zenrinor.launcher.weather.view.widgetanims.MoonAnim;
import com.zenrinor.launcher.weather.view.widgetanims.NightPartlySunnyAnim;
import com.zenrinor.launcher.weather.view.widgetanims.PartlySunnyAnim;
import com.zenrinor.launcher.weather.view.widgetanims.RainAnim;
import com.zenrinor.launcher.weather.view.widgetanims.SleetAnim;
import com.zenrinor.launcher.weather.view.widgetanims.SnowAnim;
import com.zenrinor.launcher.weather.view.widgetanims.StormAnim;
import com.zenrinor.launcher.weather.view.widgetanims.SunnyAnim;
import com.zenrinor.launcher.weather.view.widgetanims.WeatherCloudyAnim;
import com.zenrinor.launcher.weather.view.widgetanims.WeatherLocationErrorAnim;
import com.zenrinor.launcher.weather.view.widgetanims.WeatherRefreshAnim;

public class WeatherLinearLayout extends LinearLayout implements View.OnClickListener, WeatherModel.OnWeatherModelChangeListener {

    private WeatherModel mWeatherModel;
    private BaseAnimView mAnimView;
    private FrameLayout mImageContainer;
    private TextView mConditionDes;
    /**
     * Static, so it holds the status most recently rendered by any instance, and onClick reports
     * that value.
     */
    private static int mStatus;

    /**
     * The callbacks do nothing; the binding is kept only so the service stays running. The same
     * object must be passed to unbindService in onDetachedFromWindow.
     */
    ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

    public WeatherLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * BIND_AUTO_CREATE creates the service if needed and keeps it alive while this binding exists.
     */
    private void bindService() {
        Intent intent = new Intent(getContext(), WeatherService.class);
        getContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Replaces whatever is in the image container with a new animation view chosen by layout id,
     * centred, full width and wrap-content height. The new animation is not started here;
     * startAnim does that.
     */
    private void resetAnimView(int layoutId) {
        mImageContainer.removeAllViews();

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.CENTER;

        switch (layoutId) {
            case R.layout.weather_layout_cloudy:
                mAnimView = new WeatherCloudyAnim(getContext());
                break;
            case R.layout.weather_layout_fog:
                mAnimView = new FogAnim(getContext());
                break;
            case R.layout.weather_layout_hazy:
                mAnimView = new HazyAnim(getContext());
                break;
            case R.layout.weather_layout_location_error:
                mAnimView = new WeatherLocationErrorAnim(getContext());
                break;
            case R.layout.weather_layout_tstorms:
                mAnimView = new StormAnim(getContext());
                break;
            case R.layout.weather_layout_nt_sunny:
                mAnimView = new MoonAnim(getContext());
                break;
            case R.layout.weather_layout_nt_partlysunny:
                mAnimView = new NightPartlySunnyAnim(getContext());
                break;
            case R.layout.weather_layout_partlysunny:
                mAnimView = new PartlySunnyAnim(getContext());
                break;
            case R.layout.weather_layout_rain:
                mAnimView = new RainAnim(getContext());
                break;
            case R.layout.weather_layout_refresh:
                mAnimView = new WeatherRefreshAnim(getContext());
                break;
            case R.layout.weather_layout_sleet:
                mAnimView = new SleetAnim(getContext());
                break;
            case R.layout.weather_layout_snow:
                mAnimView = new SnowAnim(getContext());
                break;
            case R.layout.weather_layout_sunny:
                mAnimView = new SunnyAnim(getContext());
                break;
            // Any layout id without a case here, including unexpected values from WeatherUtils,
            // shows the location-error animation.
            default:
                mAnimView = new WeatherLocationErrorAnim(getContext());
                break;
        }
        mImageContainer.addView(mAnimView.getView(), layoutParams);
    }

    /**
     * Updates the text and animation for one status; statuses with no case leave the view
     * unchanged.
     */
    private void setCurrentWeather(WeatherModel.CityWeather cityWeather) {

        // Stored before the switch, so onClick reports this status even when the branch below
        // changes nothing on screen.
        mStatus = cityWeather.status;
        switch (mStatus) {
            case WeatherModel.CityWeather.WEATHER_STATUS_SUCCESS:
            case WeatherModel.CityWeather.WEATHER_STATUS_LOADING:
                if (cityWeather.currentWeather != null) {
                    mConditionDes.setText(cityWeather.currentWeather.weather.currentCondition.getDescr()
                            + " " + WeatherUtils.getTemperatureStrSafe(cityWeather.currentWeather));
                    // The condition's icon code is mapped to a layout id, and resetAnimView maps
                    // that id to an animation class.
                    int layoutId = WeatherUtils.getWeatherLayoutId(cityWeather.currentWeather.weather.currentCondition.getIcon());
                    resetAnimView(layoutId);
                    break;
                }
                // no weather data yet: handled like a loading or network error state
            case WeatherModel.CityWeather.WEATHER_STATUS_NETWORK_ERROR:
            case WeatherModel.CityWeather.WEATHER_STATUS_DATA_ERROR:
                // Only a timed-out request switches to the refresh prompt; otherwise the text and
                // animation already shown stay in place.
                if (cityWeather.isTimeout()) {
                    // Clears any drawables beside the text so the refresh prompt shows as text
                    // only.
                    mConditionDes.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    mConditionDes.setText(getContext().getResources().getString(R.string.weather_refresh));
                    resetAnimView(R.layout.weather_layout_refresh);
                }
                break;
            case WeatherModel.CityWeather.WEATHER_STATUS_LOCATION_ERROR:
                mConditionDes.setText(getContext().getResources().getString(R.string.weather_location));
                int layoutId = R.layout.weather_layout_location_error;
                resetAnimView(layoutId);
                break;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        bindService();
        // Paired with the removal in onDetachedFromWindow, so a detached view gets no change
        // callbacks.
        mWeatherModel.addOnWeatherModelChangeListener(this);
    }

    @Override
    public void onChange(int type) {
        WeatherModel.CityWeather cityWeather;
        cityWeather = mWeatherModel.getCurrentWeather();
        Log.d("WeatherLinearLayout", cityWeather.city.getId());
        setCurrentWeather(cityWeather);
    }

    @Override
    public void onClick(View view) {
        // DATA_ERROR and any status without a case below are reported as "unknown".
        String status = "unknown";
        switch (mStatus) {
            case WeatherModel.CityWeather.WEATHER_STATUS_SUCCESS:
                status = "normal";
                break;
            case WeatherModel.CityWeather.WEATHER_STATUS_LOADING:
                status = "network_loading";
                break;
            case WeatherModel.CityWeather.WEATHER_STATUS_NETWORK_ERROR:
                status = "network_error";
                break;
            case WeatherModel.CityWeather.WEATHER_STATUS_LOCATION_ERROR:
                status = "location_error";
                break;
        }
        Intent intent = new Intent(getContext(), WeatherActivity.class);
        // NEW_TASK is required when the context starting the activity is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
        AnalyticsTracker.trackEvent("weather", "weather_details", status);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Undoes the bindService call made in onAttachedToWindow.
        getContext().unbindService(connection);
        mWeatherModel.removeOnWeatherModelChangeListener(this);
    }

    @Override
    protected void onFinishInflate() {
        Log.d("onFinishInflate", "init view will come in!");
        super.onFinishInflate();
        // The child views must be found before setCurrentWeather runs below, because it writes to
        // both.
        mImageContainer = (FrameLayout) findViewById(R.id.image_container);
        mConditionDes = TextView.class.cast(findViewById(R.id.condition_des));
        mImageContainer.setOnClickListener(this);
        mConditionDes.setOnClickListener(this);
        mWeatherModel = WeatherModel.getInstance();
        mWeatherModel.initClient(getContext());
        mWeatherModel.addOnWeatherModelChangeListener(this);
        // Cached weather is read before updateWeather(0), so any stored data shows at once;
        // results of the update come back through onChange.
        WeatherModel.CityWeather cityWeather = mWeatherModel.getCurrentWeather();
        mWeatherModel.updateWeather(0);
        // Before the first load there may be no weather, and the view then stays as inflated.
        if (cityWeather != null) {
            setCurrentWeather(cityWeather);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The fitting width is a fifth of the height spec's size, not the width spec. For example,
        // a 500 px height gives 100 px. The fitted size is applied in pixels before
        // super.onMeasure, so measuring uses the new size.
        float width = MeasureSpec.getSize(heightMeasureSpec) / 5.0f;
        float size = TextSizeUtils.fitTextSize(mConditionDes, width);
        mConditionDes.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Starts the animation most recently placed by resetAnimView; it does nothing before the first
     * one exists.
     */
    public void startAnim() {
        if (mAnimView != null) {
            mAnimView.startAnim();
        }
    }
}
