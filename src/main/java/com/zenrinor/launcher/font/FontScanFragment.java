/*
 * Shows the fonts FontManager knows about, scans the device for more behind a warning and an
 * animated progress dialog, and applies the chosen font or the default by starting the app's
 * launch activity and finishing the current one. A scan begins when the scan animator starts,
 * since its start listener calls startScan with the fragment as listener; onFontFound and
 * onScanFinished then update the views through the handler. fonts comes from getFonts, is refilled
 * in place, and backs the adapter, which puts a default-font header row before it. onPause saves a
 * copy of the list on a background thread and stops any scan.
 */
package com.zenrinor.launcher.font;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrinor.analyticsutil.AnalyticsTracker;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.preference.LauncherPreferences;
import com.zenrinor.launcher.theme.ThemeViewHolder;
import com.zenrinor.launcher.util.LayoutUtils;

import java.util.ArrayList;
import java.util.List;

public class FontScanFragment extends Fragment implements View.OnClickListener, FontManager.ScanListener {

    /**
     * Log tag used when a font file cannot be loaded as a typeface.
     */
    private static final String TAG = "d";

    private Button scanButton;
    private TextView scanFilePathView;
    private RecyclerView recyclerView;
    private FontAdapter adapter;
    private Dialog scanDialog;
    private AlertDialog warnDialog;
    /**
     * Set by the adapter's showTipDialog and kept so onDestroy can dismiss it.
     */
    private AlertDialog tipDialog;
    private ImageView scanningIcon;
    /**
     * Moves the scan icon for up to a minute; its start is what launches the scan.
     */
    private ValueAnimator scanAnimator;
    private FontManager fontScanner;
    private List<FontInfo> fonts;

    /**
     * Bound to the looper of the thread that creates the fragment; scan callbacks post their view
     * updates through it.
     */
    private Handler handler = new Handler();

    /**
     * Must run before anything else touches fontScanner, fonts or adapter. With no fonts yet, only
     * the scan button is shown; otherwise only the list.
     */
    private void initViews(View root) {
        fontScanner = FontManager.getInstance(getActivity());
        fonts = fontScanner.getFonts();

        scanButton = (Button) root.findViewById(R.id.btn_scan_font);
        scanButton.setOnClickListener(this);

        recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new FontAdapter();
        recyclerView.setAdapter(adapter);

        if (fonts != null && fonts.size() > 0) {
            scanButton.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            scanButton.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Null runnables are ignored.
     */
    private void postToHandler(Runnable runnable) {
        if (runnable != null) {
            handler.post(runnable);
        }
    }

    /**
     * The list is refilled at once, but the adapter is told only when the posted runnable runs on
     * the handler's thread.
     */
    private void reloadFonts() {
        fonts.clear();
        fonts.addAll(fontScanner.getFonts());

        postToHandler(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Cancelling the animator stops the icon; the list replaces the button even if the scan found
     * nothing, leaving just the header row.
     */
    private void hideScanProgress() {
        adapter.notifyDataSetChanged();
        scanButton.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        if (scanDialog != null && scanDialog.isShowing()) {
            scanDialog.dismiss();
        }
        if (scanAnimator != null && scanAnimator.isRunning()) {
            scanAnimator.cancel();
        }
    }

    /**
     * The PointEvaluator output is cast to Point and used as the icon translation, so
     * showScanDialog must run first to set scanningIcon. The scan is not started directly:
     * onAnimationStart calls startScan, so whatever starts the animator starts the scan.
     */
    private void startScanAnimation() {
        scanAnimator = ValueAnimator.ofObject(new PointEvaluator(),
                0f,
                360f,
                720f);
        scanAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                fontScanner.startScan(FontScanFragment.this);
            }
        });
        scanAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Point pt = (Point) animation.getAnimatedValue();
                scanningIcon.setTranslationX(pt.x);
                scanningIcon.setTranslationY(pt.y);
            }
        });
        scanAnimator.setInterpolator(new LinearInterpolator());
        scanAnimator.setTarget(scanningIcon);
        // 60000 ms: the icon keeps moving for one minute at a constant rate unless cancelled
        // earlier.
        scanAnimator.setDuration(60000);
        scanAnimator.start();
    }

    /**
     * Fills scanningIcon and scanFilePathView from a fresh layout on each call and keeps the
     * dialog for later dismissal.
     */
    private void showScanDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View scanDialogLayout = View.inflate(getActivity(), R.layout.font_scan_dialog_layout, null);
        scanningIcon = (ImageView) scanDialogLayout.findViewById(R.id.scanning_icon);
        scanningIcon.setColorFilter(Color.parseColor("#808080"));
        scanFilePathView = (TextView) scanDialogLayout.findViewById(R.id.scan_file_path);
        builder.setView(scanDialogLayout);
        // Cancel stops both animator and scan; with setCancelable(false) this button is the user's
        // only way to close the dialog mid-scan.
        builder.setNegativeButton(R.string.theme_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (scanAnimator != null && scanAnimator.isRunning()) {
                    scanAnimator.cancel();
                }
                fontScanner.stopScan();
            }
        });
        builder.setCancelable(false);
        scanDialog = builder.show();
    }

    private void showScanWarning() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.font_scan_warn_title);
        builder.setMessage(R.string.font_scan_warn_message);
        builder.setNegativeButton(R.string.theme_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // OK hides the scan button, opens the progress dialog and starts the animator, which in
        // turn starts the scan; Cancel leaves everything as it was.
        builder.setPositiveButton(R.string.theme_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                scanButton.setVisibility(View.GONE);
                showScanDialog();
                startScanAnimation();
            }
        });

        warnDialog = builder.show();
    }

    /**
     * Also true for an empty list, so the header row is checked whenever no font row is.
     */
    private boolean isNoFontSelected() {
        for (FontInfo font : fonts) {
            if (font.selected) {
                return false;
            }
        }

        return true;
    }

    /**
     * The list is refilled here on the calling thread and again in the posted runnable just before
     * the progress UI is hidden.
     */
    @Override
    public void onScanFinished() {
        reloadFonts();
        postToHandler(new Runnable() {
            @Override
            public void run() {
                reloadFonts();
                hideScanProgress();
            }
        });
    }

    /**
     * Leaves exactly one font selected when pos is in range; any other pos, such as -1, clears
     * every selection. Example: pos 2 on five fonts selects only the third.
     */
    public void selectFont(int pos) {
        for (int i = 0; i < fonts.size(); i++) {
            if (i == pos) {
                fonts.get(i).selected = true;
            } else {
                fonts.get(i).selected = false;
            }
        }
    }

    /**
     * Shows the found file's path in the scan dialog through the handler.
     */
    @Override
    public void onFontFound(final FontInfo font) {
        postToHandler(new Runnable() {
            @Override
            public void run() {
                scanFilePathView.setText(font.path);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_scan_font:
                showScanWarning();
                AnalyticsTracker.trackEvent("font_scan", "font_scan_button");
                break;
        }
    }

    /**
     * Needed for onCreateOptionsMenu to be called and the rescan item to appear.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.font_scan_fragment_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // applyFonts runs on the inflated tree before initViews wires up its views.
        View pref_custom = inflater.inflate(R.layout.pref_hont_scan_layout, null);
        LayoutUtils.applyFonts((ViewGroup) pref_custom);
        initViews(pref_custom);
        return pref_custom;
    }

    /**
     * Dismisses any dialog still showing so none stays on screen after the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
        if (scanDialog != null && scanDialog.isShowing()) {
            scanDialog.dismiss();
        }
        if (warnDialog != null && warnDialog.isShowing()) {
            warnDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With fonts already listed, rescan skips the warning, empties the list and scans straight
        // away; with none, it goes through the same warning as the scan button.
        if (item.getItemId() == R.id.action_rescan) {
            if (fonts != null && fonts.size() > 0) {
                recyclerView.setVisibility(View.GONE);
                fonts.clear();
                showScanDialog();
                startScanAnimation();
            } else {
                showScanWarning();
            }
            AnalyticsTracker.trackEvent("font_scan", "font_scan_rescan");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The copy lets the background save work on a fixed list while the UI thread keeps
        // changing fonts; a null list stays null.
        final List<FontInfo> snapshot = fonts == null ? null : new ArrayList<FontInfo>(fonts);
        new Thread(new Runnable() {
            @Override
            public void run() {
                fontScanner.saveFonts(snapshot);
            }
        }).start();
        fontScanner.stopScan();
    }

    /**
     * Row 0 is the default-font header and row n shows fonts.get(n - 1), so three fonts give four
     * rows.
     */
    class FontAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                return new HeaderViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.font_scan_item_header_layout, null));
            } else {
                return new FontViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.font_scan_item_layout, null));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // The header's check mark shows when no font is selected, and tapping it asks to apply
            // the default only if it is not already the current choice.
            if (position == 0) {
                final HeaderViewHolder header = (HeaderViewHolder) holder;
                if (isNoFontSelected()) {
                    header.checkedIcon.setVisibility(View.VISIBLE);
                } else {
                    header.checkedIcon.setVisibility(View.INVISIBLE);
                }

                header.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (header.checkedIcon.getVisibility() != View.VISIBLE) {
                            showTipDialog(position);
                        }
                        AnalyticsTracker.trackEvent("font_scan", "font_scan_setting");
                    }
                });
            } else {
                FontViewHolder viewHolder = (FontViewHolder) holder;
                final FontInfo font = fonts.get(position - 1);
                // createFromFile can throw for a file it cannot read; the name is then shown in
                // the default face, with a warning logged.
                try {
                    Typeface tf = Typeface.createFromFile(font.path);
                    viewHolder.nameLabel.setTypeface(tf);
                    viewHolder.nameLabel.setText(font.name);
                } catch (Exception e) {
                    Log.w(TAG, "Fail create font type face for path:" + font.path);
                    viewHolder.nameLabel.setText(font.name);
                }
                if (font.selected) {
                    viewHolder.checkedIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.checkedIcon.setVisibility(View.INVISIBLE);
                }
                viewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!font.selected) {
                            showTipDialog(position);
                        }
                        AnalyticsTracker.trackEvent("font_scan", "font_scan_setting");
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return fonts.size() + 1;
        }

        /**
         * View type 1 marks the header; other rows take the base class's default type, which
         * onCreateViewHolder maps to FontViewHolder.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 1;
            } else {
                return super.getItemViewType(position);
            }
        }

        /**
         * Confirmation before applying: OK calls applyFont with the adapter position, Cancel only
         * closes.
         */
        private void showTipDialog(final int position) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.font_scan_tip_message);
            builder.setNegativeButton(R.string.theme_dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton(R.string.theme_dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    applyFont(position);
                }
            });

            tipDialog = builder.show();
        }

        /**
         * Position 0 clears the selection and stores "DEFAULT_FONT"; position n selects
         * fonts.get(n - 1) and stores its path. Either way the same value goes into the app's
         * launch intent as an extra, that intent is started and the current activity finishes.
         */
        private void applyFont(int position) {
            if (position == 0) {
                selectFont(-1);
                notifyDataSetChanged();
                Intent intent = getActivity().getPackageManager()
                        .getLaunchIntentForPackage(getActivity().getPackageName());
                intent.putExtra("com.abc.launcher.extra.FONT_FILE",
                        "DEFAULT_FONT");
                LauncherPreferences.getInstance().setFontPath("DEFAULT_FONT");
                startActivity(intent);
            } else {
                selectFont(position - 1);
                notifyDataSetChanged();
                Intent intent = getActivity().getPackageManager()
                        .getLaunchIntentForPackage(getActivity().getPackageName());
                intent.putExtra("com.abc.launcher.extra.FONT_FILE",
                        fonts.get(position - 1).path);
                LauncherPreferences.getInstance().setFontPath(fonts.get(position - 1).path);
                startActivity(intent);
            }
            getActivity().finish();
        }

        /**
         * Header row views; container takes clicks and checkedIcon marks the default as the
         * current choice.
         */
        class HeaderViewHolder extends ThemeViewHolder {
            public LinearLayout container;
            public TextView defaultLabel;
            public ImageView checkedIcon;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                container = (LinearLayout) itemView.findViewById(R.id.ll_font);
                defaultLabel = (TextView) itemView.findViewById(R.id.font_default);
                checkedIcon = (ImageView) itemView.findViewById(R.id.font_checked);
            }
        }

        /**
         * Font row views; nameLabel shows the font name in its own typeface when that typeface
         * loads.
         */
        class FontViewHolder extends ThemeViewHolder {
            public LinearLayout container;
            public TextView nameLabel;
            public ImageView checkedIcon;

            public FontViewHolder(View itemView) {
                super(itemView);
                container = (LinearLayout) itemView.findViewById(R.id.ll_font);
                nameLabel = (TextView) itemView.findViewById(R.id.font_name);
                checkedIcon = (ImageView) itemView.findViewById(R.id.font_checked);
            }
        }
    }
}
