/*
 * Logs the child in and changes the password against the server, and keeps the saved session and
 * configuration store in step with the replies. On success, login writes several things: the
 * returned profile to UserSession, the teacher list to its table, and the server values (push
 * alias and tags, image server, point and activity rules, flash-download flag and server time) as
 * ConfigManager items. It then applies the stored alias and tags through saveSystemSettings.
 * autoLogin replays login with the saved user. updatePassword rewrites the saved password only
 * after the server accepts the change. login and updatePassword catch exceptions and report code
 * "100" instead of throwing.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;
import com.pelsano.framework.app.QJApplicationBase;
import com.pelsano.jyt.R;
import com.pelsano.jyt.model.SystemModel;
import com.pelsano.jyt.model.TeacherModel;
import com.pelsano.jyt.model.UserInfoModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

/** 用户登入/修改密码相关接口 */
public class LoginApi
{
    /** 使用本地保存的用户信息自动登入 */
    public static LoginActionResult autoLogin()
    {
        // With no usable saved user, this empty result is returned as is and no request is made.
        LoginActionResult result = new LoginActionResult();

        UserInfoModel user = UserSession.getUserInfo();

        // Both the name and the mobile must be non-empty before the saved name and password are
        // replayed through login.
        if (user != null && !StringUtil.isEmpty(user.getName()) && !StringUtil.isEmpty(user.getMobile()))
        {
            result = login(user.getName(), user.getPassword());
        }

        return result;
    }

    /**
     * 登入
     *
     * @param childName  部分号码/用户名
     * @param password   密码
     * @return 请求结果
     */
    public static LoginActionResult login(String childName, String password)
    {
        LoginActionResult result = new LoginActionResult();
        ApiResponse response = null;

        String url = ApiUrls.getApiUrl("/child/login");
        List<NameValuePair> params = new ArrayList();
        // The child name is sent as chilren_name and the password argument as the mobile
        // parameter; the app sign from ApiUrls goes with every login.
        params.add(new BasicNameValuePair("chilren_name", childName));//childName
        params.add(new BasicNameValuePair("mobile", password));//password
        params.add(new BasicNameValuePair("app", ApiUrls.getAppSign()));

        try
        {
            response = HttpHelper.request(url, null, params);

            if (response != null)
            {
                if (response.isSuccess())
                {
                    UserInfoModel userInfo = response.parseField("childrenInfo", UserInfoModel.class);
                    List<TeacherModel> teacherList = response.parseField("teacherList", new TypeToken<List<TeacherModel>>() {}.getType());
                    String aliasString = response.getDataField("pushAlias");
                    String imgServer = response.getDataField("imgServer");
                    JSONArray tagJson= response.getDataArray("pushTag");
                    String pointRule = response.getDataField("pointRule");
                    String activeRule = response.getDataField("activeRule");
                    String serverTime = response.getServerTime();
                    Boolean canflash = response.parseField("supportFlashDownload", boolean.class);
                    // A missing flag is stored as false, so the booleanValue call further down
                    // never sees null.
                    if(canflash == null)canflash = Boolean.valueOf(false);
                    // The server time saved by the previous login is compared with this one; when
                    // DateUtil finds them at least three days apart, PmrDatabase tables are
                    // cleared before any new data is stored.
                    SystemModel lastTimeModel = ConfigManager.getSystemItem("ServerTime");
                    String lastServerTime = "";
                    
                    if(lastTimeModel!=null){
                    	lastServerTime = lastTimeModel.getItemValue();
                    }
                    if(DateUtil.isAtLeastThreeDaysApart(lastServerTime, serverTime)){
                    	PmrDatabase.clearTables();
                    }
                    // Saved after the comparison, so the next login compares against this server
                    // time.
                    SystemModel timeModel= new SystemModel();
                    timeModel.setItemKey("ServerTime");
                    timeModel.setItemValue(serverTime);
                    ConfigManager.saveSystemItem(timeModel);
                    //Save local db.
                    userInfo.setPassword(password);
                    UserSession.saveUserInfo(userInfo);

                    // Teachers are rewritten only if the old table could be cleared; otherwise the
                    // stored list stays as it was.
                    if(DbUtils.clearTable(TeacherModel.class)){
                    	TeacherDao.updateTeachersAsync(teacherList,"USER_ID");
                    }
                    // Each server value is stored as a key/value SystemModel under its own key.
                    // saveSystemSettings reads the alias and tags back by these keys, so it has to
                    // run after they are saved.
                    SystemModel pushAlias = new SystemModel();
                    pushAlias.setItemKey("pushAlias");
                    pushAlias.setItemValue(aliasString);
                    ConfigManager.saveSystemItem(pushAlias);
                    SystemModel imgServerModel = new SystemModel();
                    imgServerModel.setItemKey("imgServer");
                    imgServerModel.setItemValue(imgServer);
                    ConfigManager.saveSystemItem(imgServerModel);
                    SystemModel pushTag = new SystemModel();
                    pushTag.setItemKey("pushTag");
                    pushTag.setItemValue(tagJson.toString());
                    ConfigManager.saveSystemItem(pushTag);
                    SystemModel pointRuleModel = new SystemModel();
                    pointRuleModel.setItemKey("pointRule");
                    pointRuleModel.setItemValue(pointRule);
                    ConfigManager.saveSystemItem(pointRuleModel);
                    SystemModel activeRuleModel = new SystemModel();
                    activeRuleModel.setItemKey("activeRule");
                    activeRuleModel.setItemValue(activeRule);
                    ConfigManager.saveSystemItem(activeRuleModel);
                    SystemModel flashModel = new SystemModel();
                    flashModel.setItemKey("supportFlashDownload");
                    // Stored as the string "true" or "false".
                    flashModel.setItemValue(canflash.booleanValue() + "");
                    ConfigManager.saveSystemItem(flashModel);
                    saveSystemSettings();
                }
                // Message and code are copied for server-side failures too, so callers must check
                // ResultCode rather than assume success.
                result.ResultObject = response.msg;
                result.ResultCode = response.code;
            }
            else
            {
                // A missing response gives "100" with the localized network message.
                result.ResultCode = "100";
                result.ResultObject = QJApplicationBase.instance.getString(R.string.network_is_not_available);
            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();

            // An exception gives "100" with no message.
            result.ResultCode = "100";
        }
        return result;
    }

    /**
     * 更新登入密码
     *
     * @param password 旧密码
     * @param newPwd   新密码
     * @return 请求结果
     */
    public static LoginActionResult updatePassword(String password, String newPwd)
    {
        LoginActionResult result = new LoginActionResult();
        ApiResponse response = null;

        String url = ApiUrls.getApiUrl("/child/updatePwd");

        List<NameValuePair> postParams = new ArrayList();
        postParams.add(new BasicNameValuePair("pwd", password));//password
        postParams.add(new BasicNameValuePair("updatepwd", newPwd));//newPwd

        try
        {
            response = HttpHelper.request(url, null, postParams);

            if (response != null)
            {
                //更新本地用户密码
                if(response.isSuccess()){
                	// Only an accepted change replaces the saved password, so autoLogin keeps
                	// working with whichever password the server holds.
                	UserInfoModel userInfo = UserSession.getUserInfo();
                    if(userInfo!=null){
                        userInfo.setPassword(newPwd);
                    }
                    UserSession.saveUserInfo(userInfo);
                }                
                result.ResultCode = response.code;
            }
            else
            {
                result.ResultCode = "100";
            }
            result.ResultObject = response.msg;
        }
        catch (Exception ex)
        {
        	result.ResultCode = "100";
        }

        return result;
    }

    /**
     * Pushes the alias and tag items that login just stored into a new JPushManager. An empty
     * alias is skipped, while the tag string is passed whenever it is non-null, even when empty.
     */
    private static void saveSystemSettings()
    {
    	JPushManager push = new JPushManager();
    	SystemModel aliasModel = ConfigManager.getSystemItem("pushAlias");
    	String alias = "";
    	if(aliasModel != null){
    		alias = aliasModel.getItemValue();
    	}
    	if (!StringUtil.isEmpty(alias))
        {
            push.setAlias(alias);
        }
    	SystemModel tagModel = ConfigManager.getSystemItem("pushTag");
    	String tagString = "";
    	if(tagModel != null){
    		tagString = tagModel.getItemValue();
    	}
    	if (tagString != null)
    	{
    		push.setTagsFromJson(tagString);
    	}
    }
}
