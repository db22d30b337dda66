/*
 * Hosts the left screen's RecyclerView and owns its item list. After inflation it pads itself from
 * the launcher's workspace padding, builds the head, weather and app-manage items, and passes the
 * list to a LeftScreenAdapter. As a LeftScreenListener it inserts or removes the speed-up item at
 * position 2 and starts the storage animation when asked. itemMap, keyed by item type, records
 * which types are present so the speed-up item is added at most once.
 */
package com.zenrinor.launcher.leftscreen;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.OvershootInterpolator;

import com.zenrinor.launcher.InsettableFrameLayout;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.leftscreen.animator.LeftScreenItemAnimator;
import com.zenrinor.launcher.weather.WeatherModel;

import java.util.ArrayList;
import java.util.HashMap;

public class LeftScreenLayout extends InsettableFrameLayout implements
		LeftScreenListener {

	public RecyclerView recyclerView;
	private ArrayList<LeftScreenItem> items;
	/**
	 * Maps type to item for the items now in the list; checked so that only one speed-up item is
	 * inserted.
	 */
	private HashMap<Integer, LeftScreenItem> itemMap;
	private LeftScreenAdapter adapter;

	public LeftScreenLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LeftScreenLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Order matters: head, weather and app manage fill positions 0, 1 and 2, and the speed-up item
	 * later goes in at 2, between weather and app manage.
	 */
	private void addDefaultItems() {
		// Head item
		LeftScreenItem headItem = new LeftScreenItem();
		headItem.type = 0;
		items.add(headItem);
		itemMap.put(headItem.type, headItem);

		// Weather item
		LeftScreenItem weatherItem = new LeftScreenItem();
		weatherItem.type = 1;
		items.add(weatherItem);
		itemMap.put(weatherItem.type, weatherItem);

		// App manage item
		LeftScreenItem accManageItem = new LeftScreenItem();
		accManageItem.type = 4;
		items.add(accManageItem);
		itemMap.put(accManageItem.type, accManageItem);
	}

	@Override
	public void onItemShow() {
		// Speed up item is inserted at position 2 once
		if (!itemMap.containsKey(2)) {
			Log.d("LeftScreenLayout", "onLeftScreenItemShow: ");
			LeftScreenItem speedItem = new LeftScreenItem();
			speedItem.type = 2;
			// Position 2 places it after head and weather and pushes app manage to 3.
			adapter.insertItem(speedItem, 2);
			itemMap.put(speedItem.type, speedItem);
		}
	}
	
	@Override
	public void onAppItemChanged() {
		Log.d("LeftScreenLayout", "onAppItemResulted: ");
		adapter.animateMemoryProgress();
	}
	
	@Override
	public void onItemRemoved() {
		// Assumes position 2 holds the speed-up item. Clearing the map entry as well lets
		// onItemShow insert it again.
		adapter.removeItem(2);
		itemMap.remove(Integer.valueOf(2));
	}

	@Override
	public void onLeftScreenReset() {
	}

	/** The adapter hears the weather while the left screen is in a window. */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Paired with onDetachedFromWindow, so the adapter stops hearing weather changes once the
		// layout is detached.
		WeatherModel.getInstance().addOnWeatherModelChangeListener(adapter);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		WeatherModel.getInstance().removeOnWeatherModelChangeListener(adapter);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		float density = getContext().getResources().getDisplayMetrics().density;
		Rect insets = LauncherApp.getInstance().getLauncher().getDeviceProfile().getWorkspacePadding(false);
		// Adds 3 dp on each side: at density 2.0, a left inset of 10 gives a left padding of 16.
		// Bottom padding is 0.
		setPadding((int)(insets.left + 3.0f * density), insets.top, (int)(insets.right + 3.0f * density), 0);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
		items = new ArrayList<LeftScreenItem>();
		itemMap = new HashMap<Integer, LeftScreenItem>();

		// Items are added before the adapter is built, so the adapter starts with three rows.
		addDefaultItems();
		LeftScreenItemAnimator itemAnimator = new LeftScreenItemAnimator(
				new OvershootInterpolator(1f));
		adapter = new LeftScreenAdapter(getContext(), items);
		recyclerView
				.setLayoutManager(new LinearLayoutManager(getContext()));
		recyclerView.setAdapter(adapter);
		recyclerView.setItemAnimator(itemAnimator);

	}
}
