// Stand-in for MoPub's UrlHandler: opens a URL with an ACTION_VIEW intent, ignoring "about:" URLs when
// IGNORE_ABOUT_SCHEME is among the supported actions.
package com.mopub.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.EnumSet;

public class UrlHandler {

    public static class Builder {
        private final EnumSet<UrlAction> actions = EnumSet.noneOf(UrlAction.class);

        public Builder withSupportedUrlActions(UrlAction first, UrlAction... others) {
            actions.add(first);
            actions.addAll(Arrays.asList(others));
            return this;
        }

        public UrlHandler build() {
            return new UrlHandler(actions);
        }
    }

    private final EnumSet<UrlAction> actions;

    private UrlHandler(EnumSet<UrlAction> actions) {
        this.actions = EnumSet.copyOf(actions);
    }

    /**
     * Unlike MoPub, which routes deep links, in-app browsing and tweet sharing separately, this
     * stub opens every URL that is not an "about:" URL with ACTION_VIEW, whichever actions are
     * supported.
     */
    public void handleUrl(Context context, String url) {
        if (TextUtils.isEmpty(url) || actions.isEmpty()) {
            return;
        }
        Uri uri = Uri.parse(url);
        if ("about".equals(uri.getScheme()) && actions.contains(UrlAction.IGNORE_ABOUT_SCHEME)) {
            return;
        }
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
