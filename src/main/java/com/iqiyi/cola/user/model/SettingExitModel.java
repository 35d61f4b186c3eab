/*
 * Epoxy model for the settings exit row, inflated from setting_exit_viewholder into a new
 * SettingExitHolder. It holds a logout callback, a title and the parent's visible flag. Every
 * fluent setter calls onMutation before writing its value. After addTo, the pre-bind and post-bind
 * checks compare the hashCode recorded at add time with the current one. For that reason equals
 * and hashCode include the callback, the title and the flag, while the four Epoxy listeners count
 * only by presence. Bind, unbind and visibility events go to those listeners when they are set.
 */
package com.iqiyi.cola.user.model;

import com.iqiyi.cola.R;

/**
 * Epoxy model for {@link SettingExitHolder}; setters record a mutation and bind, unbind and
 * visibility callbacks are forwarded to the optional listeners.
 */
public class SettingExitModel extends LogoutModel implements com.airbnb.epoxy.GeneratedModel<SettingExitHolder>, SettingItemModelBuilder2 {
    /**
     * Optional Epoxy callbacks. Only whether each is null counts in equals and hashCode.
     */
    private com.airbnb.epoxy.OnModelBoundListener<SettingExitModel, SettingExitHolder> boundListener;
    private com.airbnb.epoxy.OnModelUnboundListener<SettingExitModel, SettingExitHolder> unboundListener;
    private com.airbnb.epoxy.OnModelVisibilityStateChangedListener<SettingExitModel, SettingExitHolder> visibilityStateListener;
    private com.airbnb.epoxy.OnModelVisibilityChangedListener<SettingExitModel, SettingExitHolder> visibilityListener;

    /**
     * Each fluent setter calls onMutation() before it writes its field. Every setter in these models keeps
     * that order.
     */
    public SettingExitModel onLogout(kotlin.jvm.functions.Function0<kotlin.Unit> listener) {
        // onMutation lets Epoxy flag a change made to a model that has already been added to a
        // controller.
        onMutation();
        this.logoutListener = listener;
        return this;
    }

    public SettingExitModel title(String title) {
        onMutation();
        this.title = title;
        return this;
    }

    public SettingExitModel enable(boolean enable) {
        onMutation();
        // enable writes the parent's visible flag. equals and hashCode read it back through
        // getVisible, and toString prints it as enable.
        super.setVisible(enable);
        return this;
    }

    @Override
    protected int getDefaultLayout() {
        // Layout resource that Epoxy inflates for this model.
        return R.layout.setting_exit_viewholder;
    }

    @Override
    protected SettingExitHolder createNewHolder() {
        return createHolder();
    }

    /**
     * The parent step runs before addWithDebugValidation(controller).
     */
    @Override
    public void addTo(com.airbnb.epoxy.EpoxyController controller) {
        super.addTo(controller);
        // Captures the model's state as added. Setters that run later make the bind-time checks
        // throw.
        addWithDebugValidation(controller);
    }

    @Override
    public void handlePreBind(com.airbnb.epoxy.EpoxyViewHolder diffableHolder, SettingExitHolder holder, int position) {
        // Throws with this message if the hashCode differs from the value captured in addTo.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public void handlePostBind(SettingExitHolder holder, int position) {
        // The field is read once into a local, so the null test and the call see the same
        // reference.
        com.airbnb.epoxy.OnModelBoundListener<SettingExitModel, SettingExitHolder> listener = boundListener;
        if (listener != null) {
            // The listener runs before the post-bind check, so any change it makes to the model is
            // caught right after.
            listener.onModelBound(this, holder, position);
        }
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    @Override
    public void unbind(SettingExitHolder holder) {
        // The parent unbinds first, then the listener is notified.
        super.unbind(holder);
        com.airbnb.epoxy.OnModelUnboundListener<SettingExitModel, SettingExitHolder> listener = unboundListener;
        if (listener != null) {
            listener.onModelUnbound(this, holder);
        }
    }

    @Override
    public void onVisibilityStateChanged(int newVisibilityState, SettingExitHolder holder) {
        com.airbnb.epoxy.OnModelVisibilityStateChangedListener<SettingExitModel, SettingExitHolder> listener = visibilityStateListener;
        if (listener != null) {
            // The listener is told before the parent handles the new state.
            listener.onVisibilityStateChanged(this, holder, newVisibilityState);
        }
        super.onVisibilityStateChanged(newVisibilityState, holder);
    }

    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight, int visibleWidth, SettingExitHolder holder) {
        com.airbnb.epoxy.OnModelVisibilityChangedListener<SettingExitModel, SettingExitHolder> listener = visibilityListener;
        if (listener != null) {
            // Listener first, then the parent, the same order as the state callback.
            listener.onVisibilityChanged(this, holder, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
        }
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, holder);
    }

    protected SettingExitHolder createHolder() {
        // createNewHolder delegates here, so this method decides the holder type.
        return new SettingExitHolder();
    }

    public SettingExitModel id(long id) {
        // Sets the id through the parent and returns this type, so chains keep the exit model's
        // setters.
        super.id(id);
        return this;
    }

    public SettingExitModel id(CharSequence key) {
        super.id(key);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // A subclass instance can pass this test, but the subclass's own fields are not compared.
        if (!(o instanceof SettingExitModel)) {
            return false;
        }
        // The parent's equality must hold before the fields of this class are checked.
        if (!super.equals(o)) {
            return false;
        }
        SettingExitModel that = (SettingExitModel) o;
        // Listeners compare only by presence. Two different bound listeners still pass.
        if ((boundListener == null) != (that.boundListener == null)) {
            return false;
        }
        if ((unboundListener == null) != (that.unboundListener == null)) {
            return false;
        }
        if ((visibilityStateListener == null) != (that.visibilityStateListener == null)) {
            return false;
        }
        if ((visibilityListener == null) != (that.visibilityListener == null)) {
            return false;
        }
        // Compared with the callback's own equals, which for an ordinary lambda object is
        // identity. A new lambda on each build therefore makes the models unequal. Two null
        // callbacks are equal.
        if (logoutListener != null ? !logoutListener.equals(that.logoutListener) : that.logoutListener != null) {
            return false;
        }
        if (title != null ? !title.equals(that.title) : that.title != null) {
            return false;
        }
        // The last check is the visible flag set through enable.
        return getVisible() == that.getVisible();
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Each set listener adds 1 at its step, which keeps hashCode consistent with the
        // presence-only test in equals.
        result = 31 * result + (boundListener != null ? 1 : 0);
        result = 31 * result + (unboundListener != null ? 1 : 0);
        result = 31 * result + (visibilityStateListener != null ? 1 : 0);
        result = 31 * result + (visibilityListener != null ? 1 : 0);
        result = 31 * result + (logoutListener != null ? logoutListener.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        // Worked case: parent hash 0, no listeners, null callback and title, visible true. Each
        // step stays 0 until this one, which gives 31*0+1 = 1.
        result = 31 * result + (getVisible() ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // Prints the title and the visible flag, then the parent's string.
        return "SettingExitHolder_{" +
                "title=" + title +
                ", enable=" + getVisible() +
                "}" + super.toString();
    }
}
