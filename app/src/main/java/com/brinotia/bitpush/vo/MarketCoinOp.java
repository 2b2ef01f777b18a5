package com.brinotia.bitpush.vo;

/**
 * One follow operation sent in m=follow: type "1" category / "2" coin, op "1" follow or update /
 * "2" unfollow; chg_down/chg_up are left out of the JSON while null.
 */
public class MarketCoinOp {

    private String id;
    private String type;
    private String op;
    private String chg_down;
    private String chg_up;

    public MarketCoinOp(String id, String type, String op) {
        this.id = id;
        this.type = type;
        this.op = op;
    }

    public String getChg_down() {
        return chg_down;
    }

    public void setChg_down(String chg_down) {
        this.chg_down = chg_down;
    }

    public String getChg_up() {
        return chg_up;
    }

    public void setChg_up(String chg_up) {
        this.chg_up = chg_up;
    }
}
