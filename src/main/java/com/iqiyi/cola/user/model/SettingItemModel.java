package com.iqiyi.cola.user.model;

import com.iqiyi.cola.R;

/**
 * Epoxy model for {@link SettingItemHolder}; setters record a mutation and bind, unbind and
 * visibility callbacks are forwarded to the optional listeners.
 */
public class SettingItemModel extends SwitchSettingModel implements com.airbnb.epoxy.v<SettingItemHolder>, SettingItemModelBuilder {
    /**
     * As in the other models, these listeners count in equals and hashCode only as present or
     * absent, never by instance.
     */
    private com.airbnb.epoxy.ae<SettingItemModel, SettingItemHolder> boundListener;
    private com.airbnb.epoxy.ag<SettingItemModel, SettingItemHolder> unboundListener;
    private com.airbnb.epoxy.ai<SettingItemModel, SettingItemHolder> visibilityStateListener;
    private com.airbnb.epoxy.ah<SettingItemModel, SettingItemHolder> visibilityListener;

    /**
     * The typed id setters call super.a rather than a. Calling a here would recurse, since a
     * delegates back to id.
     */
    @Override
    public com.airbnb.epoxy.q a(long id) {
        return id(id);
    }

    @Override
    public com.airbnb.epoxy.q a(CharSequence key) {
        return id(key);
    }

    @Override
    public SettingItemModelBuilder setOnClick(g.f.a.a_2<g.s> listener) {
        return onClick(listener);
    }

    /**
     * The builder's enabled flag becomes the parent's avatar visibility, which toString prints as
     * avatar.
     */
    @Override
    public SettingItemModelBuilder setEnabled(boolean avatarEnabled) {
        return setAvatarEnabled(avatarEnabled);
    }

    @Override
    public SettingItemModelBuilder setId(CharSequence key) {
        return id(key);
    }

    @Override
    public SettingItemModelBuilder setTitle(String content) {
        return content(content);
    }

    @Override
    public SettingItemModelBuilder setSwitchEnabled(boolean switchEnabled) {
        return switchEnabled(switchEnabled);
    }

    @Override
    public SettingItemModelBuilder setContent(String title) {
        return title(title);
    }

    /**
     * Each fluent setter calls g() before it stores its value, matching the other models in this
     * package.
     */
    public SettingItemModel onClick(g.f.a.a_2<g.s> listener) {
        g();
        this.listener = listener;
        return this;
    }

    public SettingItemModel setAvatarEnabled(boolean enable) {
        g();
        super.setAvatarVisible(enable);
        return this;
    }

    public SettingItemModel title(String content) {
        g();
        this.title = content;
        return this;
    }

    public SettingItemModel content(String content) {
        g();
        super.setSubtitle(content);
        return this;
    }

    /**
     * The switch flag is stored through setNeedsCacheSize. equals, hashCode and toString read it
     * back as needs-cache-size, printed as cacheSize.
     */
    public SettingItemModel switchEnabled(boolean enable) {
        g();
        super.setNeedsCacheSize(enable);
        return this;
    }

    @Override
    protected int d() {
        return R.layout.setting_item_viewholder;
    }

    @Override
    protected com.airbnb.epoxy.o j() {
        return createHolder();
    }

    @Override
    public void a(com.airbnb.epoxy.l controller) {
        super.a(controller);
        b(controller);
    }

    @Override
    public void a(com.airbnb.epoxy.s diffableHolder, SettingItemHolder holder, int position) {
        a("The model was changed between being added to the controller and being bound.", position);
    }

    /**
     * The bound listener runs first, and then comes the call carrying the during-bind message.
     */
    @Override
    public void a(SettingItemHolder holder, int position) {
        com.airbnb.epoxy.ae<SettingItemModel, SettingItemHolder> listener = boundListener;
        if (listener != null) {
            listener.a(this, holder, position);
        }
        a("The model was changed during the bind call.", position);
    }

    /**
     * The parent unbinds before the unbound listener is told.
     */
    @Override
    public void b(SettingItemHolder holder) {
        super.b(holder);
        com.airbnb.epoxy.ag<SettingItemModel, SettingItemHolder> listener = unboundListener;
        if (listener != null) {
            listener.a(this, holder);
        }
    }

    /**
     * The listener is notified before the parent sees the new state.
     */
    @Override
    public void a(int newVisibilityState, SettingItemHolder holder) {
        com.airbnb.epoxy.ai<SettingItemModel, SettingItemHolder> listener = visibilityStateListener;
        if (listener != null) {
            listener.a(this, holder, newVisibilityState);
        }
        super.a(newVisibilityState, holder);
    }

    @Override
    public void a(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight, int visibleWidth, SettingItemHolder holder) {
        com.airbnb.epoxy.ah<SettingItemModel, SettingItemHolder> listener = visibilityListener;
        if (listener != null) {
            listener.a(this, holder, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
        }
        super.a(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, holder);
    }

    protected SettingItemHolder createHolder() {
        return new SettingItemHolder();
    }

    public SettingItemModel id(long id) {
        super.a(id);
        return this;
    }

    public SettingItemModel id(CharSequence key) {
        super.a(key);
        return this;
    }

    /**
     * Besides the fields set here, equals also compares the check listener, the clickable flag and
     * the switch state held by the parent. The click and check listeners are compared by value,
     * while the four callback listeners count only by presence.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof SettingItemModel)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        SettingItemModel that = (SettingItemModel) o;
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
        if (listener != null ? !listener.equals(that.listener) : that.listener != null) {
            return false;
        }
        if (checkListener != null ? !checkListener.equals(that.checkListener) : that.checkListener != null) {
            return false;
        }
        if (title != null ? !title.equals(that.title) : that.title != null) {
            return false;
        }
        if (getSubtitle() != null ? !getSubtitle().equals(that.getSubtitle()) : that.getSubtitle() != null) {
            return false;
        }
        if (isAvatarVisible() != that.isAvatarVisible()) {
            return false;
        }
        if (isNeedsCacheSize() != that.isNeedsCacheSize()) {
            return false;
        }
        if (isClickable() != that.isClickable()) {
            return false;
        }
        return getSwitchState() == that.getSwitchState();
    }

    /**
     * The switch state is an int and is added unchanged. With state 2, the last step gives 31 *
     * previous + 2. A boolean adds 1 for true and 0 for false.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (boundListener != null ? 1 : 0);
        result = 31 * result + (unboundListener != null ? 1 : 0);
        result = 31 * result + (visibilityStateListener != null ? 1 : 0);
        result = 31 * result + (visibilityListener != null ? 1 : 0);
        result = 31 * result + (listener != null ? listener.hashCode() : 0);
        result = 31 * result + (checkListener != null ? checkListener.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (getSubtitle() != null ? getSubtitle().hashCode() : 0);
        result = 31 * result + (isAvatarVisible() ? 1 : 0);
        result = 31 * result + (isNeedsCacheSize() ? 1 : 0);
        result = 31 * result + (isClickable() ? 1 : 0);
        result = 31 * result + (getSwitchState());
        return result;
    }

    /**
     * The printed names differ from the setter names: avatar, cacheSize, enter and switchButton.
     */
    @Override
    public String toString() {
        return "SettingItemHolder_{" +
                "title=" + title +
                ", content=" + getSubtitle() +
                ", avatar=" + isAvatarVisible() +
                ", cacheSize=" + isNeedsCacheSize() +
                ", enter=" + isClickable() +
                ", switchButton=" + getSwitchState() +
                "}" + super.toString();
    }
}
