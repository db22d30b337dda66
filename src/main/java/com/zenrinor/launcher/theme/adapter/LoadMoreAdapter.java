// The missing theme.adapter.LoadMoreAdapter: the store lists' wrapper with the paging footer and the ad row.
package com.zenrinor.launcher.theme.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrinor.launcher.R;
import com.zenrinor.launcher.theme.ThemeViewHolder;
import com.zenrinor.launcher.theme.ad.NativeAdAdapterFactory;
import com.zenrinor.launcher.theme.bean.FacebookNativeAdBean;

/**
 * Shows a list's rows, then a footer: a spinner while the next page loads, "no more" once the
 * server has given everything. A native ad, when one is set and the list knows how to show it
 * (NativeAdAdapterFactory), takes the first row. Changes of the inner list reach the wrapper.
 */
public class LoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_FOOTER = Integer.MAX_VALUE - 1;
    private static final int TYPE_AD = Integer.MAX_VALUE - 2;

    private final RecyclerView.Adapter inner;
    private boolean loadingMore;
    private boolean noMore;
    private FacebookNativeAdBean nativeAd;

    public LoadMoreAdapter(RecyclerView.Adapter inner) {
        this.inner = inner;
        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
        notifyDataSetChanged();
    }

    public void showNoMore() {
        noMore = true;
        loadingMore = false;
        notifyDataSetChanged();
    }

    public void setNativeAd(FacebookNativeAdBean ad) {
        nativeAd = ad;
        notifyDataSetChanged();
    }

    private int adRows() {
        return nativeAd != null && inner instanceof NativeAdAdapterFactory ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return adRows() + inner.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        if (position < adRows()) {
            return TYPE_AD;
        }
        return inner.getItemViewType(position - adRows());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            return new ThemeViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.theme_load_more_footer, parent, false));
        }
        if (viewType == TYPE_AD) {
            return ((NativeAdAdapterFactory) inner).createAdViewHolder(parent);
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_FOOTER) {
            holder.itemView.findViewById(R.id.load_more_progress)
                    .setVisibility(loadingMore && !noMore ? View.VISIBLE : View.GONE);
            holder.itemView.findViewById(R.id.load_more_no_more)
                    .setVisibility(noMore ? View.VISIBLE : View.GONE);
        } else if (type == TYPE_AD) {
            ((NativeAdAdapterFactory) inner).bindAdViewHolder(holder, nativeAd);
        } else {
            inner.onBindViewHolder(holder, position - adRows());
        }
    }
}
