/*
 * A size-limited file cache that weighs every file as 1, so its limit counts files rather than
 * bytes.
 */
package unnamed;

import java.io.File;

public class UnitWeightFileCache extends SizeLimitedFileCache {

	public UnitWeightFileCache(File rootDirectory, KeyGenerator keyGenerator,
			int maxFileNumber) {
		super(rootDirectory, keyGenerator, maxFileNumber);
	}

	@Override
	protected int fileSize(File file) {
		return 1;
	}
}
