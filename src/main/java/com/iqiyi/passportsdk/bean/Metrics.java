package com.iqiyi.passportsdk.bean;

/**
 * Plain holder; every int starts at 0 until it is assigned.
 */
public class Metrics {
    public String keyword;
    public String sortOrder;
    public int flags;
    public int total;
    public int pageSize;
    public int pageIndex;
    /** The account answer of a token login (helper.LoginHelper). */
    public int newUser;
    public int toBind;
    public int bindType;
    public String name;
    public int notAllowBindOld;
    public String accountType;
}
