package com.brinotia.bitpush.interfaces;

import com.brinotia.bitpush.vo.MarketCoin;

import java.util.HashMap;

/**
 * Called with the live map of checked coins (position to coin) whenever a check box changes.
 */
public interface OnSelectIcon {
    void onCheckChange(HashMap<Integer, MarketCoin> checkedCoins);
}
