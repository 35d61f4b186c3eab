/*
 * Cache value for a GIF, sized as twice the bitmap from getFrame plus the length of its raw data
 * bytes.
 */
package org.velreren.basecore.c.c.cache;

import org.velreren.basecore.image.gif.GifImage;

public class GifCacheValue extends CacheValue<GifImage>{

	public GifCacheValue(GifImage value) {
		super(value);
	}
	
	@Override
	protected int sizeOf(GifImage gifImage) {
		return getBitmapSize(gifImage.getFrame()) * 2
				+ gifImage.getData().length;
	}
}
