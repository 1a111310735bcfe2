/*
 * Uses the decimal text of `String.hashCode` as the key, so "a" becomes "97".
 */
package unnamed;

public class HashCodeKeyGenerator implements KeyGenerator {
	@Override
	public String generateKey(String value) {
		return String.valueOf(value.hashCode());
	}
}
