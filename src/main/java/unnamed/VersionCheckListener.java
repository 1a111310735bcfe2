/*
 * Receives the VersionInfo parsed from a successful version-check response.
 */
package unnamed;

import com.pelsano.framework.model.VersionInfo;

public interface VersionCheckListener {
    void onVersionChecked(VersionInfo versionInfo);
}
