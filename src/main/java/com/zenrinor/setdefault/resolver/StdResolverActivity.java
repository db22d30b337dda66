package com.zenrinor.setdefault.resolver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenrinor.setdefault.ResolverTips;

/**
 * Opens the system HOME chooser, with the top tip when ResolverTips.isShowTopTips is on, and
 * finishes.
 */
public class StdResolverActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ResolverTips.isShowTopTips) {
            ResolverTips.getInstance(this).showTopTips();
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
        finish();
    }
}
