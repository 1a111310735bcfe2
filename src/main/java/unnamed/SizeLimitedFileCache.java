/*
 * Keeps a disk cache under a total size limit by evicting the file that was least recently used.
 * Each file's last-use time is kept both in fileTimes and as its modification time on disk. The
 * constructor seeds both from the cache directory, getFile refreshes the time on each hit, and
 * putFile evicts entries with the smallest time until the new file fits. Subclasses decide how
 * size is measured through fileSize.
 */
package unnamed;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public abstract class SizeLimitedFileCache extends DiskCache
{
    /**
     * Single calls on the map are synchronized; iterating over it needs its lock held explicitly,
     * as evictOldestFile does.
     */
    private final Map<File, Long> fileTimes = Collections.synchronizedMap(new HashMap());
    private int maxSize;
    /**
     * Running total of fileSize over tracked files, written by the constructor scan and by
     * putFile.
     */
    private int currentSize;

    private void scanExistingFiles()
    {
        File[] files = getCacheDir().listFiles();
        int length = 0;
        for (File file : files)
        {
            length += fileSize(file);
            fileTimes.put(file, file.lastModified());
        }
        currentSize = length;
    }

    /**
     * Scans every entry for the smallest time and returns the freed size, or 0 when nothing is
     * tracked, which tells putFile to stop evicting.
     */
    private int evictOldestFile()
    {
        File earliestFile = null;
        Long earliestTime = null;
        int earliestLength = 0;
        if (fileTimes.isEmpty())
            return 0;
        Set<Entry<File, Long>> entries = fileTimes.entrySet();
        synchronized (fileTimes)
        {
            for (Entry<File, Long> entry : entries)
            {
                if (earliestFile == null)
                {
                    earliestFile = entry.getKey();
                    earliestTime = entry.getValue();
                    continue;
                }
                Long time = entry.getValue();
                if (time >= earliestTime)
                    continue;
                earliestFile = entry.getKey();
                earliestTime = time;
            }
        }
        earliestLength = fileSize(earliestFile);
        if (earliestFile.delete())
            fileTimes.remove(earliestFile);
        return earliestLength;
    }

    protected abstract int fileSize(File file);

    public SizeLimitedFileCache(File cacheDir, KeyGenerator keyGenerator, int maxSize)
    {
        super(cacheDir, keyGenerator);
        this.maxSize = maxSize;
        scanExistingFiles();
    }

    @Override
    public File getFile(String key)
    {
        File file = super.getFile(key);
        // only a stored file is tracked; putFile tracks one stored later
        if (file.exists())
        {
            // The time is also written to disk, so the order survives a restart through
            // scanExistingFiles reading lastModified.
            Long modifyTime = System.currentTimeMillis();
            file.setLastModified(modifyTime);
            fileTimes.put(file, modifyTime);
        }
        return file;
    }

    @Override
    public synchronized void putFile(String key, File file)
    {
        int fileSize = fileSize(file);
        // For example, with maxSize 100, currentSize 90 and a 30-unit file, old files are evicted
        // until the total after evictions plus 30 is at most 100. If nothing is left to evict, the
        // file is counted anyway.
        while (currentSize + fileSize > maxSize)
        {
            int oldFileSize = evictOldestFile();
            if (oldFileSize == 0)
                break;
            currentSize -= oldFileSize;
        }
        currentSize += fileSize;
        // The new file gets the current time, making it the last candidate for eviction.
        Long modifyTime = System.currentTimeMillis();
        file.setLastModified(modifyTime);
        fileTimes.put(file, modifyTime);
    }
}
