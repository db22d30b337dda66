/*
 * Binds a list of NewsItem objects into a header card plus news rows, and also creates and binds
 * Facebook native ad rows for a wrapping adapter through NativeAdAdapterFactory. The header at
 * position 0 shows the first item that has an image URL; the remaining rows show the other items
 * in order with that item skipped, so n items give n rows in all. Images are loaded with Glide
 * from a resizing URL with the item's image URL appended. Taps on the header or a row pass the
 * item's url to NewsPageListener.openWebView, and tapped rows are remembered in readTitles so
 * later binds draw them in the read colour.
 */
package com.zenrinor.launcher.news.newspage.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.news.newspage.bean.NewsItem;
import com.zenrinor.launcher.news.newspage.NewsPageListener;
import com.zenrinor.launcher.theme.ad.NativeAdAdapterFactory;
import com.zenrinor.launcher.theme.ThemeViewHolder;
import com.zenrinor.launcher.theme.bean.FacebookNativeAdBean;
import com.zenrinor.launcher.util.TimeFormatter;
import com.facebook.ads.NativeAd;

import java.util.List;

public class NewsListAdapter extends RecyclerView.Adapter implements NativeAdAdapterFactory {

    private Context context;
    /**
     * Kept by reference, so changes the caller makes to the list show up on the next count or
     * bind.
     */
    private final List<NewsItem> items;
    private NewsPageListener callback;
    private final String imageUrlSquare = "http://img.particlenews.com/image.php?type=_445x445&url=";
    private final String imageUrlWide = "http://img.particlenews.com/image.php?type=_445x251&url=";
    private int screenWidth;
    private int firstImagePosition;
    private int[] headBackgrounds = {R.drawable.news_page_head_default_background_one,R.drawable.news_page_head_default_background_two,R.drawable.news_page_head_default_background_three,R.drawable.news_page_head_default_background_four};
    /**
     * Space-delimited newsIds of tapped rows, such as " 7 12 ", so that looking up " 1 " cannot
     * match inside " 12 ". It lives only as long as this adapter.
     */
    private String readTitles;

    public NewsListAdapter(Context context, List<NewsItem> items, NewsPageListener callback) {
        this.context = context;
        this.items = items;
        // Read once here; HeadHolder sizes the header image from it.
        screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        this.callback = callback;
    }

    @Override
    public RecyclerView.ViewHolder createAdViewHolder(ViewGroup parent) {
        return new AdHolder(LayoutInflater.from(context).inflate(R.layout.news_ad_recycler_item, parent, false));
    }

    @Override
    public void bindAdViewHolder(RecyclerView.ViewHolder holder, FacebookNativeAdBean bean) {
        AdHolder viewHolder = (AdHolder) holder;
        viewHolder.adTitle.setText(bean.title);

        ImageView coverImage = viewHolder.coverImage;
        ImageView adIcon = viewHolder.adIcon;
        final  NativeAd nativeAd =  bean.nativeAd;
        NativeAd.downloadAndDisplayImage(nativeAd.getAdCoverImage(),coverImage);
        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(),adIcon);

        // The view registered for ad clicks is the cover image's grandparent, so the ad layout
        // must keep that nesting.
        View mNativeAdLayout = (View) coverImage.getParent().getParent();
        nativeAd.registerViewForInteraction(mNativeAdLayout);
    }

    class HeadHolder extends RecyclerView.ViewHolder{
        public ImageView headImage;
        public TextView headTitle;
        public HeadHolder(View itemView) {
            super(itemView);
            headImage = (ImageView) itemView.findViewById(R.id.head_image);
            // A width of 1080 gives a 1080x609 header image; a width of 0 leaves the layout's own
            // params in place.
            if (screenWidth != 0) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenWidth, (int) (screenWidth * 0.5640449438202247));
                headImage.setLayoutParams(layoutParams);
            }
            headTitle = (TextView) itemView.findViewById(R.id.head_image_title);
        }
    }

    class NewsHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView desView;
        public TextView sourceView;
        public TextView timeView;
        public ImageView imageView;
        public View itemView;

        public NewsHolder(View itemView) {
            super(itemView);
            // Set here because inflating with a null parent drops the root layout params from the
            // XML.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            titleView = (TextView) itemView.findViewById(R.id.title);
            this.itemView = itemView.findViewById(R.id.news_item);
            desView = (TextView) itemView.findViewById(R.id.des);
            sourceView = (TextView) itemView.findViewById(R.id.source);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            timeView = (TextView) itemView.findViewById(R.id.time_ago);
        }
    }
        class AdHolder extends ThemeViewHolder {
        public ImageView coverImage;
        public ImageView adIcon;
        public TextView adTitle;
        public AdHolder(View itemView) {
            super(itemView);
            coverImage = (ImageView) itemView.findViewById(R.id.cover_image);
            adIcon = (ImageView) itemView.findViewById(R.id.ad_icon);
            adTitle = (TextView) itemView.findViewById(R.id.title_for_ad);
        }
    }

    @Override
    public int getItemCount() {
        // An empty list still returns 1 so the header shows with a default background; otherwise n
        // items fill the header plus n-1 rows.
        return items.size() == 0 ? 1 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        Log.d("xxxxxxx", "onBindViewHolder: ---->" + items.size());
        // Recomputed on every bind so the header and the rows agree after the list changes. If no
        // item has an image, the value is 0.
        firstImagePosition = 0;
        for (int i = 0; i < items.size(); i++) {
            if (!TextUtils.isEmpty(items.get(i).imageUrl)) {
                firstImagePosition = i;
                break;
            }
        }
        Log.d("xxxxxx", "onBindViewHolder: mFirstImagePosition----->" + firstImagePosition);


        if (position == 0) {
            HeadHolder headHolder = (HeadHolder) holder;
            // Math.random()*100 lies in [0,100), so the remainder by 4, cast to int, is 0 to 3, a
            // valid index into the four headBackgrounds.
            int mRandom = (int) ((Math.random()*100) % 4);
            if (items.size() <= 0){
                headHolder.headImage.setBackground(context.getResources().getDrawable(headBackgrounds[mRandom]));
                headHolder.headTitle.setVisibility(View.GONE);
                return;
            }

            final NewsItem item = items.get(firstImagePosition);
            // When no item has an image, firstImagePosition is 0 and the header shows item 0's
            // title with no image load and no click listener.
            if (!TextUtils.isEmpty(item.imageUrl)) {
                Glide.with(context).load(imageUrlWide + items.get(firstImagePosition).imageUrl).into(headHolder.headImage);
                headHolder.headImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!items.get(firstImagePosition).url.isEmpty()){
                            callback.openWebView(items.get(firstImagePosition).url);
                        }
                    }
                });
            }
            headHolder.headTitle.setVisibility(View.VISIBLE);
            headHolder.headTitle.setText(item.title);
        } else{
            final NewsHolder newsHolder = (NewsHolder) holder;
            // the item shown in the header is skipped in the list
            int newsIndex = position - 1;
            // With firstImagePosition 2 and five items, rows 1 to 4 map to items 0, 1, 3 and 4.
            if (newsIndex >= firstImagePosition){
                newsIndex++;
            }
            // Leaves the row unbound when the mapped index falls past the end of items.
            if (newsIndex >= items.size()){
                return;
            }

            newsHolder.titleView.setText(items.get(newsIndex).title);
            // The id is padded with spaces so only a whole id in readTitles counts as read.
            if (readTitles == null || !readTitles.contains(" " + items.get(newsIndex).newsId + " ")){
                newsHolder.titleView.setTextColor(context.getResources().getColor(R.color.news_page_title_not_read_color));
                newsHolder.desView.setTextColor(context.getResources().getColor(R.color.news_page_des_not_read_color));
            }else {
                newsHolder.titleView.setTextColor(context.getResources().getColor(R.color.news_page_title_read_color));
                newsHolder.desView.setTextColor(context.getResources().getColor(R.color.news_page_title_read_color));
            }
            // Description, source and image are each set or cleared on every bind so a recycled
            // holder never keeps the previous item's text or picture.
            if (!TextUtils.isEmpty(items.get(newsIndex).description)) {
                newsHolder.desView.setVisibility(View.VISIBLE);
                newsHolder.desView.setText(items.get(newsIndex).description);
            } else {
                newsHolder.desView.setVisibility(View.GONE);
            }
            if (items.get(newsIndex).source != null) {
                newsHolder.sourceView.setText(items.get(newsIndex).source);
            } else {
                newsHolder.sourceView.setText("");
            }

            if (!TextUtils.isEmpty(items.get(newsIndex).imageUrl)) {
                newsHolder.imageView.setVisibility(View.VISIBLE);
                Glide.with(context).load(imageUrlSquare + items.get(newsIndex).imageUrl).into(newsHolder.imageView);
            } else {
                newsHolder.imageView.setVisibility(View.GONE);
            }

            // Copied into a final local so the click listener keeps the index mapped at bind time.
            final int finalNewsIndex = newsIndex;
            newsHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Appends the id and recolours at once, since a tap does not rebind the row.
                    // The first tap starts the string with a space so the " id " lookup matches.
                    readTitles = (readTitles == null ? " " : readTitles) + items.get(finalNewsIndex).newsId +" ";
                    newsHolder.titleView.setTextColor(context.getResources().getColor(R.color.news_page_title_read_color));
                    newsHolder.desView.setTextColor(context.getResources().getColor(R.color.news_page_title_read_color));
                    if (!items.get(finalNewsIndex).url.isEmpty()){
                        System.out.println("eeeeeeeee");
                        callback.openWebView(items.get(finalNewsIndex).url);
                    }

                }
            });

            Log.d("wwww", "onBindViewHolder: 1473080728176" + System.currentTimeMillis());

            newsHolder.timeView.setText(TimeFormatter.getTimeAgo(items.get(newsIndex).time, context.getApplicationContext()));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder itemViewHolder = null;
        if (viewType == 1) {
            // Type 1, used only at position 0, gets the header layout; every other type gets a
            // news row.
            itemViewHolder = new HeadHolder(LayoutInflater.from(context).inflate(R.layout.news_page_news_head_item_layout, null));
        } else {
            itemViewHolder = new NewsHolder(LayoutInflater.from(context).inflate(R.layout.news_page_news_item_layout, null));
        }
        return itemViewHolder;
    }
}
