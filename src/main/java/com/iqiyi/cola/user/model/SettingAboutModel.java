/*
 * Epoxy model that extends AppVersionModel to show a version string in VersionHolder views
 * inflated from setting_about_viewholder. version calls onMutation before storing its value, so a
 * change made after the model was added to a controller is caught by Epoxy's checks in addTo,
 * handlePreBind and handlePostBind. Bind, unbind and visibility events are passed to optional
 * listeners around the base class's handling. equals and hashCode cover the base state, the
 * version text, and whether each listener is set, so a new version makes Epoxy rebind the row.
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

public class SettingAboutModel extends AppVersionModel implements GeneratedModel<VersionHolder>, SettingAboutModelBuilder {
   /**
    * Called from handlePostBind with the model, holder and position. Like the other listener
    * fields, only whether it is null counts in equals and hashCode.
    */
   private OnModelBoundListener<SettingAboutModel, VersionHolder> bindListener;
   private OnModelUnboundListener<SettingAboutModel, VersionHolder> unbindListener;
   /**
    * Holds the visibility-state listener called from
    * onVisibilityStateChanged.
    */
   private OnModelVisibilityStateChangedListener<SettingAboutModel, VersionHolder> visibilityStateChangedListener;
   /**
    * Holds the visibility-percentage listener called from
    * onVisibilityChanged.
    */
   private OnModelVisibilityChangedListener<SettingAboutModel, VersionHolder> visibilityChangedListener;

   /**
    * Both id overloads go through setId or setIdString, which set the base id and return this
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

   @Override
   protected VersionHolder createNewHolder() {
      return this.newHolder();
   }

   /**
    * Adds the model through the base class, then records its state for the later bind-time checks.
    */
   @Override
   public void addTo(EpoxyController controller) {
      super.addTo(controller);
      this.addWithDebugValidation(controller);
   }

   @Override
   public void handlePreBind(EpoxyViewHolder viewHolder, VersionHolder holder, int position) {
      this.validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
   }

   /**
    * The listener runs before the second check, so a change the listener makes while binding is
    * reported too.
    */
   @Override
   public void handlePostBind(VersionHolder holder, int position) {
      if(this.bindListener != null) {
         this.bindListener.onModelBound(this, holder, position);
      }

      this.validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
   }

   /**
    * The base class unbinds first, so the listener receives a holder that is already unbound.
    */
   @Override
   public void unbind(VersionHolder holder) {
      super.unbind(holder);
      if(this.unbindListener != null) {
         this.unbindListener.onModelUnbound(this, holder);
      }

   }

   /**
    * The listener is notified before the base class handles the new visibility state.
    */
   @Override
   public void onVisibilityStateChanged(int visibilityState, VersionHolder holder) {
      if(this.visibilityStateChangedListener != null) {
         this.visibilityStateChangedListener.onVisibilityStateChanged(this, holder, visibilityState);
      }

      super.onVisibilityStateChanged(visibilityState, holder);
   }

   @Override
   public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight, int visibleWidth, VersionHolder holder) {
      if(this.visibilityChangedListener != null) {
         this.visibilityChangedListener.onVisibilityChanged(this, holder, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
      }

      super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, holder);
   }

   /**
    * onMutation runs before the write, so setting a version on a model already added to a
    * controller is reported instead of quietly changing a bound row. A null version is stored as
    * is.
    */
   public SettingAboutModel version(String version) {
      this.onMutation();
      this.version = version;
      return this;
   }

   public SettingAboutModel setId(long id) {
      super.id(id);
      return this;
   }

   public SettingAboutModel setIdString(CharSequence id) {
      super.id(id);
      return this;
   }

   protected VersionHolder newHolder() {
      return new VersionHolder();
   }

   /**
    * After the base state and listener presence, version is compared by String.equals. Two null
    * versions count as equal, and null never equals a non-null version.
    */
   @Override
   public boolean equals(Object other) {
      if(other == this) {
         return true;
      } else if(!(other instanceof SettingAboutModel)) {
         return false;
      } else if(!super.equals(other)) {
         return false;
      } else {
         SettingAboutModel that = (SettingAboutModel)other;
         if((this.bindListener == null) != (that.bindListener == null)) {
            return false;
         } else if((this.unbindListener == null) != (that.unbindListener == null)) {
            return false;
         } else if((this.visibilityStateChangedListener == null) != (that.visibilityStateChangedListener == null)) {
            return false;
         } else if((this.visibilityChangedListener == null) != (that.visibilityChangedListener == null)) {
            return false;
         } else {
            if(this.version != null) {
               if(!this.version.equals(that.version)) {
                  return false;
               }
            } else if(that.version != null) {
               return false;
            }

            return true;
         }
      }
   }

   @Override
   public int hashCode() {
      // Starts at 1 and becomes 0 only when visibilityChangedListener is null.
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

      int versionHash;
      if(this.version != null) {
         versionHash = this.version.hashCode();
      } else {
         versionHash = 0;
      }

      // Example: superHash 1, no listeners and a null version give (((1*31*31)*31)*31)*31 =
      // 923521. A non-null version adds its String hash at the last step, and any int overflow
      // wraps.
      return ((((superHash * 31 + bindFlag) * 31 + unbindFlag) * 31 + visibilityStateChangedFlag) * 31 + visibilityChangedFlag) * 31 + versionHash;
   }

   @Override
   public String toString() {
      // Includes the version text after a fixed label, so a null version prints as null.
      return "SettingAboutHolder_{version=" + this.version + "}" + super.toString();
   }

   /**
    * Layout inflated for this row when no other layout is set on the model.
    */
   @Override
   protected int getDefaultLayout() {
      return R.layout.setting_about_viewholder;
   }
}
