/*
 * Lists the live-wallpaper services installed on the device in a RecyclerView, one row each with
 * the service's icon and label. loadData must be called to fill the list; until then the adapter
 * shows no rows. Rows are plain TextViews built in code, and a tap on one starts the system screen
 * for changing the live wallpaper to that service.
 */
package com.zenrinor.launcher.theme.adapter;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.service.wallpaper.WallpaperService;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrinor.launcher.LauncherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The live wallpapers of LiveWallpaperActivity: the installed live-wallpaper services, one row
 * each (icon and name); a tap opens the system's preview of that live wallpaper, which sets it.
 */
public class WallpaperOnlineAdapter extends RecyclerView.Adapter<WallpaperOnlineAdapter.LiveWallpaperHolder> {
    private final Context context;
    /**
     * Filled only by loadData; each ResolveInfo carries the serviceInfo that the tap handler turns
     * into a ComponentName.
     */
    private final List<ResolveInfo> wallpapers = new ArrayList<>();

    public WallpaperOnlineAdapter(Context context) {
        this.context = context;
    }

    /** Lists the installed live wallpapers. */
    public void loadData() {
        PackageManager pm = context.getPackageManager();
        wallpapers.clear();
        // Matches services that declare the WallpaperService interface action; GET_META_DATA asks
        // for each service's meta-data along with its info.
        wallpapers.addAll(pm.queryIntentServices(new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA));
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return wallpapers.size();
    }

    @Override
    public LiveWallpaperHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(context);
        // 16 dp converted to pixels for the current density, used both as padding on all four
        // sides and as the gap between the icon and the label.
        int padding = LauncherUtils.dpToPx(16, context.getResources().getDisplayMetrics());
        row.setPadding(padding, padding, padding, padding);
        row.setCompoundDrawablePadding(padding);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setTextSize(16);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new LiveWallpaperHolder(row);
    }

    @Override
    public void onBindViewHolder(LiveWallpaperHolder holder, int position) {
        final ResolveInfo info = wallpapers.get(position);
        PackageManager pm = context.getPackageManager();
        TextView row = (TextView) holder.itemView;
        row.setText(info.loadLabel(pm));
        Drawable icon = info.loadIcon(pm);
        int size = LauncherUtils.dpToPx(48, context.getResources().getDisplayMetrics());
        // setCompoundDrawables draws the drawable with the bounds it already has, so the icon is
        // sized here to a 48 dp square; without bounds it would have no size.
        icon.setBounds(0, 0, size, size);
        row.setCompoundDrawables(icon, null, null, null);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                // The extra names the tapped service by package and class, so the system screen
                // opens on that wallpaper.
                intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                        new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name));
                LauncherUtils.startActivitySafely(context, intent);
            }
        });
    }

    static class LiveWallpaperHolder extends RecyclerView.ViewHolder {
        LiveWallpaperHolder(View itemView) {
            super(itemView);
        }
    }
}
