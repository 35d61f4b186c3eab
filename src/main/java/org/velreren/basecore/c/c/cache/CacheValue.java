/*
 * Holds one cached value with a byte size that is computed once, in the constructor, by the
 * subclass's sizeOf. Also provides a shared helper that measures a bitmap's memory according to
 * the platform level.
 */
package org.velreren.basecore.c.c.cache;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;

public abstract class CacheValue<T> {
	private T value;
	private int size;
	
	public CacheValue(T value) {
		this.value = value;
		// sizeOf runs from this constructor, so an override executes before any subclass fields
		// are set and must rely only on its argument.
		this.size = sizeOf(value);
	}
	
	public T getValue() {
		return this.value;
	}
	
	public int getSize() {
		return this.size;
	}
	
	@SuppressLint("NewApi")
	public static int getBitmapSize(final Bitmap bitmap) {
		// From KitKat on, the allocation size is used, since it can exceed the pixel bytes of a
		// reused bitmap; if that call throws, the pixel byte count is returned instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			try {
				return bitmap.getAllocationByteCount();
			} catch (Exception e) {
			}
			return bitmap.getByteCount();
		}
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			return bitmap.getByteCount();
		}
		// Before Honeycomb MR1 the size is derived by hand, for example 400 row bytes times 300
		// rows gives 120,000.
		return bitmap.getRowBytes() * bitmap.getHeight();
	}
	
	protected abstract int sizeOf(T value);
}
