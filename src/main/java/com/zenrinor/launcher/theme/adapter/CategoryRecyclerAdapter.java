/*
 * Shows wallpaper categories in a RecyclerView grid with two categories side by side in each row
 * item. getItemCount turns the category count into a row count, and bindCategoryViewHolder maps a
 * row position back to category indexes position*columns up to position*columns+columns-1. Each
 * filled cell loads the category icon with Glide, shows the category name, and opens
 * WallpaperCategoriesListActivity when tapped. Cells past the end of the list are blanked. The
 * view holder sizes every row to the full screen width and a fixed height given in dp.
 */
package com.zenrinor.launcher.theme.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.LauncherUtils;
import com.zenrinor.launcher.theme.ThemeViewHolder;
import com.zenrinor.launcher.theme.WallpaperCategoriesListActivity;
import com.zenrinor.launcher.theme.bean.WallpaperCategoryBean;
import com.zenrinor.launcher.theme.dao.WallpaperDao;

import java.util.ArrayList;
import java.util.List;

public class CategoryRecyclerAdapter extends RecyclerView.Adapter<CategoryRecyclerAdapter.CategoryViewHolder> {
    private final Context context;
    /**
     * Row height in dp, turned into pixels for the current screen density when each view holder is
     * built.
     */
    private final float cellHeight = 92;
    /**
     * Must match the number of views each CategoryViewHolder collects (two). A larger value would
     * make bindCategoryViewHolder index past the holder's lists.
     */
    private int columns = 2;
    private List<WallpaperCategoryBean> categories;
    private Fragment fragment;
    private String tag;
    private WallpaperDao cache;

    /**
     * The context is read once from the fragment, so the fragment should already be attached when
     * the adapter is built. The list is kept by reference, so later changes to it show after the
     * adapter is notified.
     */
    public CategoryRecyclerAdapter(Fragment fragment, String tag, List<WallpaperCategoryBean> categories) {
        this.fragment = fragment;
        this.context = fragment.getContext();
        this.categories = categories;
        this.tag = tag;
        cache = WallpaperDao.getInstance(context);
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCategoryViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        bindCategoryViewHolder(holder, position);
    }

    // Each row holds "columns" categories side by side.
    @Override
    public int getItemCount() {
        // Rounded up: 6 categories give 3 rows, and 5 give 3 (the last row half full).
        if (categories != null) {
            return (categories.size() + columns - 1) / columns;
        }
        return 0;
    }

    public CategoryViewHolder createCategoryViewHolder(ViewGroup parent, int viewType) {
        return new CategoryViewHolder(
                LayoutInflater.from(context).inflate(R.layout.wallpaper_category_recycler_item, parent, false));
    }

    /**
     * Worked example with columns 2 and 5 categories: row 2 covers indexes 4 and 5. Index 4 is
     * bound, and index 5 is past the end, so the right cell is cleared. The list is non-null here,
     * because getItemCount returns 0 when it is null.
     */
    public void bindCategoryViewHolder(CategoryViewHolder holder, int position) {
        for (int i = 0; i < columns; i++) {
            final int pos = position * columns + i;
            if (pos >= categories.size()) {
                // A recycled holder may still show an earlier row's icon, title and click target,
                // so all three are reset for an empty cell.
                Glide.with(context).load((String) null).into(holder.thumbnails.get(i));
                holder.thumbnails.get(i).setOnClickListener(null);
                holder.titles.get(i).setText(null);
                continue;
            }
            // Declared final so the click listener below can capture it.
            final WallpaperCategoryBean categoryBean = categories.get(pos);

            ImageView imageView = holder.thumbnails.get(i);

            // With a null or empty icon URL, the view is cleared of any earlier image.
            if (!TextUtils.isEmpty(categoryBean.iconUrl)) {
                Glide.with(context)
                        .load(categoryBean.iconUrl)
                        .into(imageView);
            } else {
                Glide.with(context).load((String) null).into(imageView);
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The activity receives detailFrom 0, the category name and its id. It is
                    // started through LauncherUtils.startActivitySafely using the fragment's host
                    // activity.
                    Intent intent = new Intent(context, WallpaperCategoriesListActivity.class);
                    intent.putExtra("detailFrom", 0);
                    intent.putExtra("categories", categoryBean.category);
                    intent.putExtra("id", categoryBean.id);

                    LauncherUtils.startActivitySafely(fragment.getActivity(), intent);
                }
            });
            holder.titles.get(i).setText(categoryBean.category);
        }
    }

    class CategoryViewHolder extends ThemeViewHolder {
        public ArrayList<ImageView> thumbnails = new ArrayList<>();
        public ArrayList<TextView> titles = new ArrayList<>();

        public CategoryViewHolder(View itemView) {
            super(itemView);
            // These layout params replace the size set by the inflated layout: full screen width,
            // with cellHeight converted from dp to pixels.
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            itemView.setLayoutParams(new ViewGroup.LayoutParams(displayMetrics.widthPixels, LauncherUtils.dpToPx(cellHeight, displayMetrics)));
            // The order of adds matters: list index i is the cell that column i fills in
            // bindCategoryViewHolder.
            thumbnails.add((ImageView) itemView.findViewById(R.id.niv_one));
            thumbnails.add((ImageView) itemView.findViewById(R.id.niv_two));
            titles.add((TextView) itemView.findViewById(R.id.wallpaper_category_one));
            titles.add((TextView) itemView.findViewById(R.id.wallpaper_category_two));
        }
    }
}
