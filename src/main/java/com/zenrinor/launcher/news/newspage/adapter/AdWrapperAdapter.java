/*
 * Wraps another RecyclerView adapter and splices native ad rows and an optional trailing footer
 * into its list. getItemCount adds ad slots and the footer to the wrapped count, and
 * getItemViewType sorts each position into footer (2), ad (3) or wrapped row. onCreateViewHolder
 * and onBindViewHolder then route by that type, shifting wrapped positions back by the number of
 * ads placed before them. Ad rows are built and bound by the wrapped adapter itself through
 * NativeAdAdapterFactory, so the wrapped adapter must implement that interface or the casts throw.
 * Until addAd supplies the first ad, the list is just the wrapped rows plus the footer.
 */
package com.zenrinor.launcher.news.newspage.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrinor.launcher.R;
import com.zenrinor.launcher.theme.ThemeViewHolder;
import com.zenrinor.launcher.theme.ad.NativeAdAdapterFactory;
import com.zenrinor.launcher.theme.bean.FacebookNativeAdBean;

import java.util.ArrayList;
import java.util.List;

public class AdWrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The first ad sits at position 2, then one every adInterval positions after it.
     */
    private int firstAdPosition = 2;
    private int adInterval = 10;

    public AdWrapperAdapter(RecyclerView.Adapter wrapped) {
        wrappedAdapter = wrapped;
    }

    private List<FacebookNativeAdBean> ads = new ArrayList<>();
    private RecyclerView.Adapter wrappedAdapter;

    private boolean showFooter = false;

    /**
     * Counts the ad slots at or before position, which the default bind branch subtracts to reach
     * the wrapped position. With no ads, or a position below 2, it is 0; position 5 gives
     * (5-2)/10+1 = 1 and position 12 gives 2.
     */
    public int getAdIndex(int position) {
        int adIndex = 0;
        if (position >= firstAdPosition && ads.size() > 0) {
            adIndex = (position - firstAdPosition) / adInterval + 1;
        }
        return adIndex;
    }

    public void addAd(FacebookNativeAdBean ad) {
        ads.add(ad);
    }

    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    public boolean isAdPosition(int position) {
        if (ads.size() > 0) {
            // 根据是否有广告及位置 判断此位置是否为广告位
            if (position == firstAdPosition) {
                return true;
            } else if (position > firstAdPosition){
                if ((position - firstAdPosition) % adInterval == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        int itemCount = wrappedAdapter.getItemCount();
         itemCount = showFooter ? itemCount + 1 : itemCount;
        // Each ad slot adds exactly one row.
        return itemCount + getAdSlotCount();
    }

    private int getAdSlotCount() {
        int wrappedCount = wrappedAdapter.getItemCount();
        // No ads, or too few wrapped rows to reach the first slot, means no extra rows. With
        // wrappedCount 20 the formula gives (20-2)/9+1 = 3.
        if (ads.size() == 0 || wrappedCount < firstAdPosition) {
            return 0;
        }
        return (wrappedCount - firstAdPosition) / (adInterval - 1) + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer test runs first, so the last row is a footer even where it would land on an
        // ad slot. Wrapped view types equal to 2 or 3 would be routed to the footer or ad branch.
        if (getItemCount() - 1 == position && showFooter) {
            return 2;
        } else if (isAdPosition(position)) {
            int itemViewType = 3;
            return itemViewType;
        } else {
            return wrappedAdapter.getItemViewType(position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemViewType = getItemViewType(position);
        final int adIndex = getAdIndex(position);
        switch (itemViewType) {
            case 2:
                return;
            case 3:
                int index;
                // When slots outnumber ads, the first ad is reused. With one ad, adIndex 2 gives
                // index 0.
                if (ads.size() >= adIndex) {
                    index = adIndex - 1;
                }else{
                    index = 0;
                }

                ((NativeAdAdapterFactory) wrappedAdapter).bindAdViewHolder(holder, ads.get(index));
                break;
            default:
                // Shifts past the ads placed earlier: position 5 has adIndex 1 and binds wrapped
                // row 4.
                int pos = position - adIndex;
                wrappedAdapter.onBindViewHolder(holder, pos);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 2:
                viewHolder = new FooterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.theme_listpage_footer, parent, false));
                break;
            case 3:
                viewHolder = ((NativeAdAdapterFactory)wrappedAdapter).createAdViewHolder(parent);
                break;
            default:
                viewHolder = wrappedAdapter.onCreateViewHolder(parent, viewType);
                break;
        }
        return viewHolder;
    }


    public class FooterHolder extends ThemeViewHolder{
        public FooterHolder(View itemView) {
            super(itemView);
        }
    }

}
