// The missing theme.adapter.IconPackAdapter: rows of the online icon-pack list.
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
import com.zenrinor.launcher.theme.ThemeViewHolder;
import com.zenrinor.launcher.theme.bean.IconPackBean;
import com.zenrinor.launcher.theme.iconpack.IconPackDetailActivity;

import java.util.List;

/**
 * One row an icon pack: preview, title, downloads, favourite mark. A tap opens its online detail
 * (theme.iconpack.IconPackDetailActivity, detailFrom 0, with the list's tag).
 */
public class IconPackAdapter extends RecyclerView.Adapter<ThemeViewHolder> {
    private final Fragment fragment;
    private final String tag;
    private final List<IconPackBean> iconPacks;

    public IconPackAdapter(Fragment fragment, String tag, List<IconPackBean> iconPacks) {
        this.fragment = fragment;
        this.tag = tag;
        this.iconPacks = iconPacks;
    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThemeViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.theme_online_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ThemeViewHolder holder, int position) {
        final IconPackBean iconPack = iconPacks.get(position);
        View item = holder.itemView;
        String image = !TextUtils.isEmpty(iconPack.img) ? iconPack.img
                : iconPack.thumbnails.isEmpty() ? null : iconPack.thumbnails.get(0);
        Glide.with(fragment).load(image).into((ImageView) item.findViewById(R.id.theme_cover));
        ((TextView) item.findViewById(R.id.theme_title)).setText(iconPack.title);
        ((TextView) item.findViewById(R.id.theme_downloads)).setText(iconPack.downloadNum);
        item.findViewById(R.id.ic_favorite).setVisibility(iconPack.isFavorite ? View.VISIBLE : View.INVISIBLE);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(fragment.getContext(), IconPackDetailActivity.class);
                intent.putExtra("detailFrom", 0);
                intent.putExtra("tag", tag);
                intent.putExtra("pkgName", iconPack.pkgName);
                fragment.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return iconPacks.size();
    }
}
