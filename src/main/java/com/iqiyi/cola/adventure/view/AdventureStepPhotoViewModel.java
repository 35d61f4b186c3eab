package com.iqiyi.cola.adventure.view;

import android.net.Uri;

import com.airbnb.epoxy.ae;
import com.airbnb.epoxy.ag;
import com.airbnb.epoxy.ah;
import com.airbnb.epoxy.ai;

/**
 * Epoxy model of the photo step item. Every setter marks the model as mutated before it changes state.
 */
public class AdventureStepPhotoViewModel extends AvatarItemModel implements com.airbnb.epoxy.v<AdventureStep1PhotoHolder>,
    AdventureStepPhotoViewBuilder {
  /**
   * Present or absent is all that equals and hashCode see of these four listeners.
   */
  private ae<AdventureStepPhotoViewModel, AdventureStep1PhotoHolder> onModelBoundListener_epoxyGeneratedModel;
  private ag<AdventureStepPhotoViewModel, AdventureStep1PhotoHolder> onModelUnboundListener_epoxyGeneratedModel;
  private ai<AdventureStepPhotoViewModel, AdventureStep1PhotoHolder> onModelVisibilityChangedListener_epoxyGeneratedModel;
  private ah<AdventureStepPhotoViewModel, AdventureStep1PhotoHolder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;

  @Override
  public com.airbnb.epoxy.q a(long id) {
    super.a(id);
    return this;
  }

  @Override
  public com.airbnb.epoxy.q a(CharSequence key) {
    super.a(key);
    return this;
  }

  /**
   * Interface methods forward to the numbered setters. setOnPlayListener stores addListener and
   * setOnRecordListener stores deleteListener.
   */
  @Override
  public AdventureStepPhotoViewBuilder setIcon(Uri uri) {
    return setIcon2(uri);
  }

  @Override
  public AdventureStepPhotoViewBuilder setOnClickListener(g.f.a.a_2<g.s> listener) {
    return setOnClickListener2(listener);
  }

  @Override
  public AdventureStepPhotoViewBuilder setIsOpen(boolean isOpen) {
    return setIsOpen2(isOpen);
  }

  @Override
  public AdventureStepPhotoViewBuilder setOnPlayListener(g.f.a.a_2<g.s> addListener) {
    return setOnPlayListener2(addListener);
  }

  /**
   * setIdString reaches super.a without calling g(), like setId.
   */
  @Override
  public AdventureStepPhotoViewBuilder setIdString(CharSequence key) {
    return setIdString2(key);
  }

  @Override
  public AdventureStepPhotoViewBuilder setOnRecordListener(g.f.a.a_2<g.s> deleteListener) {
    return setOnRecordListener2(deleteListener);
  }

  @Override
  protected com.airbnb.epoxy.o j() {
    return createHolder();
  }

  @Override
  public void a(com.airbnb.epoxy.l modelView) {
    super.a(modelView);
    b(modelView);
  }

  /**
   * The lambda and holder arguments are ignored; only the message and position reach the check.
   */
  @Override
  public void a(com.airbnb.epoxy.s lambda, AdventureStep1PhotoHolder object, int position) {
    a("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void a(AdventureStep1PhotoHolder object, int position) {
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.a(this, object, position);
    }
    a("The model was changed during the bind call.", position);
  }

  /**
   * Super runs before the unbound listener, whereas the visibility callbacks notify their listener
   * before super.
   */
  @Override
  public void b(AdventureStep1PhotoHolder object) {
    super.b(object);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.a(this, object);
    }
  }

  @Override
  public void a(int i, AdventureStep1PhotoHolder object) {
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.a(this, object, i);
    }
    super.a(i, object);
  }

  @Override
  public void a(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight,
      int visibleWidth, AdventureStep1PhotoHolder object) {
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.a(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.a(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  /**
   * Every setter here except the id setters calls g() before the write.
   */
  public AdventureStepPhotoViewModel setIsOpen2(boolean isOpen) {
    g();
    super.setSelected(isOpen);
    return this;
  }

  public AdventureStepPhotoViewModel setOnClickListener2(g.f.a.a_2<g.s> listener) {
    g();
    this.listener = listener;
    return this;
  }

  public AdventureStepPhotoViewModel setOnPlayListener2(g.f.a.a_2<g.s> addListener) {
    g();
    this.addListener = addListener;
    return this;
  }

  public AdventureStepPhotoViewModel setOnRecordListener2(g.f.a.a_2<g.s> deleteListener) {
    g();
    this.deleteListener = deleteListener;
    return this;
  }

  public AdventureStepPhotoViewModel setIcon2(Uri icon) {
    g();
    super.setAvatarUri(icon);
    return this;
  }

  public AdventureStepPhotoViewModel setId(long id) {
    super.a(id);
    return this;
  }

  public AdventureStepPhotoViewModel setIdString2(CharSequence key) {
    super.a(key);
    return this;
  }

  protected AdventureStep1PhotoHolder createHolder() {
    return new AdventureStep1PhotoHolder();
  }

  /**
   * Covers the selected flag, all three callbacks and the avatar Uri. Keep hashCode over the same
   * fields in the same order.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof AdventureStepPhotoViewModel)) return false;
    if (!super.equals(o)) return false;
    AdventureStepPhotoViewModel that = (AdventureStepPhotoViewModel) o;
    if ((onModelBoundListener_epoxyGeneratedModel == null) != (that.onModelBoundListener_epoxyGeneratedModel == null)) return false;
    if ((onModelUnboundListener_epoxyGeneratedModel == null) != (that.onModelUnboundListener_epoxyGeneratedModel == null)) return false;
    if ((onModelVisibilityChangedListener_epoxyGeneratedModel == null) != (that.onModelVisibilityChangedListener_epoxyGeneratedModel == null)) return false;
    if ((onModelVisibilityStateChangedListener_epoxyGeneratedModel == null) != (that.onModelVisibilityStateChangedListener_epoxyGeneratedModel == null)) return false;
    if (isSelected() != that.isSelected()) {
      return false;
    }
    // Callbacks are compared with equals, not only for presence as the four lifecycle listeners
    // are.
    if (listener != null ? !listener.equals(that.listener) : that.listener != null) {
      return false;
    }
    if (addListener != null ? !addListener.equals(that.addListener) : that.addListener != null) {
      return false;
    }
    if (deleteListener != null ? !deleteListener.equals(that.deleteListener) : that.deleteListener != null) {
      return false;
    }
    // Two null Uris match; a null and a non-null Uri do not.
    if (getAvatarUri() != null ? !getAvatarUri().equals(that.getAvatarUri()) : that.getAvatarUri() != null) {
      return false;
    }
    return true;
  }

  /**
   * Example step: from result 3, a selected flag gives 31 * 3 + 1 = 94.
   */
  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (isSelected() ? 1 : 0);
    result = 31 * result + (listener != null ? listener.hashCode() : 0);
    result = 31 * result + (addListener != null ? addListener.hashCode() : 0);
    result = 31 * result + (deleteListener != null ? deleteListener.hashCode() : 0);
    result = 31 * result + (getAvatarUri() != null ? getAvatarUri().hashCode() : 0);
    return result;
  }

  /**
   * Only the selected flag and the icon appear; the callbacks are left out.
   */
  @Override
  public String toString() {
    return "AdventureStepPhotoView_{" +
        "isopen=" + isSelected() +
        ", icon=" + getAvatarUri() + "}" + super.toString();
  }

  @Override
  protected int d() {
    return com.iqiyi.cola.R.layout.adventure_step_1_photo_item;
  }
}
