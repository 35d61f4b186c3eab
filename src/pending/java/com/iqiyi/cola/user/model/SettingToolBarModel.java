package com.iqiyi.cola.user.model;

import com.iqiyi.cola.R;

/**
 * Epoxy model for {@link ToolbarHolder}; setters record a mutation and bind, unbind and
 * visibility callbacks are forwarded to the optional listeners.
 */
public class SettingToolBarModel extends BackItemModel implements com.airbnb.epoxy.v<ToolbarHolder>, SettingToolBarModelBuilder {
    /**
     * These listeners count only as present or absent in equals and hashCode.
     */
    private com.airbnb.epoxy.ae<SettingToolBarModel, ToolbarHolder> boundListener;
    private com.airbnb.epoxy.ag<SettingToolBarModel, ToolbarHolder> unboundListener;
    private com.airbnb.epoxy.ai<SettingToolBarModel, ToolbarHolder> visibilityStateListener;
    private com.airbnb.epoxy.ah<SettingToolBarModel, ToolbarHolder> visibilityListener;

    /**
     * The typed id setters call super.a, not a, which keeps these overrides from recursing.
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
    public SettingToolBarModelBuilder setOnBack(g.f.a.a_2<g.s> listener) {
        return onBack(listener);
    }

    @Override
    public SettingToolBarModelBuilder setTitle(String title) {
        return title(title);
    }

    @Override
    public SettingToolBarModelBuilder setId(CharSequence key) {
        return id(key);
    }

    /**
     * Each setter calls g() before it writes its field, like the other models here.
     */
    public SettingToolBarModel onBack(g.f.a.a_2<g.s> listener) {
        g();
        this.backListener = listener;
        return this;
    }

    public SettingToolBarModel title(String title) {
        g();
        this.title = title;
        return this;
    }

    @Override
    protected int d() {
        return R.layout.setting_toolbar_viewholder;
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
    public void a(com.airbnb.epoxy.s diffableHolder, ToolbarHolder holder, int position) {
        a("The model was changed between being added to the controller and being bound.", position);
    }

    /**
     * The bound listener runs before the call carrying the during-bind message.
     */
    @Override
    public void a(ToolbarHolder holder, int position) {
        com.airbnb.epoxy.ae<SettingToolBarModel, ToolbarHolder> listener = boundListener;
        if (listener != null) {
            listener.a(this, holder, position);
        }
        a("The model was changed during the bind call.", position);
    }

    /**
     * The parent unbinds first, and then the listener is notified.
     */
    @Override
    public void b(ToolbarHolder holder) {
        super.b(holder);
        com.airbnb.epoxy.ag<SettingToolBarModel, ToolbarHolder> listener = unboundListener;
        if (listener != null) {
            listener.a(this, holder);
        }
    }

    /**
     * The listener is told of the new state before the parent handles it.
     */
    @Override
    public void a(int newVisibilityState, ToolbarHolder holder) {
        com.airbnb.epoxy.ai<SettingToolBarModel, ToolbarHolder> listener = visibilityStateListener;
        if (listener != null) {
            listener.a(this, holder, newVisibilityState);
        }
        super.a(newVisibilityState, holder);
    }

    @Override
    public void a(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight, int visibleWidth, ToolbarHolder holder) {
        com.airbnb.epoxy.ah<SettingToolBarModel, ToolbarHolder> listener = visibilityListener;
        if (listener != null) {
            listener.a(this, holder, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
        }
        super.a(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, holder);
    }

    protected ToolbarHolder createHolder() {
        return new ToolbarHolder();
    }

    public SettingToolBarModel id(long id) {
        super.a(id);
        return this;
    }

    public SettingToolBarModel id(CharSequence key) {
        super.a(key);
        return this;
    }

    /**
     * The parent's visible flag is compared even though no setter here changes it. toString prints
     * that flag as back.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof SettingToolBarModel)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        SettingToolBarModel that = (SettingToolBarModel) o;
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
        if (backListener != null ? !backListener.equals(that.backListener) : that.backListener != null) {
            return false;
        }
        if (title != null ? !title.equals(that.title) : that.title != null) {
            return false;
        }
        return isVisible() == that.isVisible();
    }

    /**
     * This follows equals field by field, with 31 * previous + field at each step. The visible
     * flag adds 1 when true and 0 when false.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (boundListener != null ? 1 : 0);
        result = 31 * result + (unboundListener != null ? 1 : 0);
        result = 31 * result + (visibilityStateListener != null ? 1 : 0);
        result = 31 * result + (visibilityListener != null ? 1 : 0);
        result = 31 * result + (backListener != null ? backListener.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (isVisible() ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "SettingToolBarHolder_{" +
                "title=" + title +
                ", back=" + isVisible() +
                "}" + super.toString();
    }
}
