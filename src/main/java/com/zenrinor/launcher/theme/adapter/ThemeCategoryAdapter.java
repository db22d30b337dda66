// The missing theme.adapter.ThemeCategoryAdapter: rows of the theme categories tab.
package com.zenrinor.launcher.theme.adapter;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.theme.ThemeCategoriesListActivity;
import com.zenrinor.launcher.theme.ThemeViewHolder;
import com.zenrinor.launcher.theme.bean.ThemeCategoryBean;

import java.util.List;

/** One row a category (icon and name); a tap lists its themes (ThemeCategoriesListActivity). */
public class ThemeCategoryAdapter extends RecyclerView.Adapter<ThemeViewHolder> {
    private final Fragment fragment;
    private final List<ThemeCategoryBean> categories;

    public ThemeCategoryAdapter(Fragment fragment, String tag, List<ThemeCategoryBean> categories) {
        this.fragment = fragment;
        this.categories = categories;
    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThemeViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.theme_category_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ThemeViewHolder holder, int position) {
        final ThemeCategoryBean category = categories.get(position);
        Glide.with(fragment).load(category.iconUrl).into((ImageView) holder.itemView.findViewById(R.id.category_icon));
        ((TextView) holder.itemView.findViewById(R.id.category_name)).setText(category.category);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(fragment.getContext(), ThemeCategoriesListActivity.class);
                intent.putExtra("categories", category.category);
                intent.putExtra("id", category.id);
                fragment.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }
}
