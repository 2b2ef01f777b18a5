// Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK): records each platform's developer info.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public final class ShareSDK {

    public static final Map<String, HashMap<String, Object>> platformDevInfo = new HashMap<>();

    private ShareSDK() {
    }

    public static void setPlatformDevInfo(String platform, HashMap<String, Object> info) {
        platformDevInfo.put(platform, info);
    }
}
