/*
 * Catches the back and menu keys for the news overlay and asks the NewsFloatController to hide it,
 * passing true for both flags.
 */
package com.zenrinor.launcher.news.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.zenrinor.launcher.InsettableFrameLayout;
import com.zenrinor.launcher.news.NewsFloatController;

public class NewsContainer extends InsettableFrameLayout {

    private NewsFloatController newsController;

    public NewsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewsContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is always consumed and never passed on. The key action is not checked, so both the
        // press and the release call hideNewsView.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (getParent() != null && newsController != null) {
                newsController.hideNewsView(true, true);
            }
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            newsController.hideNewsView(true, true);
            return super.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    public void setController(NewsFloatController controller) {

        this.newsController = controller;
    }
}
