/*
 * Reads, saves and deletes meal plan rows keyed by their SERVER_TIME day string. Queries and
 * deletes open and close a session on the calling thread, while a save runs on a new thread and
 * may finish after the call returns. Callers that delete a day and then save it, as
 * MealDateFetcher does, get the delete done before the save starts.
 */
package unnamed;

import com.pelsano.jyt.model.MealDateModel;

/**
 * 功能：负责MealDateModel表的数据库操作
 * 
 */
public class MealDateDao
{
    
    /**
     * 功能：根据指定的日期查询表中的对象，如果查询失败或没有结果，就返回NULL
     * 
     * @param serverTime 查询的对应日期
     * @return	返回查询到的表中对应该的对象，如果没有查询到，就返回NULL
     */
    public static MealDateModel queryMealDate(String serverTime)
    {
        MealDateModel mealDate = null;
        DbSession dataManager = PmrDatabase.getDataManager();
        dataManager.open();
        try
        {
            // Takes the first row whose SERVER_TIME equals the argument exactly, so the caller
            // must pass the format the rows were saved in; a DbException leaves the result null.
            mealDate = dataManager.findFirst(MealDateModel.class, "SERVER_TIME = ?", new String[] { serverTime });
        }
        catch (DbException e)
        {
            e.printStackTrace();
        }
        dataManager.close();
        return mealDate;
    }
    
    /**
     * 功能：在新线程中保存表中的对象
     * 
     * @param mealDate 要保存的MealDate对象，为NULL时不做处理
     */
    public static void saveMealDateAsync(final MealDateModel mealDate)
    {
        // A null model starts no thread.
        if (mealDate != null)
        {
            // Each call starts its own thread, so two quick saves have no fixed order between
            // them.
            new Thread()
            {
                public void run()
                {
                    DbSession dataManager = PmrDatabase.getDataManager();
                    try
                    {
                        dataManager.beginTransaction();
                        dataManager.save(mealDate);
                    }
                    catch (DbException e)
                    {
                        dataManager.rollback();
                        e.printStackTrace();
                    }
                    dataManager.commit();
                }
            }.start();
        }
    }
    
    /**
     * 功能：根据指定的日期删除表中对应的记录
     * 
     * @param serverTime 要删除的记录的日期
     */
    public static void deleteMealDate(String serverTime)
    {
        DbSession dataManager = PmrDatabase.getDataManager();
        dataManager.open();
        // Removes every row for that day, not just the first.
        dataManager.delete(MealDateModel.class, "SERVER_TIME = ?", new String[] { serverTime });
        dataManager.close();
    }
    
}
