/*
 * isEmpty rejects only null and "", while isBlank also rejects whitespace such as "  ".
 */
package unnamed;

/**
 * 字符串工具类
 */
public class StringUtil {

	/**
	 * null或长度为0时为空
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * null、空串或只含空白字符时为空白
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 手机号按3-4-4分段显示，如 13812345678 显示为 138 1234 5678；其他长度原样返回
	 */
	public static CharSequence formatMobile(String mobile) {
		if (isBlank(mobile)) {
			return "";
		}
		String number = mobile.trim();
		// The length is checked after trimming, so " 1381234 " returns "1381234" unchanged.
		if (number.length() != 11) {
			return number;
		}
		return number.substring(0, 3) + " " + number.substring(3, 7) + " " + number.substring(7);
	}
}
