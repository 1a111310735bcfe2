/*
 * Loads class news, school news, school info, album photos and albums from the server and caches
 * them in the local database. Each news-like type has a Range method that sends optional max_id
 * and min_id bounds, plus two public wrappers over it. One is a latest fetch passing max_id "0".
 * The other is a ByPage method that first serves stored rows before a given NEWS_ID and asks the
 * server with min_id only when none are stored. A Range fetch that sent max_id clears that type's
 * table before the rows go to NewsIdProvider, so a refresh replaces the cache while a min_id page
 * adds to it.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;
import com.pelsano.jyt.model.AlbumModel;
import com.pelsano.jyt.model.ClassNewsModel;
import com.pelsano.jyt.model.PhotoModel;
import com.pelsano.jyt.model.SchoolInfoModel;
import com.pelsano.jyt.model.SchoolNewsModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NewsApi {

	public static LoginActionResult getClassNews(){
		// Sends only max_id "0", which takes the table-clearing refresh path in getClassNewsRange.
		return getClassNewsRange("0", "");
	}
	
	public static LoginActionResult getClassNewsByPage(int minId){
		LoginActionResult result = new LoginActionResult();
		// Only a null or empty cache lookup goes to the server; minId 57 then becomes min_id "57".
		List list = DbUtils.findPageBefore(ClassNewsModel.class, minId, "NEWS_ID");
		if(null == list || list.size() == 0){
			result = getClassNewsRange("", minId+"");
		}else{
			// A cache hit is returned with code "1000" and the stored rows, and the rows are
			// passed back through NewsIdProvider.
			result.ResultCode = "1000";
            result.ResultObject = list;
            if(null != list){
            	NewsIdProvider.updateClassNewsAsync(list);
            }
		}
		return result;
	}
	/**
	 * Fetches one page of an album's photos and stores them with saveAll; nothing is cleared here,
	 * so earlier pages stay stored.
	 */
	public static LoginActionResult getPhotoPage(String albumId , int page) {
		LoginActionResult result = new LoginActionResult();

		try {
			String url = ApiUrls.getApiUrl("/photo/list");
			List<NameValuePair> params = new ArrayList();
			params.add(new BasicNameValuePair("page", page+""));
			params.add(new BasicNameValuePair("album_id", albumId));
			ApiResponse response = HttpHelper.request(url, params);

			if (null != response) {
				if (response.isSuccess()) {
					List<PhotoModel> list = response.parseField("list", new TypeToken<List<PhotoModel>>() {
					}.getType());
					if (null != list) {
						DbUtils.saveAll(list);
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
			LogUtil.warn("NewsReq", ex);
		}
		return result;
	}
	/**
	 * Only non-empty bounds are sent, so ("0", "") sends max_id=0 alone and ("", "42") sends
	 * min_id=42 alone; the app sign is always added.
	 */
	public static LoginActionResult getClassNewsRange(String maxId, String minId){
		List<ClassNewsModel> list = null;
        LoginActionResult result = new LoginActionResult();

        try
        {
            String url = ApiUrls.getApiUrl("/article/list4cls");
            List<NameValuePair> params = new ArrayList();
            if(!StringUtil.isEmpty(maxId)){
            	params.add(new BasicNameValuePair("max_id", maxId));
            }
            if(!StringUtil.isEmpty(minId)){
            	params.add(new BasicNameValuePair("min_id", minId));
            }
            params.add(new BasicNameValuePair("app", ApiUrls.getAppSign()));
            ApiResponse response = HttpHelper.request(url, params);
            if(null != response){
            	if (response.isSuccess())
            	{
            		// The whole data payload is parsed as the list, not a named field.
            		list = response.parseData(new TypeToken<List<ClassNewsModel>>(){}.getType());
            		
            		result.ResultObject = list;
            	}
            	else{
            		// list stays null on every failure path, which keeps the cache step below from
            		// running.
            		list = null;
            		result.ResultObject = response.msg;
            	}
            	result.ResultCode = response.code;
            }else{
            	list = null;
            	result.ResultCode = "100";
            }
        }
        catch (Exception ex)
        {
            result.ResultCode = "100";
            LogUtil.warn("NewsReq", ex);
        }
        // Caching runs after the try, so an exception here is not turned into "100". A max_id
        // request clears the table first, while a min_id page only adds rows.
        if(null != list){
        	if(!StringUtil.isEmpty(maxId)){
        		DbUtils.clearTable(ClassNewsModel.class);
        	}
        	NewsIdProvider.updateClassNewsAsync(list);
        }
		return result;
	}
	
	public static LoginActionResult getSchoolNews(){
		// Same refresh as getClassNews, against the school news endpoint and table.
		return getSchoolNewsRange("0", "");
	}
	
	public static LoginActionResult getSchoolNewsByPage(int minId){
		LoginActionResult result = new LoginActionResult();
		// Same cache-first paging as getClassNewsByPage, for SchoolNewsModel rows.
		List list = DbUtils.findPageBefore(SchoolNewsModel.class, minId, "NEWS_ID");
		if(null == list || list.size() == 0){
			result = getSchoolNewsRange("", minId+"");
		}else{
			result.ResultCode = "1000";
            result.ResultObject = list;
            if(null != list){
            	NewsIdProvider.updateSchoolNewsAsync(list);
            }
		}
		return result;
	}
	
	/**
	 * Same request and cache rules as getClassNewsRange, using /article/list4info and
	 * NewsIdProvider.updateSchoolInfoAsync.
	 */
	public static LoginActionResult getSchoolInfoRange(String maxId, String minId){
		List<SchoolInfoModel> list = null;
        LoginActionResult result = new LoginActionResult();

        try
        {
            String url = ApiUrls.getApiUrl("/article/list4info");
            List<NameValuePair> params = new ArrayList();
            if(!StringUtil.isEmpty(maxId)){
            	params.add(new BasicNameValuePair("max_id", maxId));
            }
            if(!StringUtil.isEmpty(minId)){
            	params.add(new BasicNameValuePair("min_id", minId));
            }
            params.add(new BasicNameValuePair("app", ApiUrls.getAppSign()));
            ApiResponse response = HttpHelper.request(url, params);
            if(null != response){
            	if (response.isSuccess())
            	{
            		list = response.parseData(new TypeToken<List<SchoolInfoModel>>(){}.getType());
            		
            		result.ResultObject = list;
            	}
            	else{
            		list = null;
            		result.ResultObject = response.msg;
            	}
            	result.ResultCode = response.code;
            }else{
            	list = null;
            	result.ResultCode = "100";
            }
        }
        catch (Exception ex)
        {
            result.ResultCode = "100";
            LogUtil.warn("NewsReq", ex);
        }
        if(null != list){
        	if(!StringUtil.isEmpty(maxId)){
        		DbUtils.clearTable(SchoolInfoModel.class);
        	}
        	NewsIdProvider.updateSchoolInfoAsync(list);
        }
		return result;
	}
	
	public static LoginActionResult getSchoolInfo(){
		return getSchoolInfoRange("0", "");
	}
	
	public static LoginActionResult getSchoolInfoByPage(int minId){
		LoginActionResult result = new LoginActionResult();
		// Same cache-first paging as getClassNewsByPage, for SchoolInfoModel rows.
		List list = DbUtils.findPageBefore(SchoolInfoModel.class, minId, "NEWS_ID");
		if(null == list || list.size() == 0){
			result = getSchoolInfoRange("", minId+"");
		}else{
			result.ResultCode = "1000";
            result.ResultObject = list;
            if(null != list){
            	NewsIdProvider.updateSchoolInfoAsync(list);
            }
		}
		return result;
	}
	
	/**
	 * Same rules as getClassNewsRange with /article/list4sch; it is private, so callers reach it
	 * only through getSchoolNews and getSchoolNewsByPage.
	 */
	private static LoginActionResult getSchoolNewsRange(String maxId, String minId){
		List<SchoolNewsModel> list = null;
        LoginActionResult result = new LoginActionResult();

        try
        {
            String url = ApiUrls.getApiUrl("/article/list4sch");
            List<NameValuePair> params = new ArrayList();
            if(!StringUtil.isEmpty(maxId)){
            	params.add(new BasicNameValuePair("max_id", maxId));
            }
            if(!StringUtil.isEmpty(minId)){
            	params.add(new BasicNameValuePair("min_id", minId));
            }
            params.add(new BasicNameValuePair("app", ApiUrls.getAppSign()));
            ApiResponse response = HttpHelper.request(url, params);

            if(null != response){
            	if (response.isSuccess())
            	{
            		list = response.parseData(new TypeToken<List<SchoolNewsModel>>(){}.getType());
            		
            		result.ResultObject = list;
            	}
            	else{
            		list = null;
            		result.ResultObject = response.msg;
            	}
            	result.ResultCode = response.code;
            }else{
            	list = null;
            	result.ResultCode = "100";
            }
        }
        catch (Exception ex)
        {
            result.ResultCode = "100";
            LogUtil.warn("NewsReq", ex);
        }
        if(null != list){
        	if(!StringUtil.isEmpty(maxId)){
        		DbUtils.clearTable(SchoolNewsModel.class);
        	}
        	NewsIdProvider.updateSchoolNewsAsync(list);
        }
		return result;
	}

	public static LoginActionResult getAlbums(int page)
	{
		LoginActionResult result = new LoginActionResult();

        try
        {
            String url = ApiUrls.getApiUrl("/album/list");

            List<NameValuePair> params = new ArrayList();
            params.add(new BasicNameValuePair("page", page+""));

            ApiResponse response = HttpHelper.request(url, params);

            if (null != response)
            {
                if (response.isSuccess())
                {	
                	List<AlbumModel> list = response.parseField("list",new TypeToken<List<AlbumModel>>() { }.getType());
                	if(null != list){
                		// Page 1 clears the album table before saving, so a fresh first page
                		// replaces the cache and later pages append to it.
                		if(1 == page){
                			DbUtils.clearTable(AlbumModel.class);
                		}
                		DbUtils.saveAll(list);
                	}
                    result.ResultObject = list;
                } else {
                	result.ResultObject = response.msg;
                }
                result.ResultCode = response.code;
            }
            else
            {
                result.ResultCode = "100";
            }

        }
        catch (Exception ex)
        {
            result.ResultCode = "100";
            LogUtil.warn("NewsReq", ex);

        }
        // After a network failure or an exception, the stored albums are returned instead, still
        // with code "100"; a server-side failure keeps its message.
        if(result.ResultCode.equals("100")){
        	result.ResultObject = DbUtils.findAll(AlbumModel.class);
        }
        return result;
	}
}
