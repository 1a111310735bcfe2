/*
 * Contract for sending a POST with form parameters to a URL and returning the parsed ApiResponse.
 * One overload also takes HttpParams, and cookies can be supplied for later calls.
 */
package unnamed;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.params.HttpParams;

public interface HttpExecutor {

	public abstract ApiResponse execute(String url, List<NameValuePair> postParameters) throws HttpException,
			ApiException;

	void setCookies(CookieStore cookieStore);
	public abstract ApiResponse execute(String url, HttpParams params, List<NameValuePair> postParameters) throws HttpException,
			ApiException;
}
