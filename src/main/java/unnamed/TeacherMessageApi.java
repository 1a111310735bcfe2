/*
 * Reads messages from the school and sends a message to a teacher. Reading follows the paging
 * scheme of the news calls. A latest fetch sends max_id "0" and clears the stored messages before
 * saving. A by-page fetch serves stored rows before a given MSG_ID and asks the server with min_id
 * only when none are stored. Sending posts the text with the logged-in child's id as the sender.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;
import com.pelsano.jyt.model.TeacherMessageModel;
import com.pelsano.jyt.model.UserInfoModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TeacherMessageApi {

	public static LoginActionResult getTeacherMessages(){
		return getSchoolMessageRange("0", "");
	}
	
	public static LoginActionResult getTeacherMessagesByPage(int minId){
		LoginActionResult result = new LoginActionResult();
		// Only a null or empty cache lookup goes to the server; minId 88 becomes min_id "88".
		List list = DbUtils.findPageBefore(TeacherMessageModel.class, minId, "MSG_ID");
		if(null == list || list.size() == 0){
			result = getSchoolMessageRange("", minId+"");
		}else{
			// A cache hit returns "1000" with the rows and, unlike the news pages, does not pass
			// them back to storage.
			result.ResultCode = "1000";
            result.ResultObject = list;
		}
		return result;
	}
	
	public static LoginActionResult sendMessageToTeacher(String teacherId, String content){
		LoginActionResult result = new LoginActionResult();
		UserInfoModel user;
		try {
			user = UserSession.getUserInfo();
			// With no saved user, nothing is sent and the untouched result is returned.
			if(user != null){
				String userId = user.getChildrenId();
				String url = ApiUrls.getApiUrl("/sms/toteacher");
				List<NameValuePair> params = new ArrayList();
				params.add(new BasicNameValuePair("teacher_id", teacherId));
				params.add(new BasicNameValuePair("from_id", userId));
				params.add(new BasicNameValuePair("content", content));
				ApiResponse response = HttpHelper.request(url, null, params);
				if(null != response){
					result.ResultCode = response.code;
					result.ResultObject = response.msg;
				}else{
					result.ResultCode = "100";
				}
			}
		} catch (Exception e) {
			result.ResultCode = "100";
			LogUtil.warn("TeacherMsgReq", e);	
		}
		return result;
	}
	
	/**
	 * Same bound rules as the news Range methods, except that no app sign is sent.
	 */
	private static LoginActionResult getSchoolMessageRange(String maxId, String minId){
    	List<TeacherMessageModel> list = null;
        LoginActionResult result = new LoginActionResult();
        try
        {
        	String url = ApiUrls.getApiUrl("/sms/fromschool");
            List<NameValuePair> params = new ArrayList();
            if(!StringUtil.isEmpty(maxId)){
            	params.add(new BasicNameValuePair("max_id", maxId));
            }
            if(!StringUtil.isEmpty(minId)){
            	params.add(new BasicNameValuePair("min_id", minId));
            }
            ApiResponse response = HttpHelper.request(url, params);
            if(null != response)
            {
                if (response.isSuccess())
                {
                	list = response.parseData(new TypeToken<List<TeacherMessageModel>>() { }.getType());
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
            LogUtil.warn("TeacherMsgReq", ex);

        }
        // Rows go to TeacherDao with "MSG_ID"; the table is cleared first only when max_id was
        // sent, so older pages add to the stored messages.
        if(null != list){
        	if(!StringUtil.isEmpty(maxId)){
        		DbUtils.clearTable(TeacherMessageModel.class);
        	}
        	TeacherDao.updateTeacherMessagesAsync(list,"MSG_ID");
        }
        return result;
	}
}
