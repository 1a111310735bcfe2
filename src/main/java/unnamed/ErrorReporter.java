/*
 * A single shared instance appends each reported throwable to error.log in the app's files
 * directory. Each entry is a timestamp line followed by the stack trace, and the method is
 * synchronized so that concurrent reports do not interleave.
 */
package unnamed;

import android.content.Context;

import com.pelsano.framework.app.QJApplicationBase;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 错误报告：把LogUtil交来的异常连同时间追加到应用目录下的错误日志文件
 */
public class ErrorReporter {

	/** 错误日志文件名 */
	private static final String ERROR_LOG_FILE = "error.log";

	private static final ErrorReporter instance = new ErrorReporter();

	public static ErrorReporter getInstance() {
		return instance;
	}

	public synchronized void report(Throwable error) {
		Context context = QJApplicationBase.instance;
		// Returns silently for a null error, or before the application instance has been set.
		if (error == null || context == null) {
			return;
		}
		try {
			// Opening the FileWriter in append mode keeps earlier entries.
			PrintWriter writer = new PrintWriter(new FileWriter(new File(context.getFilesDir(), ERROR_LOG_FILE), true));
			try {
				writer.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
				error.printStackTrace(writer);
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			// A write failure is only logged, so reporting never throws.
			android.util.Log.w("ErrorReporter", e);
		}
	}
}
