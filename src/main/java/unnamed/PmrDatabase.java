/*
 * Sets up the app's local database. Loading the class builds a `DbConfig` named by the "db_name"
 * setting and registers thirteen model classes as tables. `getDataManager` lazily opens one shared
 * `DbSession` with that config. `clearTables` empties every registered table without removing
 * them.
 */
package unnamed;

import android.content.Context;

import com.pelsano.framework.app.QJApplicationBase;
import com.pelsano.jyt.model.AdverModel;
import com.pelsano.jyt.model.AlbumModel;
import com.pelsano.jyt.model.AllMaxIdModel;
import com.pelsano.jyt.model.ClassNewsModel;
import com.pelsano.jyt.model.ExchangeModel;
import com.pelsano.jyt.model.MealDateModel;
import com.pelsano.jyt.model.PhotoModel;
import com.pelsano.jyt.model.SchoolInfoModel;
import com.pelsano.jyt.model.SchoolNewsModel;
import com.pelsano.jyt.model.SignModel;
import com.pelsano.jyt.model.SystemModel;
import com.pelsano.jyt.model.TeacherMessageModel;
import com.pelsano.jyt.model.TeacherModel;

/**
 * 初始化数据库配置，建表操作
 *
 */
public class PmrDatabase {

	private static DataManager dataManager = null;
	private static DbConfig dbConfig = null;

	static {
		LogUtil.debug("pmr.DBUtil","DBUtil static, pmr");
		// Runs once at class load. After this, dbConfig is never null.
		if(dbConfig == null){
			dbConfig = new DbConfig(AppConfig.getString("db_name"));
			dbConfig.addModel(SystemModel.class);
			dbConfig.addModel(TeacherModel.class);
			dbConfig.addModel(SignModel.class);
			dbConfig.addModel(MealDateModel.class);
			dbConfig.addModel(TeacherMessageModel.class);
			dbConfig.addModel(ClassNewsModel.class);
			dbConfig.addModel(SchoolNewsModel.class);
			dbConfig.addModel(SchoolInfoModel.class);
			dbConfig.addModel(AdverModel.class);
			dbConfig.addModel(ExchangeModel.class);
			dbConfig.addModel(AllMaxIdModel.class);
			dbConfig.addModel(AlbumModel.class);
			dbConfig.addModel(PhotoModel.class);
			
			
		}
	}

	/**
	 * Rows are deleted table by table, using the names the config derives from the registered
	 * models.
	 */
	public static void clearTables() {
		if (dbConfig != null) {
			String[] tableNames = dbConfig.getTableNames();
			for (int i = 0; i < tableNames.length; i++) {
				DbUtils.deleteWhere(tableNames[i]);// 清空表中内容
			}
		}
	}

	/**
	 * Synchronized, so threads racing on the first call still share a single `DataManager`
	 * instance.
	 */
	public static synchronized DbSession getDataManager() {
		LogUtil.debug("pmr.DBUtil","PMRDataManager getDataManager, pmr");
		if (dataManager == null) {
			dataManager = new DataManager(QJApplicationBase.instance, dbConfig);
		}
		return dataManager;
	}

	static class DataManager extends DbSession {

		protected DataManager(Context context, DbConfig config) {
			// The name and version are read from `AppConfig` each time a session is constructed.
			super(context, AppConfig.getString("db_name"), AppConfig.getInt("db_version"), config);
			LogUtil.debug("pmr.DBUtil","PMRDataManager, pmr");
		}

	}
}
