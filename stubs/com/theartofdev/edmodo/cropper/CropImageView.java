// Stand-in for Android-Image-Cropper's com.theartofdev.edmodo.cropper.CropImageView (com.theartofdev.edmodo:android-image-cropper is not served by the registry).
package com.theartofdev.edmodo.cropper;

/** Only the crop shapes the callers name. */
public final class CropImageView {
    public enum CropShape {RECTANGLE, OVAL}

    private CropImageView() {
    }
}
