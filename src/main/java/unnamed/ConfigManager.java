package unnamed;

import com.pelsano.jyt.model.AdverModel;
import com.pelsano.jyt.model.AllMaxIdModel;
import com.pelsano.jyt.model.SystemModel;

import java.util.List;

/**
 * 系统配置项：以键值对保存在SystemModel表中（ServerTime、imgServer、pushAlias、pushTag、pointRule、
 * activeRule、supportFlashDownload、point），另存广告列表，判断"学校"标签的提示能否清除。
 */
public class ConfigManager {

	private static final String WHERE_ITEM_KEY = SystemModel.COLUMN_ITEM_KEY + " = ?";

	/**
	 * 读取配置项。没有保存过（或读取失败）时返回值为""的SystemModel，从不返回null
	 */
	public static SystemModel getSystemItem(String key) {
		SystemModel model = null;
		DbSession dataManager = PmrDatabase.getDataManager();
		dataManager.open();
		try {
			model = dataManager.findFirst(SystemModel.class, WHERE_ITEM_KEY, new String[] { key });
		} catch (DbException e) {
			e.printStackTrace();
		}
		dataManager.close();
		if (model == null) {
			model = new SystemModel();
			model.setItemKey(key);
			model.setItemValue("");
		}
		return model;
	}

	/**
	 * 保存配置项：同一个键只保留最新的一条
	 */
	public static void saveSystemItem(SystemModel model) {
		if (model == null || model.getItemKey() == null) {
			return;
		}
		DbSession dataManager = PmrDatabase.getDataManager();
		dataManager.open();
		try {
			// 更新该键的行，没有时插入
			dataManager.update(model, WHERE_ITEM_KEY, model.getItemKey());
		} catch (DbException e) {
			e.printStackTrace();
		}
		dataManager.close();
	}

	/**
	 * 保存广告列表（调用者已清空广告表）
	 */
	public static void saveAdverts(List<AdverModel> adverts) {
		DbUtils.saveAll(adverts);
	}

	/**
	 * "学校"标签下的班级新闻、校讯、学校介绍三项都已看过时才可清除提示：
	 * 每项已知的最新Id（maxIdModel）都不大于本地已保存的最大Id或刚看到的Id（newsIds中对应位置）
	 */
	public static boolean canClearFlag(AllMaxIdModel maxIdModel, int[] newsIds) {
		int[] newest = { maxIdModel.getNewId1(), maxIdModel.getNewId2(), maxIdModel.getNewId3() };
		int[] saved = { NewsIdProvider.getMaxClassNewsId(), NewsIdProvider.getMaxSchoolNewsId(),
				NewsIdProvider.getMaxSchoolInfoId() };
		for (int i = 0; i < newest.length; i++) {
			int seen = saved[i];
			if (newsIds != null && i < newsIds.length) {
				seen = Math.max(seen, newsIds[i]);
			}
			if (newest[i] > seen) {
				return false;
			}
		}
		return true;
	}
}
