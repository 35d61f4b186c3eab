/*
 * Epoxy model for a settings row with a switch, inflated from setting_new_item_viewholder into a
 * new SettingItemHolder2. Its fluent setters call onMutation and then store a title, a subtitle,
 * an about text, an int switch state, or one of two callbacks. onToggle goes to the parent's check
 * listener and onClick to its action listener. addTo records the model's state, and the bind-time
 * checks compare the recorded hashCode with the current one, so equals and hashCode cover the
 * three callback fields, the texts, the label and the switch state. The four Epoxy listeners count
 * only by presence and receive bind, unbind and visibility events when set.
 */
package com.iqiyi.cola.user.model;

import com.iqiyi.cola.R;

/**
 * Epoxy model for {@link SettingItemHolder2}; setters record a mutation and bind, unbind and
 * visibility callbacks are forwarded to the optional listeners.
 */
public class SettingNewItemModel extends SwitchWithAboutModel implements com.airbnb.epoxy.GeneratedModel<SettingItemHolder2>, SettingNewItemModelBuilder {
    /**
     * Optional Epoxy callbacks. Only whether each is null enters equals and hashCode.
     */
    private com.airbnb.epoxy.OnModelBoundListener<SettingNewItemModel, SettingItemHolder2> boundListener;
    private com.airbnb.epoxy.OnModelUnboundListener<SettingNewItemModel, SettingItemHolder2> unboundListener;
    private com.airbnb.epoxy.OnModelVisibilityStateChangedListener<SettingNewItemModel, SettingItemHolder2> visibilityStateListener;
    private com.airbnb.epoxy.OnModelVisibilityChangedListener<SettingNewItemModel, SettingItemHolder2> visibilityListener;

    /**
     * Each setter calls onMutation() first and then stores its value, the same order as every setter in
     * these models.
     */
    public SettingNewItemModel onToggle(kotlin.jvm.functions.Function1<? super Boolean, kotlin.Unit> listener) {
        onMutation();
        // The toggle callback takes a Boolean and is stored through the parent as checklistener.
        super.setChecklistener(listener);
        return this;
    }

    public SettingNewItemModel title(String title) {
        onMutation();
        this.title = title;
        return this;
    }

    public SettingNewItemModel subTitle(String content) {
        onMutation();
        // The parameter is named content, but it sets subTitle.
        this.subTitle = content;
        return this;
    }

    public SettingNewItemModel settingAbout(String content) {
        onMutation();
        // Stored as settingAbout, which equals, hashCode and toString each include.
        this.settingAbout = content;
        return this;
    }

    public SettingNewItemModel onClick(kotlin.jvm.functions.Function0<kotlin.Unit> listener) {
        onMutation();
        // onClick sets actionlistener through the parent. The separate listener field that equals
        // also compares is not written by any setter in this class.
        super.setActionlistener(listener);
        return this;
    }

    public SettingNewItemModel switchButton(int switchButton) {
        onMutation();
        // The switch state is an int and is stored through setSwitchState. toString prints it as
        // switchButton.
        super.setSwitchState(switchButton);
        return this;
    }

    @Override
    protected int getDefaultLayout() {
        // Layout resource that Epoxy inflates for this model.
        return R.layout.setting_new_item_viewholder;
    }

    @Override
    protected SettingItemHolder2 createNewHolder() {
        // Delegates to createHolder, so overriding that method changes the holder type.
        return createHolder();
    }

    @Override
    public void addTo(com.airbnb.epoxy.EpoxyController controller) {
        super.addTo(controller);
        // Debug validation runs after the parent's add and captures the state that the bind checks
        // compare against.
        addWithDebugValidation(controller);
    }

    @Override
    public void handlePreBind(com.airbnb.epoxy.EpoxyViewHolder diffableHolder, SettingItemHolder2 holder, int position) {
        // Throws with this message if the hashCode differs from the one captured in addTo.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public void handlePostBind(SettingItemHolder2 holder, int position) {
        // The field is read once, so the null test and the call use one reference.
        com.airbnb.epoxy.OnModelBoundListener<SettingNewItemModel, SettingItemHolder2> listener = boundListener;
        if (listener != null) {
            // The listener runs before the post-bind check, so a change it makes to the model is
            // caught.
            listener.onModelBound(this, holder, position);
        }
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    @Override
    public void unbind(SettingItemHolder2 holder) {
        // The parent unbinds before the listener is notified.
        super.unbind(holder);
        com.airbnb.epoxy.OnModelUnboundListener<SettingNewItemModel, SettingItemHolder2> listener = unboundListener;
        if (listener != null) {
            listener.onModelUnbound(this, holder);
        }
    }

    @Override
    public void onVisibilityStateChanged(int newVisibilityState, SettingItemHolder2 holder) {
        com.airbnb.epoxy.OnModelVisibilityStateChangedListener<SettingNewItemModel, SettingItemHolder2> listener = visibilityStateListener;
        if (listener != null) {
            // The listener is told before the parent handles the new state.
            listener.onVisibilityStateChanged(this, holder, newVisibilityState);
        }
        super.onVisibilityStateChanged(newVisibilityState, holder);
    }

    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight, int visibleWidth, SettingItemHolder2 holder) {
        com.airbnb.epoxy.OnModelVisibilityChangedListener<SettingNewItemModel, SettingItemHolder2> listener = visibilityListener;
        if (listener != null) {
            // Same order: listener first, then the parent.
            listener.onVisibilityChanged(this, holder, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
        }
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, holder);
    }

    protected SettingItemHolder2 createHolder() {
        return new SettingItemHolder2();
    }

    public SettingNewItemModel id(long id) {
        // Sets the id through the parent and keeps the return type for chaining.
        super.id(id);
        return this;
    }

    public SettingNewItemModel id(CharSequence key) {
        super.id(key);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof SettingNewItemModel)) {
            return false;
        }
        // The parent's equality must hold before this class's fields are compared.
        if (!super.equals(o)) {
            return false;
        }
        SettingNewItemModel that = (SettingNewItemModel) o;
        // Listeners are compared by presence only, so two different bound listeners still pass.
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
        // All three callback fields use their own equals, with two nulls counting as equal. For
        // ordinary lambda objects this is identity, so a new lambda on each build makes the models
        // differ.
        if (listener != null ? !listener.equals(that.listener) : that.listener != null) {
            return false;
        }
        if (checklistener != null ? !checklistener.equals(that.checklistener) : that.checklistener != null) {
            return false;
        }
        if (actionlistener != null ? !actionlistener.equals(that.actionlistener) : that.actionlistener != null) {
            return false;
        }
        if (title != null ? !title.equals(that.title) : that.title != null) {
            return false;
        }
        if (subTitle != null ? !subTitle.equals(that.subTitle) : that.subTitle != null) {
            return false;
        }
        if (settingAbout != null ? !settingAbout.equals(that.settingAbout) : that.settingAbout != null) {
            return false;
        }
        // The label is read through the parent's getter and compared null-safely. toString prints
        // it as content.
        if (getLabel() != null ? !getLabel().equals(that.getLabel()) : that.getLabel() != null) {
            return false;
        }
        // The int switch state is the last check.
        return getSwitchState() == that.getSwitchState();
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Each set listener adds 1, which matches equals.
        result = 31 * result + (boundListener != null ? 1 : 0);
        result = 31 * result + (unboundListener != null ? 1 : 0);
        result = 31 * result + (visibilityStateListener != null ? 1 : 0);
        result = 31 * result + (visibilityListener != null ? 1 : 0);
        result = 31 * result + (listener != null ? listener.hashCode() : 0);
        result = 31 * result + (checklistener != null ? checklistener.hashCode() : 0);
        result = 31 * result + (actionlistener != null ? actionlistener.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (subTitle != null ? subTitle.hashCode() : 0);
        result = 31 * result + (settingAbout != null ? settingAbout.hashCode() : 0);
        result = 31 * result + (getLabel() != null ? getLabel().hashCode() : 0);
        // With parent hash 0, every other field null and switch state 1, the result is 31*0+1 = 1.
        result = 31 * result + (getSwitchState());
        return result;
    }

    @Override
    public String toString() {
        // Prints the texts, the label and the switch state, then the parent's string.
        return "SettingNewItemHolder_{" +
                "title=" + title +
                ", subTitle=" + subTitle +
                ", settingAbout=" + settingAbout +
                ", content=" + getLabel() +
                ", switchButton=" + getSwitchState() +
                "}" + super.toString();
    }
}
