/*
 * Decides whether debug logging is on by reading a flag from the "com.pelsano.system.config"
 * preferences and another from the project configuration.
 */
package unnamed;

import android.content.Context;

/**
 * 功能：判断是否开启调试日志，可以通过项目配置和SharedPreference两种配置获得。
 * 
 */
public class DebugLogConfig
{
    /**
     * 功能：获取收集日志的选项
     * 
     * @param context 上下文对象
     * @return 是否启动错误日志收集
     */
    public static boolean isDebugLogEnabled(Context context)
    {
        // 自己在SharedPreference中的配置
        boolean isDebug = PreferenceUtil.getBoolean(context, "com.pelsano.system.config", "system_config_debug_log_enable");
        // 项目配置文件中的配置
        boolean debugLogEnabled = AppConfig.getBoolean("debug_log_enable");
        // Either source alone turns logging on; it stays off only when both are false.
        return isDebug || debugLogEnabled;
    }
    
}
