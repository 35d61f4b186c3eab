/*
 * Holds a binding response's code, message, privilege texts, notice, URL and bind type, and
 * carries them through a Parcel as seven strings.
 */
package com.iqiyi.passportsdk.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UserBindInfo implements  Parcelable {
	/**
	 * code and msg start as empty strings, while the other fields stay null until set or read from
	 * a Parcel.
	 */
	public  String code = "";
	public  String msg = "";
	public  String privilegeContent;//特权信息
	
	
	public  String chooseContent;//特权二选一
	public  String acceptNotice;
	public  String bindUrl;
	public  String bindType;
	public UserBindInfo() {
	}

	/**
	 * Reads the seven strings in the order writeToParcel writes them; changing one side without
	 * the other shifts every later field.
	 */
	protected UserBindInfo(Parcel in) {
		code = in.readString();
		msg = in.readString();
		privilegeContent = in.readString();
		chooseContent = in.readString();
		acceptNotice = in.readString();
		bindUrl = in.readString();
		bindType = in.readString();
	}
	
	public static final Creator<UserBindInfo> CREATOR = new Creator<UserBindInfo>() {
		@Override
		public UserBindInfo createFromParcel(Parcel in) {
			return new UserBindInfo(in);
		}

		@Override
		public UserBindInfo[] newArray(int size) {
			return new UserBindInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		// Builds a multi-line text with one labelled field per line between start and end markers.
		StringBuffer sb = new StringBuffer("UserBindInfo start").append("\n");
		sb.append("mCode ").append(code).append("\n");
		sb.append("mMsg ").append(msg).append("\n");
		sb.append("privilege_content ").append(privilegeContent).append("\n");
		sb.append("choose_content ").append(chooseContent).append("\n");
		sb.append("choose_content ").append(chooseContent).append("\n");
		sb.append("bind_type ").append(bindType).append("\n");
		return sb.append("UserBindInfo end").append("\n").toString();
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(code);
		dest.writeString(msg);
		dest.writeString(privilegeContent);
		dest.writeString(chooseContent);
		dest.writeString(acceptNotice);
		dest.writeString(bindUrl);
		dest.writeString(bindType);
	}
	
}
