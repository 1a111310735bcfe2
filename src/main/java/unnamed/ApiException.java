/*
 * Checked exception that carries the server's data text as its message.
 */
package unnamed;

public class ApiException extends Exception {
	private static final long serialVersionUID = 4521612743569217434L;

	public ApiException(String data) {
		super(data);
	}
}
