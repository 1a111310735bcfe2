/*
 * A disk cache whose `put` stores nothing; everything else comes from `DiskCache`.
 */
package unnamed;

import java.io.File;

/**
 * 不启用文件缓存
 * 
 */
public class NullDiskCache extends DiskCache {

	public NullDiskCache(File rootDirectory, KeyGenerator keyGenerator) {
		super(rootDirectory, keyGenerator);
	}

	@Override
	public void put(String key, File file) {
	}
}
