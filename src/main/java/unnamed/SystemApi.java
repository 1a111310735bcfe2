/*
 * Groups the general service calls: a network check, syncing the client's maximum ids, feedback
 * submission and advert loading. Each call builds its parameters, calls HttpHelper and wraps the
 * code and data in a LoginActionResult. Returned data is written to the database or ConfigManager
 * only after a successful reply. checkNetwork gives an HttpException with error code -1 its own
 * result code.
 */
package unnamed;

import android.content.pm.PackageManager;

import com.google.gson.reflect.TypeToken;
import com.pelsano.jyt.model.AdverModel;
import com.pelsano.jyt.model.AllMaxIdModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SystemApi {
	
	public static LoginActionResult checkNetwork(){
        LoginActionResult result = new LoginActionResult();

        try            {
                String url = ApiUrls.getApiUrl("/status/checkNetwork");
                // Only the response code matters here; the body is ignored.
                ApiResponse response = HttpHelper.request(url, null);

                if (null != response)
                    result.ResultCode = response.code;
                else
                    result.ResultCode = "100";                
            }
        catch (Exception ex)
        { 
            // An HttpException with error code -1 gives "104", so callers can tell it apart from
            // every other failure, which gives "100".
            if (ex instanceof HttpException)
            {
                HttpException e = (HttpException)ex;
                int errCode = e.getErrorCode();

                if (errCode == -1)
                {
                    result.ResultCode = "104";
                }
                else
                {
                    result.ResultCode = "100";
                }
            }
            else
            {
                result.ResultCode = "100";
            }

            LogUtil.warn("SystemItemReq", ex);
        }
        return result;
	}
	
	public static LoginActionResult syncMaxIds(AllMaxIdModel max){
		LoginActionResult result = null;
		// A null model gives a null result and sends no request, so callers must check for null.
		if (null != max) {
			result = new LoginActionResult();
			String url = ApiUrls.getApiUrl("/status/getMax");
			List<NameValuePair> params = new ArrayList();
			// The whole model is sent as clientMax through its toString.
			params.add(new BasicNameValuePair("clientMax",max.toString()));
			try {
				ApiResponse response = HttpHelper.request(url, params);

				if (null != response) {
					result.ResultCode = response.code;
					if (response.isSuccess()) {
						AllMaxIdModel mModel = response.parseData(AllMaxIdModel.class);
						result.ResultObject = mModel;
						// The single stored row is replaced by the server's model.
						DbUtils.clearTable(AllMaxIdModel.class);
						DbUtils.save(mModel);
					} else {
						result.ResultObject = response.msg;
					}
				} else {
					result.ResultCode = "100";
				}
			} catch (Exception ex) {
				LogUtil.warn("SystemItemReq", ex);
				result.ResultCode = "100";
			}
		}
		return result;
	}
	
	public static LoginActionResult sendFeedback(String feedback){
		// Sends only the content; the null user fields are dropped by the empty checks in
		// sendFeedbackDetailed.
		return sendFeedbackDetailed(feedback, null, null, null);
	}
	
	public static LoginActionResult sendFeedbackDetailed(String feedback, String username, String userpwd, String className){
        LoginActionResult result = new LoginActionResult();
        String url = ApiUrls.getApiUrl("/status/feedBack");

        List<NameValuePair> postParams = new ArrayList();
        // The app sign here is read from AppConfig's appSign setting, while the other calls use
        // ApiUrls.getAppSign.
        postParams.add(new BasicNameValuePair("app", AppConfig.getString("appSign")));
        if(!StringUtil.isEmpty(feedback)){
        	postParams.add(new BasicNameValuePair("content", feedback));
        }
        if(!StringUtil.isEmpty(username)){
        	postParams.add(new BasicNameValuePair("username", username));
        }
        if(!StringUtil.isEmpty(userpwd)){
        	postParams.add(new BasicNameValuePair("userpwd", userpwd));
        }
        if(!StringUtil.isEmpty(className)){
        	postParams.add(new BasicNameValuePair("className", className));
        }
        // If the version code cannot be read, the feedback goes out without a version parameter.
        try{
        	postParams.add(new BasicNameValuePair("version", AppConfig.getVersionCode() + ""));
        }catch(PackageManager.NameNotFoundException e){
        	LogUtil.debug("SystemItemReq", e.toString());
        }
        ApiResponse response = null;
        try
        {
        	response = HttpHelper.request(url, null, postParams);
            if (null != response)
            {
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
	
	public static LoginActionResult getAdverts()
	{
		List<AdverModel> list = null;
        LoginActionResult result = new LoginActionResult();

        try
        {
            String url = ApiUrls.getApiUrl("/status/getAdver");

            List<NameValuePair> params = new ArrayList();
            params.add(new BasicNameValuePair("app", ApiUrls.getAppSign()));
            ApiResponse response = HttpHelper.request(url, params);

            if (null != response)
            {
                if (response.isSuccess())
                {
                	list = response.parseData(new TypeToken<List<AdverModel>>() { }.getType());
                    result.ResultObject = list;
                } else {
                	list = null;
                	result.ResultObject = response.msg;
                }
                result.ResultCode = response.code;
            }
            else
            {
                list = null;
                result.ResultCode = "100";
            }

        }
        catch (Exception ex)
        {
            result.ResultCode = "100";
            LogUtil.warn("SystemItemReq", ex);

        }
        // Only a parsed list replaces the stored adverts: the table is cleared and
        // ConfigManager.saveAdverts stores the new ones. On any failure the old adverts stay.
        if(null != list){
        	DbUtils.clearTable(AdverModel.class);
        	ConfigManager.saveAdverts(list);
        }
        return result;
	}
	
}
