/*
 * Epoxy model for the settings toolbar, inflated from setting_toolbar_viewholder into a new
 * ToolbarHolder. It holds a back callback, a title and the parent's visible flag. The fluent
 * setters call onMutation before writing their fields. addTo records the model's state, and the
 * bind-time checks compare the recorded hashCode with the current one, so equals and hashCode
 * cover the callback, the title and the flag. The four Epoxy listeners count only by presence and
 * get bind, unbind and visibility events when they are set.
 */
package com.iqiyi.cola.user.model;

import com.iqiyi.cola.R;

/**
 * Epoxy model for {@link ToolbarHolder}; setters record a mutation and bind, unbind and
 * visibility callbacks are forwarded to the optional listeners.
 */
public class SettingToolBarModel extends BackItemModel implements com.airbnb.epoxy.GeneratedModel<ToolbarHolder>, SettingToolBarModelBuilder {
    /**
     * Optional Epoxy callbacks. equals and hashCode test only whether each is null.
     */
    private com.airbnb.epoxy.OnModelBoundListener<SettingToolBarModel, ToolbarHolder> boundListener;
    private com.airbnb.epoxy.OnModelUnboundListener<SettingToolBarModel, ToolbarHolder> unboundListener;
    private com.airbnb.epoxy.OnModelVisibilityStateChangedListener<SettingToolBarModel, ToolbarHolder> visibilityStateListener;
    private com.airbnb.epoxy.OnModelVisibilityChangedListener<SettingToolBarModel, ToolbarHolder> visibilityListener;

    /**
     * Each setter calls onMutation() before it writes its field, like the other models here.
     */
    public SettingToolBarModel onBack(kotlin.jvm.functions.Function0<kotlin.Unit> listener) {
        onMutation();
        // onMutation runs first so Epoxy can flag a change to a model already added to a
        // controller.
        this.backListener = listener;
        return this;
    }

    public SettingToolBarModel title(String title) {
        onMutation();
        this.title = title;
        return this;
    }

    @Override
    protected int getDefaultLayout() {
        // Layout resource that Epoxy inflates for this model.
        return R.layout.setting_toolbar_viewholder;
    }

    @Override
    protected ToolbarHolder createNewHolder() {
        // Delegates to createHolder, which decides the holder type.
        return createHolder();
    }

    @Override
    public void addTo(com.airbnb.epoxy.EpoxyController controller) {
        super.addTo(controller);
        // Captures the state as added. A setter that runs later makes the bind checks throw.
        addWithDebugValidation(controller);
    }

    @Override
    public void handlePreBind(com.airbnb.epoxy.EpoxyViewHolder diffableHolder, ToolbarHolder holder, int position) {
        // Throws with this message if the hashCode differs from the value captured in addTo.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public void handlePostBind(ToolbarHolder holder, int position) {
        // The field is read once, so the null test and the call use the same reference.
        com.airbnb.epoxy.OnModelBoundListener<SettingToolBarModel, ToolbarHolder> listener = boundListener;
        if (listener != null) {
            // The listener runs before the post-bind check, so a change it makes to the model is
            // caught.
            listener.onModelBound(this, holder, position);
        }
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    @Override
    public void unbind(ToolbarHolder holder) {
        // The parent's unbind completes before the listener is called.
        super.unbind(holder);
        com.airbnb.epoxy.OnModelUnboundListener<SettingToolBarModel, ToolbarHolder> listener = unboundListener;
        if (listener != null) {
            listener.onModelUnbound(this, holder);
        }
    }

    @Override
    public void onVisibilityStateChanged(int newVisibilityState, ToolbarHolder holder) {
        com.airbnb.epoxy.OnModelVisibilityStateChangedListener<SettingToolBarModel, ToolbarHolder> listener = visibilityStateListener;
        if (listener != null) {
            // The listener hears the state before the parent handles it.
            listener.onVisibilityStateChanged(this, holder, newVisibilityState);
        }
        super.onVisibilityStateChanged(newVisibilityState, holder);
    }

    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight, int visibleWidth, ToolbarHolder holder) {
        com.airbnb.epoxy.OnModelVisibilityChangedListener<SettingToolBarModel, ToolbarHolder> listener = visibilityListener;
        if (listener != null) {
            // Listener first, then the parent, as with the state callback.
            listener.onVisibilityChanged(this, holder, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
        }
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, holder);
    }

    protected ToolbarHolder createHolder() {
        return new ToolbarHolder();
    }

    public SettingToolBarModel id(long id) {
        // Sets the id through the parent and keeps the toolbar type for chaining.
        super.id(id);
        return this;
    }

    public SettingToolBarModel id(CharSequence key) {
        super.id(key);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof SettingToolBarModel)) {
            return false;
        }
        // The parent's equality is required before the fields of this class are compared.
        if (!super.equals(o)) {
            return false;
        }
        SettingToolBarModel that = (SettingToolBarModel) o;
        // Presence-only comparison, so two different bound listeners still pass.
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
        // Compared with the callback's own equals, which is identity for an ordinary lambda
        // object. Two nulls count as equal.
        if (backListener != null ? !backListener.equals(that.backListener) : that.backListener != null) {
            return false;
        }
        if (title != null ? !title.equals(that.title) : that.title != null) {
            return false;
        }
        // The parent's visible flag is compared last. toString prints it as back.
        return getVisible() == that.getVisible();
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (boundListener != null ? 1 : 0);
        result = 31 * result + (unboundListener != null ? 1 : 0);
        result = 31 * result + (visibilityStateListener != null ? 1 : 0);
        result = 31 * result + (visibilityListener != null ? 1 : 0);
        // A null callback contributes 0. Otherwise its own hashCode is mixed in.
        result = 31 * result + (backListener != null ? backListener.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        // Worked case: parent hash 0, no listeners, null callback and title, visible true. Every
        // earlier step stays 0, and this one gives 31*0+1 = 1.
        result = 31 * result + (getVisible() ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // Prints the title and the visible flag, then the parent's string.
        return "SettingToolBarHolder_{" +
                "title=" + title +
                ", back=" + getVisible() +
                "}" + super.toString();
    }
}
