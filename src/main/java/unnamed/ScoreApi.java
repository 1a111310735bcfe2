/*
 * Reads the points exchange catalogue and performs exchanges, storing the user's point balance in
 * ConfigManager under "point" after each successful reply. getExchangeList replaces the stored
 * ExchangeModel rows with the server list and falls back to the stored rows when the request ends
 * in "100". exchangePoints posts the chosen item and mobile number and returns the new balance.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;
import com.pelsano.jyt.model.ExchangeModel;
import com.pelsano.jyt.model.SystemModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ScoreApi {

	public static LoginActionResult getExchangeList(){
		LoginActionResult result = new LoginActionResult();
		try {
			String url = ApiUrls.getApiUrl("/points/exchangelist");
			ApiResponse response = HttpHelper.request(url, null);

			if (null != response) {
				if (response.isSuccess()) {
					List<ExchangeModel> list = response.parseField("exchangeList", new TypeToken<List<ExchangeModel>>(){}.getType());
					// The balance is saved even when the list field is missing from the reply.
					String point = response.getDataField("point");
					SystemModel model = new SystemModel();
					model.setItemKey("point");
					model.setItemValue(point);
					ConfigManager.saveSystemItem(model);
					if(null != list){
						// The table is cleared before the rows are saved one by one, so the stored
						// catalogue matches the latest server list.
						DbUtils.clearTable(ExchangeModel.class);
						int length = list.size();
						for(int i=0; i< length ; i++){
							DbUtils.save(list.get(i));
						}
					}
					result.ResultObject = list;
				} else {
					result.ResultObject = response.msg;
				}
				result.ResultCode = response.code;
			} else {
				result.ResultCode = "100";
			}
		} catch (Exception ex) {
			result.ResultCode = "100";
			LogUtil.warn("ScoreReq", ex);
		}
		// Network failures and exceptions return the stored catalogue with code "100"; a
		// server-side failure keeps its message.
		if(result.ResultCode.equals("100")){
    		result.ResultObject = DbUtils.findAll(ExchangeModel.class);
    	}
		return result;
	}
	
	public static LoginActionResult exchangePoints(String exchangeId, String mobile){
		LoginActionResult result = new LoginActionResult();
		String url = ApiUrls.getApiUrl("/points/exchange");

        List<NameValuePair> postParams = new ArrayList();
        postParams.add(new BasicNameValuePair("exchangeId",exchangeId));
        postParams.add(new BasicNameValuePair("mobile", mobile));
        ApiResponse response = null;
        try
        {
            response = HttpHelper.request(url, null, postParams);
            if (null != response)
            {
            	// Set before the branch, so both outcomes carry the server's code.
            	result.ResultCode = response.code;
            	if(response.isSuccess()){
            		// On success the result object is the balance as a string, the same value
            		// saved just below.
            		result.ResultObject = response.getDataField("point");
            		String point = response.getDataField("point");
            		SystemModel model = new SystemModel();
					model.setItemKey("point");
					model.setItemValue(point);
					ConfigManager.saveSystemItem(model);
            	}
            	else{
            		result.ResultObject = response.msg;
            	}
            }
            else{
            	result.ResultCode = "100";
            }
        }
        catch (Exception ex)
        {
        	LogUtil.warn("ScoreReq",ex);
            result.ResultCode = "100";
        }
        
        return result;
	}
}
