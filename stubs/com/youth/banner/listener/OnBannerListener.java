// Stand-in for youth Banner 1.4 (com.youth.banner.listener.OnBannerListener), which no registry serves:
// told the position of the page the user tapped.
package com.youth.banner.listener;

public interface OnBannerListener {
    void onBannerClick(int position);
}
