package com.brinotia.bitpush.tags;

import com.nanchen.wavesidebar.FirstLetterUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A selectable tag whose index is computed once, from the name, at construction; neither has a
 * setter, so both stay fixed.
 */
public class ContactModel {

    /**
     * ContactsAdapter compares the indexes of neighbouring items with equals to decide where a
     * letter header appears.
     */
    private String index;
    private String name; //姓名

    /**
     * None of the factory methods here set it, so it stays null until setId is called.
     */
    private String id;

    /**
     * False by default. getTags sets it for matching names, and ContactsAdapter changes it when a
     * checkbox toggles.
     */
    private boolean icCheck;  //是否被选中

    //构造函数
    public ContactModel(String name) {
        //汉语转成拼音的工具
        this.index = FirstLetterUtil.getFirstLetter(name);
        this.name = name;
    }

    public String getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isIcCheck() {
        return icCheck;
    }

    public void setIcCheck(boolean icCheck) {
        this.icCheck = icCheck;
    }

    /**
     * Marks each data entry whose normalized name is in checked. Null arguments throw; empty data
     * gives an empty list.
     */
    public static List<ContactModel> getTags(String[] data, List<String> checked) {
        // Works as a set: only containsKey is read, and every value is true. Duplicate checked
        // names collapse to one key.
        Map<String, Boolean> maps = new HashMap<>();
        for (int i = 0; i < checked.size(); i++) {
            String checkedName = checked.get(i).trim().replace("\u200b","");
            maps.put(checkedName,true);
        }

        //数据集合
        List<ContactModel> lists = new ArrayList<>();
        for (int i = 0; i < data.length; i++) {
            // Duplicate entries in data stay as separate items, and each one is checked if its
            // name matches.
            String name = data[i].trim().replace("\u200b","");
            ContactModel contactModel = new ContactModel(name);
            // Compares the cleaned name, not the raw entry. HashMap uses equals, so the match is
            // case-sensitive, and "btc" does not check "BTC".
            if (maps.containsKey(contactModel.name)){
                contactModel.setIcCheck(true);
            }
            lists.add(contactModel);
        }
        //排序（实现了中英混排）
        Collections.sort(lists, new LetterComparator());
        return lists;
    }

    /**
     * Cleans and sorts like the overload above, but marks nothing, so every item starts unchecked.
     * A null data array throws.
     */
    public static List<ContactModel> getTags(String[] data) {
        //数据集合
        List<ContactModel> lists = new ArrayList<>();
        for (int i = 0; i < data.length; i++) {
            String name = data[i].trim().replace("\u200b","");
            lists.add(new ContactModel(name));
        }
        //排序（实现了中英混排）
        Collections.sort(lists, new LetterComparator());
        return lists;
    }


    /**
     * Fixed sample tag list, sorted in the same way as getTags.
     */
    public static List<ContactModel> getContacts() {
        List<ContactModel> lists = new ArrayList<ContactModel>();
        lists.add(new ContactModel("BTC"));
        lists.add(new ContactModel("ETH"));
        lists.add(new ContactModel("XRP"));
        lists.add(new ContactModel("数字货币"));
        lists.add(new ContactModel("比特币"));
        lists.add(new ContactModel("数字货币趋势狂人"));
        lists.add(new ContactModel("LRP"));
        lists.add(new ContactModel("DEFI"));
        lists.add(new ContactModel("EOS"));
        lists.add(new ContactModel("USTD"));
        lists.add(new ContactModel("BCH"));
        lists.add(new ContactModel("BNB"));
        lists.add(new ContactModel("BSV"));
        lists.add(new ContactModel("XLM"));
        lists.add(new ContactModel("LEO"));
        lists.add(new ContactModel("测试"));
        lists.add(new ContactModel("稳定币"));
        lists.add(new ContactModel("TRX"));
        lists.add(new ContactModel("以太坊"));
        lists.add(new ContactModel("加密货币"));
        lists.add(new ContactModel("Uniswap"));
        lists.add(new ContactModel("Aave"));
        lists.add(new ContactModel("KnoxFS"));
        lists.add(new ContactModel("Tezos"));
        lists.add(new ContactModel("NEM"));
        lists.add(new ContactModel("Cosmos"));
        lists.add(new ContactModel("IOTA"));
        lists.add(new ContactModel("Filecoin"));
        lists.add(new ContactModel("Dash"));
        lists.add(new ContactModel("Zilliqa"));
        lists.add(new ContactModel("yearn.finance"));
        lists.add(new ContactModel("SushiSwap"));
        lists.add(new ContactModel("Decred"));
        lists.add(new ContactModel("UMA"));
        lists.add(new ContactModel("Loopring"));
        lists.add(new ContactModel("Reserve Rights"));
        lists.add(new ContactModel("Avalanche"));
        lists.add(new ContactModel("0x"));
        lists.add(new ContactModel("Celo"));
        lists.add(new ContactModel("TrueUSD"));
        lists.add(new ContactModel("Paxos Standard"));
        lists.add(new ContactModel("Verge"));
        lists.add(new ContactModel("Augur"));
        lists.add(new ContactModel("Siacoin"));
        lists.add(new ContactModel("Largo Coin"));
        lists.add(new ContactModel("Bitcoin Gold"));
        // Sorting after all items are added means the insertion order above has no effect on the
        // order of the returned list.
        Collections.sort(lists, new LetterComparator());
        return lists;
    }
}
