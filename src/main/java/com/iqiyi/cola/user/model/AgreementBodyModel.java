package com.iqiyi.cola.user.model;

import com.iqiyi.cola.R;

/**
 * Epoxy model for {@link BodyHolder}; setters record a mutation and bind, unbind and
 * visibility callbacks are forwarded to the optional listeners.
 */
public class AgreementBodyModel extends HtmlBodyModel implements com.airbnb.epoxy.v<BodyHolder>, AgreementBodyModelBuilder {
    /**
     * These listeners count in equals and hashCode only by presence.
     */
    private com.airbnb.epoxy.ae<AgreementBodyModel, BodyHolder> boundListener;
    private com.airbnb.epoxy.ag<AgreementBodyModel, BodyHolder> unboundListener;
    private com.airbnb.epoxy.ai<AgreementBodyModel, BodyHolder> visibilityStateListener;
    private com.airbnb.epoxy.ah<AgreementBodyModel, BodyHolder> visibilityListener;

    /**
     * The typed id setters call super.a, so these overrides do not call themselves again.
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
    public AgreementBodyModelBuilder setTextRes(int textRes) {
        return textRes(textRes);
    }

    @Override
    public AgreementBodyModelBuilder setId(CharSequence key) {
        return id(key);
    }

    /**
     * g() runs before the id is handed to the parent through setHtml, the same order as every
     * other setter here.
     */
    public AgreementBodyModel textRes(int textRes) {
        g();
        super.setHtml(textRes);
        return this;
    }

    @Override
    protected int d() {
        return R.layout.agreement_body_viewholder;
    }

    /**
     * The holder comes from createView here, not createHolder as in the other models.
     */
    @Override
    protected com.airbnb.epoxy.o j() {
        return createView();
    }

    @Override
    public void a(com.airbnb.epoxy.l controller) {
        super.a(controller);
        b(controller);
    }

    @Override
    public void a(com.airbnb.epoxy.s diffableHolder, BodyHolder holder, int position) {
        a("The model was changed between being added to the controller and being bound.", position);
    }

    /**
     * The bound listener runs before the call carrying the during-bind message.
     */
    @Override
    public void a(BodyHolder holder, int position) {
        com.airbnb.epoxy.ae<AgreementBodyModel, BodyHolder> listener = boundListener;
        if (listener != null) {
            listener.a(this, holder, position);
        }
        a("The model was changed during the bind call.", position);
    }

    /**
     * The parent unbinds before the unbound listener is notified.
     */
    @Override
    public void b(BodyHolder holder) {
        super.b(holder);
        com.airbnb.epoxy.ag<AgreementBodyModel, BodyHolder> listener = unboundListener;
        if (listener != null) {
            listener.a(this, holder);
        }
    }

    @Override
    public void a(int newVisibilityState, BodyHolder holder) {
        com.airbnb.epoxy.ai<AgreementBodyModel, BodyHolder> listener = visibilityStateListener;
        if (listener != null) {
            listener.a(this, holder, newVisibilityState);
        }
        super.a(newVisibilityState, holder);
    }

    @Override
    public void a(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight, int visibleWidth, BodyHolder holder) {
        com.airbnb.epoxy.ah<AgreementBodyModel, BodyHolder> listener = visibilityListener;
        if (listener != null) {
            listener.a(this, holder, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
        }
        super.a(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, holder);
    }

    protected BodyHolder createView() {
        return new BodyHolder();
    }

    public AgreementBodyModel id(long id) {
        super.a(id);
        return this;
    }

    public AgreementBodyModel id(CharSequence key) {
        super.a(key);
        return this;
    }

    /**
     * Content equality rests on the int id compared with ==, so two ids that give the same text
     * still count as different.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof AgreementBodyModel)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        AgreementBodyModel that = (AgreementBodyModel) o;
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
        return getHtml() == that.getHtml();
    }

    /**
     * The id is added unchanged, so an id of 7 with no listeners set gives 31 times the previous
     * result plus 7 in the final step.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (boundListener != null ? 1 : 0);
        result = 31 * result + (unboundListener != null ? 1 : 0);
        result = 31 * result + (visibilityStateListener != null ? 1 : 0);
        result = 31 * result + (visibilityListener != null ? 1 : 0);
        result = 31 * result + (getHtml());
        return result;
    }

    @Override
    public String toString() {
        return "AgreementBodyHolder_{" +
                "content=" + getHtml() +
                "}" + super.toString();
    }
}
