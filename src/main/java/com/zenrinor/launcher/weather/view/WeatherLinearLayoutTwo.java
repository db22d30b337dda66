/*
 * Shows the current city weather as a compact widget: a condition-and-temperature text over an
 * animated icon in a frame container, with no city name. onFinishInflate finds the views,
 * subscribes to the shared WeatherModel and paints cached weather, and onChange later re-runs
 * setCurrentWeather, whose chosen layout id resetAnimView turns into a fresh animation view. While
 * attached, the view keeps WeatherService bound, and a click opens WeatherActivity and logs the
 * last status. onMeasure sizes the text from the measured height and hides the widget when it is
 * narrower than 56 dp.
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
import com.zenrinor.launcher.weather.WeatherModel.CityWeather;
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

/**
 * 天气widget 布局
 */
public class WeatherLinearLayoutTwo extends LinearLayout implements
		View.OnClickListener, WeatherModel.OnWeatherModelChangeListener {

	private TextView mConditionDes;
	private FrameLayout mImageContainer;

	private WeatherModel mWeatherModel;

	private int resId;

	/**
	 * Static, so shared by every instance of this class; holds the status from the last
	 * setCurrentWeather call for onClick's analytics name.
	 */
	private static int mStatus;

	private BaseAnimView mAnimView;

	/**
	 * Both callbacks are empty; binding with BIND_AUTO_CREATE serves only to create WeatherService
	 * and keep it alive while this view is attached.
	 */
	ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
	};

	private void bindService() {
		Intent intent = new Intent(getContext(), WeatherService.class);
		getContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}

	public WeatherLinearLayoutTwo(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Clears the container and adds a new animation view for the layout id without starting it;
	 * startAnim runs it. Ids with no matching case get the location-error animation, the same as
	 * the location-error id itself.
	 */
	private void resetAnimView(int nextLayoutId) {
		mImageContainer.removeAllViews();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		switch (nextLayoutId) {
		/* sun */
		case R.layout.weather_layout_sunny:
			mAnimView = new SunnyAnim(getContext());
			break;
		case R.layout.weather_layout_partlysunny:
			mAnimView = new PartlySunnyAnim(getContext());
			break;
		/* cloudy */
		case R.layout.weather_layout_cloudy:
			mAnimView = new WeatherCloudyAnim(getContext());
			break;
		/* rain */
		case R.layout.weather_layout_rain:
			mAnimView = new RainAnim(getContext());
			break;
		/* fog */
		case R.layout.weather_layout_fog:
			mAnimView = new FogAnim(getContext());
			break;
		/* hazy */
		case R.layout.weather_layout_hazy:
			mAnimView = new HazyAnim(getContext());
			break;
		/* sleet */
		case R.layout.weather_layout_sleet:
			mAnimView = new SleetAnim(getContext());
			break;
		/* snow */
		case R.layout.weather_layout_snow:
			mAnimView = new SnowAnim(getContext());
			break;
		/* storm */
		case R.layout.weather_layout_tstorms:
			mAnimView = new StormAnim(getContext());
			break;
		/* moon */
		case R.layout.weather_layout_nt_sunny:
			mAnimView = new MoonAnim(getContext());
			break;
		/* partly cloudy night */
		case R.layout.weather_layout_nt_partlysunny:
			mAnimView = new NightPartlySunnyAnim(getContext());
			break;
		/* refresh */
		case R.layout.weather_layout_refresh:
			mAnimView = new WeatherRefreshAnim(getContext());
			break;
		case R.layout.weather_layout_location_error:
			mAnimView = new WeatherLocationErrorAnim(getContext());
			break;
		default:
			mAnimView = new WeatherLocationErrorAnim(getContext());
		}
		mImageContainer.addView(mAnimView.getView(), params);
	}

	/**
	 * States change only the text and the animation. Success or loading with data show the
	 * description plus temperature. Network or data errors act only after isTimeout() is true;
	 * otherwise the old content stays. A location error always shows the location prompt.
	 */
	private void setCurrentWeather(CityWeather cityWeather) {
		// Saved before branching, so onClick sees the status even when the views are left
		// unchanged.
		mStatus = cityWeather.status;
		switch (mStatus) {
			case CityWeather.WEATHER_STATUS_SUCCESS:
			case CityWeather.WEATHER_STATUS_LOADING:
				if (cityWeather.currentWeather != null) {
					mConditionDes.setText(cityWeather.currentWeather.weather.currentCondition.getDescr()+" "+
							WeatherUtils.getTemperatureStrSafe(cityWeather.currentWeather));
					resId = WeatherUtils.getWeatherLayoutId(cityWeather.currentWeather.weather.currentCondition.getIcon());
					resetAnimView(resId);
					break;
				}
				// no weather data yet: handled like an error status
			case CityWeather.WEATHER_STATUS_NETWORK_ERROR:
			case CityWeather.WEATHER_STATUS_DATA_ERROR:
				if (cityWeather.isTimeout()) {
					// Removes any compound drawables from the text, so only the refresh text and
					// its animation show.
					mConditionDes.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							0, 0);
					mConditionDes.setText(getContext().getResources().getString(R.string.weather_refresh));
					resId = R.layout.weather_layout_refresh;
					resetAnimView(resId);
					
				}
				break;
			case CityWeather.WEATHER_STATUS_LOCATION_ERROR:
				mConditionDes.setText(getContext().getResources().getString(R.string.weather_location));
				resId = R.layout.weather_layout_location_error;
				resetAnimView(resId);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		bindService();
		mWeatherModel.addOnWeatherModelChangeListener(this);
	}

	@Override
	public void onChange(int changeId) {
		CityWeather cityWeather = mWeatherModel.getCurrentWeather();
		Log.d("WeatherLinearLayout", cityWeather.city.getId());
		setCurrentWeather(cityWeather);
	}

	@Override
	public void onClick(View v) {
		String statusName;
		switch (mStatus) {
			case CityWeather.WEATHER_STATUS_SUCCESS:
				statusName = "normal";
				break;
			case CityWeather.WEATHER_STATUS_LOADING:
				statusName = "network_loading";
				break;
			case CityWeather.WEATHER_STATUS_LOCATION_ERROR:
				statusName = "location_error";
				break;
			case CityWeather.WEATHER_STATUS_NETWORK_ERROR:
				statusName = "network_error";
				break;
			default:
				statusName = "unknown";
				break;
		}
		Intent intent = new Intent(getContext(), WeatherActivity.class);
		// A new-task flag is required when the context that starts the activity is not itself an
		// Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(intent);
		AnalyticsTracker.trackEvent("weather", "weather_details", statusName);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		getContext().unbindService(connection);
		mWeatherModel.removeOnWeatherModelChangeListener(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onFinishInflate() {
		Log.d("onFinishInflate", "init view will come in!");
		super.onFinishInflate();
		mImageContainer = (FrameLayout) findViewById(R.id.image_container);
		mConditionDes = (TextView) findViewById(R.id.condition_des);
		setOnClickListener(this);

		mWeatherModel = WeatherModel.getInstance();
		mWeatherModel.initClient(getContext());
		mWeatherModel.addOnWeatherModelChangeListener(this);

		CityWeather cityWeather = mWeatherModel.getCurrentWeather();
		mWeatherModel.updateWeather(0);

		if (cityWeather != null) {
			setCurrentWeather(cityWeather);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float h = MeasureSpec.getSize(heightMeasureSpec);
		float realTextSize = TextSizeUtils.fitTextSize(mConditionDes, h / 5.0f);
		mConditionDes.setTextSize(TypedValue.COMPLEX_UNIT_PX, realTextSize);
		// hide the widget when it is too narrow to show its content
		if (getResources().getDisplayMetrics().density*56 > MeasureSpec.getSize(widthMeasureSpec)) {
			setVisibility(INVISIBLE);
			setOnClickListener(null);
		} else {
			setVisibility(VISIBLE);
			setOnClickListener(this);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Does nothing before the first resetAnimView call, since mAnimView starts out null.
	 */
	public void startAnim(){
		if(mAnimView != null){
		mAnimView.startAnim();}
	}
}
