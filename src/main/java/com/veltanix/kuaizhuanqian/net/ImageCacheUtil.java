/*
 * Static file-deletion helper. Because isFile() must be true, a directory at path is left alone,
 * and a failed delete() goes unreported.
 */
package com.veltanix.kuaizhuanqian.net;

import java.io.File;

public class ImageCacheUtil {
	/**
	 * Deletes the temporary picture at path. A missing file is left as it is.
	 */
	public static void clearCache(String path) {
		File file = new File(path);
		if (file.isFile()) {
			file.delete();
		}
	}
}
