/*
 * Gets one day's meal plan from the server and keeps the local table in step with it. Any reply
 * from the server stores its server time as the "ServerTime" system item. A successful reply also
 * replaces the stored row for that day. When no reply comes or the request throws, the result code
 * "100" marks the fallback, and the plan is read from the local table by the asked day or, when no
 * day is asked, by the last stored server time.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;
import com.pelsano.jyt.model.MealDateModel;
import com.pelsano.jyt.model.SystemModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 功能：查询指定的某天的食谱信息
 * 
 */
public class MealDateFetcher
{
    
    /**
     * 功能：查询服务器某一天的当日食谱，如果第一次查询，这一天可以传空日期；
     * <br/>1.如果服务器有效返回，就会将结果保存到表中同步食谱信息；
     * <br/>2.如果有异常产生或无返回，就会返回从数据库中查询出来的日期指定数据；
     * <br/>3.服务器有返回时，会同时更新时间到系统配置中
     * 
     * @param currentDate 要查询的日期字符串
     * @return 返回LoginActionResult对象实体，成功时ResultObject中包含的是MealDateModel
     */
    public static LoginActionResult fetchMealDate(String currentDate)
    {
        // 准备请求所需要的资源
        LoginActionResult result = new LoginActionResult();
        String url = ApiUrls.getApiUrl("/shipu/getnow");
        try
        {
            // 执行请求，收到返回
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // currentDate is sent even when blank; in that case the day used for the row comes
            // from the reply's server time.
            params.add(new BasicNameValuePair("ServerTime", currentDate));
            ApiResponse apiResponse = HttpHelper.request(url, params);
            if (apiResponse != null)
            {
                result.ResultCode = apiResponse.code; // 请求返回码
                String time = apiResponse.getServerTime();
                // 保存服务器时间
                SystemModel model = new SystemModel();
                model.setItemKey("ServerTime");
                model.setItemValue(time);
                // The server time is saved before the success check, so a failed reply updates it
                // too; the offline fallback below reads this value.
                ConfigManager.saveSystemItem(model);
                
                if (apiResponse.isSuccess())
                {
                    Type type = new TypeToken<MealDateModel>()
                    {
                    }.getType();
                    MealDateModel mealModel = apiResponse.parseData(type);
                    String serverTime;
                    // 如果指定日期为空，就取服务器提供的日期；
                    if (StringUtil.isBlank(currentDate))
                    {
                        serverTime = apiResponse.serverTime;
                    }
                    else
                    // 指定日期不为空时使用指定的日期
                    {
                        serverTime = currentDate;
                    }
                    // Cuts a full "yyyy-MM-dd HH:mm:ss" value down to its "yyyy-MM-dd" day, the
                    // key rows are stored and queried under. An asked date goes through the same
                    // conversion, so it is expected in the full form.
                    serverTime = DateUtil.convertFormat(serverTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
                    
                    mealModel.setServerTime(serverTime); // 再一次设置表中实体类日期
                    
                    result.ResultObject = mealModel; // 成功时返回实体
                    
                    // 删除表中对应的日期食谱，并插入替换
                    MealDateDao.deleteMealDate(mealModel.getServerTime());
                    // The delete runs now and the save on a new thread, so the day has just the
                    // new row once the save ends, but until then the day has no row in the table.
                    MealDateDao.saveMealDateAsync(mealModel);
                }
                else {
                    // On a failed reply ResultObject holds the server's message string, not a
                    // model, so callers must check ResultCode before casting.
                    result.ResultObject = apiResponse.msg; // 失败时返回消息
                }
            }
            else
            {
                // "100" is the local code for no reply; the fallback below also runs if the server
                // itself returns "100".
                result.ResultCode = "100";
            }
        }
        catch (Exception e)
        {
            LogUtil.warn("MealReq", e);
            result.ResultCode = "100";
        }
        // 如果返回码为100就从本地数据库中读取食谱信息
        if (result.ResultCode.equals("100"))
        {
            // The fallback looks up SERVER_TIME with the asked day, or the stored server day when
            // none is asked (a reload), and ResultObject is null when no row is found.
            // Either is cut to its yyyy-MM-dd part, the form the rows are stored under.
            if (StringUtil.isBlank(currentDate))
            {
                currentDate = ConfigManager.getSystemItem("ServerTime").getItemValue();
            }
            result.ResultObject = MealDateDao.queryMealDate(DateUtil.convertFormat(currentDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
        }
        return result;
    }
}
