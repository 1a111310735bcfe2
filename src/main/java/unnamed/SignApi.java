/*
 * Fetches attendance sign records, optionally for a given time, and passes each successful list to
 * SignDao for storage. With cache enabled, a "100" result that has no object falls back to the
 * latest stored SignModel rows by KAOQIN_ID.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;
import com.pelsano.jyt.model.SignModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SignApi {

	public static LoginActionResult getSignList(String time){
		return getSignListCached(time,false);
	}
	
	public static LoginActionResult getSignListCached(String time,boolean cache){
		LoginActionResult result = new LoginActionResult();
		String url = ApiUrls.getApiUrl("/kaoqin/list");
		List<NameValuePair> params = new ArrayList();
		// An empty time sends no time parameter; getTodaySignList relies on this by passing "".
		if(!StringUtil.isEmpty(time)){
			params.add(new BasicNameValuePair("time", time));
		}
		try{
			ApiResponse response = HttpHelper.request(url, params);
			if(null != response){
				result.ResultCode = response.code;
				if(response.isSuccess()){
					List<SignModel> list = response.parseData(new TypeToken<List<SignModel>>(){}.getType());
					SignDao.updateSignsAsync(list);
					result.ResultObject = list;	
				}else{
					result.ResultObject = response.msg;
				}
			}else{
				result.ResultCode = "100";
			}
		}catch(Exception ex){
			LogUtil.warn("SignReq", ex);
			result.ResultCode = "100";
		}
		if(cache){
			// A server-side failure sets its message as the object, so the fallback is reached
			// only by results that have no object.
			if(result.ResultCode.equals("100") && null == result.ResultObject){
				result.ResultObject = DbUtils.findLatest(SignModel.class, "KAOQIN_ID");
			}
		}
		return result;
	}
	
	public static LoginActionResult getTodaySignList(boolean cache){
		return getSignListCached("",cache);
	}
	
}
