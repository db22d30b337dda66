/*
 * Rate-us dialog with like, dislike and close buttons. onCreateDialog builds the view, wires the
 * three buttons to onClick and creates the Handler used for the delayed toast. Like opens the
 * app's store listing, records that rating is done and, half a second later, shows a hint and
 * closes the dialog. Dislike opens the feedback screen and closes; close just closes. Each of
 * these three paths logs one analytics event.
 */
package com.zenrinor.launcher.preference;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenrinor.analyticsutil.AnalyticsTracker;
import com.zenrinor.launcher.LauncherApp;
import com.zenrinor.launcher.LauncherUtils;
import com.zenrinor.launcher.R;
import com.zenrinor.launcher.base.FeedbackActivity;
import com.zenrinor.launcher.util.LayoutUtils;

public class RateUsDialogFragment extends DialogFragment implements View.OnClickListener {
    private static final String TAG = "l";
    private Handler handler;


    private void openPlayStore() {
        try {
            // First targets the store app's package directly. If that start throws, for instance
            // because no activity matches, the catch opens the same page with any handler.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse
                    ("https://play.google.com/store/apps/details?id=com.galaxy.s8.edge.theme.launcher"));
            intent.setPackage("com.android.vending");
            startActivity(intent);
        } catch (Exception e) {
            Log.d(TAG, "showZenriNorDetailPage: web open zenrinor");
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.galaxy.s8.edge.theme.launcher");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            // NEW_TASK is needed because this start goes through the application context rather
            // than an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            LauncherUtils.startActivitySafely(LauncherApp.getInstance().getContext(), intent);
        }
    }

    private void bindClickListeners(View view) {
        view.findViewById(R.id.like_it).setOnClickListener(this);
        view.findViewById(R.id.dislike).setOnClickListener(this);
        view.findViewById(R.id.close_dialog).setOnClickListener(this);

        final String label = "#808080";
        ImageView closeDialogImageView = (ImageView)view.findViewById(R.id.close_dialog);
        // Tints the close icon with a fixed grey.
        closeDialogImageView.setColorFilter(Color.parseColor(label));
    }

    @Override
    public void onClick(View v) {
        String actionType = "";
        switch (v.getId()) {
            case R.id.dislike:
                Intent intent = new Intent(getActivity(), FeedbackActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                getDialog().dismiss();
                actionType = "rate_us_click_dislike";
                break;
            case R.id.like_it:
                openPlayStore();
                // The toast and dismiss run 500 ms later on this handler, after the store has been
                // asked to open.
                handler.postDelayed(new ToastAndDismissRunnable(), 500);
                // Marked done as soon as the store is asked to open, without knowing whether a
                // rating was left.
                LauncherPreferences.getInstance().setRateUsDone(true);
                actionType = "rate_us_click_5_star";
                break;
            case R.id.close_dialog:
                getDialog().dismiss();
                actionType = "rate_us_close";
                break;
            default:
                // Any other view id returns without logging an event.
                return;
        }
        AnalyticsTracker.trackEvent("rate_us", actionType);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        handler = new Handler();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = View.inflate(getActivity(), R.layout.pref_rate_us_dialog_layout, null);
        bindClickListeners(view);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        // Outside taps do nothing, so only the buttons or Back close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setWindowAnimations(R.style.DialogWindowAnim);
        LayoutUtils.applyFonts((ViewGroup) view);
        return dialog;
    }

    class ToastAndDismissRunnable implements Runnable {
        @Override
        public void run() {
            // Runs on the handler's thread 500 ms after the like tap, using the fragment's
            // activity and dialog as they are at that moment.
            Toast.makeText(getActivity(),
                    getResources().getString(R.string.rate_us_swipe_up), Toast.LENGTH_SHORT).show();
            getDialog().dismiss();
        }
    }
}
