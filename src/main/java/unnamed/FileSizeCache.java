/*
 * A size-limited file cache whose limit counts bytes, because each file is weighed by its length
 * cast to an int.
 */
package unnamed;

import java.io.File;

/**
 * 控制文件总大小为maxFileCacheSize
 *
 */
public class FileSizeCache extends SizeLimitedFileCache {
	public FileSizeCache(File rootDirectory, KeyGenerator keyGenerator,
			int maxFileCacheSize) {
		super(rootDirectory, keyGenerator, maxFileCacheSize);
	}

	@Override
	protected int fileSize(File file) {
		return (int) file.length();
	}
}
