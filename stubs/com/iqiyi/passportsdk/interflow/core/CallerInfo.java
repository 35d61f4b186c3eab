// Stand-in for the interflow SDK's description of a calling app (its icon).
package com.iqiyi.passportsdk.interflow.core;

public class CallerInfo {
    public String iconUrl;
}
