/*
 * Checks a JPush tag or alias against an allowed set of characters.
 */
package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 功能：数据验证工具类，用于验证数据的合法性，包含对字符串的验证工具
 * 
 */
public class NameValidator
{
    
    /**
     * 功能：验证指定的字符串是否符合极光推送的TAG和Alias格式要求
     * 
     * @param source 要验证的字符串
     * @return 是否符合好极光推送的格式
     */
    public static boolean isValidName(String source)
    {
        Pattern p = Pattern.compile("^[\u4e00-\u9fa50-9a-zA-Z_-]{0,}$");
        Matcher m = p.matcher(source);
        return m.matches();
    }
}
