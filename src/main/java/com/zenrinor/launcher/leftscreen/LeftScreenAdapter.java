/*
 * Feeds the left-screen RecyclerView. Each LeftScreenItem's type picks a layout and holder in
 * onCreateViewHolder and a bind step in onBindViewHolder. insertItem and removeItem change the
 * caller's items list in place and notify the RecyclerView so it can animate. Binding stores the
 * latest speed-up and app-manage holders in fields, and slideInSpeedUp and animateMemoryProgress
 * act on those stored holders, so both rely on those rows having been bound. The adapter listens
 * to the shared WeatherModel and rebinds every row on any weather change.
 */
package com.zenrinor.launcher.leftscreen;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.battery.view.CircularProgress;
import com.zenrinor.launcher.leftscreen.activity.AppManageActivity;
import com.zenrinor.launcher.leftscreen.util.FileSizeUtils;
import com.zenrinor.launcher.leftscreen.util.WeekdayLabels;
import com.zenrinor.launcher.leftscreen.view.CircleProgress;
import com.zenrinor.launcher.weather.WeatherModel;
import com.zenrinor.launcher.weather.WeatherUtils;
import com.zenrinor.launcher.weather.api.model.DayForecast;

import java.util.Date;
import java.util.List;

/**
 * View types: 0 head, 1 weather, 2 speed up, 3 battery usage, 4 app manage.
 */
public class LeftScreenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
		implements View.OnClickListener, WeatherModel.OnWeatherModelChangeListener {

	private final Context context;
	private final WeatherModel weatherModel;
	/**
	 * Same list object the constructor received, not a copy, so edits made here are seen by the
	 * owner and the other way round.
	 */
	private List<LeftScreenItem> items;
	/**
	 * Last bound speed-up holder, set in onBindViewHolder for type 2 and read by slideInSpeedUp.
	 */
	private SpeedUpHolder speedUpHolder;
	/**
	 * Last bound app-manage holder; animateMemoryProgress does nothing while this is null.
	 */
	private AppManageHolder appManageHolder;

	public class HeadHolder extends RecyclerView.ViewHolder {

		public TextView batteryFullTime;
		public TextView memoryValue;

		public HeadHolder(View itemView) {
			super(itemView);
			batteryFullTime = (TextView) itemView
					.findViewById(R.id.battery_full_time_value);
			memoryValue = (TextView) itemView.findViewById(R.id.memory_value);
		}

	}

	public class WeatherHolder extends RecyclerView.ViewHolder {

		public TextView currentTemp;
		public TextView weatherDesc;
		public TextView cityName;
		public ImageView weatherIcon;
		/**
		 * Five forecast day cells, filled by index 0 to 4 in the same order as the weekday labels
		 * and the forecast list.
		 */
		public View[] dailyViews = new View[5];

		public WeatherHolder(View itemView) {
			super(itemView);
			currentTemp = (TextView) itemView.findViewById(R.id.curr_temp);
			cityName = (TextView) itemView.findViewById(R.id.curr_city);
			weatherDesc = (TextView) itemView.findViewById(R.id.weather_des);
			weatherIcon = (ImageView) itemView.findViewById(R.id.weather_icon);
			dailyViews[0] = itemView.findViewById(R.id.daily_one);
			dailyViews[1] = itemView.findViewById(R.id.daily_two);
			dailyViews[2] = itemView.findViewById(R.id.daily_three);
			dailyViews[3] = itemView.findViewById(R.id.daily_four);
			dailyViews[4] = itemView.findViewById(R.id.daily_five);
		}
	}

	public class SpeedUpHolder extends RecyclerView.ViewHolder {

		public CircularProgress progress;
		public TextView boostButton;
		public View animView;

		public SpeedUpHolder(View itemView) {
			super(itemView);
			progress = (CircularProgress) itemView.findViewById(R.id.memory_progress);
			animView = itemView.findViewById(R.id.anim_view);

			progress.setCenterTextSize(22);
			progress.setCenterTextColor(Color.parseColor("#1C1D1D"));
			progress.setCircularProgress(64);
			progress.setProgressColor(Color.parseColor("#fd961722"));

			boostButton = (TextView) itemView.findViewById(R.id.boost_btn);

			// Puts the animated view at the same offset that slideInSpeedUp ends on.
			animView.setTranslationX(animView.getWidth());
		}

	}

	public class BatteryHolder extends RecyclerView.ViewHolder {

		public BatteryHolder(View itemView) {
			super(itemView);
		}
	}

	public class AppManageHolder extends RecyclerView.ViewHolder {

		public CircleProgress progress;
		public TextView appUseSpace;
		public TextView appButton;

		public AppManageHolder(View itemView) {
			super(itemView);
			progress = (CircleProgress) itemView.findViewById(R.id.progress);
			appUseSpace = (TextView) itemView.findViewById(R.id.app_use_space);
			appButton = (TextView) itemView.findViewById(R.id.app_btn);
		}
	}

	public LeftScreenAdapter(Context context, List<LeftScreenItem> items) {
		this.context = context;
		this.items = items;
		// Registers in the constructor, so the adapter hears weather changes from creation on, and
		// onChange then rebinds all rows.
		weatherModel = WeatherModel.getInstance();
		weatherModel.addOnWeatherModelChangeListener(this);
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty, so no rows are shown.
		return items == null ? 0 : items.size();
	}

	@Override
	public int getItemViewType(int position) {
		LeftScreenItem item = items.get(position);
		return item.type;
	}

	private void bindWeatherHolder(WeatherHolder weatherHolder) {
		// Weekday labels are written before the weather checks, so the five day cells get dates
		// even when there is no weather data yet.
		String[] weekdays = WeekdayLabels.getWeekdayLabels(new Date(), context);
		for (int i = 0; i < 5; i++) {
			TextView date = (TextView) weatherHolder.dailyViews[i].findViewById(R.id.daily_forecast_date);
			date.setText(weekdays[i]);
		}
		final WeatherModel.CityWeather cityWeather = weatherModel
				.getCurrentWeather();
		// With no weather yet, the temperature, icon and city views keep whatever they showed
		// before.
		if (cityWeather == null) {
			return;
		}
		if (cityWeather.currentWeather != null) {
			weatherHolder.currentTemp.setText(WeatherUtils
					.getTemperatureSafe(cityWeather.currentWeather) + "\u00b0");
			weatherHolder.weatherDesc.setText(cityWeather.currentWeather.weather.currentCondition
                    .getDescr());
			int iconResId = WeatherUtils
					.getWeatherIconResId(cityWeather.currentWeather.weather.currentCondition
							.getIcon());
			weatherHolder.weatherIcon.setImageResource(iconResId);
		}
		if (cityWeather.city != null) {
			weatherHolder.cityName.setText(cityWeather.city.getName());
		}

		if (cityWeather.weatherForecast != null) {

			final List<DayForecast> foreCast = cityWeather.weatherForecast
					.getForecast();
			if (foreCast == null) {
				return;
			}
			// Caps the count at the five cells. With three forecast days, cells 3 and 4 keep only
			// their date labels.
			int bindCount = foreCast.size() > 5 ? 5 : foreCast.size();
			for (int i = 0; i < bindCount; i++) {
				DayForecast dayForecast = foreCast.get(i);
				ImageView dayDescImage = (ImageView) weatherHolder.dailyViews[i]
						.findViewById(R.id.daily_weather_des);
				dayDescImage.setImageResource(WeatherUtils
						.getWeatherIconResId(dayForecast.weather.currentCondition
								.getIcon()));
				TextView dailyTemp = (TextView) weatherHolder.dailyViews[i]
						.findViewById(R.id.daily_temp_range);
				// The casts truncate toward zero, so a min of 12.7 and a max of 19.2 show as
				// 12°~19°.
				dailyTemp.setText((int) dayForecast.forecastTemp.min + "\u00b0~"
						+ (int) dayForecast.forecastTemp.max + "\u00b0");
			}
		}

	}

	private void bindHeadHolder(HeadHolder headHolder) {
	}

	private void bindAppManageHolder(AppManageHolder appManageHolder) {
		// Percent of storage that is available. The 100.0f keeps the math in float, so 16 GB free
		// of 64 GB gives 25.
		int progressValue = (int) (FileSizeUtils.getAvailableSpace() * 100.0f / FileSizeUtils.getTotalSpace());
		appManageHolder.progress.setProgress(progressValue);
		appManageHolder.appUseSpace.setText(FileSizeUtils.formatFileSize(FileSizeUtils.getAvailableSpace(), true));
		// The adapter is the click listener for both buttons, and onClick tells them apart by view
		// id.
		appManageHolder.appButton.setOnClickListener(this);
	}

	private void bindSpeedUpHolder(SpeedUpHolder speedUpHolder) {
		speedUpHolder.boostButton.setOnClickListener(this);
	}

	public void slideInSpeedUp() {
		speedUpHolder.animView.setVisibility(View.VISIBLE);
		// Runs from the view's width to 0 and back, so the view slides in from the right and then
		// out again over 800 ms.
		ValueAnimator anim = ValueAnimator.ofFloat(speedUpHolder.animView.getWidth(), 0, speedUpHolder.animView.getWidth());
		ValueAnimator.AnimatorUpdateListener listener = new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float currentValue = (Float) animation.getAnimatedValue();
				speedUpHolder.animView.setTranslationX(currentValue);
			}
		};
		anim.addUpdateListener(listener);
		anim.setDuration(800);
		anim.start();
	}

	public void removeItem(int position) {
		// Changes the shared list first, then notifies at the same position so the item animator
		// plays a removal instead of a full redraw.
		items.remove(position);
		notifyItemRemoved(position);
	}

	public void insertItem(LeftScreenItem item, int position) {
		// Position must be within 0 to the list size. The list is updated before the notify call,
		// as the RecyclerView expects.
		items.add(position, item);
		notifyItemInserted(position);
	}

	public void animateMemoryProgress() {
		if(appManageHolder != null) {
			// Read once, so the text animation scales a fixed byte count.
			final long available = FileSizeUtils.getAvailableSpace();
			final int progress = (int) (FileSizeUtils.getAvailableSpace() * 100.0f / FileSizeUtils.getTotalSpace());

			// The factor runs 1 to 0 to 1, so the bar and the text drain to zero and then refill
			// to the current values.
			ValueAnimator animator = ValueAnimator.ofFloat(1, 0, 1);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float value = (Float) animation.getAnimatedValue();
					int percent = (int) (progress * value);
					appManageHolder.progress.setProgress(percent);
					appManageHolder.appUseSpace.setText(FileSizeUtils.formatFileSize((long) (available * value), true));
				}
			});
			// Duration grows with the percent: 40 percent gives 800 ms, and 0 percent gives an
			// animation of zero length.
			animator.setDuration(progress * 20);
			animator.setStartDelay(800);
			animator.start();
		}

	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Type 3 (battery) and unknown types fall to default and bind nothing.
		switch (getItemViewType(position)) {
		case 0:
			bindHeadHolder((HeadHolder) holder);
			break;
		case 1:
			bindWeatherHolder((WeatherHolder) holder);
			break;
		case 2:
			// Stored for slideInSpeedUp, which runs later from a click.
			speedUpHolder = (SpeedUpHolder) holder;
			bindSpeedUpHolder(speedUpHolder);
			break;
		case 4:
			// Stored for animateMemoryProgress, which the layout calls later.
			appManageHolder = (AppManageHolder) holder;
			bindAppManageHolder(appManageHolder);
			break;
		default:
			break;
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		View root = null;
		switch (viewType) {
		case 0:
			// Inflated with a null parent, so the root's layout params from XML are not applied.
			root = LayoutInflater.from(context).inflate(
					R.layout.left_screen_head_item, null);
			holder = new HeadHolder(root);
			break;
		case 1:
			root = LayoutInflater.from(context).inflate(
					R.layout.left_screen_weather_item, null);
			holder = new WeatherHolder(root);
			break;
		case 2:
			root = LayoutInflater.from(context).inflate(
					R.layout.left_screen_speed_up_item, null);
			holder = new SpeedUpHolder(root);
			break;
		case 3:
			root = LayoutInflater.from(context).inflate(
					R.layout.left_screen_battery_item, null);
			holder = new BatteryHolder(root);
			break;
		case 4:
			root = LayoutInflater.from(context).inflate(
					R.layout.left_screen_app_manage_item, null);
			holder = new AppManageHolder(root);
			break;
		default:
			break;
		}

		return holder;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.boost_btn:
			LauncherApp.getInstance().getLauncher().getLeftScreenCallback();
			// The boost button plays the slide-in on the stored speed-up holder.
			slideInSpeedUp();
			break;

		case R.id.app_btn:
			// Opens the app management screen from the adapter's context.
			Intent intent = new Intent(context, AppManageActivity.class);
			context.startActivity(intent);
			break;
		}
	}

	@Override
	public void onChange(int type) {
		// A weather change of any type rebinds every row, not just the weather row.
		notifyDataSetChanged();
	}

}
