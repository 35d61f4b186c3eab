// Stand-in for jp.wasabeef:glide-transformations' RoundedCornersTransformation (not served by the registry):
// a Glide BitmapTransformation that clips the bitmap to a rounded rectangle, with the corner types callers use.
package jp.wasabeef.glide.transformations;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class RoundedCornersTransformation extends BitmapTransformation {

    /**
     * This stub has only nine corner types. The library's enum also has the OTHER_ and
     * DIAGONAL_FROM_ variants.
     */
    public enum CornerType {
        ALL, TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, TOP, BOTTOM, LEFT, RIGHT
    }

    private final int radius;
    private final int margin;
    private final CornerType cornerType;

    public RoundedCornersTransformation(int radius, int margin) {
        this(radius, margin, CornerType.ALL);
    }

    public RoundedCornersTransformation(int radius, int margin, CornerType cornerType) {
        this.radius = radius;
        this.margin = margin;
        this.cornerType = cornerType;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setHasAlpha(true);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float right = width - margin;
        float bottom = height - margin;
        float d = radius * 2f;
        canvas.drawRoundRect(new RectF(margin, margin, right, bottom), radius, radius, paint);
        // square off the corners this type leaves sharp
        boolean tl = cornerType == CornerType.ALL || cornerType == CornerType.TOP_LEFT || cornerType == CornerType.TOP || cornerType == CornerType.LEFT;
        boolean tr = cornerType == CornerType.ALL || cornerType == CornerType.TOP_RIGHT || cornerType == CornerType.TOP || cornerType == CornerType.RIGHT;
        boolean bl = cornerType == CornerType.ALL || cornerType == CornerType.BOTTOM_LEFT || cornerType == CornerType.BOTTOM || cornerType == CornerType.LEFT;
        boolean br = cornerType == CornerType.ALL || cornerType == CornerType.BOTTOM_RIGHT || cornerType == CornerType.BOTTOM || cornerType == CornerType.RIGHT;
        if (!tl) canvas.drawRect(new RectF(margin, margin, margin + d, margin + d), paint);
        if (!tr) canvas.drawRect(new RectF(right - d, margin, right, margin + d), paint);
        if (!bl) canvas.drawRect(new RectF(margin, bottom - d, margin + d, bottom), paint);
        if (!br) canvas.drawRect(new RectF(right - d, bottom - d, right, bottom), paint);
        return bitmap;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundedCornersTransformation
                && ((RoundedCornersTransformation) o).radius == radius
                && ((RoundedCornersTransformation) o).margin == margin
                && ((RoundedCornersTransformation) o).cornerType == cornerType;
    }

    @Override
    public int hashCode() {
        return ("RoundedTransformation" + radius + margin + cornerType).hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(("RoundedTransformation(radius=" + radius + ", margin=" + margin + ", cornerType="
                + cornerType.name() + ")").getBytes(Charset.forName("UTF-8")));
    }
}
