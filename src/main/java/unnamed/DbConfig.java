/*
 * Holds a database name and an ordered list of model classes with no duplicates. DbSession reads
 * this list to create, drop and query one table per class, and each table is named after the
 * class's simple name.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库配置：数据库名和注册的模型类，每个模型类一张表，表名为类名
 */
public class DbConfig {

	private final String name;
	private final List<Class<? extends DbModel>> models = new ArrayList<Class<? extends DbModel>>();

	public DbConfig(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void addModel(Class<? extends DbModel> model) {
		// A class that is registered again is ignored, so getTableNames and createTables see each
		// table only once.
		if (!models.contains(model)) {
			models.add(model);
		}
	}

	public List<Class<? extends DbModel>> getModels() {
		return models;
	}

	/**
	 * The names come out in registration order, the same order as getModels.
	 */
	public String[] getTableNames() {
		String[] names = new String[models.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = getTableName(models.get(i));
		}
		return names;
	}

	static String getTableName(Class<?> model) {
		return model.getSimpleName();
	}
}
