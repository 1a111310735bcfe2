/*
 * Reads the largest attendance ID and writes fetched attendance rows back to the SignModel table.
 * The read opens and closes a session on the calling thread. The write starts its own thread and
 * runs the whole list in one transaction.
 */
package unnamed;

import com.pelsano.jyt.model.SignModel;

import java.util.List;

/**
 * 功能：负责SignModel表的数据库操作
 * 
 */
public class SignDao
{
    
    /**
     * 功能：从签到表中获取最大的KAOQIN_ID列的值；如果查询失败或者NULL，则返回0；
     * 将查询结果按照列名降序排序，取第一条
     * 
     * @return 返回从数据库中查询的最大的KaoqinId，如果查询失败或NULL，则返回0
     */
    public static int getMaxKaoqinId()
    {
        int resultKaoqinId = 0;
        DbSession dataManager = PmrDatabase.getDataManager();
        dataManager.open();
        try
        {
            // Orders by KAOQIN_ID descending with limit "1", so the row read carries the largest
            // ID.
            SignModel maxKaoqinModel = dataManager.query(SignModel.class, true, null, null, null, null, null, "KAOQIN_ID desc", "1");
            // Unlike the news and message readers, this returns whatever ID the row holds, zero or
            // negative included; only a missing row or a failed query gives 0.
            if (maxKaoqinModel != null)
            {
                resultKaoqinId = maxKaoqinModel.getKaoqinId();
            }
        }
        catch (DbException e)
        {
            e.printStackTrace();
        }
        dataManager.close();
        return resultKaoqinId;
    }
    
    /**
     * 功能：保存更新的签到信息列表，在子线程中更新数据库中对应的签到对象
     * 
     * @param signModels 签到信息列表，而不是单个签到信息对象
     */
    public static void updateSignsAsync(final List<SignModel> signModels)
    {
        // A null or empty list returns without starting a thread.
        if (signModels != null && signModels.size() != 0)
        {
            new Thread()
            {
                public void run()
                {
                    DbSession dataManager = PmrDatabase.getDataManager();
                    dataManager.beginTransaction();
                    for (SignModel model : signModels)
                    {
                        try
                        {
                            // Rows are matched on KAOQIN_ID, e.g. ID 7 is passed as "7"; the first
                            // failing row rolls back the whole list and ends the thread before the
                            // commit.
                            dataManager.update(model, "KAOQIN_ID=?", model.getKaoqinId() + "");
                        }
                        catch (DbException e)
                        {
                            e.printStackTrace();
                            dataManager.rollback();
                            return; // the whole list is rolled back
                        }
                    }
                    dataManager.commit();
                }
            }.start();
        }
    }
    
}
