// Stand-in for EasyImage's pl.aprilapps.easyphotopicker.EasyImage (com.github.jkwiecien:EasyImage is not served by the registry).
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a picture with the camera app or picks one from the gallery, and hands the result back as
 * a file in the app's cache folder.
 */
public final class EasyImage {

    public enum ImageSource {GALLERY, DOCUMENTS, CAMERA}

    public interface Callbacks {
        void onImagePicked(File imageFile, ImageSource source, int type);

        void onImagePickerError(Exception e, ImageSource source, int type);

        void onCanceled(ImageSource source, int type);
    }

    private static final int REQ_CAMERA = 0x8a10;
    private static final int REQ_GALLERY = 0x8a11;
    private static int lastType;

    private EasyImage() {
    }

    public static void openCamera(Activity activity, int type) {
        lastType = type;
        // The camera is started without EXTRA_OUTPUT, so the result carries only the small
        // thumbnail bitmap in the "data" extra, and that thumbnail is what gets saved below.
        // EasyImage itself has the camera write the full-size picture to a file it prepared.
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQ_CAMERA);
    }

    public static void openChooserWithGallery(Activity activity, String chooserTitle, int type) {
        lastType = type;
        // Only gallery pickers are offered here, unlike EasyImage's chooser, which also lists
        // camera apps.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        activity.startActivityForResult(Intent.createChooser(pick, chooserTitle), REQ_GALLERY);
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, Callbacks callbacks) {
        if (requestCode != REQ_CAMERA && requestCode != REQ_GALLERY) {
            return;
        }
        ImageSource source = requestCode == REQ_CAMERA ? ImageSource.CAMERA : ImageSource.GALLERY;
        if (resultCode != Activity.RESULT_OK || data == null) {
            callbacks.onCanceled(source, lastType);
            return;
        }
        try {
            File file = new File(activity.getCacheDir(), "EasyImage_" + System.currentTimeMillis() + ".jpg");
            if (source == ImageSource.CAMERA) {
                Bitmap bitmap = data.getExtras() != null ? (Bitmap) data.getExtras().get("data") : null;
                if (bitmap == null) {
                    throw new IllegalStateException("no picture returned");
                }
                try (OutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
            } else {
                Uri uri = data.getData();
                if (uri == null) {
                    throw new IllegalStateException("no picture returned");
                }
                try (InputStream in = activity.getContentResolver().openInputStream(uri);
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
            }
            callbacks.onImagePicked(file, source, lastType);
        } catch (Exception e) {
            callbacks.onImagePickerError(e, source, lastType);
        }
    }
}
