// Stand-in for ShareSDK's OnekeyShare (cn.sharesdk.onekeyshare): no share service; show() records the share.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.PlatformActionListener;

import java.util.ArrayList;
import java.util.List;

public class OnekeyShare {

    /** Every share passed to show(), in order. */
    public static final List<OnekeyShare> shown = new ArrayList<>();

    private String platform;
    private String title;
    private String text;
    private String url;

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setCallback(PlatformActionListener callback) {
    }

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImagePath(String imagePath) {
    }

    public void setImageUrl(String imageUrl) {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSite(String site) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    /**
     * Only adds this share to shown: nothing is posted and the callback from setCallback is
     * dropped, unlike ShareSDK's OnekeyShare, which shares and reports back.
     */
    public void show(Context context) {
        shown.add(this);
    }

    public String getPlatform() {
        return platform;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }
}
