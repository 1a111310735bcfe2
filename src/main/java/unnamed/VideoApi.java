/*
 * Wraps three video backend calls. Each one builds form parameters, requests a path under
 * `ApiUrls`' current root through `HttpHelper`, and packs the outcome into a `LoginActionResult`.
 * A null response or any exception gives `ResultCode` "100". Otherwise `ResultCode` holds the
 * server's code, except in `getFlashPlayerInfo`, which uses its own "1000".
 */
package unnamed;

import android.os.Build;

import com.google.gson.reflect.TypeToken;
import com.pelsano.framework.model.VersionInfo;
import com.pelsano.jyt.model.CategoryModel;
import com.pelsano.jyt.model.RecommandVideoModel;
import com.pelsano.jyt.model.VideoModel;
import com.pelsano.jyt.model.VideoViewModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VideoApi {

    public static LoginActionResult getFlashPlayerInfo(){
        LoginActionResult loginActionResult = new LoginActionResult();
        // URL
        String URL = ApiUrls.getApiUrl("/video/getFlashPlayer");
        int version = Build.VERSION.SDK_INT;
        // 参数
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The SDK level is sent as decimal text, so API level 19 becomes "19".
        params.add(new BasicNameValuePair("version", version+""));
        // An exception here is printed and reported as "100", like a missing response.
        try {
            ApiResponse resp = HttpHelper.request(URL, params);
            // Success here is reported as "1000" rather than as the server's own code.
            if (resp != null && resp.isSuccess()) {
                loginActionResult.ResultCode = "1000";
                VersionInfo versionInfo = resp.parseData(VersionInfo.class);
                loginActionResult.ResultObject = versionInfo;
            } else {
                loginActionResult.ResultCode = "100";
            }

        } catch (Exception e) {
            e.printStackTrace();
            loginActionResult.ResultCode = "100";
        }
        return loginActionResult;
    }

    public static LoginActionResult getVideoList(int page,String videoCategory){
        LoginActionResult loginActionResult = new LoginActionResult();
        VideoViewModel mVideoModel = new VideoViewModel();
        String URL = ApiUrls.getApiUrl("/video/getVideoList");
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("page", page+""));
        params.add(new BasicNameValuePair("videoCategory", videoCategory));
        ApiResponse resp;
        try {
            // This call uses the three-argument `request` overload with null as its second
            // argument, unlike the other two calls.
            resp = HttpHelper.request(URL, null, params);

            if (resp != null) {
                loginActionResult.ResultCode = resp.code;
                // On success `ResultObject` is a `VideoViewModel`; on failure it is the server
                // message string, so callers must check the code before casting.
                if (resp.isSuccess()) {
                    // The anonymous `TypeToken` subclasses keep the generic element type, so each
                    // of the three lists is parsed from its own field with typed elements.
                    Type type = new TypeToken<List<VideoModel>>() {
                    }.getType();
                    List<VideoModel> videoModels = resp.parseField("videoList", type);

                    Type recommandType = new TypeToken<List<RecommandVideoModel>>() {
                    }.getType();
                    List<RecommandVideoModel> recommandVideoModels = resp.parseField("recomVideoList", recommandType);

                    Type categoryType = new TypeToken<List<CategoryModel>>() {
                    }.getType();
                    List<CategoryModel> categoryModels = resp.parseField("categoryList", categoryType);

                    mVideoModel.setmRecommangVedioModels(recommandVideoModels);
                    mVideoModel.setmVedioModels(videoModels);
                    mVideoModel.setmCategoryModels(categoryModels);
                    // The server message rides along as toast text even when the call succeeds.
                    mVideoModel.setmToastInfo(resp.msg);

                    loginActionResult.ResultObject = mVideoModel;

                } else {
                    loginActionResult.ResultObject = resp.msg;

                }

            } else {
                loginActionResult.ResultCode = "100";
            }
        } catch (Exception e) {
            // After an exception `ResultObject` keeps the new result's initial value.
            LogUtil.warn("VedioReq",e);
            loginActionResult.ResultCode = "100";
        }

        return loginActionResult;
    }

    public static LoginActionResult  addVideoPlayCount(String videoId){
        LoginActionResult loginActionResult = new LoginActionResult();
        String URL = ApiUrls.getApiUrl("/video/addVideoPlayCount");
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("videoId", videoId));
        ApiResponse resp;
        try {
            resp = HttpHelper.request(URL, params);

            if (resp != null) {
                // The server's code is copied whether or not it means success, and `ResultObject`
                // is the message in either case.
                loginActionResult.ResultCode = resp.code;
                    loginActionResult.ResultObject = resp.msg;
            } else {
                loginActionResult.ResultCode = "100";
            }
        } catch (Exception e) {
            LogUtil.warn("VedioReq",e);
            loginActionResult.ResultCode = "100";
        }

        return loginActionResult;
    }
}
