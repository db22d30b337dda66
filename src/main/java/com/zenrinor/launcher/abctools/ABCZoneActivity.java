package com.zenrinor.launcher.abctools;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.zenrinor.analyticsutil.AnalyticsTracker;

public class ABCZoneActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.sendEvent("abc_tools", "abc_tools_abc_zone");
        Uri uri;
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which lands
            // in the catch below.
            int versionCode = getPackageManager().getPackageInfo(
                    "com.facebook.katana", 0).versionCode;
            // Version codes of 3002850 and above take the facewebmodal form.
            if (versionCode >= 3002850) {
                //newer Facebook app versions open the page through facewebmodal
                uri = Uri.parse("fb://facewebmodal/f?href=" + "https://www.facebook.com/examplepage/");
            } else {
                //older version
                uri = Uri.parse("fb://page/examplepage");
            }
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            //cannot find facebook, open webpage
            Log.e("AboutUsFragment", "Fail find facebook app");
            uri = Uri.parse("https://www.facebook.com/examplepage/");
            // This call is outside the try, so an exception here is not caught in this method.
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
        finish();
    }
}
