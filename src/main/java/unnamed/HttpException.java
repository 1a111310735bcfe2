/*
 * HttpExecutorImpl fills errorCode with the HTTP status, with -1 for unreachable hosts and
 * timeouts, or with 0 for other I/O errors.
 */
package unnamed;

/**
 * 请求未能得到服务器应答时抛出。errorCode 为 -1 表示连不上服务器；否则是服务器回复的 HTTP 状态码。
 */
public class HttpException extends Exception {
	private static final long serialVersionUID = 2306410978162530871L;

	private final int errorCode;

	public HttpException(int errorCode, String message, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
