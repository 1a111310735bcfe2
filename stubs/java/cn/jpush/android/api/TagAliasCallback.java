/*
 * Stand-in for the push SDK's alias/tag result callback (cn.jpush.android.api.TagAliasCallback),
 * which no package registry serves. Only the member the app calls is declared.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	/** responseCode 0 means success. */
	void gotResult(int responseCode, String alias, Set<String> tags);
}
