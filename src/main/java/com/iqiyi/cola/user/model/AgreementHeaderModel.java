/*
 * Epoxy model that shows a PlaceholderModel row with the agreement_header_viewholder layout and
 * holds no data of its own. It creates PlaceholderHolder views and passes bind, unbind and
 * visibility events to optional listeners around the base class's handling. It also runs Epoxy's
 * checks that the model is not changed after it is added to a controller. Its equality and hash
 * depend only on the base state and on which of its four listeners are set.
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

public class AgreementHeaderModel extends PlaceholderModel implements GeneratedModel<PlaceholderHolder>, AgreementHeaderModelBuilder {
   /**
    * Called from handlePostBind. Like the other listener fields, only whether it is null counts in
    * equals and hashCode.
    */
   private OnModelBoundListener<AgreementHeaderModel, PlaceholderHolder> bindListener;
   private OnModelUnboundListener<AgreementHeaderModel, PlaceholderHolder> unbindListener;
   /**
    * Holds the visibility-state listener used by onVisibilityStateChanged.
    */
   private OnModelVisibilityStateChangedListener<AgreementHeaderModel, PlaceholderHolder> visibilityStateChangedListener;
   /**
    * Holds the visibility-percentage listener used by onVisibilityChanged.
    */
   private OnModelVisibilityChangedListener<AgreementHeaderModel, PlaceholderHolder> visibilityChangedListener;

   @Override
   public EpoxyModel id(long id) {
      return this.setId(id);
   }

   /**
    * Both the CharSequence id override and the builder's setIdString go through setIdString4, so
    * they set the same base id.
    */
   @Override
   public EpoxyModel id(CharSequence id) {
      return this.setIdString4(id);
   }

   @Override
   public AgreementHeaderModelBuilder setIdString(CharSequence id) {
      return this.setIdString4(id);
   }

   @Override
   protected PlaceholderHolder createNewHolder() {
      return this.newHolder();
   }

   /**
    * Adds the model through the base class, then records its state so later bind calls can check
    * that it has not changed.
    */
   @Override
   public void addTo(EpoxyController controller) {
      super.addTo(controller);
      this.addWithDebugValidation(controller);
   }

   /**
    * Before binding, compares the model's current state with the state recorded in addTo and fails
    * with the given message if they differ.
    */
   @Override
   public void handlePreBind(EpoxyViewHolder viewHolder, PlaceholderHolder holder, int position) {
      this.validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
   }

   /**
    * The listener runs before the second check, so a change the listener makes during bind is
    * reported too.
    */
   @Override
   public void handlePostBind(PlaceholderHolder holder, int position) {
      if(this.bindListener != null) {
         this.bindListener.onModelBound(this, holder, position);
      }

      this.validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
   }

   /**
    * The base class unbinds the holder first, then the listener is told.
    */
   public void unbind(PlaceholderHolder holder) {
      super.unbind(holder);
      if(this.unbindListener != null) {
         this.unbindListener.onModelUnbound(this, holder);
      }

   }

   /**
    * The listener is notified first, then the base class handles the new state;
    * onVisibilityChanged keeps the same order.
    */
   @Override
   public void onVisibilityStateChanged(int visibilityState, PlaceholderHolder holder) {
      if(this.visibilityStateChangedListener != null) {
         this.visibilityStateChangedListener.onVisibilityStateChanged(this, holder, visibilityState);
      }

      super.onVisibilityStateChanged(visibilityState, holder);
   }

   @Override
   public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight, int visibleWidth, PlaceholderHolder holder) {
      if(this.visibilityChangedListener != null) {
         this.visibilityChangedListener.onVisibilityChanged(this, holder, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
      }

      super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, holder);
   }

   public AgreementHeaderModel setId(long id) {
      super.id(id);
      return this;
   }

   public AgreementHeaderModel setIdString4(CharSequence id) {
      super.id(id);
      return this;
   }

   protected PlaceholderHolder newHolder() {
      return new PlaceholderHolder();
   }

   /**
    * Apart from the base state, only whether each listener is null is compared; the last of these
    * comparisons is returned directly as the result.
    */
   @Override
   public boolean equals(Object other) {
      if(other == this) {
         return true;
      } else if(!(other instanceof AgreementHeaderModel)) {
         return false;
      } else if(!super.equals(other)) {
         return false;
      } else {
         AgreementHeaderModel that = (AgreementHeaderModel)other;
         if((this.bindListener == null) != (that.bindListener == null)) {
            return false;
         } else if((this.unbindListener == null) != (that.unbindListener == null)) {
            return false;
         } else if((this.visibilityStateChangedListener == null) != (that.visibilityStateChangedListener == null)) {
            return false;
         } else {
            return (this.visibilityChangedListener == null) == (that.visibilityChangedListener == null);
         }
      }
   }

   @Override
   public int hashCode() {
      // Starts at 1 and becomes 0 when visibilityChangedListener is null, matching how the other
      // flags are set.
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

      // Example: superHash 1 with only visibilityChangedListener set gives ((1*31*31)*31)*31+1 =
      // 923522; larger values wrap on int overflow.
      return (((superHash * 31 + bindFlag) * 31 + unbindFlag) * 31 + visibilityStateChangedFlag) * 31 + visibilityChangedFlag;
   }

   @Override
   public String toString() {
      // Prefixes the base class's text with a fixed label and shows no fields of this class.
      return "AgreementHeaderHolder_{}" + super.toString();
   }

   /**
    * Layout inflated for this row when no other layout is set on the model.
    */
   @Override
   protected int getDefaultLayout() {
      return R.layout.agreement_header_viewholder;
   }
}
