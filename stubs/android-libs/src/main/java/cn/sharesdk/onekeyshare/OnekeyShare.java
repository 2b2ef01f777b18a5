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
    private PlatformActionListener callback;
    private boolean ssoDisabled;
    private String title;
    private String titleUrl;
    private String text;
    private String imagePath;
    private String imageUrl;
    private String url;
    private String site;
    private String siteUrl;

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void disableSSOWhenAuthorize() {
        ssoDisabled = true;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public void show(Context context) {
        shown.add(this);
    }

    public String getPlatform() {
        return platform;
    }

    public PlatformActionListener getCallback() {
        return callback;
    }

    public boolean isSsoDisabled() {
        return ssoDisabled;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleUrl() {
        return titleUrl;
    }

    public String getText() {
        return text;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getSite() {
        return site;
    }

    public String getSiteUrl() {
        return siteUrl;
    }
}
