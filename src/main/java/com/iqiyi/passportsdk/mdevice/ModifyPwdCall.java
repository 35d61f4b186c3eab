/*
 * Parcelable box around one int, so the value can be written to a Parcel and rebuilt from it, e.g.
 * for Intent extras.
 */
package com.iqiyi.passportsdk.mdevice;

import android.os.Parcel;
import android.os.Parcelable;

public class ModifyPwdCall implements Parcelable {


        /**
         * Android uses CREATOR to rebuild instances: single objects go through the Parcel
         * constructor and arrays come out empty.
         */
        public static final Creator<ModifyPwdCall> CREATOR = new Creator<ModifyPwdCall>() {
            @Override
            public ModifyPwdCall[] newArray(int size) {
                return new ModifyPwdCall[size];
            }

            @Override
            public ModifyPwdCall createFromParcel(Parcel source) {
                return new ModifyPwdCall(source);
            }
        };
        public int value;

        public static ModifyPwdCall withValue(int value) {
            ModifyPwdCall call = new ModifyPwdCall();
            call.value = value;
            return call;
        }

        /** Same as withValue (PhoneAccountActivity's name for it). */
        public static ModifyPwdCall from(int value) {
            return withValue(value);
        }

        public ModifyPwdCall() {
        }

        protected ModifyPwdCall(Parcel source) {
            // Reads exactly one int, matching the single write in writeToParcel; the two must stay
            // in the same order.
            value = source.readInt();
        }

        @Override
        public int describeContents() {
            // 0 because the object holds no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(value);
        }
    }
