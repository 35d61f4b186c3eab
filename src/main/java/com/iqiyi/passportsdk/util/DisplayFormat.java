/*
 * Masks the local part of email addresses and formats second-based timestamps for display.
 */
package com.iqiyi.passportsdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 用于格式化数据UI展示的util
 *
 */
public class DisplayFormat {
    /*
     * 给Email打*
     */
    public static String maskEmail(String email){
        // Whatever NetworkUtils.isEmail rejects is returned unchanged.
        if (!NetworkUtils.isEmail(email)){
            return email;
        }
        // Only the first two pieces of the split are used. This relies on isEmail having ensured
        // that an @ is present.
        String localPart = email.split("@")[0];
        String domainPart = email.split("@")[1];
        //第一个或最后一个字符保留
        int localPartLength = localPart.length();
        if (localPartLength == 2){
            StringBuilder ret = new StringBuilder(localPart.substring(0,1)).append("*").append("@").append(domainPart);
            return ret.toString();
        } else if (localPartLength > 2){
            StringBuilder ret = new StringBuilder(localPart.substring(0,1));
            for(int i=0;i< localPartLength -2 ;i++){
                ret.append("*");
            }
            ret.append(localPart.substring(localPartLength - 1, localPartLength))
                    .append("@").append(domainPart);
            return ret.toString();
        } else {
            //localPart.length() == 1
            return email;
        }
    }
    /**
     * 将时间戳转换成时间字符串
     */
    public static String formatTime(int dateStamp){
        String dateTimeData;
        // The input is in seconds. Multiplying by 1000L widens to long so the product cannot
        // overflow an int. The result is formatted in the default time zone.
        Date date = new Date(dateStamp * 1000L);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        dateTimeData = sf.format(date);
        return dateTimeData;
    }
}
