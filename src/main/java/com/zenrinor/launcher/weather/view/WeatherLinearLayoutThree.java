/*
 * Shows the current city weather as a widget row: a condition-and-temperature text, a city name
 * and an animated icon held in a frame container. onFinishInflate finds the views, subscribes to
 * the shared WeatherModel and paints any cached weather, and later onChange callbacks re-run
 * setCurrentWeather. Each weather state picks a layout id, and resetAnimView turns that id into a
 * fresh animation view. While attached, the view keeps WeatherService bound, and a click opens
 * WeatherActivity and logs the last status. onMeasure sizes both texts from a dimension and hides
 * the row when it is shorter than 56 dp.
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

public class WeatherLinearLayoutThree extends LinearLayout implements
		View.OnClickListener,
		WeatherModel.OnWeatherModelChangeListener {

	private TextView mConditionDes;
	private FrameLayout image_container;
	private TextView location;
	private WeatherModel mWeatherModel;
	private int resId;
	/**
	 * Static, so every instance of this class shares the last status set by any of them; onClick
	 * reads it to name the analytics event.
	 */
	private static int mStatus;
	/**
	 * Height in pixels below which the row is hidden; set in onFinishInflate to 56 times the
	 * screen density.
	 */
	private float mMinHeight;

	private BaseAnimView mAnimView;

	/**
	 * Both callbacks are empty; the binding with BIND_AUTO_CREATE only creates WeatherService and
	 * keeps it running while this view is attached.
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

	public WeatherLinearLayoutThree(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Replaces whatever animation the container held with a new one for the given layout id, which
	 * comes from WeatherUtils.getWeatherLayoutId or a fixed id. The new animation is not started
	 * here; startAnim runs it. Any id without a matching case gets the location-error animation,
	 * the same as the location-error id itself.
	 */
	private void resetAnimView(int nextLayoutId) {
		image_container.removeAllViews();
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
		// Added centered, at full width and content height inside the container.
		image_container.addView(mAnimView.getView(), params);
	}

	/**
	 * Maps a CityWeather onto the texts and the animation. Success or loading with data show the
	 * description plus temperature and the city name. Network or data errors change the view only
	 * once isTimeout() is true; before that the previous content stays. A location error always
	 * shows the location prompt. Unknown statuses change nothing but mStatus.
	 */
	private void setCurrentWeather(CityWeather cityWeather) {
		// Stored before the switch, so onClick reports even statuses that leave the views
		// unchanged.
		mStatus = cityWeather.status;
		switch (mStatus) {
			case CityWeather.WEATHER_STATUS_SUCCESS:
			case CityWeather.WEATHER_STATUS_LOADING:
				if (cityWeather.currentWeather != null) {
					location.setVisibility(VISIBLE);
					mConditionDes.setText(cityWeather.currentWeather.weather.currentCondition.getDescr()+" "+
							WeatherUtils.getTemperatureStrSafe(cityWeather.currentWeather));
					location.setText(cityWeather.city.getName());
					resId = WeatherUtils.getWeatherLayoutId(cityWeather.currentWeather.weather.currentCondition.getIcon());
					resetAnimView(resId);
					break;
				}
				// no weather data yet: handled like an error status
			case CityWeather.WEATHER_STATUS_NETWORK_ERROR:
			case CityWeather.WEATHER_STATUS_DATA_ERROR:
				if (cityWeather.isTimeout()) {
					mConditionDes.setText(getContext().getResources().getString(R.string.weather_refresh));
					resId = R.layout.weather_layout_refresh;
					resetAnimView(resId);
					// The city name stays hidden until a later success or loading state with data
					// makes it visible again.
					location.setVisibility(GONE);
				}
				break;
			case CityWeather.WEATHER_STATUS_LOCATION_ERROR:
				mConditionDes.setText(getContext().getResources().getString(R.string.weather_location));
				resId = R.layout.weather_layout_location_error;
				resetAnimView(resId);
				location.setVisibility(GONE);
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
		// Required because the view's context need not be an Activity, and starting an activity
		// from a non-Activity context needs a new task.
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
		mConditionDes = (TextView) findViewById(R.id.condition_des);
		image_container = (FrameLayout) findViewById(R.id.image_container);
		location = (TextView) findViewById(R.id.location);
		setOnClickListener(this);
		mWeatherModel = WeatherModel.getInstance();
		mWeatherModel.initClient(getContext());
		mWeatherModel.addOnWeatherModelChangeListener(this);

		CityWeather cityWeather = mWeatherModel.getCurrentWeather();
		mWeatherModel.updateWeather(0);

		if (cityWeather != null) {
			setCurrentWeather(cityWeather);
		}
		Log.d("WeatherLinearLayout", "onFinishInflate: density"+getResources().getDisplayMetrics().density);
		// E.g. density 2.0 gives 112 px; set here, before the first measure pass reads it.
		mMinHeight = 56*getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float maxTextSize = getResources().getDimension(R.dimen.date_time_widget_height) / 5;
		float realTextSize = TextSizeUtils.fitTextSize(location, maxTextSize);
		location.setTextSize(TypedValue.COMPLEX_UNIT_PX, realTextSize);
		mConditionDes.setTextSize(TypedValue.COMPLEX_UNIT_PX, realTextSize);
		// hide the widget when it is too low to show its content
		if (MeasureSpec.getSize(heightMeasureSpec) < mMinHeight) {
			// E.g. at density 2.0 a 100 px height is under the 112 px minimum; the click listener
			// is dropped too, so the hidden row cannot open the details screen.
			setVisibility(INVISIBLE);
			setOnClickListener(null);
		} else {
			setVisibility(VISIBLE);
			setOnClickListener(this);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Does nothing until resetAnimView has created an animation, which first happens when some
	 * state selects a layout.
	 */
	public void startAnim(){
		Log.d("hyy", "startAnim: ");
		if(mAnimView != null){
		mAnimView.startAnim();}
	}
	
}
