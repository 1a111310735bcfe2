/*
 * Maps DbModel subclasses to SQLite tables by reflection. Every query and write goes through run,
 * which counts the caller as a user, fetches the writable database, runs the work and then
 * releases. One lock guards the user count, the close request and the current database, and
 * release closes the helper only when the count has reached zero and close has been asked for.
 * Field lists are cached per class in a static map that all sessions share. values and read
 * convert between fields and rows using the same column names that createTables declares.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 数据库会话：按 DbConfig 注册的模型建表（表名为类名，_id 行号主键，其余列为模型字段的大写下划线名），
 * 并提供查询、保存、更新、删除和事务。
 * <p>
 * 事务按线程：beginTransaction 后 commit 提交，rollback 回滚；不在事务中时两者都不做事。
 * open/close 成对使用；close 后，等所有 open、事务和进行中的操作都结束，数据库才真正关闭，下次使用时重新打开。
 */
public class DbSession extends SQLiteOpenHelper {

	/**
	 * Primary-key column name, declared by createTables and read back in read. Because fields
	 * never lists DbModel's own _id field, it is handled separately from the model columns.
	 */
	private static final String ID = "_id";
	/**
	 * Per-class cache of mapped fields, filled lazily by fields. It is concurrent because run may
	 * be called from several threads.
	 */
	private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<Class<?>, List<Field>>();

	private final DbConfig config;
	/**
	 * Guards users, closeWanted and current together. database calls release while already holding
	 * it, which works because Java monitors are reentrant.
	 */
	private final Object lock = new Object();
	/** 未 close 的 open、未结束的事务与进行中的操作之和 */
	private int users;
	/**
	 * Set by close. It stays set while users is above zero and is cleared when the helper really
	 * closes.
	 */
	private boolean closeWanted;
	/**
	 * The database handed out most recently. finishTransaction uses it to find the open
	 * transaction, and it becomes null after a real close.
	 */
	private SQLiteDatabase current;

	public DbSession(Context context, String name, int version, DbConfig config) {
		super(context, name, null, version);
		this.config = config;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	/** 本地库只是服务器数据的副本：版本升高时重建所有注册的表 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every registered table is dropped and then rebuilt empty, so rows stored under the old
		// version are lost.
		for (String table : config.getTableNames()) {
			db.execSQL("DROP TABLE IF EXISTS " + table);
		}
		createTables(db);
	}

	/** 打开数据库，并补建尚未存在的注册表 */
	public void loadDefaultData() {
		try {
			run(db -> {
				createTables(db);
				return null;
			});
		} catch (DbException e) {
			// Failure is only logged, so a caller never sees an exception from this call.
			e.printStackTrace();
		}
	}

	private void createTables(SQLiteDatabase db) {
		for (Class<? extends DbModel> model : config.getModels()) {
			// Example: a class named News with a long newsId and a String title gives CREATE TABLE
			// IF NOT EXISTS News (_id INTEGER PRIMARY KEY, NEWS_ID INTEGER, TITLE TEXT). IF NOT
			// EXISTS lets loadDefaultData run this again on an existing database.
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(DbConfig.getTableName(model))
					.append(" (" + ID + " INTEGER PRIMARY KEY");
			for (Field field : fields(model)) {
				sql.append(", ").append(columnName(field.getName())).append(' ').append(sqlType(field.getType()));
			}
			db.execSQL(sql.append(')').toString());
		}
	}

	// ---------------------------------------------------------------- open / close / transactions

	public void open() {
		synchronized (lock) {
			// Counts the open as a user until the matching close. close adds nothing and calls
			// release once, so each open/close pair nets to zero.
			users++;
		}
		database();
	}

	public void close() {
		synchronized (lock) {
			// The close is only recorded here. release shuts the helper once no open, transaction
			// or running operation still holds a count.
			closeWanted = true;
		}
		release();
	}

	public void beginTransaction() {
		synchronized (lock) {
			users++;
		}
		SQLiteDatabase db = database();
		try {
			db.beginTransaction();
		} catch (RuntimeException e) {
			// Undoes this method's increment if the transaction cannot start, because commit or
			// rollback would then never release it.
			release();
			throw e;
		}
	}

	public void commit() {
		finishTransaction(true);
	}

	public void rollback() {
		finishTransaction(false);
	}

	private void finishTransaction(boolean success) {
		SQLiteDatabase db;
		synchronized (lock) {
			db = current;
			// Without an open transaction on the current database, commit and rollback return
			// without touching the count.
			if (db == null || !db.isOpen() || !db.inTransaction()) {
				return;
			}
		}
		try {
			if (success) {
				// Without this mark, endTransaction rolls the work back.
				db.setTransactionSuccessful();
			}
			db.endTransaction();
		} finally {
			// Drops the count added by beginTransaction, even when endTransaction throws.
			release();
		}
	}

	private SQLiteDatabase database() {
		synchronized (lock) {
			try {
				current = getWritableDatabase();
			} catch (RuntimeException e) {
				// Undoes the caller's increment when the database cannot be opened. The exception
				// then leaves the caller before its own release could run.
				release();
				throw e;
			}
			return current;
		}
	}

	private void release() {
		synchronized (lock) {
			// Guard keeps the count from going below zero when release is called more often than
			// the count was raised.
			if (users > 0) {
				users--;
			}
			if (users == 0 && closeWanted) {
				closeWanted = false;
				current = null;
				super.close();
			}
		}
	}

	/**
	 * One unit of work on an open database. The checked reflection exception lets model
	 * construction and field access be thrown out to run.
	 */
	private interface Work<R> {
		R run(SQLiteDatabase db) throws ReflectiveOperationException;
	}

	private <R> R run(Work<R> work) throws DbException {
		synchronized (lock) {
			users++;
		}
		SQLiteDatabase db = database();
		try {
			return work.run(db);
		} catch (SQLException e) {
			// Only android.database.SQLException and reflection failures become DbException. Other
			// runtime exceptions pass through unchanged, and the finally block still releases in
			// every case.
			throw new DbException(e.getMessage(), e);
		} catch (ReflectiveOperationException e) {
			throw new DbException(e.getMessage(), e);
		} finally {
			release();
		}
	}

	// ---------------------------------------------------------------- queries

	/** 多行查询，参数同 SQLiteDatabase.query */
	public <T extends DbModel> List<T> query(Class<T> model, boolean distinct, String where, String[] whereArgs,
			String groupBy, String having, String orderBy, String limit) throws DbException {
		return select(model, distinct, null, where, whereArgs, groupBy, having, orderBy, limit);
	}

	/** 只取第一行（可指定列），没有时返回 null */
	public <T extends DbModel> T query(Class<T> model, boolean distinct, String[] columns, String where,
			String[] whereArgs, String groupBy, String having, String orderBy, String limit) throws DbException {
		// The limit is passed on as given, so every matching row is built before the first is
		// kept.
		return first(select(model, distinct, columns, where, whereArgs, groupBy, having, orderBy, limit));
	}

	/** 符合条件的第一行，没有时返回 null */
	public <T extends DbModel> T findFirst(Class<T> model, String where, String[] whereArgs) throws DbException {
		// Limit "1" makes SQLite return at most one row.
		return first(select(model, false, null, where, whereArgs, null, null, null, "1"));
	}

	public <T extends DbModel> List<T> queryAll(Class<T> model, String where, String[] whereArgs) throws DbException {
		return select(model, false, null, where, whereArgs, null, null, null, null);
	}

	public <T extends DbModel> List<T> findAll(Class<T> model, String where, String[] whereArgs, String orderBy,
			String limit) throws DbException {
		return select(model, false, null, where, whereArgs, null, null, orderBy, limit);
	}

	private static <T> T first(List<T> list) {
		return list.isEmpty() ? null : list.get(0);
	}

	private <T extends DbModel> List<T> select(final Class<T> model, final boolean distinct, final String[] columns,
			final String where, final String[] whereArgs, final String groupBy, final String having,
			final String orderBy, final String limit) throws DbException {
		return run(db -> {
			List<T> list = new ArrayList<T>();
			Cursor cursor = db.query(distinct, DbConfig.getTableName(model), columns, where, whereArgs, groupBy,
					having, orderBy, limit);
			try {
				while (cursor.moveToNext()) {
					list.add(read(model, cursor));
				}
			} finally {
				// Closed in finally so that a failure in read does not leave the cursor open.
				cursor.close();
			}
			return list;
		});
	}

	// ---------------------------------------------------------------- writes

	/** 插入一行并记下新的 _id；已有 _id 的对象替换该行 */
	public void save(final DbModel model) throws DbException {
		run(db -> {
			ContentValues values = values(model);
			// When _id is 0 it is left out of the values and SQLite assigns a new row id. Example:
			// the first save stores row 5 and sets _id to 5, and a second save sends _id 5, so
			// REPLACE overwrites row 5.
			if (model._id > 0) {
				values.put(ID, model._id);
			}
			model._id = db.replaceOrThrow(DbConfig.getTableName(model.getClass()), null, values);
			return null;
		});
	}

	/** 用模型的字段更新符合条件的行；没有符合的行时插入一行 */
	public void update(final DbModel model, final String where, final String... whereArgs) throws DbException {
		run(db -> {
			String table = DbConfig.getTableName(model.getClass());
			ContentValues values = values(model);
			// The values never include _id, so matched rows keep their ids and the model's _id is
			// left unchanged. Only when no row matches is a new row inserted and the model's _id
			// set.
			if (db.update(table, values, where, whereArgs) == 0) {
				model._id = db.insertOrThrow(table, null, values);
			}
			return null;
		});
	}

	/** 按 _id 删除该对象对应的行 */
	public void delete(final DbModel model) throws DbException {
		// The number of deleted rows is returned from the work and then discarded.
		run(db -> db.delete(DbConfig.getTableName(model.getClass()), ID + " = ?", new String[] { String.valueOf(model._id) }));
	}

	public boolean delete(Class<? extends DbModel> model, String where, String[] whereArgs) {
		return deleteWhere(DbConfig.getTableName(model), where, whereArgs);
	}

	/** 删除表 table 中符合条件的行（where 为 null 时删除全部），语句执行成功即返回 true */
	public boolean deleteWhere(final String table, final String where, final String[] whereArgs) {
		try {
			run(db -> db.delete(table, where, whereArgs));
			// Returns true even when no row matched, because only a thrown DbException gives
			// false.
			return true;
		} catch (DbException e) {
			e.printStackTrace();
			return false;
		}
	}

	// ---------------------------------------------------------------- model <-> row

	private static ContentValues values(DbModel model) throws IllegalAccessException {
		ContentValues values = new ContentValues();
		for (Field field : fields(model.getClass())) {
			String column = columnName(field.getName());
			Object value = field.get(model);
			// A null field is written as SQL NULL, so read sets a boxed field back to null and
			// leaves a primitive field at its default.
			if (value == null) {
				values.putNull(column);
			} else if (value instanceof Integer) {
				values.put(column, (Integer) value);
			} else if (value instanceof Long) {
				values.put(column, (Long) value);
			} else if (value instanceof Double) {
				values.put(column, (Double) value);
			} else if (value instanceof Boolean) {
				// Booleans are stored as 1 or 0, and read turns any non-zero value back into true.
				values.put(column, (Boolean) value ? 1 : 0);
			} else {
				// fields admits only String beyond the numeric and boolean types, so every other
				// value reaching here is a String.
				values.put(column, (String) value);
			}
		}
		return values;
	}

	private static <T extends DbModel> T read(Class<T> model, Cursor cursor) throws ReflectiveOperationException {
		// The model needs a constructor with no arguments, and its failures surface as
		// ReflectiveOperationException and then DbException.
		T row = model.getDeclaredConstructor().newInstance();
		int id = cursor.getColumnIndex(ID);
		if (id >= 0) {
			row._id = cursor.getLong(id);
		}
		for (Field field : fields(model)) {
			int i = cursor.getColumnIndex(columnName(field.getName()));
			Class<?> type = field.getType();
			// A column left out of the projection, or NULL stored for a primitive field, leaves
			// that field at its constructor default.
			if (i < 0 || (cursor.isNull(i) && type.isPrimitive())) {
				continue;
			}
			if (cursor.isNull(i)) {
				field.set(row, null);
			} else if (type == String.class) {
				field.set(row, cursor.getString(i));
			} else if (type == int.class || type == Integer.class) {
				field.set(row, cursor.getInt(i));
			} else if (type == long.class || type == Long.class) {
				field.set(row, cursor.getLong(i));
			} else if (type == double.class || type == Double.class) {
				field.set(row, cursor.getDouble(i));
			} else {
				// Only boolean and Boolean fields reach this branch, because fields admits no
				// other type.
				field.set(row, cursor.getInt(i) != 0);
			}
		}
		return row;
	}

	/** 模型（含父类，不含 DbModel）的非静态、非 transient 且类型受支持的字段 */
	private static List<Field> fields(Class<?> model) {
		List<Field> fields = FIELDS.get(model);
		if (fields == null) {
			fields = new ArrayList<Field>();
			// The walk starts at the subclass and goes up through its superclasses, stopping
			// before DbModel, so _id never becomes an ordinary column.
			for (Class<?> c = model; c != null && c != DbModel.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					int modifiers = field.getModifiers();
					// Transient, static and compiler-generated fields, and fields of any type
					// sqlType returns null for, are skipped.
					if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()
							&& sqlType(field.getType()) != null) {
						// Needed so that values and read can reach private fields.
						field.setAccessible(true);
						fields.add(field);
					}
				}
			}
			// Two threads may both build the list for the same class, and both then hold equal
			// lists.
			FIELDS.put(model, fields);
		}
		return fields;
	}

	private static String sqlType(Class<?> type) {
		if (type == String.class) {
			return "TEXT";
		}
		if (type == double.class || type == Double.class) {
			return "REAL";
		}
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == boolean.class || type == Boolean.class) {
			return "INTEGER";
		}
		return null;
	}

	/** newsId → NEWS_ID，ItemKey → ITEM_KEY */
	static String columnName(String fieldName) {
		StringBuilder column = new StringBuilder();
		for (int i = 0; i < fieldName.length(); i++) {
			char c = fieldName.charAt(i);
			// An underscore is added only at a lowercase-to-uppercase step, so runs of capitals
			// stay together. Example: userURL becomes USER_URL, and item2Key becomes ITEM2_KEY.
			if (i > 0 && Character.isUpperCase(c) && !Character.isUpperCase(fieldName.charAt(i - 1))) {
				column.append('_');
			}
			column.append(Character.toUpperCase(c));
		}
		return column.toString();
	}
}
