package org.velreren.video.module.icommunication;

import android.os.Parcel;

/**
 * A request passed between modules: one int whose bits above the low 22 name the module and
 * whose low 22 bits name the action (a passport bean is 8388608 | action).
 */
public class ModuleBean {
    private static final int ACTION_MASK = 0x3fffff;

    protected int action;

    public ModuleBean() {
    }

    protected ModuleBean(Parcel in) {
        this.action = in.readInt();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(action);
    }

    public int describeContents() {
        return 0;
    }

    /** The module part, for example 8388608 for passport or 46137344 for fingerprint. */
    public int getModule() {
        return action & ~ACTION_MASK;
    }

    /** The action within the module, for example 102 for the auth cookie. */
    public int getAction() {
        return action & ACTION_MASK;
    }

    /**
     * Marks the bean as used up: its module and action are cleared, so a bean handed in again
     * matches no module.
     */
    public static void release(ModuleBean bean) {
        if (bean != null) {
            bean.action = 0;
        }
    }
}
