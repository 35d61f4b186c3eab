/*
 * Describes an Epoxy list item that shows the sign_loading layout through a LotteryBlankHolder.
 * Both id setters route through withId or withText to the parent's id methods and return the model
 * for chaining. Around binding, Epoxy's debug validation checks that the model was not changed
 * after it was added to a controller. Bind, unbind and visibility events go to optional listeners,
 * before or after the parent's own handling. Equality and hashing use the parent's state plus
 * whether each listener is set, not which listener it is.
 */
package com.iqiyi.cola.goldlottery.view;

import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.iqiyi.cola.R;

/**
 * Epoxy model for the sign-in loading view.
 */
public class SignInLoadingViewModel extends LotteryBlankModel implements com.airbnb.epoxy.GeneratedModel<LotteryBlankHolder>, SignInItemViewModelBuilder {
    private OnModelBoundListener<SignInLoadingViewModel, LotteryBlankHolder> boundListener_Epoxy_SDE;
    private OnModelUnboundListener<SignInLoadingViewModel, LotteryBlankHolder> unboundListener_Epoxy_SDE;
    private OnModelVisibilityStateChangedListener<SignInLoadingViewModel, LotteryBlankHolder> visibilityStateListener_Epoxy_SDE;
    private OnModelVisibilityChangedListener<SignInLoadingViewModel, LotteryBlankHolder> visibilityListener_Epoxy_SDE;

    @Override
    public com.airbnb.epoxy.EpoxyModel id(long id) {
        // The builder-style id call is answered by withId, so it returns this model for chaining.
        return withId(id);
    }

    @Override
    public com.airbnb.epoxy.EpoxyModel id(CharSequence value) {
        // A CharSequence id goes through withText, the same path as setIdText.
        return withText(value);
    }
    
    @Override
    public SignInItemViewModelBuilder setIdText(java.lang.CharSequence value) {
        return withText(value);
    }

    @Override
    public void addTo(com.airbnb.epoxy.EpoxyController modelBuilderCallback) {
        super.addTo(modelBuilderCallback);

        // Records the model's state at add time, so later calls to
        // validateStateHasNotChangedSinceAdded can compare against it and report a change.
        addWithDebugValidation(modelBuilderCallback);
    }

    @Override
    public void handlePreBind(com.airbnb.epoxy.EpoxyViewHolder previouslyBoundModel, LotteryBlankHolder dataBindingHolder, int position) {
        // Runs before binding, so any change made between addTo and bind is caught here.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public void handlePostBind(LotteryBlankHolder dataBindingHolder, int position) {
        if (boundListener_Epoxy_SDE != null) {
            // The listener runs before the second validation, so a listener that changes the model
            // during bind is also caught.
            boundListener_Epoxy_SDE.onModelBound(this, dataBindingHolder, position);
        }
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    @Override
    public void unbind(LotteryBlankHolder object) {
        // The parent unbinds first; the listener then sees the holder after that work.
        super.unbind(object);

        if (unboundListener_Epoxy_SDE != null) {
            unboundListener_Epoxy_SDE.onModelUnbound(this, object);
        }
    }

    @Override
    public void onVisibilityStateChanged(int position, LotteryBlankHolder object) {
        if (visibilityStateListener_Epoxy_SDE != null) {
            // The listener is notified before the parent's handling; the visibility callback below
            // keeps the same order.
            visibilityStateListener_Epoxy_SDE.onVisibilityStateChanged(this, object, position);
        }
        super.onVisibilityStateChanged(position, object);
    }

    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight, int visibleWidth, LotteryBlankHolder object) {
        if (visibilityListener_Epoxy_SDE != null) {
            visibilityListener_Epoxy_SDE.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
        }
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
    }

    public SignInLoadingViewModel withId(long id) {
        super.id(id);
        return this;
    }

    public SignInLoadingViewModel withText(java.lang.CharSequence text) {
        // Epoxy turns the text into a numeric id, so equal strings give equal ids.
        super.id(text);
        return this;
    }

    @Override
    protected LotteryBlankHolder createNewHolder() {
        return new LotteryBlankHolder();
    }
    
    @Override
    protected int getDefaultLayout() {
        return R.layout.sign_loading;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof SignInLoadingViewModel)) {
            return false;
        }
        if (!super.equals(o)) return false;
        SignInLoadingViewModel that = (SignInLoadingViewModel) o;
        // Only the presence of each listener is compared, so two models with different listener
        // instances but the same parent state are equal.
        if ((boundListener_Epoxy_SDE == null) != (that.boundListener_Epoxy_SDE == null)) {
            return false;
        }
        if ((unboundListener_Epoxy_SDE == null) != (that.unboundListener_Epoxy_SDE == null)) {
            return false;
        }
        if ((visibilityStateListener_Epoxy_SDE == null) != (that.visibilityStateListener_Epoxy_SDE == null)) {
            return false;
        }
        if ((visibilityListener_Epoxy_SDE == null) != (that.visibilityListener_Epoxy_SDE == null)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Each listener adds 1 if set and 0 if not, matching equals; with only the bound listener
        // set, this step adds 1 and the next three add 0.
        result = 31 * result + (boundListener_Epoxy_SDE != null ? 1 : 0);
        result = 31 * result + (unboundListener_Epoxy_SDE != null ? 1 : 0);
        result = 31 * result + (visibilityStateListener_Epoxy_SDE != null ? 1 : 0);
        result = 31 * result + (visibilityListener_Epoxy_SDE != null ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "SignInLoadingView_{}"
                + super.toString();
    }
}
