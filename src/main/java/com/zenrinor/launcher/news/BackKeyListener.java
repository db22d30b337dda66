/*
 * Callback a page invokes on Back; the web view page uses it.
 */
package com.zenrinor.launcher.news;

public interface BackKeyListener {
    public void onBackKey();
}
