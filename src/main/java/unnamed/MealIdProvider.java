/*
 * Gathers the largest stored IDs of teacher messages, attendance records and three kinds of news
 * into one AllMaxIdModel, and reads the newest rows of any model table. Each ID comes from its own
 * DAO query, so the five values are read one after another rather than as one snapshot.
 */
package unnamed;

import com.pelsano.jyt.model.AllMaxIdModel;
import com.pelsano.jyt.model.JYTBaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：提供各个表中最大的Id
 * 
 */
public class MealIdProvider
{
    
    /**
     * 功能：创建一个新的AllMaxIdModel对象，填充它的字段数值，并返回；
     * 每个字段分别由对应的Dao提供最大的ID数值；
     * 
     * @return 返回创建好的并填充过数据的新的AllMaxIdModel对象
     */
    public static AllMaxIdModel createAllMaxIdModel()
    {
        // 得到指定的5个字段的最大的ID
        AllMaxIdModel allMaxIdModel = new AllMaxIdModel();
        // In each of these DAOs an empty table or a failed query gives 0 for that field.
        allMaxIdModel.setMsgId(TeacherDao.getMaxMsgId()); // 老师短信
        allMaxIdModel.setKaoqinId(SignDao.getMaxKaoqinId()); // 考勤信息
        allMaxIdModel.setNewId1(NewsIdProvider.getMaxClassNewsId());
        allMaxIdModel.setNewId2(NewsIdProvider.getMaxSchoolNewsId());
        allMaxIdModel.setNewId3(NewsIdProvider.getMaxSchoolInfoId());
        return allMaxIdModel;
    }
    
    /**
     * 功能：按id降序查询指定Class对应表中的前20条记录；
     * 查询失败时返回空列表
     * 
     * @param className 指定的Class对象
     * @return 返回查询到的list对象
     */
    public static <T extends JYTBaseModel> List<T> queryRecentList(final Class<T> className)
    {
        List<T> resultList = new ArrayList<T>();
        DbSession dataManager = PmrDatabase.getDataManager();
        dataManager.open();
        try
        {
            // Sorts by _id descending with limit "20", so at most the 20 rows with the highest _id
            // come back, highest first; a DbException keeps the empty list created above.
            resultList = dataManager.query(className, true, null, null, null, null, "_id desc", "20");
        }
        catch (DbException e)
        {
            e.printStackTrace();
        }
        dataManager.close();
        return resultList;
    }
    
}
