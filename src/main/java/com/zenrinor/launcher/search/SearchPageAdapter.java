/*
 * Search results for the launcher's search page, grouped into sections keyed by item type 0 to 5
 * and shown in one RecyclerView. getItemAt flattens the sections in key order into adapter
 * positions. Row 0 of each section is its title row, and every other row takes the section key as
 * its view type. Each view holder reads its item from the shared sections at bind time and sets
 * click handlers that launch apps, contacts, SMS, calls, conversations or a browser search.
 * Callers fill the adapter through addItem and clearAll, and the title rows' more/less toggle
 * rebinds everything through expandSection and foldSection.
 */
package com.zenrinor.launcher.search;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrinor.analyticsutil.AnalyticsTracker;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.LauncherUtils;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.model.AppInfoModel;
import com.zenrinor.launcher.preference.LauncherPreferences;
import com.zenrinor.launcher.search.item.AppItem;
import com.zenrinor.launcher.search.item.ContactItem;
import com.zenrinor.launcher.search.item.MessageItem;
import com.zenrinor.launcher.search.item.SearchItem;
import com.zenrinor.launcher.search.item.SearchSection;
import com.zenrinor.launcher.search.item.TitleItem;
import com.zenrinor.launcher.search.item.WebItem;
import com.zenrinor.launcher.util.FontManager;
import com.zenrinor.launcher.util.JsonUtils;
import com.zenrinor.launcher.util.RemoteConfigManager;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SearchPageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Layouts in the order of view types 0 to 3 used by inflateViewHolder; the web search layout
     * for view type 5 is not in this array.
     */
    public static final int[] ITEM_LAYOUTS = new int[]{
            R.layout.search_item_title,
            R.layout.search_listview_item_app,
            R.layout.search_listview_item_contact,
            R.layout.search_listview_item_message
    };
    /**
     * Icon-sized layout params for list item images
     */
    private LinearLayout.LayoutParams itemLayoutParams;

    /**
     * Hosting page: it supplies the context for fonts, the search input whose keyboard every click
     * hides, the keywords to highlight, and the close and history calls.
     */
    private SearchPage searchPage;


    /**
     * The key is the SearchItem type, which also serves as display order, because every walk runs
     * keys 0 to 5, and as the view type of the section's non-title rows.
     */
    private SparseArray<SearchSection> sections = new SparseArray<>();

    public SearchPageAdapter(SearchPage searchPage) {
        this.searchPage = searchPage;
        // Icon size comes from the launcher's device profile; the app, message and web holders
        // share this one params object, and the contact holder copies its size.
        int iconSize = LauncherApp.getInstance().getLauncher().getDeviceProfile().iconSizePx;
        itemLayoutParams = new LinearLayout.LayoutParams(
                iconSize, iconSize);
    }

    /**
     * Maps a view type to a layout and holder: 0 title, 1 app, 2 contact, 3 message, 5 web search.
     */
    private RecyclerView.ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        Context context = parent.getContext();
        BaseViewHolder viewHolder = null;
        switch (viewType) {
            case 0:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_item_title, parent, false);
                viewHolder = new TitleViewHolder(itemView);
                break;
            case 1:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_listview_item_app, parent, false);
                viewHolder = new AppViewHolder(itemView);
                break;
            case 2:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_listview_item_contact, parent, false);
                viewHolder = new ContactViewHolder(itemView);
                break;
            case 3:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_listview_item_message, parent, false);
                viewHolder = new MessageViewHolder(itemView);
                break;
            case 5:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_listview_item_websearch, parent, false);
                viewHolder = new WebSearchViewHolder(itemView);
                break;
        }
        return viewHolder;
    }

    /**
     * Clears the section's limited flag, which the title row shows as "more", then rebinds the
     * whole list because the row count and the positions of every later section shift.
     */
    private void expandSection(int sectionIndex) {
        sections.get(sectionIndex).setLimited(false);
        notifyDataSetChanged();
    }

    /**
     * Opens a web search for the query, preferring Chrome or the system browser
     * when no default browser is set.
     */
    public static void searchByBrowser(String query) {
        // If UTF-8 encoding fails the raw query is used; otherwise, for example, "hello world"
        // becomes "hello+world" before it is appended to the search URI.
        String encodeStr = query;
        try {
            encodeStr = URLEncoder.encode(query, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Null leaves the choice to Android, so when a default browser is set the intent is not
        // pinned; otherwise Chrome is preferred when installed, then the first system browser
        // found.
        String packageName = null;
        if (!hasThirdPartyDefaultBrowser()) {
            if (isPackageInstalled("com.android.chrome")) {
                packageName = "com.android.chrome";
            } else if (!TextUtils.isEmpty(getNativeBrowserPackageName())) {
                packageName = getNativeBrowserPackageName();
            }
        }

        openUrl(encodeStr, packageName);
    }

    private static void openUrl(String encodeStr, String packageName) {
        // The encoded query is appended directly to the remote-configured prefix, so it becomes
        // the tail of the URI.
        Uri searchUri = Uri.parse(RemoteConfigManager.getInstance(LauncherApp.getInstance().getContext()).getSearchUri() + encodeStr);
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, searchUri);
        // NEW_TASK is needed because the activity is started from the application context rather
        // than from an Activity.
        launchBrowser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Pinning the package makes only that browser handle the intent.
        if (packageName != null) {
            launchBrowser.setPackage(packageName);
        }
        LauncherUtils.startActivitySafely(LauncherApp.getInstance().getContext(), launchBrowser);
    }

    /**
     * Get native browser package name, if it does not exist, return null
     */
    private static String getNativeBrowserPackageName() {
        String packageName = null;
        PackageManager pm = LauncherApp.getInstance().getContext().getPackageManager();
        Intent it = new Intent(Intent.ACTION_VIEW);
        it.addCategory(Intent.CATEGORY_BROWSABLE);
        // A bare http URI with the BROWSABLE category matches apps that register as web browsers.
        it.setData(Uri.parse("http://"));
        List<ResolveInfo> activities = pm.queryIntentActivities(it, PackageManager.MATCH_DEFAULT_ONLY);
        // The first match flagged FLAG_SYSTEM wins; third-party browsers are only logged and
        // skipped, and a package that can't be looked up is skipped too, so the result is null
        // when no system browser exists.
        for (ResolveInfo ri : activities) {
            try {
                ApplicationInfo app = pm.getApplicationInfo(ri.activityInfo.packageName, 0);
                if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    Log.d("SearchPageAdapter", "getNativeBrowserPackageName: " + app.packageName); //Is a third party browser app
                } else {
                    // is a system app
                    packageName = app.packageName;
                    Log.d("SearchPageAdapter", "getNativeBrowserPackageName: is system browser " + app.packageName);
                    break;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return packageName;
    }

    /**
     * Sets the limited flag again. Clicking "less" calls this, followed by a full rebind as in
     * expandSection.
     */
    private void foldSection(int sectionIndex) {
        sections.get(sectionIndex).setLimited(true);
        notifyDataSetChanged();
    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package, which leaves info null
     * and makes the result false.
     */
    private static boolean isPackageInstalled(String packageName) {
        PackageInfo info = null;
        try {
            info = LauncherApp.getInstance().getContext().getPackageManager()
                    .getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info != null;
    }

    /**
     * Walks keys 0 to 5, skipping missing sections. Example: section 1 with count 3 and section 2
     * with count 4, at position 4. Section 1 fails 3 >= 5, so itemCount becomes 3; section 2
     * passes 7 >= 5, giving index 4 - 3 = 1. Positions at or past the total give null.
     */
    private ItemPosition getItemAt(int position) {
        int itemCount = 0;
        ItemPosition item = null;
        for (int t = 0; t < 6; t++) {
            SearchSection searchSection = sections.get(t);
            if (searchSection == null)
                continue;
            // position + 1 is the number of rows up to and including position, so the test asks
            // whether the sections seen so far reach that row.
            if (searchSection.getCount() + itemCount >= position + 1) {
                int index = position - itemCount;
                Log.d("SearchPageAdapter", "getPosition : index=" + index + " position = " + position);
                item = new ItemPosition(t, index);
                return item;
            }
            itemCount += searchSection.getCount();
        }
        return item;
    }

    /**
     * Returns true when http links resolve to a default browser rather than
     * the system chooser ("android").
     */
    private static boolean hasThirdPartyDefaultBrowser() {
        // When no default is chosen among several browsers, resolveActivity returns the system
        // resolver, whose package is "android". Any other package, including a preinstalled
        // browser set as default, makes this return true.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        PackageManager pm = LauncherApp.getInstance().getContext().getPackageManager();
        ResolveInfo info = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        String packageName = info.activityInfo.packageName;
        Log.d("SearchPageAdapter", "startSearchByDefaultBrowser: default browser" + packageName);
        if ("android".equals(packageName)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Sum of section counts over keys 0 to 5, used as the adapter item count; each section's count
     * includes the row at index 0 that renders as its title.
     */
    private int getTotalCount() {
        int totalCount = 0;

        for (int t = 0; t < 6; t++) {
            SearchSection searchSection = sections.get(t);
            if (searchSection != null)
                totalCount += searchSection.getCount();
        }
        return totalCount;
    }

    /**
     * Empties each section but keeps it in the map for later addItem calls; it does not notify the
     * RecyclerView.
     */
    public void clearAll() {
        for (int t = 0; t < 6; t++) {
            SearchSection searchSection = sections.get(t);
            if (searchSection != null)
                searchSection.clear();
        }
    }

    /**
     * Creates the section for the item's type on first use; only keys 0 to 5 are walked when
     * counting and positioning, so other types never show.
     */
    public void addItem(SearchItem item) {
        SearchSection section = sections.get(item.getType());
        if (section == null) {
            section = new SearchSection(item.getType());
            sections.put(item.getType(), section);
        }
        section.add(item);
    }

    /**
     * False when no section exists for the type; otherwise the section's own contains decides.
     */
    public boolean containsItem(int searchResultType, SearchItem item) {
        if (sections.get(searchResultType) == null)
            return false;
        return sections.get(searchResultType).contains(item);
    }

    @Override
    public int getItemCount() {
        return getTotalCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Index 0 of each section is its title row and gets view type 0. Other rows take the
        // section key, which is the item type, so section 2's rows inflate the contact layout.
        ItemPosition itemPosition = getItemAt(position);
        return itemPosition.itemIndex > 0 ? itemPosition.sectionIndex : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.d("SearchPageAdapter", "onBindViewHolder : position=" + position);
        // Every holder made by inflateViewHolder extends BaseViewHolder, so the cast holds; bind
        // reads the item from sections itself.
        ItemPosition itemPosition = getItemAt(position);
        BaseViewHolder baseViewHolder = (BaseViewHolder) holder;
        baseViewHolder.bind(itemPosition);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Result of getItemAt: the section key and the index inside that section, where 0 is the title
     * row.
     */
    class ItemPosition {
        public ItemPosition(int sectionIndex, int index) {
            this.sectionIndex = sectionIndex;
            this.itemIndex = index;
        }

        public int sectionIndex;
        public int itemIndex;
    }

    /**
     * Common base, so that onBindViewHolder can bind any row through one call; the default bind
     * does nothing.
     */
    public class BaseViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        public void bind(ItemPosition itemPosition) {

        }

        @Override
        public void onClick(View view) {
            // Every subclass calls this first, so any tap on a result dismisses the keyboard of
            // the search input.
            LauncherUtils.hideSoftInput((InputMethodManager) view.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE),
                    searchPage.findViewById(R.id.search_input));
        }
    }

    /**
     * Section header with an optional icon and a more/less toggle for sections that overflow their
     * limited size.
     */
    public class TitleViewHolder extends BaseViewHolder {
        TextView titleName;
        TextView moreButton;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleName = (TextView) itemView.findViewById(R.id.search_title_name);
            moreButton = (TextView) itemView.findViewById(R.id.search_display_more);
            FontManager.applyFont(searchPage.getContext(), (ViewGroup) itemView);
        }

        @Override
        public void bind(ItemPosition itemPosition) {
            SearchItem item = sections.get(itemPosition.sectionIndex).getItem(itemPosition.itemIndex);
            if (item instanceof TitleItem) {
                TitleItem titleItem = (TitleItem) item;
                // An iconRes of -1 means the title has no icon.
                if (titleItem.iconRes != -1) {
                    Drawable drawable = LauncherApp.getInstance().getContext().getResources().getDrawable(titleItem.iconRes);
                    // setCompoundDrawables draws nothing without bounds, so they are set to the
                    // drawable's intrinsic size.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    titleName.setCompoundDrawables(drawable, null, null, null);
                }
                titleName.setText(titleItem.title);
                // The toggle shows only for overflowing sections; its text and arrow follow the
                // limited flag, showing "more" while limited and the fold text with the less icon
                // once expanded.
                if (sections.get(itemPosition.sectionIndex).isOverflowing()) {
                    moreButton.setVisibility(View.VISIBLE);
                    if (sections.get(itemPosition.sectionIndex).getLimited()) {
                        Drawable drawable = LauncherApp.getInstance().getContext().getResources().getDrawable(R.drawable.search_ic_more);
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        moreButton.setCompoundDrawables(null, null, drawable, null);
                        moreButton.setText(LauncherApp.getInstance().getContext().getString(R.string.search_more));
                    } else {
                        moreButton.setText(LauncherApp.getInstance().getContext().getString(R.string.search_fold));
                        Drawable drawable = LauncherApp.getInstance().getContext().getResources().getDrawable(R.drawable.search_ic_less);
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        moreButton.setCompoundDrawables(null, null, drawable, null);
                    }
                    moreButton.setOnClickListener(this);
                    // The tag carries the section key to onClick, which acts only when a tag is
                    // present.
                    moreButton.setTag(itemPosition.sectionIndex);
                } else {
                    // INVISIBLE rather than GONE keeps the toggle's space in the header layout.
                    moreButton.setVisibility(View.INVISIBLE);
                }

            }
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            // The action is chosen by comparing the button's current text with the localized
            // strings, so the text set in bind carries the toggle's state.
            String more = v.getContext().getString(R.string.search_more);
            String fold = v.getContext().getString(R.string.search_fold);
            String analyticsAction = null;
            if (v.getTag() != null) {
                TextView textView = (TextView) v;
                if (textView.getText().equals(more)) {
                    analyticsAction = "more";

                    // The icon and text change at once here; expandSection then rebinds, and bind
                    // sets them again from the limited flag.
                    Drawable drawable = LauncherApp.getInstance().getContext().getResources().getDrawable(R.drawable.search_ic_less);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    moreButton.setCompoundDrawables(null, null, drawable, null);
                    textView.setText(fold);
                    expandSection((Integer) v.getTag());
                } else if (textView.getText().equals(fold)) {
                    Drawable drawable = LauncherApp.getInstance().getContext().getResources().getDrawable(R.drawable.search_ic_more);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    moreButton.setCompoundDrawables(null, null, drawable, null);
                    foldSection((Integer) v.getTag());
                    analyticsAction = "less";
                    textView.setText(more);
                }
                AnalyticsTracker.trackEvent("search_category", "search_click", analyticsAction);
            }
        }
    }

    /**
     * Row for an installed app; tapping it launches the tagged intent and records the app as
     * recent.
     */
    public class AppViewHolder extends BaseViewHolder {
        LinearLayout appContainer;
        ImageView appIcon;
        TextView appName;
        View divider;

        public AppViewHolder(View itemView) {
            super(itemView);

            appContainer = (LinearLayout) itemView.findViewById(R.id.search_listview_item_app);
            appIcon = (ImageView) itemView.findViewById(R.id.app_image);
            // The shared icon-sized params keep every app icon at the device-profile icon size.
            appIcon.setLayoutParams(itemLayoutParams);
            appName = (TextView) itemView.findViewById(R.id.app_name);
            divider = itemView.findViewById(R.id.search_app_divider);
            FontManager.applyFont(searchPage.getContext(), (ViewGroup) itemView);
        }


        /**
         * Save clicked app info to recent apps internal storage
         * @param componentName clicked app
         */
        private void saveRecentApp(ComponentName componentName) {
            // Recent apps are stored as a JSON list in preferences, newest first.
            String recentAppStr = LauncherPreferences.getInstance().getRecentApps();
            // With nothing stored yet, a one-item list is written.
            if (recentAppStr == null || recentAppStr.equals("")) {
                ArrayList<AppInfoModel> recentApps = new ArrayList<>();
                AppInfoModel recentApp = new AppInfoModel();
                recentApp.componentName = componentName;
                recentApp.lastTime = System.currentTimeMillis();
                recentApps.add(recentApp);
                LauncherPreferences.getInstance().setRecentApps(JsonUtils.toJson(recentApps));
            } else {
                Type collectionType = new TypeToken<List<AppInfoModel>>() {
                }.getType();
                List<AppInfoModel> recentApps = (List<AppInfoModel>) JsonUtils.fromJson(recentAppStr, collectionType);
                boolean isRepeat = false;
                for (int i = 0; i < recentApps.size(); i++) {
                    // Duplicates are matched by short class name only; a repeat returns early, so
                    // neither its position nor its lastTime is updated.
                    if (recentApps.get(i).componentName.getShortClassName().equals(componentName.getShortClassName())) {
                        isRepeat = true;
                    }
                }
                if (isRepeat) {
                    return;
                }
                // Caps the list at eight: with eight stored, the entry at index 7, the oldest, is
                // dropped before the new one is inserted at index 0, leaving eight.
                if (recentApps.size() == 8) {
                    recentApps.remove(7);
                }
                AppInfoModel recentApp = new AppInfoModel();
                recentApp.componentName = componentName;
                recentApp.lastTime = System.currentTimeMillis();
                recentApps.add(0, recentApp);
                LauncherPreferences.getInstance().setRecentApps(JsonUtils.toJson(recentApps));
            }

        }

        @Override
        public void bind(ItemPosition itemPosition) {
            SearchItem item = sections.get(itemPosition.sectionIndex).getItem(itemPosition.itemIndex);
            if (item instanceof AppItem) {
                AppItem appItem = (AppItem) item;
                appIcon.setImageBitmap(appItem.icon);
                appName.setText(appItem.title);

                appContainer.setOnClickListener(this);
                // The tag holds the launch intent that onClick starts.
                appContainer.setTag(appItem.intent);
                // The last row of a section hides its divider and the other rows show it; both
                // branches are needed because holders are recycled across positions.
                if (itemPosition.itemIndex == sections.get(itemPosition.sectionIndex).getCount() - 1) {
                    divider.setVisibility(View.INVISIBLE);
                } else if (!divider.isShown()) {
                    divider.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            if (v.getId() == R.id.search_listview_item_app) {
                if (v.getTag() != null) {
                    // The search page closes before the app starts.
                    searchPage.close();
                    AnalyticsTracker.trackEvent("search_category", "search_click", "app");
                    LauncherUtils.startActivitySafely(LauncherApp.getInstance().getContext(), ((Intent) v.getTag()));
                    // Only intents with an explicit component are recorded as recent apps.
                    ComponentName componentName = ((Intent) v.getTag()).getComponent();
                    if (componentName != null) {
                        saveRecentApp(componentName);
                    }
                }
            }
        }


    }

    /**
     * Contact row with three tap targets: the row opens the contact, the message icon starts an
     * SMS and the phone icon places a call.
     */
    public class ContactViewHolder extends BaseViewHolder {
        LinearLayout contactContainer;
        ImageView contactIcon;
        ImageView messageIcon;
        ImageView phoneIcon;
        TextView contactName;

        View divider;

        public ContactViewHolder(View itemView) {
            super(itemView);
            contactContainer = (LinearLayout) itemView.findViewById(R.id.search_listview_item_contact);
            contactIcon = (ImageView) itemView.findViewById(R.id.contacticon);
            // The icon size is copied into RelativeLayout params instead of sharing the
            // LinearLayout params that the other holders use.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemLayoutParams.width, itemLayoutParams.height);
            contactIcon.setLayoutParams(params);
            contactName = (TextView) itemView.findViewById(R.id.contactname);
            messageIcon = (ImageView) itemView.findViewById(R.id.search_message_icon);
            phoneIcon = (ImageView) itemView.findViewById(R.id.search_phone_icon);
            divider = itemView.findViewById(R.id.search_contact_divider);
            FontManager.applyFont(searchPage.getContext(), (ViewGroup) itemView);
        }


        @Override
        public void bind(ItemPosition itemPosition) {
            SearchItem item = sections.get(itemPosition.sectionIndex).getItem(itemPosition.itemIndex);
            if (item instanceof ContactItem) {
                ContactItem contactItem = (ContactItem) item;
                if (contactItem.icon == null)
                    contactIcon.setImageResource(R.drawable.search_contact_icon);
                else
                    contactIcon.setImageBitmap(contactItem.icon);
                // The row's tag is the item's subtitle, used as the contact id in the contacts
                // URI; both icons carry the phone number.
                contactContainer.setTag(contactItem.subtitle);
                messageIcon.setTag(contactItem.phone);
                phoneIcon.setTag(contactItem.phone);
                contactName.setText(contactItem.name);
                messageIcon.setOnClickListener(this);
                contactContainer.setOnClickListener(this);
                phoneIcon.setOnClickListener(this);

                if (itemPosition.itemIndex == sections.get(itemPosition.sectionIndex).getCount() - 1) {
                    divider.setVisibility(View.INVISIBLE);
                } else if (!divider.isShown()) {
                    divider.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            // A tap on an untagged view does nothing and is not tracked.
            if (v.getTag() == null)
                return;
            Intent intent;
            String analyticsAction = null;
            switch (v.getId()) {
                case R.id.search_listview_item_contact:
                    String id = (String) v.getTag();
                    analyticsAction = "contact";
                    intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri lookupUri = Uri.parse("content://com.android.contacts/contacts/" + id);
                    intent.setData(lookupUri);
                    LauncherUtils.startActivitySafely(LauncherApp.getInstance().getContext(), intent);
                    break;
                case R.id.search_message_icon:
                    String phone = (String) v.getTag();
                    analyticsAction = "message";
                    // ACTION_SENDTO with an smsto: URI opens a new message addressed to the
                    // number.
                    Uri smsToUri = Uri.parse(String.format("smsto:%s", phone));
                    intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    LauncherUtils.startActivitySafely(LauncherApp.getInstance().getContext(), intent);
                    break;
                case R.id.search_phone_icon:
                    // Phone taps are tracked under the same "contact" action as row taps.
                    analyticsAction = "contact";
                    Uri uri = Uri.parse(String.format("tel:%s", (String) v.getTag()));
                    intent = new Intent(Intent.ACTION_CALL, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // ACTION_CALL dials at once and needs CALL_PHONE; without that permission the
                    // method returns before both the call and the tracking.
                    if (ActivityCompat.checkSelfPermission(v.getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    LauncherUtils.startActivitySafely(LauncherApp.getInstance().getContext(), intent);
                    break;
            }
            AnalyticsTracker.trackEvent("search_category", "search_click", analyticsAction == null ? "contact" : analyticsAction);
        }
    }

    /**
     * Message row; tapping it opens the conversation named by the item's extra.
     */
    public class MessageViewHolder extends BaseViewHolder {
        LinearLayout messageContainer;
        TextView messageContent;
        TextView timeText;
        TextView numberText;
        View divider;

        public MessageViewHolder(View itemView) {
            super(itemView);
            ImageView appIcon = (ImageView) itemView.findViewById(R.id.message_icon_color);
            appIcon.setLayoutParams(itemLayoutParams);
            messageContainer = (LinearLayout) itemView.findViewById(R.id.search_listview_item_message);
            messageContent = (TextView) itemView.findViewById(R.id.search_message_content);
            timeText = (TextView) itemView.findViewById(R.id.search_text_time);
            numberText = (TextView) itemView.findViewById(R.id.search_text_number);
            divider = itemView.findViewById(R.id.search_message_divider);
            FontManager.applyFont(searchPage.getContext(), (ViewGroup) itemView);
        }

        @Override
        public void bind(ItemPosition itemPosition) {
            if (itemPosition.sectionIndex < 0)
                return;
            SearchItem item = sections.get(itemPosition.sectionIndex).getItem(itemPosition.itemIndex);
            if (item instanceof MessageItem) {
                MessageItem messageItem = (MessageItem) item;
                // The time view receives the item's number field and the number view receives its
                // title.
                messageContent.setText(messageItem.subtitle);

                timeText.setText(messageItem.number);
                numberText.setText(messageItem.title);

                messageContainer.setOnClickListener(this);
                messageContainer.setTag(messageItem.extra);

                if (itemPosition.itemIndex == sections.get(itemPosition.sectionIndex).getCount() - 1) {
                    divider.setVisibility(View.INVISIBLE);
                } else if (!divider.isShown()) {
                    divider.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            if (v.getId() == R.id.search_listview_item_message) {
                if (v.getTag() != null) {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri lookupUri = Uri.parse(String.format("content://mms-sms/conversations/%s", (String) v.getTag()));
                    intent.setData(lookupUri);
                    LauncherUtils.startActivitySafely(LauncherApp.getInstance().getContext(), intent);
                }

            }
        }
    }

    /**
     * Web suggestion row; tapping it records the text in the search history and opens it in a
     * browser.
     */
    public class WebSearchViewHolder extends BaseViewHolder {
        ImageView searchImage;
        TextView suggestTitle;

        LinearLayout suggestContainer;
        View divider;

        public WebSearchViewHolder(View itemView) {
            super(itemView);
            suggestContainer = (LinearLayout) itemView.findViewById(R.id.search_listview_item_websearch);
            suggestTitle = (TextView) itemView.findViewById(R.id.websearch_suggest_title);
            searchImage = (ImageView) itemView.findViewById(R.id.search_image);
            searchImage.setLayoutParams(itemLayoutParams);
            searchImage.setAlpha(0.9f);
            divider = itemView.findViewById(R.id.search_web_divider);
            FontManager.applyFont(searchPage.getContext(), (ViewGroup) itemView);
        }

        @Override
        public void bind(ItemPosition itemPosition) {
            SearchItem item = sections.get(itemPosition.sectionIndex).getItem(itemPosition.itemIndex);
            if (item instanceof WebItem) {
                WebItem webItem = (WebItem) item;
                // Parts of the query that match the page's current keywords are highlighted in
                // gray.
                SpannableString spannableString = LauncherUtils.highlightText(Color.GRAY,
                        webItem.query,
                        searchPage.getKeyWords(),
                        true);
                suggestTitle.setText(spannableString);
                // No tag is set; onClick reads the query back from the displayed text.
                suggestContainer.setOnClickListener(this);

                if (itemPosition.itemIndex == sections.get(itemPosition.sectionIndex).getCount() - 1) {
                    divider.setVisibility(View.INVISIBLE);
                } else if (!divider.isShown()) {
                    divider.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            if (v.getId() == R.id.search_listview_item_websearch) {
                AnalyticsTracker.trackEvent("search_category", "search_click", "web");
                // The text is trimmed, so surrounding spaces reach neither the history nor the
                // search URI.
                String query = suggestTitle.getText().toString().trim();
                searchPage.addSearchHistory(query);
                // searchByBrowser is static, so the browser selection does not depend on adapter
                // state.
                searchByBrowser(query);
            }
        }
    }


}
