/*
 * Static facade that forwards every request to one shared HttpExecutorImpl. Cookies set through
 * setCookieStore live on that single executor, so they apply to all later requests from anywhere
 * in the app.
 */
package unnamed;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.params.HttpParams;

public class HttpHelper {
	public static boolean enabled = true;

	private static HttpExecutor delegate = new HttpExecutorImpl();

	public static void setCookieStore(CookieStore cookieStore) {
		delegate.setCookies(cookieStore);
	}

	public static ApiResponse request(String url, List<NameValuePair> postParameters) throws HttpException,
			ApiException {
		return delegate.execute(url, postParameters);
	}
	public static ApiResponse request(String url, HttpParams params, List<NameValuePair> postParameters)
			throws HttpException, ApiException {
		return delegate.execute(url, params, postParameters);
	}
}
