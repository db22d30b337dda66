/*
 * Shows a full-screen dialog with a cleaned-size text above an Audience Network native ad. The
 * constructor inflates the layout, sizes the window, looks up the views and then calls bindAd.
 * bindAd fills the ad's title, body and call-to-action text, loads its cover image through Glide
 * and registers the ad container for clicks. The close image dismisses the dialog.
 */
package com.zenrinor.launcher.leftscreen.view;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenrinor.launcher.R;
import com.facebook.ads.NativeAd;

public class UninstallAdDialog extends Dialog {
    private NativeAd nativeAd;
    private int itemCount;
    private RelativeLayout adParent;
    private ImageView adCoverImage;
    private TextView adTitle;
    private TextView adBody;
    private Button adActionButton;
    private TextView cleanSizeView;
    private TextView freeTitleView;
    private String cleanSize;
    private boolean ready = false;
    private ImageView closeButton;

    public UninstallAdDialog(Context context, NativeAd nativeAd, String cleanSize, int itemCount) {
        super(context, R.style.boostDialogStyle);
        setContentView(R.layout.layout_uninstall_ad);
        getWindow().setGravity(Gravity.CENTER);
        // Both dimensions are set to MATCH_PARENT, so the dialog window covers the whole screen.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);

        this.nativeAd = nativeAd;
        this.cleanSize = cleanSize;
        this.itemCount = itemCount;

        // These lookups only find views because setContentView has already run.
        freeTitleView = ((TextView) findViewById(R.id.freeTitle));
        cleanSizeView = ((TextView) findViewById(R.id.uninstall_tv_clean_size));
        cleanSizeView.setText(cleanSize);
        adParent = (RelativeLayout) findViewById(R.id.boost_ad_parent);
        adCoverImage = (ImageView) findViewById(R.id.boost_ad_cover_image);
        adTitle = (TextView) findViewById(R.id.boost_ad_title);
        adBody = (TextView) findViewById(R.id.boost_ad_body);
        adActionButton = (Button) findViewById(R.id.boost_ad_btn_action);
        closeButton = (ImageView) findViewById(R.id.uninstall_img_delete);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("UninstallAppDialog", "onClick: close dialog");
                dismiss();
            }
        });

        // This call must follow the view lookups, because bindAd writes into those views. It needs
        // a non-null ad whose cover image is present.
        bindAd();
    }

    private void bindAd() {
        // Unregistering first detaches the ad from any views it was bound to earlier, so the same
        // ad can be shown here.
        nativeAd.unregisterView();

        adTitle.setText(nativeAd.getAdTitle());
        // Glide gets the application context, so the image load is not tied to this dialog's
        // context.
        Glide.with(getContext().getApplicationContext()).load(
                nativeAd.getAdCoverImage().getUrl()).into(
                adCoverImage);
        adBody.setText(nativeAd.getAdBody());
        adActionButton.setText(nativeAd.getAdCallToAction());
        // Registration comes last, once the views are filled. From then on, clicks inside adParent
        // are handled by the ad SDK.
        nativeAd.registerViewForInteraction(adParent);
    }
}
