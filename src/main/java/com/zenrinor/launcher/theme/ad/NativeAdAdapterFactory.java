/*
 * Lets a RecyclerView adapter create an ad holder for a parent view and then fill that holder from
 * a FacebookNativeAdBean.
 */
package com.zenrinor.launcher.theme.ad;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.zenrinor.launcher.theme.bean.FacebookNativeAdBean;

public interface NativeAdAdapterFactory {
  RecyclerView.ViewHolder createAdViewHolder(ViewGroup parent);

  void bindAdViewHolder(RecyclerView.ViewHolder holder, FacebookNativeAdBean ad);
}
