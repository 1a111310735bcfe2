/*
 * Wraps an SQL or reflection failure from DbSession and keeps the original exception as its cause.
 */
package unnamed;

/**
 * 数据库操作失败（SQL 错误、模型无法读写）时由 DbSession 抛出
 */
public class DbException extends Exception {

	private static final long serialVersionUID = -5377340346624440351L;

	public DbException(String message, Throwable cause) {
		super(message, cause);
	}
}
