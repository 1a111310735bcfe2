/*
 * Maps URL strings to Files: putFile stores an entry, getFile looks one up.
 */
package unnamed;

import java.io.File;

public interface FileCache {
    File getFile(String url);
    void putFile(String url, File file);
}
