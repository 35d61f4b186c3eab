package org.velreren.basecore.c.c.cache;

/**
 * Runnable unit for the deduplicating executor; by default each task is its own key, so only
 * overriding tasks get merged.
 */
public abstract class ImageTask implements Runnable{
	
	public Object getKey() {
		return this;
	}
	
	protected abstract String getRequestKey();
	
	protected abstract void deliver(CacheValue<?> value, boolean isInstantDeliver);
	
	protected abstract CacheValue<?> getValue();
	
	public void run() {
	}
}
