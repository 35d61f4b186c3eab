/*
 * Epoxy list model that extends AgreementModel, holds the agree and disagree callbacks, and shows
 * them in AgreementHolder views inflated from agreement_bottom_viewholder. Bind, unbind and
 * visibility events go to optional listeners, either before or after the base class handles them.
 * Each setter calls onMutation before writing, so Epoxy can catch a change made after the model
 * was added to a controller. equals and hashCode cover the base state, the two callbacks, and
 * whether each of the four listeners is set, so Epoxy's diffing treats the row as changed when any
 * of these changes.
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
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class AgreementBottomModel extends AgreementModel implements GeneratedModel<AgreementHolder>, ClickableModelBuilder {
   /**
    * Called from handlePostBind with the model, holder and position. For this field and the other
    * three listener fields, equals and hashCode only check whether the field is null, so swapping
    * one listener for another does not make two models differ.
    */
   private OnModelBoundListener<AgreementBottomModel, AgreementHolder> bindListener;
   private OnModelUnboundListener<AgreementBottomModel, AgreementHolder> unbindListener;
   /**
    * Holds the visibility-state listener, and onVisibilityStateChanged is
    * its only caller.
    */
   private OnModelVisibilityStateChangedListener<AgreementBottomModel, AgreementHolder> visibilityStateChangedListener;
   /**
    * Holds the visibility-percentage listener, and onVisibilityChanged is
    * its only caller.
    */
   private OnModelVisibilityChangedListener<AgreementBottomModel, AgreementHolder> visibilityChangedListener;

   /**
    * Both id overloads go through setId or setIdString, which set the base id and return this same
    * model.
    */
   @Override
   public EpoxyModel id(long id) {
      return this.setId(id);
   }

   @Override
   public EpoxyModel id(CharSequence id) {
      return this.setIdString(id);
   }

   /**
    * setOnClick goes through clickListener, and setOnLongClick goes through longClickListener
    * into disAgreeListener.
    */
   @Override
   public ClickableModelBuilder setOnClick(Function0<Unit> listener) {
      return this.clickListener(listener);
   }

   @Override
   public ClickableModelBuilder setOnLongClick(Function0<Unit> listener) {
      return this.longClickListener(listener);
   }

   @Override
   public ClickableModelBuilder setId(CharSequence id) {
      return this.setIdString(id);
   }

   @Override
   protected AgreementHolder createNewHolder() {
      return this.newHolder();
   }

   /**
    * Adds the model through the base class, then records its state for the checks that
    * handlePreBind and handlePostBind run later.
    */
   @Override
   public void addTo(EpoxyController controller) {
      super.addTo(controller);
      this.addWithDebugValidation(controller);
   }

   @Override
   public void handlePreBind(EpoxyViewHolder viewHolder, AgreementHolder holder, int position) {
      this.validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
   }

   /**
    * The bind listener runs before the check, so if the listener changes the model during bind,
    * validateStateHasNotChangedSinceAdded reports that too.
    */
   @Override
   public void handlePostBind(AgreementHolder holder, int position) {
      if(this.bindListener != null) {
         this.bindListener.onModelBound(this, holder, position);
      }

      this.validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
   }

   /**
    * The base unbind runs first, so the listener gets a holder that the base class has already
    * unbound.
    */
   @Override
   public void unbind(AgreementHolder holder) {
      super.unbind(holder);
      if(this.unbindListener != null) {
         this.unbindListener.onModelUnbound(this, holder);
      }
   }

   /**
    * The listener hears about the new state before the base class handles it; onVisibilityChanged
    * uses the same order.
    */
   @Override
   public void onVisibilityStateChanged(int visibilityState, AgreementHolder holder) {
      if(this.visibilityStateChangedListener != null) {
         this.visibilityStateChangedListener.onVisibilityStateChanged(this, holder, visibilityState);
      }

      super.onVisibilityStateChanged(visibilityState, holder);
   }

   @Override
   public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight, int visibleWidth, AgreementHolder holder) {
      if(this.visibilityChangedListener != null) {
         this.visibilityChangedListener.onVisibilityChanged(this, holder, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
      }

      super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, holder);
   }

   /**
    * Backs setOnClick by storing the click callback as agreeListener. onMutation runs first, so a
    * change made after the model was added to a controller is reported rather than silently
    * altering a bound row.
    */
   public AgreementBottomModel clickListener(Function0<Unit> listener) {
      this.onMutation();
      this.agreeListener = listener;
      return this;
   }

   public AgreementBottomModel longClickListener(Function0<Unit> listener) {
      this.onMutation();
      this.disAgreeListener = listener;
      return this;
   }

   public AgreementBottomModel setId(long id) {
      super.id(id);
      return this;
   }

   public AgreementBottomModel setIdString(CharSequence id) {
      super.id(id);
      return this;
   }

   protected AgreementHolder newHolder() {
      return new AgreementHolder();
   }

   /**
    * Two models are equal only if the base state matches, each of the four listener fields is null
    * on both or set on both, and agreeListener and disAgreeListener are both null or equal by
    * their own equals.
    */
   @Override
   public boolean equals(Object other) {
      if(other == this) {
         return true;
      } else if(!(other instanceof AgreementBottomModel)) {
         return false;
      } else if(!super.equals(other)) {
         return false;
      } else {
         AgreementBottomModel that = (AgreementBottomModel)other;
         if((this.bindListener == null) != (that.bindListener == null)) {
            return false;
         } else if((this.unbindListener == null) != (that.unbindListener == null)) {
            return false;
         } else if((this.visibilityStateChangedListener == null) != (that.visibilityStateChangedListener == null)) {
            return false;
         } else if((this.visibilityChangedListener == null) != (that.visibilityChangedListener == null)) {
            return false;
         } else {
            if(this.agreeListener != null) {
               if(!this.agreeListener.equals(that.agreeListener)) {
                  return false;
               }
            } else if(that.agreeListener != null) {
               return false;
            }

            if(this.disAgreeListener != null) {
               if(!this.disAgreeListener.equals(that.disAgreeListener)) {
                  return false;
               }
            } else if(that.disAgreeListener != null) {
               return false;
            }

            return true;
         }
      }
   }

   @Override
   public int hashCode() {
      // Starts at 1 and drops to 0 when visibilityChangedListener is null, so like the other flags
      // it is 1 exactly when its listener is set.
      int visibilityChangedFlag = 1;
      int superHash = super.hashCode();
      byte bindFlag;
      if(this.bindListener != null) {
         bindFlag = 1;
      } else {
         bindFlag = 0;
      }

      int unbindFlag;
      if(this.unbindListener != null) {
         unbindFlag = 1;
      } else {
         unbindFlag = 0;
      }

      int visibilityStateChangedFlag;
      if(this.visibilityStateChangedListener != null) {
         visibilityStateChangedFlag = 1;
      } else {
         visibilityStateChangedFlag = 0;
      }

      if(this.visibilityChangedListener == null) {
         visibilityChangedFlag = 0;
      }

      int agreeHash;
      if(this.agreeListener != null) {
         agreeHash = this.agreeListener.hashCode();
      } else {
         agreeHash = 0;
      }

      int disAgreeHash;
      if(this.disAgreeListener != null) {
         disAgreeHash = this.disAgreeListener.hashCode();
      } else {
         disAgreeHash = 0;
      }

      // Folds in each part with a factor of 31, and int overflow simply wraps. Example: with
      // superHash 7, only visibilityChangedListener set and no callbacks, the result is
      // (((7*31*31*31)*31+1)*31)*31 = 6212526728, which wraps to 1917559432.
      return (((((superHash * 31 + bindFlag) * 31 + unbindFlag) * 31 + visibilityStateChangedFlag) * 31 + visibilityChangedFlag) * 31 + agreeHash) * 31 + disAgreeHash;
   }

   @Override
   public String toString() {
      // Puts a fixed label in front of the base class's text; this model adds none of its fields
      // to it.
      return "AgreementBottomHolder_{}" + super.toString();
   }

   @Override
   protected int getDefaultLayout() {
      return R.layout.agreement_bottom_viewholder;
   }
}
