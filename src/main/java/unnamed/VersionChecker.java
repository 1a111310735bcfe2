/*
 * Checks with the server whether a newer app version exists and hands the parsed VersionInfo to a
 * listener. The request is made through HttpHelper.request, and checkVersion returns only after
 * that call and any listener callback have finished. The listener is called only when a response
 * arrives and reports success; any failure just prints its stack trace and nothing is reported.
 */
package unnamed;

import com.pelsano.framework.model.VersionInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class VersionChecker {
    public static void checkVersion(VersionCheckListener listener) {
        // A null listener returns early, before any request is sent.
        if (listener == null){
            return;
        }

        try {
            String jsonUrl = ApiUrls.getVersionCheckUrl();
            List<NameValuePair> params = new ArrayList<>();
            // 版本号
            params.add(new BasicNameValuePair("version", AppConfig.getVersionCode() + ""));
            // 应用标识
            params.add(new BasicNameValuePair("app", ApiUrls.getAppSign()));
            params.add(new BasicNameValuePair("projectSign", "1"));// 项目标识
            params.add(new BasicNameValuePair("clientType", "1"));// 客户端类型
            ApiResponse response = HttpHelper.request(jsonUrl, params);
            // A null or unsuccessful response ends the check without calling the listener.
            if (response != null && response.isSuccess()){
                VersionInfo versionInfo = response.parseData(VersionInfo.class);
                listener.onVersionChecked(versionInfo);
            }
        } catch (HttpException e) {
            e.printStackTrace();
        } catch (ApiException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
