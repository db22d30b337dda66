// The missing theme.adapter.ThemeAdapter: rows of the online theme lists.
package com.zenrinor.launcher.theme.adapter;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.theme.ThemeDetailActivity;
import com.zenrinor.launcher.theme.ThemeViewHolder;
import com.zenrinor.launcher.theme.bean.ThemeBean;

import java.util.List;

/**
 * One row a theme: cover, title, downloads and the favourite mark. A tap opens the theme's detail
 * among the themes of the list's tag (ThemeDetailActivity, detailFrom 0, request code 4).
 */
public class ThemeAdapter extends RecyclerView.Adapter<ThemeViewHolder> {
    private final Fragment fragment;
    private final String tag;
    private final List<ThemeBean> themes;

    public ThemeAdapter(Fragment fragment, String tag, List<ThemeBean> themes) {
        this.fragment = fragment;
        this.tag = tag;
        this.themes = themes;
    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThemeViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.theme_online_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ThemeViewHolder holder, int position) {
        final ThemeBean theme = themes.get(position);
        View item = holder.itemView;
        ImageView cover = (ImageView) item.findViewById(R.id.theme_cover);
        String image = !TextUtils.isEmpty(theme.themeCover) ? theme.themeCover
                : theme.thumbnails == null || theme.thumbnails.isEmpty() ? null : theme.thumbnails.get(0);
        Glide.with(fragment).load(image).into(cover);
        ((TextView) item.findViewById(R.id.theme_title)).setText(theme.title);
        ((TextView) item.findViewById(R.id.theme_downloads)).setText(theme.downloadNum);
        item.findViewById(R.id.ic_favorite).setVisibility(theme.isFavorite ? View.VISIBLE : View.INVISIBLE);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(fragment.getContext(), ThemeDetailActivity.class);
                intent.putExtra("detailFrom", 0);
                intent.putExtra("tag", tag);
                intent.putExtra("pkgName", theme.pkgName);
                fragment.getActivity().startActivityForResult(intent, 4);
            }
        });
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }
}
