/*
 * Serves the class news, school news and school information tables with the same two operations:
 * reading the largest NEWS_ID, which MealIdProvider collects, and writing a list of rows back by
 * NEWS_ID. Reads open and close a session on the caller's thread. They return 0 for an empty
 * table, a failed query or a non-positive ID. Each update starts its own thread and puts the whole
 * list in one transaction, so the call returns before any row is written.
 */
package unnamed;

import com.pelsano.jyt.model.ClassNewsModel;
import com.pelsano.jyt.model.SchoolInfoModel;
import com.pelsano.jyt.model.SchoolNewsModel;

import java.util.List;

/**
 * 功能：为获取最新新闻提供最新ID值，以及更新已存在的对象列表
 * 
 */
public class NewsIdProvider
{
    
    /**
     * 功能：获取班级新闻中最大的ID值，从数据库中查询；
     * 如果查询失败或数据为NULL，则返回0
     * 
     * @return	返回期望的ID值，如果不符合，就直接返回0
     */
    public static int getMaxClassNewsId()
    {
        int resultId = 0;
        DbSession dataManager = PmrDatabase.getDataManager();
        dataManager.open();
        try
        {
            // Orders by NEWS_ID descending with limit "1", so the single row read is the one with
            // the largest NEWS_ID.
            ClassNewsModel maxClassModel = dataManager.query(ClassNewsModel.class, true, null, null, null, null, null, "NEWS_ID desc", "1");
            // A row whose NEWS_ID is 0 or negative counts as no row, and the result stays 0.
            if (maxClassModel != null && maxClassModel.getNewsId() > 0)
            {
                resultId = maxClassModel.getNewsId();
            }
        }
        catch (DbException e)
        {
            e.printStackTrace();
        }
        dataManager.close();
        return resultId;
    }
    
    /**
     * 功能：根据指定的列表，按NEWS_ID更新数据库中对应的记录；通过异步线程更新数据；
     * 如果List为NULL或为空，就不做处理；
     * 
     * @param classNewsList 要更新的ClassNewsModel列表,为NULL时不做处理
     */
    public static void updateClassNewsAsync(final List<ClassNewsModel> classNewsList)
    {
        // A null or empty list returns at once without starting a thread.
        if (classNewsList != null && classNewsList.size() != 0)
        {
            new Thread()
            {
                public void run()
                {
                    DbSession dataManager = PmrDatabase.getDataManager();
                    // One transaction spans all rows; a failing row rolls back the whole list and
                    // ends the update, else commit runs at the end.
                    dataManager.beginTransaction();
                    for (ClassNewsModel model : classNewsList)
                    {
                        try
                        {
                            // The ID becomes a string through + "" because the where argument is a
                            // string, e.g. NEWS_ID 42 is passed as "42".
                            dataManager.update(model, "NEWS_ID = ?", model.getNewsId() + "");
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
    
    /**
     * 功能：获取校园新闻中最大的ID值，从数据库中查询；
     * 如果查询失败或数据为NULL，则返回0
     * 
     * @return 返回期望的ID值，如果不符合，就直接返回0
     */
    public static int getMaxSchoolNewsId()
    {
        int resultId = 0;
        DbSession dataManager = PmrDatabase.getDataManager();
        dataManager.open();
        try
        {
            // Same descending, limit "1" query as getMaxClassNewsId, run on the school news table.
            SchoolNewsModel maxSchoolNewsModel = dataManager.query(SchoolNewsModel.class, true, null, null, null, null, null, "NEWS_ID desc", "1");
            if (maxSchoolNewsModel != null && maxSchoolNewsModel.getNewsId() > 0)
            {
                // Only a positive ID replaces the default 0, as in the class news reader.
                resultId = maxSchoolNewsModel.getNewsId();
            }
        }
        catch (DbException e)
        {
            e.printStackTrace();
        }
        dataManager.close();
        return resultId;
    }
    
    /**
     * 功能：根据指定的列表，按NEWS_ID更新数据库中对应的记录；通过异步线程更新数据；
     * 如果List为NULL或为空，就不做处理；
     * 
     * @param schoolNewsList 要更新的SchoolNewsModel列表,为NULL时不做处理
     */
    public static void updateSchoolNewsAsync(final List<SchoolNewsModel> schoolNewsList)
    {
        // A null or empty list starts no thread.
        if (schoolNewsList != null && schoolNewsList.size() != 0)
        {
            new Thread()
            {
                public void run()
                {
                    DbSession dataManager = PmrDatabase.getDataManager();
                    // All rows of the list share this one transaction, so they are written
                    // together or rolled back together.
                    dataManager.beginTransaction();
                    for (SchoolNewsModel model : schoolNewsList)
                    {
                        try
                        {
                            // Rows are matched on NEWS_ID; a model whose ID is not in the table yet is inserted.
                            dataManager.update(model, "NEWS_ID = ?", model.getNewsId() + "");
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
    
    /**
     * 功能：获取学校信息中最大的ID值，从数据库中查询；
     * 如果查询失败或数据为NULL，则返回0
     * 
     * @return 返回期望的ID值，如果不符合，就直接返回0
     */
    public static int getMaxSchoolInfoId()
    {
        int resultId = 0;
        DbSession dataManager = PmrDatabase.getDataManager();
        dataManager.open();
        try
        {
            // School information rows also carry NEWS_ID, and the largest one is read the same way
            // as for the news tables.
            SchoolInfoModel maxSchoolInfoModel = dataManager.query(SchoolInfoModel.class, true, null, null, null, null, null, "NEWS_ID desc", "1");
            if (maxSchoolInfoModel != null && maxSchoolInfoModel.getNewsId() > 0)
            {
                resultId = maxSchoolInfoModel.getNewsId();
            }
        }
        catch (DbException e)
        {
            e.printStackTrace();
        }
        dataManager.close();
        return resultId;
    }
    
    /**
     * 功能：根据指定的列表，按NEWS_ID更新数据库中对应的记录；通过异步线程更新数据；
     * 如果List为NULL或为空，就不做处理；
     * 
     * @param schoolInfoList 要更新的SchoolInfoModel列表,为NULL时不做处理
     */
    public static void updateSchoolInfoAsync(final List<SchoolInfoModel> schoolInfoList)
    {
        // A null or empty list starts no thread.
        if (schoolInfoList != null && schoolInfoList.size() != 0)
        {
            new Thread()
            {
                public void run()
                {
                    DbSession dataManager = PmrDatabase.getDataManager();
                    // The whole list shares one transaction, with the same rollback-and-stop
                    // handling as the other update methods.
                    dataManager.beginTransaction();
                    for (SchoolInfoModel model : schoolInfoList)
                    {
                        try
                        {
                            // Each SchoolInfoModel is matched on its NEWS_ID as a string, just as
                            // the news lists are.
                            dataManager.update(model, "NEWS_ID = ?", model.getNewsId() + "");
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
