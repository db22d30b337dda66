package com.zenrinor.launcher.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * The settings screens' base: onCreate sets the layout named by getLayoutId, then calls
 * readIntentExtras, setupToolbar and initViews in that order; onDestroy calls onRelease.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    protected abstract int getLayoutId();

    protected void readIntentExtras() {
    }

    protected void setupToolbar() {
    }

    protected void initViews() {
    }

    protected void onRelease() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        readIntentExtras();
        setupToolbar();
        initViews();
    }

    @Override
    protected void onDestroy() {
        onRelease();
        super.onDestroy();
    }
}
