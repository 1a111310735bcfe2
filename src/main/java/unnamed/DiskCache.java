package unnamed;

import java.io.File;

/**
 * 文件缓存: keeps each image under its root directory, in the file that the key generator names
 * after the URL. Stores nothing in memory, so files that are deleted (such as by clearing the app's
 * cache) are simply fetched again.
 */
public class DiskCache implements FileCache {

	private final File cacheDir;
	private final KeyGenerator keyGenerator;

	public DiskCache(File rootDirectory, KeyGenerator keyGenerator) {
		this.cacheDir = rootDirectory;
		this.keyGenerator = keyGenerator;
		cacheDir.mkdirs();
	}

	public File getCacheDir() {
		return cacheDir;
	}

	/**
	 * The file an image of this URL is kept in; it does not exist until the image has been put.
	 */
	@Override
	public File getFile(String url) {
		return new File(cacheDir, keyGenerator.generateKey(url));
	}

	/**
	 * Records a file that already lies at getFile(url). The file's name is its record here;
	 * subclasses that count their files count it.
	 */
	@Override
	public void putFile(String url, File file) {
	}

	/**
	 * Stores a downloaded file: moves it to getFile(url), then records it with putFile.
	 */
	public void put(String url, File file) {
		File target = getFile(url);
		cacheDir.mkdirs();
		if (file.renameTo(target)) {
			putFile(url, target);
		}
	}
}
