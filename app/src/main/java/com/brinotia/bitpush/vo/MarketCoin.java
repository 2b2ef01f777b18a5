/*
 * A serializable coin record. Its descriptive fields can only be read, while the two alert
 * thresholds and the check flag can be changed on the same object. Screens can edit those three in
 * place and keep passing the object along.
 */
package com.brinotia.bitpush.vo;

import java.io.Serializable;

/**
 * A coin as the server sends it. chg_down/chg_up are the alert thresholds in percent (0 = unset);
 * icCheck is client state only.
 */
public class MarketCoin implements Serializable {

    /**
     * These strings have no setter and no constructor fills them, so they stay null unless
     * something fills the fields directly.
     */
    private String id;
    private String abbreviation;
    private String en_name;
    private String icon_url;
    private String currency_url;
    private String total_supply;
    /**
     * A float field starts at 0 when nothing sets it, which is the unset value the class comment
     * names.
     */
    private float chg_down;
    private float chg_up;
    private boolean icCheck;

    public String getId() {
        return id;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public String getEn_name() {
        return en_name;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public String getCurrency_url() {
        return currency_url;
    }

    public String getTotal_supply() {
        return total_supply;
    }

    public float getChg_down() {
        return chg_down;
    }

    /**
     * Lets an edited threshold be stored on the coin itself before it is sent back.
     */
    public void setChg_down(float chg_down) {
        this.chg_down = chg_down;
    }

    public float getChg_up() {
        return chg_up;
    }

    public void setChg_up(float chg_up) {
        this.chg_up = chg_up;
    }

    public boolean getIcCheck() {
        return icCheck;
    }

    public void setIcCheck(boolean icCheck) {
        this.icCheck = icCheck;
    }
}
