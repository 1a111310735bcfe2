package unnamed;

/**
 * 关键字生成器
 *
 */
public interface KeyGenerator {
	/**
	 * 生成关键字
	 */
	String generateKey(String value);
}
