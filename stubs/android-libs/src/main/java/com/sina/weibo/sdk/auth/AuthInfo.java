// Stand-in for the Weibo SDK's AuthInfo (com.sina.weibo.sdk.auth): the redirect URL and scope.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    private final String redirectUrl;
    private final String scope;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.redirectUrl = redirectUrl;
        this.scope = scope;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getScope() {
        return scope;
    }
}
