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
}
