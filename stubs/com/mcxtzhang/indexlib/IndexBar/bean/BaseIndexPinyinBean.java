// Stand-in for com.mcxtzhang:SuspensionIndexBar (JitPack, not served): the item base class whose target
// text the index bar turns into pinyin and an A-Z tag.
package com.mcxtzhang.indexlib.IndexBar.bean;

public abstract class BaseIndexPinyinBean {
    private String baseIndexPinyin;
    private String baseIndexTag;

    /** The text the index is built from (the nickname). */
    public abstract String getTarget();

    public String getBaseIndexPinyin() { return baseIndexPinyin; }

    public BaseIndexPinyinBean setBaseIndexPinyin(String baseIndexPinyin) {
        this.baseIndexPinyin = baseIndexPinyin;
        return this;
    }

    public String getBaseIndexTag() { return baseIndexTag; }

    public BaseIndexPinyinBean setBaseIndexTag(String baseIndexTag) {
        this.baseIndexTag = baseIndexTag;
        return this;
    }

    public String getSuspensionTag() { return baseIndexTag; }

    public boolean isNeedToPinyin() { return true; }

    public boolean isShowSuspension() { return true; }
}
