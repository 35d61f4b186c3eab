/*
 * Holds three tip strings and a top margin as an Epoxy list model whose holder is a
 * LotteryTopHolder. The builder-interface setters forward to the typed setters, which call
 * onMutation before writing the superclass fields tip01 to tip03 or the top margin. addTo
 * registers the model with a controller and records a debug baseline, and handlePreBind and
 * handlePostBind check the model against that baseline. Unbind and visibility callbacks pass
 * through to optional listeners. equals and hashCode cover the tips, the click listener, the
 * margin and whether each listener is set, which is what those checks compare.
 */
package com.iqiyi.cola.goldlottery.view;

import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.iqiyi.cola.R;

/**
 * 顶部三条引导头
 */
public class SignInTopViewModel extends LotterySignTopModel implements GeneratedModel<LotteryTopHolder>,SignInTopViewModelBuilder {

    /**
     * Each listener, when non-null, is called by the matching lifecycle method below; equals and
     * hashCode look only at whether it is set, not at which instance it is.
     */
    private OnModelBoundListener<SignInTopViewModel, LotteryTopHolder> onModelBoundListener_epoxyGeneratedModel;
    private OnModelUnboundListener<SignInTopViewModel, LotteryTopHolder> onModelUnboundListener_epoxyGeneratedModel;
    private OnModelVisibilityStateChangedListener<SignInTopViewModel, LotteryTopHolder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
    private OnModelVisibilityChangedListener<SignInTopViewModel, LotteryTopHolder> onModelVisibilityChangedListener_epoxyGeneratedModel;

    /**
     * id(long) and id(CharSequence) meet EpoxyModel's chaining signatures by routing to setId and
     * setId2, which call super.id.
     */
    @Override
    public EpoxyModel id(long id) {
        setId(id);
        return this;
    }

    @Override
    public EpoxyModel id(CharSequence id) {
        setId2(id);
        return this;
    }

    /**
     * The builder-interface setters only forward to the typed setters below, so the onMutation
     * call lives in one place per field.
     */
    @Override
    public SignInTopViewModelBuilder setPaddingDp(float data){
        return setPaddingDp2(data);
    }

    @Override
    public SignInTopViewModelBuilder setTip01(String name) {
        return setTip012(name);
    }

    @Override
    public SignInTopViewModelBuilder setId(CharSequence seq) {
        return setId2(seq);
    }

    @Override
    public SignInTopViewModelBuilder setTip02(String name) {
        return setTip022(name);
    }

    @Override
    public SignInTopViewModelBuilder setTip03(String name) {
        return setTip032(name);
    }

    @Override
    protected LotteryTopHolder createNewHolder() {
        return createModel();
    }


    @Override
    public void addTo(EpoxyController holder) {
        // super.addTo adds the model to the controller; addWithDebugValidation then records this
        // model's hashCode as the baseline that handlePreBind and handlePostBind compare against.
        super.addTo(holder);
        addWithDebugValidation(holder);
    }



    @Override
    public void handlePreBind(EpoxyViewHolder holder, LotteryTopHolder object, int position) {
        // Fails with this message if hashCode now differs from the value recorded in addTo,
        // meaning a setter ran after the model was added.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }


    @Override
    public void handlePostBind(LotteryTopHolder object, int position) {
        // The bound listener runs before the second check, so a listener that changes this model
        // during bind is caught by that check.
        OnModelBoundListener<SignInTopViewModel, LotteryTopHolder> listener = onModelBoundListener_epoxyGeneratedModel;
        if(listener != null) {
            listener.onModelBound(this, object, position);
        }

        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }


    @Override
    public void unbind(LotteryTopHolder object) {
        // The superclass unbind runs first, and only then does the optional listener see the
        // holder.
        super.unbind(object);
        OnModelUnboundListener<SignInTopViewModel, LotteryTopHolder> listener = onModelUnboundListener_epoxyGeneratedModel;
        if(listener != null) {
            listener.onModelUnbound(this, object);
        }

    }

    @Override
    public void onVisibilityStateChanged(int position, LotteryTopHolder object) {
        // The listener is notified before the superclass handler, the reverse of the order used in
        // unbind.
        OnModelVisibilityStateChangedListener<SignInTopViewModel, LotteryTopHolder> listener = onModelVisibilityStateChangedListener_epoxyGeneratedModel;
        if(listener != null) {
            listener.onVisibilityStateChanged(this, object, position);
        }

        super.onVisibilityStateChanged(position, object);
    }

    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int totalViewHeight, int totalViewWidth, LotteryTopHolder object) {
        OnModelVisibilityChangedListener<SignInTopViewModel, LotteryTopHolder> listener = onModelVisibilityChangedListener_epoxyGeneratedModel;
        if(listener != null) {
            listener.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, totalViewHeight, totalViewWidth);
        }

        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, totalViewHeight, totalViewWidth, object);
    }

    public SignInTopViewModel setTip012(String tip01) {
        // onMutation() is called before every field write in these setters; keep that order when adding
        // setters.
        onMutation();
        // Values go straight into superclass fields that equals, hashCode and toString read.
        this.tip01 = tip01;
        return this;
    }

    public SignInTopViewModel setTip022(String tip02) {
        onMutation();
        this.tip02 = tip02;
        return this;
    }

    public SignInTopViewModel setTip032(String tip03){
        onMutation();
        this.tip03 = tip03;
        return this;
    }


    public SignInTopViewModel setPaddingDp2(float paddingDp){
        onMutation();
        // The padding value is stored as the superclass top margin; equals, hashCode and toString
        // read it back through getTopMargin, and toString labels it paddingDp.
        super.setTopMargin(paddingDp);
        return this;
    }

    public SignInTopViewModel setId(long id) {
        super.id(id);
        return this;
    }

    public SignInTopViewModel setId2(CharSequence seq) {
        super.id(seq);
        return this;
    }

    /**
     * Builds a new holder each time; createNewHolder() hands it out.
     */
    protected LotteryTopHolder createModel() {
        return new LotteryTopHolder();
    }

    @Override
    public boolean equals(Object o) {
        // Reference, type and superclass equality are checked first; only then are the fields of
        // that compared.
        if(o == this) {
            return true;
        } else if(!(o instanceof SignInTopViewModel)) {
            return false;
        } else if(!super.equals(o)) {
            return false;
        } else {
            SignInTopViewModel that = (SignInTopViewModel)o;
            // Listener fields compare by presence only: two models each holding a different bound
            // listener are still equal.
            if(onModelBoundListener_epoxyGeneratedModel == null != (that.onModelBoundListener_epoxyGeneratedModel == null)) {
                return false;
            } else if(onModelUnboundListener_epoxyGeneratedModel == null != (that.onModelUnboundListener_epoxyGeneratedModel == null)) {
                return false;
            } else if(onModelVisibilityStateChangedListener_epoxyGeneratedModel == null != (that.onModelVisibilityStateChangedListener_epoxyGeneratedModel == null)) {
                return false;
            } else if(onModelVisibilityChangedListener_epoxyGeneratedModel == null != (that.onModelVisibilityChangedListener_epoxyGeneratedModel == null)) {
                return false;
            } else {
                // tipClickListener and the three tips use null-safe equals: both null matches, and
                // one null against a value does not.
                if(this.tipClickListener != null) {
                    if(!this.tipClickListener.equals(that.tipClickListener)) {
                        return false;
                    }
                } else if(that.tipClickListener != null) {
                    return false;
                }

                if(this.tip01 != null) {
                    if(!this.tip01.equals(that.tip01)) {
                        return false;
                    }
                } else if(that.tip01 != null) {
                    return false;
                }

                if(this.tip02 != null) {
                    if(!this.tip02.equals(that.tip02)) {
                        return false;
                    }
                } else if(that.tip02 != null) {
                    return false;
                }

                if(this.tip03 != null) {
                    if(!this.tip03.equals(that.tip03)) {
                        return false;
                    }
                } else if(that.tip03 != null) {
                    return false;
                }

                // Float.compare instead of == makes NaN equal NaN and keeps 0.0 and -0.0 apart;
                // margins 8.0 and 8.0 give 0, so the models match.
                if(Float.compare(that.getTopMargin(), this.getTopMargin()) != 0) {
                    return false;
                } else {
                    return true;
                }
            }
        }
    }

    @Override
    public int hashCode() {
        // The hash follows equals field by field: listener presence adds 1 or 0, and objects add
        // their own hashCode, or 0 when null.
        int result = super.hashCode();
        result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null?1:0);
        result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null?1:0);
        result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null?1:0);
        result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null?1:0);
        result = 31 * result + (this.tipClickListener != null?this.tipClickListener.hashCode():0);
        result = 31 * result + (this.tip01 != null?this.tip01.hashCode():0);
        result = 31 * result + (this.tip02 != null?this.tip02.hashCode():0);
        result = 31 * result + (this.tip03 != null?this.tip03.hashCode():0);
        // Both 0.0 and -0.0 add 0, because -0.0F != 0.0F is false; any other margin adds its IEEE
        // bit pattern.
        result = 31 * result + (this.getTopMargin() != 0.0F?Float.floatToIntBits(this.getTopMargin()):0);
        return result;
    }

    @Override
    public String toString() {
        // The margin is printed under the label paddingDp, followed by the superclass string.
        return "SignInTopView_{tip01=" + this.tip01 + ", tip02=" + this.tip02 + ", tip03=" + this.tip03 + ", paddingDp=" + this.getTopMargin() + "}" + super.toString();
    }

    @Override
    protected int getDefaultLayout() {
        // Epoxy inflates this layout for the model and hands the view to the holder from
        // createNewHolder.
        return R.layout.sign_in_top_view;
    }

}
