/*
 * Epoxy model for a settings row, inflated from setting_item_viewholder into a new
 * SettingItemHolder. The fluent setters each call onMutation and then write a field or a parent
 * property: content becomes the subtitle, setAvatarEnabled sets the avatar flag, and switchEnabled
 * goes to setNeedsCacheSize. addTo records the model's state, and the bind-time checks compare the
 * recorded hashCode with the current one. That is why equals and hashCode cover the two callbacks,
 * the title, the subtitle and the four parent flags and state, while the four Epoxy listeners
 * count only by presence. Bind, unbind and visibility events are forwarded to those listeners when
 * they are set.
 */
package com.iqiyi.cola.user.model;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.iqiyi.cola.R;

/**
 * Epoxy model for {@link SettingItemHolder}; setters record a mutation and bind, unbind and
 * visibility callbacks are forwarded to the optional listeners.
 */
public class SettingItemModel extends SwitchSettingModel implements GeneratedModel<SettingItemHolder>, SettingItemModelBuilder {
    /**
     * Optional Epoxy callbacks. equals and hashCode use only whether each is null.
     */
    private OnModelBoundListener<SettingItemModel, SettingItemHolder> boundListener;
    private OnModelUnboundListener<SettingItemModel, SettingItemHolder> unboundListener;
    private OnModelVisibilityStateChangedListener<SettingItemModel, SettingItemHolder> visibilityStateListener;
    private OnModelVisibilityChangedListener<SettingItemModel, SettingItemHolder> visibilityListener;

    /**
     * Each fluent setter calls onMutation() before it stores its value, matching the other models
     * in this package.
     */
    public SettingItemModel onClick(kotlin.jvm.functions.Function0<kotlin.Unit> listener) {
        // onMutation lets Epoxy flag a change made after the model was added to a controller, so
        // it runs before the field is written.
        onMutation();
        this.listener = listener;
        return this;
    }

    public SettingItemModel setAvatarEnabled(boolean enable) {
        onMutation();
        // Writes the parent's avatar flag, which equals reads back through getAvatarVisible.
        super.setAvatarVisible(enable);
        return this;
    }

    public SettingItemModel title(String content) {
        onMutation();
        // The parameter is named content, but it sets the title field. The content setter below is
        // the one that writes the subtitle.
        this.title = content;
        return this;
    }

    public SettingItemModel content(String content) {
        onMutation();
        // Stored through the parent's setSubtitle. equals, hashCode and toString read it back with
        // getSubtitle.
        super.setSubtitle(content);
        return this;
    }

    public SettingItemModel switchEnabled(boolean enable) {
        onMutation();
        // switchEnabled sets the parent's needs-cache-size flag. toString prints it as cacheSize.
        super.setNeedsCacheSize(enable);
        return this;
    }

    @Override
    protected int getDefaultLayout() {
        // Layout resource that Epoxy inflates for this model.
        return R.layout.setting_item_viewholder;
    }

    @Override
    protected SettingItemHolder createNewHolder() {
        // Delegates to createHolder, which subclasses can override to change the holder type.
        return createHolder();
    }

    @Override
    public void addTo(EpoxyController controller) {
        super.addTo(controller);
        // After the parent adds the model, debug validation captures its state for the bind-time
        // checks.
        addWithDebugValidation(controller);
    }

    @Override
    public void handlePreBind(EpoxyViewHolder diffableHolder, SettingItemHolder holder, int position) {
        // Throws with this message if the hashCode no longer matches the value captured in addTo.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public void handlePostBind(SettingItemHolder holder, int position) {
        // The field is read once, so the null test and the call use the same reference.
        OnModelBoundListener<SettingItemModel, SettingItemHolder> listener = boundListener;
        if (listener != null) {
            // The listener runs before the post-bind check, so a change it makes to the model
            // makes that check throw.
            listener.onModelBound(this, holder, position);
        }
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    @Override
    public void unbind(SettingItemHolder holder) {
        // The parent's unbind completes before the listener is called.
        super.unbind(holder);
        OnModelUnboundListener<SettingItemModel, SettingItemHolder> listener = unboundListener;
        if (listener != null) {
            listener.onModelUnbound(this, holder);
        }
    }

    @Override
    public void onVisibilityStateChanged(int newVisibilityState, SettingItemHolder holder) {
        OnModelVisibilityStateChangedListener<SettingItemModel, SettingItemHolder> listener = visibilityStateListener;
        if (listener != null) {
            // The listener is told before the parent's own handling.
            listener.onVisibilityStateChanged(this, holder, newVisibilityState);
        }
        super.onVisibilityStateChanged(newVisibilityState, holder);
    }

    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight, int visibleWidth, SettingItemHolder holder) {
        OnModelVisibilityChangedListener<SettingItemModel, SettingItemHolder> listener = visibilityListener;
        if (listener != null) {
            // Same order as the state callback: listener, then parent.
            listener.onVisibilityChanged(this, holder, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
        }
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, holder);
    }

    protected SettingItemHolder createHolder() {
        return new SettingItemHolder();
    }

    @Override
    public SettingItemModel id(long id) {
        // Overrides the base id setter with a covariant return type, so chains keep this model's
        // setters.
        super.id(id);
        return this;
    }

    @Override
    public SettingItemModel id(CharSequence key) {
        super.id(key);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof SettingItemModel)) {
            return false;
        }
        // The parent's equality is required before any field of this class is compared.
        if (!super.equals(o)) {
            return false;
        }
        SettingItemModel that = (SettingItemModel) o;
        // Listeners are compared by presence only, not by instance.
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
        // Both callbacks are compared with their own equals, with two nulls counting as equal. For
        // ordinary lambda objects this is identity.
        if (listener != null ? !listener.equals(that.listener) : that.listener != null) {
            return false;
        }
        if (checklistener != null ? !checklistener.equals(that.checklistener) : that.checklistener != null) {
            return false;
        }
        if (title != null ? !title.equals(that.title) : that.title != null) {
            return false;
        }
        // The subtitle is read through the parent's getter, and two null subtitles are equal.
        if (getSubtitle() != null ? !getSubtitle().equals(that.getSubtitle()) : that.getSubtitle() != null) {
            return false;
        }
        // The primitive flags and the switch state are compared last, with plain !=/==.
        if (getAvatarVisible() != that.getAvatarVisible()) {
            return false;
        }
        if (getNeedsCacheSize() != that.getNeedsCacheSize()) {
            return false;
        }
        if (getClickable() != that.getClickable()) {
            return false;
        }
        return getSwitchState() == that.getSwitchState();
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Each set listener adds 1, which matches the presence-only test in equals.
        result = 31 * result + (boundListener != null ? 1 : 0);
        result = 31 * result + (unboundListener != null ? 1 : 0);
        result = 31 * result + (visibilityStateListener != null ? 1 : 0);
        result = 31 * result + (visibilityListener != null ? 1 : 0);
        result = 31 * result + (listener != null ? listener.hashCode() : 0);
        result = 31 * result + (checklistener != null ? checklistener.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (getSubtitle() != null ? getSubtitle().hashCode() : 0);
        result = 31 * result + (getAvatarVisible() ? 1 : 0);
        result = 31 * result + (getNeedsCacheSize() ? 1 : 0);
        result = 31 * result + (getClickable() ? 1 : 0);
        // The switch state is added as an int. With parent hash 0, every other field null or
        // false, and state 2, the result is 31*0+2 = 2.
        result = 31 * result + (getSwitchState());
        return result;
    }

    @Override
    public String toString() {
        // Labels differ from the field names: content is the subtitle, cacheSize is the
        // needs-cache-size flag and enter is getClickable.
        return "SettingItemHolder_{" +
                "title=" + title +
                ", content=" + getSubtitle() +
                ", avatar=" + getAvatarVisible() +
                ", cacheSize=" + getNeedsCacheSize() +
                ", enter=" + getClickable() +
                ", switchButton=" + getSwitchState() +
                "}" + super.toString();
    }
}
