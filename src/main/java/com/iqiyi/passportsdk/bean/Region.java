/*
 * Carries a region's code, name, optional parent and optional extra text, and can be passed
 * through an Android Parcel.
 */
package com.iqiyi.passportsdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 地区类
 */
public class Region implements Parcelable {

    public String code;
    public String name;
    public String parent;
    public String extra;

    /**
     * parent and extra stay null with this constructor; the longer constructors chain down to it.
     */
    public Region(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public Region(String code, String name, String parent) {
        this(code, name);
        this.parent = parent;
    }

    public Region(String code, String name, String parent, String extra) {
        this(code, name, parent);
        this.extra = extra;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order code, name, parent, extra must match the read order in the Parcel
        // constructor, or fields end up swapped.
        dest.writeString(code);
        dest.writeString(name);
        dest.writeString(parent);
        dest.writeString(extra);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Region> CREATOR = new Creator<Region>() {

        @Override
        public Region createFromParcel(Parcel source) {
            return new Region(source);
        }

        @Override
        public Region[] newArray(int size) {
            return new Region[size];
        }
    };

    /**
     * Used by CREATOR; reads the four strings in the order writeToParcel wrote them.
     */
    public Region(Parcel src) {
        this.code = src.readString();
        this.name = src.readString();
        this.parent = src.readString();
        this.extra = src.readString();
    }
}
