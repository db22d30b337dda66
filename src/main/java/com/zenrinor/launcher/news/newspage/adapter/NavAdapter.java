/*
 * Feeds a navigation drawer list: a header at position 0, then one row per tab title from the
 * news_page_tabs string array, each with the icon at the same index in tabIcons. Adapter positions
 * are tab index plus one throughout, so selection and clicks convert between the two. Tapping a
 * row hands its tab index to the DrawerListener. setSelectedPosition highlights a row by rebinding
 * the whole list.
 */
package com.zenrinor.launcher.news.newspage.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrinor.launcher.R;
import com.zenrinor.launcher.news.newspage.DrawerListener;

public class NavAdapter extends RecyclerView.Adapter {
    private String[] tabTitles;
    private DrawerListener listener;
    private Context context;

    /**
     * Held as an adapter position, not a tab index, so the initial 1 highlights the first tab.
     */
    private int selectedPosition = 1;

    public NavAdapter(Context context, DrawerListener listener) {
        this.context = context;
        this.listener = listener;
        tabTitles = context.getResources().getStringArray(R.array.news_page_tabs);
    }

    public void setSelectedPosition(int selectedPosition) {
        // Converts a tab index to a row position: tab 0 highlights row 1. notifyDataSetChanged
        // rebinds every row, so the old highlight is cleared as well.
        this.selectedPosition = selectedPosition + 1;
        notifyDataSetChanged();
    }

    class HeaderHolder extends RecyclerView.ViewHolder {
        public HeaderHolder(View itemView) {
            super(itemView);
        }
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView iconView;
        public LinearLayout container;

        public ItemHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.menu_des);
            container = (LinearLayout) itemView.findViewById(R.id.menu_item);
            iconView = (ImageView) itemView.findViewById(R.id.menu_icon);
        }

    }

    /**
     * Indexed by position - 1 in parallel with tabTitles, so its order must follow the tab string
     * array.
     */
    private int[] tabIcons = {
            R.drawable.news_menu_item_hot,
            R.drawable.news_menu_item_entertainment,
            R.drawable.news_menu_item_sports,
            R.drawable.news_menu_item_technology,
            R.drawable.news_menu_item_games,
            R.drawable.news_menu_item_economy,
            R.drawable.news_menu_item_science,
            R.drawable.news_menu_item_politics,
            R.drawable.news_menu_item_health,
            R.drawable.news_menu_item_food,
            R.drawable.news_menu_item_movies
    };

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks the header; every other row keeps the default type from super, which
        // onCreateViewHolder treats as a tab row.
        if (position == 0) {
            return 1;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The header has nothing to bind. For tab rows the click listener captures the position at
        // bind time and reports position - 1, so row 3 selects tab 2.
        if (position != 0) {
            ((ItemHolder) holder).iconView.setImageResource(tabIcons[position - 1]);
            ((ItemHolder) holder).titleView.setText(tabTitles[position - 1]);
            ((ItemHolder) holder).container.setSelected(position == selectedPosition);
            ((ItemHolder) holder).container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.selectPage(position - 1);
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header at position 0.
        return tabTitles.length +1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new HeaderHolder(View.inflate(context, R.layout.news_page_nav_header_layout, null));
        }
        return new ItemHolder(View.inflate(context, R.layout.news_page_nac_item_layout, null));
    }


}
