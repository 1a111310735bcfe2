package unnamed;

import android.content.Context;
import android.text.format.Formatter;

import java.io.File;

/**
 * 缓存管理：应用的缓存目录（内部和外部，图片缓存也在其中）的大小与清除
 */
public class CacheManager {

	/**
	 * 删除缓存目录下的所有文件；目录都保留，图片缓存等仍可继续写入
	 */
	public static void clear(Context context) {
		for (File dir : getCacheDirs(context)) {
			deleteContents(dir);
		}
	}

	/**
	 * 缓存总大小，格式如 "1.23 MB"
	 */
	public static String getCacheSize(Context context) {
		long size = 0;
		for (File dir : getCacheDirs(context)) {
			size += sizeOf(dir);
		}
		return Formatter.formatFileSize(context, size);
	}

	private static File[] getCacheDirs(Context context) {
		File external = context.getExternalCacheDir();
		return external == null ? new File[] { context.getCacheDir() }
				: new File[] { context.getCacheDir(), external };
	}

	private static long sizeOf(File file) {
		if (file == null) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += sizeOf(child);
			}
		}
		return size;
	}

	private static void deleteContents(File dir) {
		File[] children = dir == null ? null : dir.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					deleteContents(child);
				} else {
					child.delete();
				}
			}
		}
	}
}
