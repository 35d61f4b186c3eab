/*
 * Stores images as files in per-type cache directories, named by the MD5 hex of the cache key, and
 * reads them back as bitmap or GIF cache values. Each write goes to a .w file that is then renamed
 * to .r, and reads only open .r files. A byte total per type is kept in memory. Every write calls
 * trimCache, which on a background thread recounts the directory and, when over the limit, deletes
 * the oldest third of the files. Type 0 is the default area and type 1 the ad area; any other type
 * uses the default directory and limit.
 */
package org.velreren.basecore.c.c.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.SparseArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.velreren.basecore.image.gif.GifImage;
import org.velreren.basecore.image.gif.decoder.GifDecoder;
import org.velreren.basecore.image.AbstractImageLoader.ImageFormat;
import org.velreren.basecore.image.BitmapUtil;
import org.velreren.basecore.image.ImageLoaderLog;

public class DiskCache {
	
	private final static String DEFAULT_DIR   = "image_cache" + File.separator + "default";
	private final static String AD_DIR    	  = "image_cache" + File.separator + "ad";
	
	/**
	 * 20 * 1024 * 1024 = 20,971,520 bytes.
	 */
	private final static long DEFAULT_MAXSIZE = 20 * 1024 * 1024;
	/**
	 * 10 * 1024 * 1024 = 10,485,760 bytes.
	 */
	private final static long AD_MAXSIZE = 10 * 1024 * 1024;
	
	/**
	 * Both tables are indexed by cache type and filled once in the static block.
	 */
	private static SparseArray<String> DIR_NAMES = new SparseArray<String>(3);
	private static SparseArray<Long> MAX_SIZES = new SparseArray<Long>(3);
	
	static {
		DIR_NAMES.put(0, DEFAULT_DIR);
		MAX_SIZES.put(0, DEFAULT_MAXSIZE);
		
		DIR_NAMES.put(1, AD_DIR);
		MAX_SIZES.put(1, AD_MAXSIZE);
	}
	
	/**
	 * Directories are remembered per type, separately for external and internal storage, because
	 * the storage choice is remade on each lookup.
	 */
	private SparseArray<File> internalDirs = new SparseArray<File>(3);
	private SparseArray<File> externalDirs = new SparseArray<File>(3);
	/**
	 * Non-null while a trim runs; read and cleared under this object's monitor.
	 */
	private Thread trimThread = null;
	/**
	 * Running byte total per type; it starts at 0, and each trim's recount replaces it.
	 */
	private final SparseArray<Long> typeSizes = new SparseArray<Long>(3);
	SparseArray<String> dirNameCache = new SparseArray<String>(3);
	
	/**
	 * Sorts files oldest first by last-modified time, so the front of a sorted list holds the
	 * files written longest ago.
	 */
	static class LastModifiedComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			return compareFiles((File) o1, (File) o2);
		}
		public int compareFiles(File f1, File f2) {
			long m1 = f1.lastModified();
			long m2 = f2.lastModified();
			// Compares instead of subtracting, so a large time gap cannot overflow the int result.
			return m1 < m2 ? -1 : (m1 == m2 ? 0 : 1);
		}
	}
	
	/*
	 * Trim only when the cache size is unknown or above the limit,
	 * with at most one trim thread at a time.
	 * */
	public synchronized void trimCache(final Context context, final int cacheType) {
		if (context == null) 
			return;
		long size = this.getCurrentSize(cacheType);
		// A zero total also trims, since the total starts at 0 and the first write of each type
		// must recount. With a 20 MiB limit, totals of 0 and 25 MiB trim, while 5 MiB returns.
		if (this.getMaxSize(cacheType) >= size) {
			if (size != 0) {
				return;
			}
		}
		
		// One trim thread is shared across all types, so a call made while any trim runs, even for
		// another type, starts nothing.
		if (this.trimThread == null) {
			this.trimThread = new Thread(new Runnable() {
				public void run() {
					android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
					try {
						File dir = getCacheDir(context, cacheType);
						List<File> files = new ArrayList<File>();
						if (dir != null) {
							File[] fileArray = dir.listFiles();
							if (fileArray != null) {
								long total = 0;
								for (File f : fileArray) {
									// The recount covers only regular files that exist, and it
									// replaces the running total rather than adding to it.
									if (f != null && f.exists() && f.isFile()) {
										total += f.length();
										files.add(f);
									}
								}
								synchronized (typeSizes) {
									typeSizes.put(cacheType, total);
								}
							}
						}
						if (getCurrentSize(cacheType) > getMaxSize(cacheType)) {
							Collections.sort(files, new LastModifiedComparator());
							// A third of the files, rounded down, is deleted however far over the
							// limit the total is: 10 files delete the 3 oldest, and 2 files delete
							// none.
							int count = files.size() / 3;
							for (int i = 0; i < count; i++) {
								File temp = files.get(i);
								if (temp != null && temp.exists() && temp.isFile()) {
									// The length is read and subtracted before the delete, because
									// a deleted file's length reads as 0.
									addCurrentSize(cacheType, -temp.length());
									temp.delete();
								}
							}
						}
					} catch (Exception e) {
					}
					// Reset after the catch, so even a failed trim lets a later call start a new
					// one.
					synchronized (DiskCache.this) {
						trimThread = null;
					}
				}
			});
			this.trimThread.start();
		}
	}
	
	/**
	 * Write a image to disk cache.
	 * 
	 * @param context Used to find the correct file
	 * @param key the key of a cache
	 * @param value the value of a cache (Object,eg. Bitmap, GifImage ...)
	 * @param format bitmap format
	 */
	public void put(final Context context, String key, final CacheValue<?> value, ImageFormat format, final int cacheType) {
		if (value == null || key == null || context == null) {
			return;
		}
		
		// The trim runs on its own thread and may finish before or after this write lands.
		this.trimCache(context, cacheType);
		
		final String md5Key = md5Hex(key);
		File file = this.getWriteFile(context, md5Key, cacheType);
		System.currentTimeMillis();
		if (file != null) {
			// A leftover .w file from an earlier failed write is removed first.
			if (file.exists()) {
				file.delete();
			}
			FileOutputStream out = null;
			try {
				file.createNewFile();
				out = new FileOutputStream(file);
				// format must be non-null. A non-GIF value must hold a Bitmap and a GIF value a
				// GifImage; otherwise the cast fails and the partial file is deleted.
				if (!format.equals(ImageFormat.GIF)) {
					Bitmap bm = (Bitmap)value.getValue();
					switch (format) {
					case JPG: {
						// A JPG bitmap with alpha is stored as PNG so transparency survives; file
						// names have no extension, and decoding detects the format from the
						// content.
						if (bm.hasAlpha()) {
							bm.compress(Bitmap.CompressFormat.PNG, 100, out);
							break;
						}
						bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
						break;
					}
					case PNG: {
						bm.compress(Bitmap.CompressFormat.PNG, 100, out);
						break;
					}
					default: {
						bm.compress(Bitmap.CompressFormat.PNG, 100, out);
						break;
					}
					}
				} else {
					out.write(((GifImage)value.getValue()).getData());
				}
				System.currentTimeMillis();
				
				File dstFile = this.getReadFile(context, md5Key, cacheType);
				if (dstFile != null) {
					// Any older .r file is deleted first, because File.renameTo need not overwrite
					// an existing target.
					if (dstFile.exists()) {
						dstFile.delete();
					}
					file.renameTo(this.getReadFile(context, md5Key, cacheType));
					dstFile = this.getReadFile(context, md5Key, cacheType);
					if (dstFile != null) {
						// The size added is the renamed file's length; if the rename failed the
						// file does not exist, and length() gives 0.
						this.addCurrentSize(cacheType, dstFile.length());
					}
					System.currentTimeMillis();
				}
			} catch (Exception e) {
				// Any failure removes the partly written .w file, so no partial data is left
				// behind.
				if (file.exists()) {
					file.delete();
				}
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return;
	}
	
	/**
	 * Get a image from disk.
	 * 
	 * @param context Used to find the correct file
	 * @param key The key used to find the file
	 * @param format Bitmap format
	 * @param isFullQuality Decode without down sampling
	 * @param cacheType The cache type
	 */
	public CacheValue<?> get(final Context context, String key, ImageFormat format, boolean isFullQuality, final int cacheType) {
		return get(context, key, format, isFullQuality, cacheType, false);
	}
	
	public CacheValue<?> get(final Context context, String key, ImageFormat format, boolean isFullQuality, final int cacheType, boolean isLocalFileMode) {
		if (context == null) {
			return null;
		}
		File file;
		if(isLocalFileMode){
			// In local-file mode the key is used as a path as given, skipping hashing and the
			// cache directory.
			file = new File(key);
		}else{
			final String md5Key = md5Hex(key);
			file = this.getReadFile(context, md5Key, cacheType);
		}
		if (file != null && file.exists()) {
			if (!format.equals(ImageFormat.GIF)) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				if (!isFullQuality) {
					try {
						// A bounds-only decode reads the dimensions without pixels, then the
						// sample size is chosen with 480 and 800 * 480 = 384,000 as the targets. A
						// full-quality read skips this step and decodes at the file's size.
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(file.getAbsolutePath(), options);
						int maxSize = 800 * 480;
						options.inSampleSize = BitmapUtil.calculateSampleSize(options, 480, maxSize);
					} catch (Exception e) {
						ImageLoaderLog.error("DiskCache", e);
						return null;
					} catch (OutOfMemoryError ome) {
						System.gc();
						return null;
					}
				}
				try {
					options.inJustDecodeBounds = false;
					options.inDither = false;
					options.inPurgeable = true;
					options.inInputShareable = true;
					Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
					switch (format) {
					// Only CIRCLE is post-processed, and the source bitmap is recycled only when a
					// circular copy was produced.
					case CIRCLE: {
						Bitmap dst = BitmapUtil.toCircle(bitmap);
						if (dst != null) {
							bitmap.recycle();
							bitmap = dst;
						}
						break;
					}
					}
					return bitmap != null ? new BitmapCacheValue(bitmap) : null;
				} catch (Exception e) {
					// A general failure is logged and falls through to the final null, while an
					// OutOfMemoryError requests a GC and returns null at once.
					ImageLoaderLog.error("DiskCache", e);
				} catch (OutOfMemoryError e) {
					System.gc();
					return null;
				}
			} else if (format.equals(ImageFormat.GIF)) {
				FileInputStream is = null;
				try {
					is = new FileInputStream(file);
					GifDecoder decoder = new GifDecoder(context);
					GifImage gifImage = decoder.decode(is, 0, 0);
					// Decoding GIF frames is left to GifDecoder; a null result gives no cache
					// value.
					return gifImage != null ? new GifCacheValue(gifImage) : null;
				} catch (Exception e) {
					ImageLoaderLog.error("DiskCache", e);
				} catch (OutOfMemoryError e) {
					System.gc();
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
						}
					}
				}
			}
		}
		return null;
	}
	
	public boolean contains(final Context context, String key, final int cacheType) {
		// The key must be non-null because it is hashed; only the existence of the .r file is
		// checked, not whether it decodes.
		final String md5Key = md5Hex(key);
		File file = this.getReadFile(context, md5Key, cacheType);
		return file != null && file.exists();
	}
	
	/**
	 * Get the cache dir for the given cache type. If external storage is mounted,
	 * the dir is placed under the external cache dir (or the internal one if that
	 * is unavailable), else under the internal cache dir.
	 * 
	 * @return - Returns the cache dir for the cache type.
	 */
	private File getCacheDir(Context context, final int cacheType) {
		if (context == null) {
			return null;
		}

		File cacheDir = null;
		// Checked on every call, so the same type can end up with both an external and an internal
		// directory over time.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			cacheDir = this.externalDirs.get(cacheType);
			if (cacheDir == null) {
				File file = context.getExternalCacheDir();
				// The external cache dir can be null even while storage reports mounted, so the
				// internal one is used instead.
				if (file == null) {
					file = context.getCacheDir();
				}
				cacheDir = new File(file, this.getDirName(cacheType));
				this.externalDirs.put(cacheType, cacheDir);
			}
		} else {
			cacheDir = this.internalDirs.get(cacheType);
			if (cacheDir == null) {
				cacheDir = new File(context.getCacheDir(), this.getDirName(cacheType));
				this.internalDirs.put(cacheType, cacheDir);
			}
		}

		// Created on each lookup where missing, so a directory removed from outside is recreated.
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		return cacheDir;
	}
	
	private File getReadFile(final Context context, final String key, final int cacheType) {
		return this.getFile(context, key + ".r", cacheType);
	}
	
	private File getWriteFile(final Context context, final String key, final int cacheType) {
		return this.getFile(context, key + ".w", cacheType);
	}
	
	private File getFile(final Context context, final String key, final int cacheType) {
		File file = null;
		try {
			file = new File(this.getCacheDir(context, cacheType), key);
		} catch (Exception e) {
			ImageLoaderLog.error("DiskCache", e);
		}
		return file;
	}
	
	private String getDirName(final int cacheType) {
		String name = DIR_NAMES.get(cacheType);
		// A type with no registered name shares the default directory.
		return TextUtils.isEmpty(name) ? DEFAULT_DIR : name;
	}
	
	private long getCurrentSize(final int cacheType) {
		synchronized (this.typeSizes) {
			Long size = this.typeSizes.get(cacheType);
			return size != null ? size : 0;
		}
	}
	
	private void addCurrentSize(final int cacheType, final long delta) {
		synchronized (this.typeSizes) {
			// The nested getCurrentSize takes the same lock again, which Java monitors allow from
			// the thread that holds it.
			this.typeSizes.put(cacheType, this.getCurrentSize(cacheType) + delta);
		}
	}
	
	private long getMaxSize(final int cacheType) {
		Long maxSize = MAX_SIZES.get(cacheType);

		// A missing limit, or one of 1000 bytes or less, falls back to the default: type 1 gives
		// 10 MiB, and type 5 gives 20 MiB.
		return maxSize != null && maxSize > 1000 ? maxSize : DEFAULT_MAXSIZE;
	}
	
	private static String md5Hex(String value) {
		try {
			MessageDigest digest;
			digest = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so the same key gives the same file name
			// only under the same default charset.
			digest.update(value.getBytes());
			return toHex(digest.digest());
		} catch (NoSuchAlgorithmException e) {
			// Without MD5 the name becomes the decimal String hash of the key, so different keys
			// can share a file.
			return String.valueOf(value.hashCode());
		}
	}
	
	private static String toHex(byte[] value) {
	    StringBuilder sb = new StringBuilder();
	    for (int i = 0; i < value.length; i++) {
	        // Masking maps the signed byte to 0..255, and one-digit results get a leading zero so
	        // each byte is exactly two hex digits: byte -1 gives ff, and byte 10 gives 0a.
	        String hex = Integer.toHexString(value[i] & 0xff);
	        if (hex.length() == 1) {
	            sb.append('0');
	        }
	        sb.append(hex);
	    }
	    return sb.toString();
	}
}
