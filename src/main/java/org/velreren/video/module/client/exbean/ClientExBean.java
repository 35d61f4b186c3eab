/*
 * Wraps a module action code and an optional Bundle into a Parcelable, adding a fixed prefix to
 * bare action codes so the two travel together between components.
 */
package org.velreren.video.module.client.exbean;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.velreren.video.module.icommunication.ModuleBean;

public class ClientExBean extends ModuleBean implements Parcelable {

    public ClientExBean(int action) {
        // Codes with any of the top ten bits set are kept unchanged. For example, 5 becomes
        // 0x2400005, and passing 0x2400005 in again keeps it as it is, because bit 22 falls inside
        // the mask.
        if (isOutOfRange(action)) {
            this.action = action;
        } else {
            this.action = 0x2400000 | action;
        }
    }

    public Bundle bundle;

    public static final Parcelable.Creator<ClientExBean> CREATOR = new Parcelable.Creator<ClientExBean>() {
        @Override
        public ClientExBean createFromParcel(Parcel in) {
            return new ClientExBean(in);
        }

        @Override
        public ClientExBean[] newArray(int size) {
            return new ClientExBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeBundle(bundle);
    }

    /**
     * Reads the parent's fields before the bundle, in the same order writeToParcel wrote them.
     */
    protected ClientExBean(Parcel in) {
        super(in);
        this.bundle = in.readBundle();
    }

    private boolean isOutOfRange(int action) {
        return (action & 0xFFC00000) != 0;
    }
}
