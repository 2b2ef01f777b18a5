// Stand-in for WaveSideBar's FirstLetterUtil (com.nanchen.wavesidebar): hands on to pinyin4j.
package com.nanchen.wavesidebar;

public final class FirstLetterUtil {

    private FirstLetterUtil() {
    }

    /** Upper-case initial: a Latin letter itself, a Chinese character its pinyin initial, else "#". */
    public static String getFirstLetter(String text) {
        if (text == null || text.isEmpty()) {
            return "#";
        }
        char c = text.charAt(0);
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            return String.valueOf(Character.toUpperCase(c));
        }
        String pinyin = Trans2PinYinUtil.pinyinOf(c);
        if (pinyin != null && !pinyin.isEmpty()) {
            return String.valueOf(Character.toUpperCase(pinyin.charAt(0)));
        }
        return "#";
    }
}
