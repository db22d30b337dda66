/*
 * Shows the saved web search history as a RecyclerView list, one row per term, and starts a
 * browser search for a row's text when it is tapped. The constructor takes the live list from
 * HistoryStore, so the rows follow that store's contents. onCreateViewHolder and onBindViewHolder
 * only forward to createHistoryHolder and bindHistoryHolder.
 */
package com.zenrinor.launcher.search;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrinor.analyticsutil.AnalyticsTracker;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.util.FontManager;

import java.util.ArrayList;

public class WebHistoryAdapter extends RecyclerView.Adapter<WebHistoryAdapter.WebHistoryHolder> {

    /**
     * This is the same list instance that HistoryStore holds and updates, not a copy.
     */
    private ArrayList<String> items;

    public class WebHistoryHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView icon;
        public View      divider;
        LinearLayout    container;

        public WebHistoryHolder(View v) {
            super(v);

            container = (LinearLayout) v.findViewById(R.id.search_listview_item_websearch_history);
            title = (TextView) v.findViewById(R.id.search_title);
            icon = (ImageView) v.findViewById(R.id.search_image);
            divider = v.findViewById(R.id.search_web_divider);

            // When FontManager has a shared typeface, it is applied to the row title once, when
            // the holder is created.
            Typeface typeface = FontManager.getInstance(LauncherApp.getInstance().getContext()).getTypeface();

            if (typeface != null) {
                title.setTypeface(typeface);
            }
        }
    }

    public WebHistoryAdapter(Context context) {
        items = HistoryStore.getInstance(context).getHistory();
    }


    /**
     * viewType comes from onCreateViewHolder and is not used.
     */
    public WebHistoryHolder createHistoryHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.search_listview_item_websearch_history, parent, false);
        return new WebHistoryHolder(v);
    }

    public void bindHistoryHolder(final WebHistoryHolder holder, int position) {
        final String item = items.get(position);
        if (holder != null && item != null) {
            holder.title.setText(item);
        }
        // The last row hides its divider with INVISIBLE, which keeps the divider's space. Other
        // rows set it back to VISIBLE, because a recycled holder may have been the last row
        // before.
        if (position == getItemCount()-1) {
            holder.divider.setVisibility(View.INVISIBLE);
        } else {
            if (!holder.divider.isShown()) {
                holder.divider.setVisibility(View.VISIBLE);
            }
        }
        // Sizes the icon to the launcher's device-profile icon size. If the launcher or profile
        // can't be reached, the exception is dropped and the layout's own size stays.
        try {
            int iconSize = LauncherApp.getInstance().getLauncher().getDeviceProfile().iconSizePx;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(iconSize, iconSize);
            holder.icon.setLayoutParams(layoutParams);
        } catch (Exception e) {
        }
        // A new listener is set on every bind. It reads the trimmed title text at click time, so
        // it uses whatever term this holder shows then.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String keyword = holder.title.getText().toString().trim();
                AnalyticsTracker.logEvent("search_category", "search_click", "web history");
                SearchPageAdapter.searchByBrowser(keyword);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items==null && items.size()==0 ?  0 : items.size();
    }

    @Override
    public void onBindViewHolder(WebHistoryHolder holder, int position) {
        bindHistoryHolder(holder, position);
    }

    @Override
    public WebHistoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHistoryHolder(parent, viewType);
    }


}
