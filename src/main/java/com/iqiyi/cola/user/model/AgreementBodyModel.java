/*
 * Epoxy model that renders body text from an int resource. textRes passes the value to the
 * parent's setHtml, and the view is inflated from agreement_body_viewholder into a new BodyHolder.
 * The builder setters setTextRes and setId forward to textRes and setIdString, so each write goes
 * through the same path. When the model is added, addTo records its state; handlePreBind and
 * handlePostBind later compare that record with the current hashCode, so equals and hashCode must
 * cover every bound value. Bind, unbind and visibility events reach the four optional listeners,
 * which count in equality only by whether they are set.
 */
package com.iqiyi.cola.user.model;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.iqiyi.cola.R;

/**
 * Epoxy model for {@link BodyHolder}; setters record a mutation and bind, unbind and
 * visibility callbacks are forwarded to the optional listeners.
 */
public class AgreementBodyModel extends HtmlBodyModel implements GeneratedModel<BodyHolder>, AgreementBodyModelBuilder {
    /**
     * Optional callbacks. equals and hashCode check only whether each is null, never which
     * instance it is.
     */
    private OnModelBoundListener<AgreementBodyModel, BodyHolder> boundListener;
    private OnModelUnboundListener<AgreementBodyModel, BodyHolder> unboundListener;
    private OnModelVisibilityStateChangedListener<AgreementBodyModel, BodyHolder> visibilityStateListener;
    private OnModelVisibilityChangedListener<AgreementBodyModel, BodyHolder> visibilityListener;

    /**
     * The typed id setters call super.id, so these overrides do not call themselves again.
     */
    @Override
    public EpoxyModel id(long id) {
        // Routes the EpoxyModel-typed override to the covariant setter, so both signatures set the
        // id the same way.
        return setId(id);
    }

    @Override
    public EpoxyModel id(CharSequence key) {
        return setIdString(key);
    }

    @Override
    public AgreementBodyModelBuilder setTextRes(int textRes) {
        // Builder entry point that forwards to textRes, so the mutation check and the parent write
        // stay in one place.
        return textRes(textRes);
    }

    @Override
    public AgreementBodyModelBuilder setId(CharSequence key) {
        // Same id path as id(CharSequence), but typed to return the builder.
        return setIdString(key);
    }

    /**
     * onMutation() runs before the id is handed to the parent through setHtml, the same order as
     * every other setter here.
     */
    public AgreementBodyModel textRes(int textRes) {
        onMutation();
        super.setHtml(textRes);
        return this;
    }

    @Override
    protected int getDefaultLayout() {
        // Layout resource that Epoxy inflates for this model.
        return R.layout.agreement_body_viewholder;
    }

    @Override
    protected BodyHolder createNewHolder() {
        return createView();
    }

    @Override
    public void addTo(EpoxyController controller) {
        super.addTo(controller);
        // Debug validation runs after the parent's addTo and captures the model's state for the
        // later bind checks.
        addWithDebugValidation(controller);
    }

    @Override
    public void handlePreBind(EpoxyViewHolder viewHolder, BodyHolder holder, int position) {
        // Throws with this message if the hashCode now differs from the one captured at addTo,
        // which means a setter ran after the model was added.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public void handlePostBind(BodyHolder holder, int position) {
        // The field is read once into a local, so the null test and the call use the same
        // reference.
        OnModelBoundListener<AgreementBodyModel, BodyHolder> listener = boundListener;
        if (listener != null) {
            // The listener runs before the post-bind check, so a listener that changes the model
            // here makes that check throw.
            listener.onModelBound(this, holder, position);
        }
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    @Override
    public void unbind(BodyHolder holder) {
        // The parent's unbind finishes before the listener is told.
        super.unbind(holder);
        OnModelUnboundListener<AgreementBodyModel, BodyHolder> listener = unboundListener;
        if (listener != null) {
            listener.onModelUnbound(this, holder);
        }
    }

    @Override
    public void onVisibilityStateChanged(int newVisibilityState, BodyHolder holder) {
        OnModelVisibilityStateChangedListener<AgreementBodyModel, BodyHolder> listener = visibilityStateListener;
        if (listener != null) {
            // The listener hears the new state before the parent's own handling runs.
            listener.onVisibilityStateChanged(this, holder, newVisibilityState);
        }
        super.onVisibilityStateChanged(newVisibilityState, holder);
    }

    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight, int visibleWidth, BodyHolder holder) {
        OnModelVisibilityChangedListener<AgreementBodyModel, BodyHolder> listener = visibilityListener;
        if (listener != null) {
            // Same order as the state callback: listener first, then the parent.
            listener.onVisibilityChanged(this, holder, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
        }
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, holder);
    }

    protected BodyHolder createView() {
        // createNewHolder comes through here, so overriding this method changes the holder type
        // used.
        return new BodyHolder();
    }

    public AgreementBodyModel setId(long id) {
        super.id(id);
        return this;
    }

    public AgreementBodyModel setIdString(CharSequence key) {
        super.id(key);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof AgreementBodyModel)) {
            return false;
        }
        // The parent's equality must hold before this class's own values are compared.
        if (!super.equals(o)) {
            return false;
        }
        AgreementBodyModel that = (AgreementBodyModel) o;
        // Listeners compare by presence only. Two models that each have some bound listener pass
        // this check even when the listeners differ.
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
        // The value stored by textRes is compared with ==.
        return getHtml() == that.getHtml();
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Each set listener adds 1 at its step, which matches the presence-only test in equals.
        result = 31 * result + (boundListener != null ? 1 : 0);
        result = 31 * result + (unboundListener != null ? 1 : 0);
        result = 31 * result + (visibilityStateListener != null ? 1 : 0);
        result = 31 * result + (visibilityListener != null ? 1 : 0);
        // Worked case: parent hash 0, no listeners and a stored value of 7. The four listener
        // steps leave 0, then 31*0+7 gives 7.
        result = 31 * result + (getHtml());
        return result;
    }

    @Override
    public String toString() {
        // Shows the stored text value, then appends the parent's own string.
        return "AgreementBodyHolder_{" +
                "content=" + getHtml() +
                "}" + super.toString();
    }
}
