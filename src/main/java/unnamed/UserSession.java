/*
 * Keeps the logged-in user's data in shared preferences and ends the session on logout. The user
 * model is stored and read as one object under a single key, and hasChildren reads it back through
 * getUserInfo. logout clears stored data, local tables and login state in one call.
 */
package unnamed;

import android.content.Context;

import com.pelsano.framework.app.QJApplicationBase;
import com.pelsano.jyt.model.UserInfoModel;

/**
 * 用户会话类，提供SharedPreference层面的离线存储/退出登录会话删除等功能；
 * 
 */
public class UserSession
{
    /** 会话的键值 */
    private static String USER_INFO_KEY = "USER_INFO_MODEL";
    
    /**
     * 功能：彻底注销登陆。注销的内容包括
     * 1.删除sp中保存的用户登陆信息
     * 2.删除app包含的系统配置
     * 3.清空数据库表
     * 4.修改内存中标记的登陆状态
     * 5.清空HttpHelper持有的CookieStore
     */
    public static void logout()
    {
        // Clearing runs in this order: the stored user, the system config file, the database
        // tables, the login flag, then the HTTP cookie store. The config file is the one
        // DebugLogConfig reads, so a debug flag set there is lost on logout.
        removeUserInfo();
        removeSystemConfig();
        PmrDatabase.clearTables();
        LoginRouter.getInstance().setLoginStatus(false);
        HttpHelper.setCookieStore(null);
    };
    
    /**
     * 功能：将登陆成功之后得到的用户登陆UserModel对象实体保存到PreferenceUtil中
     * 
     * @param userModel UserModel对象实体信息，为null时不做处理
     */
    public static void saveUserInfo(UserInfoModel userModel)
    {
        if(userModel != null)
        {
            // The model is stored under USER_INFO_KEY, the same key that getUserInfo and
            // removeUserInfo use.
            PreferenceUtil.putObject(QJApplicationBase.instance, USER_INFO_KEY, userModel);
        }
    }
    
    /**
     * 功能：删除存在SharedPreference中的登陆用户信息，包含:
     * <ul>
     * <li>UserModel对象信息</li>
     * </ul>
     */
    public static void removeUserInfo()
    {
        // Removes only the user entry; the system config and the tables are cleared separately by
        // logout.
        PreferenceUtil.removeValue(QJApplicationBase.instance, USER_INFO_KEY);
    }
    
    /**
     * 功能：用于注销登陆后删除保存的系统配置信息
     */
    public static void removeSystemConfig()
    {
        // 清空系统配置文件 com.pelsano.system.config 中的全部设置
        QJApplicationBase.instance.getSharedPreferences("com.pelsano.system.config", Context.MODE_PRIVATE).edit().clear().commit();
    }
    
    /**
     * 功能：从PreferenceUtil中获取用户登陆信息UserModel对象实体
     * 
     * @return UserModel对象实体
     */
    public static UserInfoModel getUserInfo()
    {
        // hasChildren checks this result for null before it reads the children ID.
        return (UserInfoModel) PreferenceUtil.getObject(QJApplicationBase.instance, USER_INFO_KEY, UserInfoModel.class);
    }
    
    /**
     * 功能：判断从PreferenceUtil取出的当前用户信息中是否含有已关联的孩子
     * 
     * @return 是否含有关联的孩子
     */
    public static boolean hasChildren()
    {
        UserInfoModel userInfo = getUserInfo();
        // True only when a user is stored and its children ID is not blank; when no user is stored
        // the result is false.
        return userInfo != null && !(StringUtil.isBlank(userInfo.getChildrenId()));
    }
}
