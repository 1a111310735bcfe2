package unnamed;

import android.content.Context;

import com.pelsano.framework.app.QJApplicationBase;

import java.io.File;

/**
 * 下载的安装包文件：都放在应用的 apk 目录下，按文件名查找
 */
public class ApkFileHelper {

	/**
	 * 安装包文件，目录不存在时创建；优先用外部存储，让安装程序能读到
	 */
	static File getApkFile(String name) {
		Context context = QJApplicationBase.instance;
		File dir = context.getExternalFilesDir("apk");
		if (dir == null) {
			dir = new File(context.getFilesDir(), "apk");
		}
		dir.mkdirs();
		return new File(dir, name);
	}

	/**
	 * 文件已存在且大小等于size字节时为下载完整
	 */
	public static boolean isApkComplete(String name, long size) {
		File file = getApkFile(name);
		return file.isFile() && file.length() == size;
	}

	public static void deleteApkFile(String name) {
		File file = getApkFile(name);
		if (file.exists()) {
			file.delete();
		}
	}
}
