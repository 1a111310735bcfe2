/*
 * Base class for stored models. Its _id holds the row key, which save or update fills in.
 */
package unnamed;

import java.io.Serializable;

/**
 * 数据库模型基类：子类的每个非静态字段是表中的一列，列名为字段名的大写下划线形式
 * （newsId → NEWS_ID，ItemKey → ITEM_KEY）；_id 是行号主键，未保存过的对象为 0
 */
public class DbModel implements Serializable {

	private static final long serialVersionUID = 3023768405398366475L;

	protected long _id;
}
