package com.garbenor.core.bmp;

import android.widget.ImageView;

import com.garbenor.core.XApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

/** Access to the shared image loader and its cache keys. */
public class XBitmapProvider {

	public static ImageLoader getImageLoader() {
		return XApplication.getImageLoader();
	}

	/** The memory-cache key of a local file's bitmap as the loader shows it in an ImageView. */
	public static String generateFileBitmapCacheKey(String path) {
		String uri = path.contains("://") ? path : "file://" + path;
		return MemoryCacheUtils.findCacheKeysForImageUri(uri, getImageLoader().getMemoryCache()).isEmpty()
				? uri : MemoryCacheUtils.findCacheKeysForImageUri(uri, getImageLoader().getMemoryCache()).get(0);
	}

	public static DisplayImageOptions getDisplayImageOptions(ImageView iv, String uri, int defaultResId) {
		return new DisplayImageOptions.Builder().showImageOnLoading(defaultResId).showImageOnFail(defaultResId)
				.showImageForEmptyUri(defaultResId).cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY).build();
	}
}
