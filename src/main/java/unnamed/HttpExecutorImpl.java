/*
 * Sends each call as a POST with a UTF-8 form body. Cookies from the shared CookieManager are
 * attached to the request, and the response's Set-Cookie headers are stored back. Only a 200
 * response is read in full and turned into an ApiResponse. Network failures become HttpException
 * and an unparsable body becomes ApiException. setCookies replaces the whole cookie manager that
 * later calls use.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.params.HttpParams;
import org.json.JSONException;

/**
 * HttpHelper 背后的执行器：把参数以 UTF-8 表单 POST 到 url，所有请求共用一个 cookie 存储，
 * 应答解析为 ApiResponse。
 */
public class HttpExecutorImpl implements HttpExecutor {
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	/**
	 * setCookies swaps the whole manager, and volatile makes the new one visible to requests on
	 * other threads.
	 */
	private volatile CookieManager cookies = new CookieManager();

	@Override
	public ApiResponse execute(String url, List<NameValuePair> postParameters) throws HttpException, ApiException {
		return execute(url, null, postParameters);
	}

	@Override
	public ApiResponse execute(String url, HttpParams params, List<NameValuePair> postParameters)
			throws HttpException, ApiException {
		HttpURLConnection conn = null;
		try {
			URI uri = URI.create(url);
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Reads timeouts in milliseconds from the given params under these keys, and otherwise
			// uses 15 s to connect and 30 s to read.
			conn.setConnectTimeout(params == null ? CONNECT_TIMEOUT : params.getIntParameter("http.connection.timeout", CONNECT_TIMEOUT));
			conn.setReadTimeout(params == null ? READ_TIMEOUT : params.getIntParameter("http.socket.timeout", READ_TIMEOUT));
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Cookie headers that the manager holds for this URI are added to the request.
			for (Map.Entry<String, List<String>> header : cookies.get(uri, conn.getRequestProperties()).entrySet()) {
				for (String value : header.getValue()) {
					conn.addRequestProperty(header.getKey(), value);
				}
			}
			byte[] body = formEncode(postParameters).getBytes("UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();

			int status = conn.getResponseCode();
			// Cookies are stored before the status check, so cookies sent with an error response
			// are kept as well.
			cookies.put(uri, conn.getHeaderFields());
			// Any status other than 200, including other 2xx codes, raises HttpException carrying
			// that status.
			if (status != HttpURLConnection.HTTP_OK) {
				throw new HttpException(status, "HTTP " + status + " " + url, null);
			}
			return new ApiResponse(readAll(conn.getInputStream()));
		} catch (ConnectException | UnknownHostException | NoRouteToHostException | SocketTimeoutException e) {
			// Unreachable hosts and timeouts are marked with -1, and other I/O failures with 0.
			throw new HttpException(-1, e.getMessage(), e);
		} catch (IOException e) {
			throw new HttpException(0, e.getMessage(), e);
		} catch (JSONException e) {
			// Only the ApiResponse constructor can throw this here, so this branch means the body
			// could not be parsed.
			throw new ApiException(e.getMessage());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** null 时开始一个新的（空的）cookie 存储，否则沿用给定存储中的 cookie */
	@Override
	public void setCookies(CookieStore cookieStore) {
		CookieManager manager = new CookieManager();
		if (cookieStore != null) {
			for (Cookie c : cookieStore.getCookies()) {
				// Only name, value, domain and path are copied over, and adding with a null URI
				// stores each cookie without tying it to a request address.
				HttpCookie cookie = new HttpCookie(c.getName(), c.getValue());
				cookie.setDomain(c.getDomain());
				cookie.setPath(c.getPath());
				manager.getCookieStore().add(null, cookie);
			}
		}
		cookies = manager;
	}

	private static String formEncode(List<NameValuePair> pairs) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (pairs != null) {
			for (NameValuePair pair : pairs) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Example: the pairs (a, "x y") and (b, null) encode to a=x+y&b=, because a null
				// value is sent as empty.
				sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
		}
		return sb.toString();
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		// Reads in 4 KB chunks until the end of the stream, then decodes the whole body as UTF-8.
		for (int n; (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		in.close();
		return buf.toString("UTF-8");
	}
}
