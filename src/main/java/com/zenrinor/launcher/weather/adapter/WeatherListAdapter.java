/*
 * Shows one city's weather as a RecyclerView of up to three rows: current conditions at position
 * 0, an ad row at position 1 and the daily forecast at position 2. Row count depends on which
 * parts of the held CityWeather are present, and the view type is simply the position, so creation
 * and binding both switch on 0, 1 and 2. Two adapter-level flags remember whether the extra
 * current-condition details and the per-day detail panel are open, so the state survives
 * rebinding. A host may attach a refresh listener and the RecyclerView; the latter lets a click on
 * a day scroll the list to the forecast row.
 */
package com.zenrinor.launcher.weather.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.util.TimeFormatter;
import com.zenrinor.launcher.weather.WeatherModel;
import com.zenrinor.launcher.weather.WeatherUtils;
import com.zenrinor.launcher.weather.api.model.DayForecast;
import com.zenrinor.launcher.weather.widget.TrendGraphView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WeatherListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "WeatherListAdapter";
    /**
     * Source for every row; read on each bind, so all rows show this same snapshot.
     */
    private WeatherModel.CityWeather mCurrentCityWeather;
    /**
     * Whether the second block of current-condition details is expanded; toggled by the show-more
     * arrow and kept here rather than in the holder so a rebind restores it.
     */
    private boolean mIsShowingMoreCurrentCondition;
    /**
     * Set when a day in the forecast strip is tapped; once true, later binds of the forecast row
     * keep the detail panel visible.
     */
    private boolean mIsShowingDailyMoreInformation;
    private Context mContext;
    private final int ITEM_TYPE_CURRENT_CONDITION = 0;
    private final int ITEM_TYPE_DAILY_FORECAST = 1;
    private final int ITEM_TYPE_HOURLY_FORECAST = 2;
    /**
     * Called when the refresh icon in the current-condition row is tapped.
     */
    private OnRefreshClicked mOnRefreshClickedListener;
    /**
     * Only used to scroll to the forecast row after a day is tapped; while null the tap still
     * updates the panel but does not scroll.
     */
    private RecyclerView mRecyclerView;

    public interface OnRefreshClicked {
        public void onRefreshClicked();
    }

    /**
     * The unit id string is read once here from resources.
     */
    public WeatherListAdapter(Context context, WeatherModel.CityWeather cityWeather) {
        super();
        mCurrentCityWeather = cityWeather;
        mContext = context;
        unit_id = mContext.getResources().getString(R.string.mob_vista_ad_weather);
    }

    /**
     * Maps a UV index to one of three labels: below 4 low, 4 to 5 middle, 6 and up strong; for
     * example 5 gives the middle label and 6 the strong one.
     */
    private String getUvDes(int uv) {
        if (uv < 4) {
            return mContext.getResources().getString(R.string.uv_low);
        } else if (uv < 6) {
            return mContext.getResources().getString(R.string.uv_middle);
        } else {
            return mContext.getResources().getString(R.string.uv_strong);
        }
    }

    /**
     * Fills the current-condition row from currentWeather, using the first forecast entry as today
     * for the range and date, then wires the expand, refresh and alert-close clicks and starts the
     * background image load. Every value is rewritten on each bind because the holder may be
     * recycled.
     */
    private void renderCurrentConditionItem(RecyclerView.ViewHolder holder) {
        final CurrentConditionViewHolder currentConditionViewHolder = (CurrentConditionViewHolder) holder;
        currentConditionViewHolder.mCurrentTemp.setText(
                WeatherUtils.getTemperatureSafe(mCurrentCityWeather.currentWeather) + "°");

        // The icon code is mapped to a local drawable here and reused below to pick a background
        // URL.
        int iconId = WeatherUtils.getWeatherIconResId(
                mCurrentCityWeather.currentWeather.weather.currentCondition.getIcon());
        currentConditionViewHolder.mWeatherIcon.setImageResource(iconId);
        if (mCurrentCityWeather.weatherForecast != null) {
            List<DayForecast> foreCastList = mCurrentCityWeather.weatherForecast.getForecast();
            // Forecast entry 0 is treated as today; without any entries the range, date and
            // weekday keep whatever the layout or a previous bind left in them.
            if (foreCastList != null && foreCastList.size() > 0) {
                DayForecast today = foreCastList.get(0);
                // Casting to int truncates toward zero, so min 12.7 and max 20.3 render as
                // "12°~20°".
                currentConditionViewHolder.mTempRange.setText((int)today.forecastTemp.min + "°" +
                        "~" + (int) today.forecastTemp.max + "°");
                currentConditionViewHolder.mDate.setText(today.dailyDate.date_long);
                currentConditionViewHolder.mWeekDay.setText(today.dailyDate.weekday);
            }
        }
        // Applies the remembered expand state before the listener is attached so a rebound row
        // opens in the same state the user left it.
        updateOtherConditionPart(mIsShowingMoreCurrentCondition, currentConditionViewHolder);
        currentConditionViewHolder.mConditionShowMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag lives on the adapter, so flipping it here also decides how the row
                // looks after it scrolls off and is rebound.
                mIsShowingMoreCurrentCondition = !mIsShowingMoreCurrentCondition;
                updateOtherConditionPart(mIsShowingMoreCurrentCondition, currentConditionViewHolder);
            }
        });

        String lastUpdated = TimeFormatter.getTimeAgo(
                WeatherModel.getInstance().getLastUpdate(mContext), mContext);
        currentConditionViewHolder.mLastUpdated.setText(
                mContext.getResources().getString(R.string.weather_last_updated) + lastUpdated);
        currentConditionViewHolder.mWeatherDes.setText(
                mCurrentCityWeather.currentWeather.weather.currentCondition.getDescr());
        currentConditionViewHolder.mFeelsLike.setText((int) mCurrentCityWeather.currentWeather.weather.
                currentCondition.getFeelsLike() + "°");
        currentConditionViewHolder.mWind.setText((int) mCurrentCityWeather.currentWeather.weather.wind.getSpeed() + "m/h");
        currentConditionViewHolder.mHumidity.setText((int) mCurrentCityWeather.currentWeather.weather.
                currentCondition.getHumidity() + "%");
        int uv = (int) mCurrentCityWeather.currentWeather.weather.currentCondition.getUV();
        currentConditionViewHolder.mUv.setText(getUvDes(uv));
        String mileOrKm;
        if (mCurrentCityWeather.currentWeather.weather.currentCondition.getVisibilityUnitIsMile()) {
            mileOrKm = mContext.getResources().getString(R.string.visibility_unit_mile);
            // Negative readings are clamped to 0, so -1 shows as "0" followed by the unit; both
            // branches differ only in the unit string.
            currentConditionViewHolder.mVisibility.setText(Math.max(0, (int) mCurrentCityWeather.currentWeather.weather.currentCondition.getVisibility()) + mileOrKm);
        } else {
            mileOrKm = mContext.getResources().getString(R.string.visibility_unit_km);
            currentConditionViewHolder.mVisibility.setText(Math.max(0, (int) mCurrentCityWeather.currentWeather.weather.currentCondition.getVisibility()) + mileOrKm);
        }

        currentConditionViewHolder.mDewPoint.setText((int) mCurrentCityWeather.currentWeather.weather.currentCondition.getDewPoint() + "");
        currentConditionViewHolder.mRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnRefreshClickedListener.onRefreshClicked();
            }
        });

        // An alert is shown only when the alert text is non-empty and it was not closed earlier on
        // the same calendar day.
        if (!TextUtils.isEmpty(mCurrentCityWeather.currentWeather.alerts)) {
            // The alert stays hidden for the rest of the day once it has been closed
            long closedTime = WeatherModel.getInstance().getSharePreference(mContext).
                    getLong(mCurrentCityWeather.city.getName() + "_alerts", 0);
            // Both times are formatted with the same default-locale date format and compared as
            // strings, so any close earlier today hides the alert regardless of the hour, and it
            // reappears once the date changes.
            String today = SimpleDateFormat.getDateInstance()
                    .format(new Date(System.currentTimeMillis()));
            Log.d("hhhh", "renderCurrentConditionItem: " + today);
            String closedDate = SimpleDateFormat.getDateInstance()
                    .format(new Date(closedTime));
            if (today.equals(closedDate)) {
                currentConditionViewHolder.mLlWeatherWarn.setVisibility(View.GONE);
            } else {
                currentConditionViewHolder.mLlWeatherWarn.setVisibility(View.VISIBLE);
                currentConditionViewHolder.mAlerts.setText(mCurrentCityWeather.currentWeather.alerts);
            }
        } else {
            currentConditionViewHolder.mLlWeatherWarn.setVisibility(View.GONE);
        }

        // Hides the alert at once, then records the close time so later binds on the same day keep
        // it hidden; if the shared editor is unavailable nothing is stored and the alert returns
        // on the next bind.
        currentConditionViewHolder.mWarnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentConditionViewHolder.mLlWeatherWarn.setVisibility(View.GONE);
                if (WeatherModel.getInstance().getEditor() == null) return;
                WeatherModel.getInstance().getEditor().
                        putLong(mCurrentCityWeather.city.getName() + "_alerts",
                                System.currentTimeMillis()).commit();

            }
        });

        String icon = mCurrentCityWeather.currentWeather.weather.currentCondition.getIcon();
        Log.d(getClass().getSimpleName(), icon + "==" + WeatherUtils.getWeatherBgUrl(icon));
        // Glide loads the condition-specific background asynchronously into the header image whose
        // height updateOtherConditionPart sets.
        Glide.with(mContext).load(WeatherUtils.getWeatherBgUrl(icon)).into(currentConditionViewHolder.mBaseBg);


    }

    /**
     * Fills the seven-day strip and the temperature trend graph from the forecast list, skipping
     * entry 0 because that is today and already shown in the current-condition row. Each day cell
     * gets a click handler that highlights it and fills the shared detail panel.
     */
    private void renderDailyForecastItem(RecyclerView.ViewHolder holder) {
        final DailyForecastViewHolder dailyForecastViewHolder = (DailyForecastViewHolder) holder;
        List<TrendGraphView.Element> list = new ArrayList<>();
        if (mCurrentCityWeather.weatherForecast != null) {
            List<DayForecast> forecastList = mCurrentCityWeather.weatherForecast.getForecast();
            // The early return also skips the detail-panel visibility step below, though
            // getItemCount reports only one row when the list is null, so this row is normally not
            // bound then.
            if (forecastList == null) {
                return;
            }
            // At most 8 entries are used so that entries 1 to 7 map onto the seven slots 0 to 6;
            // with 10 entries the loop covers i = 1..7, and with 5 entries only slots 0 to 3 are
            // filled.
            int listSize = forecastList.size() > 8 ? 8 : forecastList.size();
            for (int i = 1; i < listSize; i++) {
                final DayForecast dayForecast = forecastList.get(i);
                TextView weekday = (TextView) dailyForecastViewHolder.mDailyDate[i - 1].findViewById(R.id.daily_forecast_weekday);
                TextView date = (TextView) dailyForecastViewHolder.mDailyDate[i - 1].findViewById(R.id.daily_forecast_date);
                ImageView weatherDes = (ImageView) dailyForecastViewHolder.mDailyDate[i - 1]
                        .findViewById(R.id.daily_weather_des);
                weatherDes.setImageResource(WeatherUtils.getWeatherIconResId(
                        dayForecast.weather.currentCondition.getIcon()));
                weekday.setText(dayForecast.dailyDate.weekday);
                date.setText(dayForecast.dailyDate.date_short);
                // A final copy of the loop index is needed for the anonymous listener to capture
                // it.
                final int position = i;
                dailyForecastViewHolder.mForecastDailyDate[i - 1].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mIsShowingDailyMoreInformation = true;
                        // Converts the forecast index back to its slot, so tapping entry 3
                        // highlights slot 2.
                        int selectPosition = position - 1;
                        Log.d("hhhhhhhhh", "onClick: --->" + selectPosition);
                        // Every slot is reset on each tap so only the tapped one keeps the pressed
                        // background.
                        for (int index = 0; index < dailyForecastViewHolder.mForecastDailyDate.length;
                             index++) {
                            dailyForecastViewHolder.mForecastDailyDate[index].setBackgroundResource(index == selectPosition?
                                    R.drawable.weather_fragment_daily_item_bg_pressed :
                                    R.drawable.weather_fragment_daily_item_bg_normal);
                        }
                        updateDailyMoreInformationPart(dayForecast, dailyForecastViewHolder);
                        if (mRecyclerView != null) {
                            // Position 2 is this forecast row itself, so the list scrolls to bring
                            // the newly opened detail panel into view.
                            mRecyclerView.smoothScrollToPosition(2);
                        }
                    }
                });
                // Each graph element carries that day's max and min, in the same order as the
                // slots above.
                list.add(new TrendGraphView.Element(dayForecast.forecastTemp.max, dayForecast.forecastTemp.min));
            }
            // The graph gets its new elements and is then told to redraw from them.
            dailyForecastViewHolder.mTrendGraphView.setElements(list);
            dailyForecastViewHolder.mTrendGraphView.notifyDataSetChange();
        }

        // Restores the detail panel's visibility on rebind; its text, however, is only set by a
        // tap, so after recycling it shows whatever was last written into this holder.
        if (mIsShowingDailyMoreInformation) {
            dailyForecastViewHolder.mLlDailyForecastPartThree.setVisibility(View.VISIBLE);
        } else {
            dailyForecastViewHolder.mLlDailyForecastPartThree.setVisibility(View.GONE);
        }

    }

    /**
     * Shows the detail panel and writes one day's description, wind speed truncated to an int, and
     * humidity; called from a day cell's click handler.
     */
    private void updateDailyMoreInformationPart(DayForecast dayForecast,
            DailyForecastViewHolder dailyForecastViewHolder) {
        dailyForecastViewHolder.mLlDailyForecastPartThree.setVisibility(View.VISIBLE);
        dailyForecastViewHolder.mDailyWeatherDes.setText(dayForecast.weather.currentCondition.getDescr());
        dailyForecastViewHolder.mWind.setText((int) dayForecast.weather.wind.getSpeed() + "m/h");
        dailyForecastViewHolder.mHumidity.setText((int) dayForecast.weather.currentCondition.getHumidity() + "%");
    }

    /**
     * Shows or hides the second details block, swaps the arrow icon, and resizes the header
     * background to 311dp when open or 246dp when closed. Heights are converted to pixels with the
     * screen density, so on a 2.0 density screen they become 622 and 492 pixels.
     */
    private void updateOtherConditionPart(boolean isOpen,
            CurrentConditionViewHolder currentConditionViewHolder) {
        FrameLayout.LayoutParams layoutParams;
        if (isOpen) {
            currentConditionViewHolder.mLlOtherTwo.setVisibility(View.VISIBLE);
            currentConditionViewHolder.mConditionShowMore.setImageResource(R.drawable.weather_ic_up);
            layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    (int) (311 * mContext.getResources().getDisplayMetrics().density));
        } else {
            currentConditionViewHolder.mLlOtherTwo.setVisibility(View.GONE);
            currentConditionViewHolder.mConditionShowMore.setImageResource(R.drawable.weather_ic_down);
            layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    (int) (246 * mContext.getResources().getDisplayMetrics().density));
        }
        currentConditionViewHolder.mBaseBg.setLayoutParams(layoutParams);


    }

    private boolean isAdLoad = false;
    private String unit_id;


    private void weatherAdItem(RecyclerView.ViewHolder holder) {
        boolean adLoad = isAdLoad;
    }

    public void setOnRefreshClickedListener(OnRefreshClicked onRefreshClickedListener) {
        mOnRefreshClickedListener = onRefreshClickedListener;
    }

    /**
     * Returns 0 when the current weather or forecast object is missing, 1 for just the
     * current-condition row when the forecast has no entries, otherwise 3 for all rows.
     */
    @Override
    public int getItemCount() {
        if (mCurrentCityWeather == null ||
                mCurrentCityWeather.currentWeather == null ||
                mCurrentCityWeather.weatherForecast == null) {
            return 0;
        }
        if (mCurrentCityWeather.weatherForecast.getForecast() == null
                || mCurrentCityWeather.weatherForecast.getForecast().size() == 0) {
            return 1;
        }
        return 3;
    }

    /**
     * The view type equals the position, so each row gets its own holder type and recycled holders
     * are only reused at the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions 1 and 2 bind the ad row and the forecast row, matching the literal cases in
        // onCreateViewHolder.
        switch (position) {
            case ITEM_TYPE_CURRENT_CONDITION :
                renderCurrentConditionItem(holder);
                break;
            case 1:
                weatherAdItem(holder);
                break;
            case 2:
                renderDailyForecastItem(holder);
                break;
            default:
                break;
        }
    }

    public void preloadNative() {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case ITEM_TYPE_CURRENT_CONDITION: {
                View currentConditionItem = LayoutInflater.from(mContext).
                        inflate(R.layout.weather_fragment_current_condition_item, null);
                viewHolder = new CurrentConditionViewHolder(currentConditionItem);
                break;
            }
            case 1:{
                View weatherAdItem = LayoutInflater.from(mContext).
                        inflate(R.layout.weather_fragment_ad, null);
                viewHolder = new WeatherAdHolder(weatherAdItem);
                break;
            }
            case 2:
                View dailyForecastItem = LayoutInflater.from(mContext).
                        inflate(R.layout.weather_fragment_daily_forecast_item, null);
                viewHolder = new DailyForecastViewHolder(dailyForecastItem);
                break;
        }
        return viewHolder;
    }

    /**
     * Caches the current-condition row's views once at creation so each bind writes to them
     * without further lookups.
     */
    class CurrentConditionViewHolder extends RecyclerView.ViewHolder {
        public ImageView mBaseBg;
        public TextView mCurrentTemp;
        public TextView mLastUpdated;
        public TextView mTempRange;
        public TextView mWeatherDes;
        public ImageView mWeatherIcon;
        public TextView mWeekDay;
        public TextView mDate;
        public TextView mFeelsLike;
        public TextView mHumidity;
        public TextView mWind;
        public LinearLayout mLlOtherTwo;
        public TextView mUv;
        public TextView mDewPoint;
        public TextView mVisibility;
        public ImageView mConditionShowMore;
        public ImageView mRefresh;
        public View mLlWeatherWarn;
        public TextView mAlerts;
        public View mWarnClose;

        public CurrentConditionViewHolder(View itemView) {
            super(itemView);
            mBaseBg = (ImageView) itemView.findViewById(R.id.base_bg);
            mCurrentTemp = (TextView) itemView.findViewById(R.id.curr_temp);
            mLastUpdated = (TextView) itemView.findViewById(R.id.last_updated);
            mTempRange = (TextView) itemView.findViewById(R.id.rang_temp);
            mWeatherDes = (TextView) itemView.findViewById(R.id.weather_des);
            mWeatherIcon = (ImageView) itemView.findViewById(R.id.weather_icon);
            mRefresh = (ImageView) itemView.findViewById(R.id.weather_refresh);
            mWeekDay = (TextView) itemView.findViewById(R.id.weekday);
            mDate = (TextView) itemView.findViewById(R.id.date);
            mFeelsLike = (TextView) itemView.findViewById(R.id.feels_like_value);
            mHumidity = (TextView) itemView.findViewById(R.id.humidity_value);
            mWind = (TextView) itemView.findViewById(R.id.wind_value);
            mLlOtherTwo = (LinearLayout) itemView.findViewById(R.id.ll_condition_other_two);
            mUv = (TextView) itemView.findViewById(R.id.uv_value);
            mDewPoint = (TextView) itemView.findViewById(R.id.dewpoint_value);
            mVisibility = (TextView) itemView.findViewById(R.id.visibility_value);
            mConditionShowMore = (ImageView) itemView.findViewById(R.id.condition_show_more);
            mLlWeatherWarn = itemView.findViewById(R.id.ll_weather_warn);
            mAlerts = (TextView) itemView.findViewById(R.id.alert);
            mWarnClose = itemView.findViewById(R.id.weather_warn_close);

        }
    }

    /**
     * Holds two parallel arrays of seven per-day views: mDailyDate cells hold each day's weekday,
     * date and icon, while mForecastDailyDate entries are the clickable backgrounds. Both are
     * indexed by slot, which is the forecast index minus one.
     */
    class DailyForecastViewHolder extends RecyclerView.ViewHolder {
        public View[] mDailyDate = new View[7];
        public View[] mForecastDailyDate = new View[7];
        public TrendGraphView mTrendGraphView;
        public View mLlDailyForecastPartThree;
        public TextView mDailyWeatherDes;
        public TextView mWind;
        public TextView mHumidity;

        public DailyForecastViewHolder(View forecastDate) {
            super(forecastDate);
            mDailyDate[0] = forecastDate.findViewById(R.id.daily_one);
            mDailyDate[1] = forecastDate.findViewById(R.id. daily_two);
            mDailyDate[2] = forecastDate.findViewById(R.id. daily_three);
            mDailyDate[3] = forecastDate.findViewById(R.id. daily_four);
            mDailyDate[4] = forecastDate.findViewById(R.id. daily_five);
            mDailyDate[5] = forecastDate.findViewById(R.id. daily_six);
            mDailyDate[6] = forecastDate.findViewById(R.id. daily_seven);

            mForecastDailyDate[0] = forecastDate.findViewById(R.id. forecast_daily_one);
            mForecastDailyDate[1] = forecastDate.findViewById(R.id.forecast_daily_two);
            mForecastDailyDate[2] = forecastDate.findViewById(R.id.forecast_daily_three);
            mForecastDailyDate[3] = forecastDate.findViewById(R.id.forecast_daily_four);
            mForecastDailyDate[4] = forecastDate.findViewById(R.id.forecast_daily_five);
            mForecastDailyDate[5] = forecastDate.findViewById(R.id.forecast_daily_six);
            mForecastDailyDate[6] = forecastDate.findViewById(R.id.forecast_daily_seven);
            mTrendGraphView = (TrendGraphView) forecastDate.findViewById(R.id.tg);
            mLlDailyForecastPartThree = forecastDate.findViewById(R.id.daily_forecast_part_three_ll);
            mDailyWeatherDes = (TextView) forecastDate.findViewById(R.id.forecast_daily_weather_des);
            // These ids are looked up only inside this row's view, so they do not collide with the
            // same ids in the current-condition row.
            mHumidity = (TextView) forecastDate.findViewById(R.id.humidity_value);
            mWind = (TextView) forecastDate.findViewById(R.id.wind_value);
        }
    }

    class HourlyConditionViewHolder extends RecyclerView.ViewHolder {

        public HourlyConditionViewHolder(View itemView) {
            super(itemView);

        }
    }

    /**
     * Holds the frame the ad layout places its content in.
     */
    class WeatherAdHolder extends RecyclerView.ViewHolder {

        public FrameLayout mAdMainFl;
        public WeatherAdHolder(View itemView) {
            super(itemView);
            mAdMainFl = (FrameLayout) itemView.findViewById(R.id.weather_ad_fl);
        }
    }

    /**
     * Should be set by the host once the adapter is attached so day taps can scroll.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    /**
     * Lets the host choose the initial expand state; it takes effect on the next bind of the
     * current-condition row.
     */
    public void setIsShowingMoreCurrentCondition(boolean isShowingMoreCurrentCondition) {
        mIsShowingMoreCurrentCondition = isShowingMoreCurrentCondition;
    }
}
