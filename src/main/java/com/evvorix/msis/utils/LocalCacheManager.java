/*
 * Caches text by URL in a static HashMap that getInstance loads once from the localcachedisk file
 * through PersistenceLocal. Every addToCachce call rewrites the whole map to that file, while
 * lookups read only memory.
 */
package com.evvorix.msis.utils;

import android.content.Context;

import java.util.HashMap;

public class LocalCacheManager {

	private static LocalCacheManager instance = null;
	private static HashMap<String, String> dataHashMap = null;
	private static Context context = null;

	private LocalCacheManager() {

	}

	/**
	 * Each call replaces the stored context, but the map is read from disk only on the first call.
	 */
	public static synchronized LocalCacheManager getInstance(Context mContext) {
		context = mContext;
		if (instance == null) {
			instance = new LocalCacheManager();
			dataHashMap = (HashMap<String, String>) PersistenceLocal
					.readObjectFromFile(mContext, "localcachedisk");
			if (dataHashMap == null) {
				dataHashMap = new HashMap<String, String>();
			}
		}
		return instance;
	}

	public void addToCachce(String url, String data) {
		if (dataHashMap != null) {
			dataHashMap.put(url, data);
			PersistenceLocal.witeObjectToFile(context, dataHashMap,
					"localcachedisk");
		}
	}

	public String getFromCache(String url) {
		return (dataHashMap != null) ? dataHashMap.get(url) : null;
	}

	public boolean isInCache(String url) {
		return (dataHashMap != null) && dataHashMap.containsKey(url);
	}
}
