/*
 * Wraps a Bitmap as a cache value whose size is the memory that getBitmapSize reports for it.
 */
package org.velreren.basecore.c.c.cache;

import android.graphics.Bitmap;

public class BitmapCacheValue extends CacheValue<Bitmap> {
	
	public BitmapCacheValue(Bitmap value) {
		super(value);
	}
	
	@Override
	protected int sizeOf(Bitmap bitmap) {
		return getBitmapSize(bitmap);
	}
}
