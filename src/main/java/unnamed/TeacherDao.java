/*
 * Handles teacher records and teacher messages: a name lookup by user ID, a read of the full local
 * table, asynchronous list updates and the largest message ID. Reads open and close a session on
 * the caller's thread. Each update starts its own thread, writes the whole list in one transaction
 * and rolls all of it back at the first failing row.
 */
package unnamed;

import com.pelsano.jyt.model.TeacherMessageModel;
import com.pelsano.jyt.model.TeacherModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：老师信息的数据库操作
 * 
 */
public class TeacherDao
{
    
    /**
     * 功能：根据指定的UserId查询老师的RealName
     * 
     * @param originUserId 提供老师在系统里的ID
     * @return 返回取得的老师的真实姓名(RealName)，如果查询失败，就返回""
     */
    public static String getRelNameByUserId(String originUserId)
    {
        // A blank ID returns "" without touching the database.
        if (StringUtil.isBlank(originUserId))
        {
            return "";
        }
        else
        {
            // Every call reads the whole teacher table and scans it in order; the first teacher
            // with an equal user ID wins, and "" covers both no match and a failed read.
            List<TeacherModel> teacherModels = loadTeachersFromLocal();
            TeacherModel teacherModel;
            int length = teacherModels.size();
            for (int i = 0; i < length; i++)
            {
                teacherModel = teacherModels.get(i);
                if (teacherModel != null && originUserId.equals(teacherModel.getUserId()))
                {
                    return teacherModel.getRelName(); // 找到时就直接退出
                }
            }
            return ""; // 代码走到这说明没找到
        }
    }
    
    /**
     * 功能：获取本地表中的老师列表信息
     * 
     * @return 返回本地保存的老师列表
     */
    public static List<TeacherModel> loadTeachersFromLocal()
    {
        LogUtil.debug("TeacherMsgMgr", "从本地获取老师信息");
        List<TeacherModel> models = new ArrayList<TeacherModel>();
        
        DbSession dataManager = PmrDatabase.getDataManager();
        dataManager.open();
        try
        {
            // A DbException keeps the empty list created above, so callers get an empty list
            // rather than an error.
            models = dataManager.queryAll(TeacherModel.class, null, null);
        }
        catch (DbException e)
        {
            e.printStackTrace();
        }
        
        dataManager.close();
        return models;
    }
    
    /**
     * 功能：利用异步线程更新数据库中对应的老师信息
     * 
     * @param teacherModels 要更新的列表
     * @param primaryKey 主键的列名
     */
    public static void updateTeachersAsync(final List<TeacherModel> teacherModels, final String primaryKey)
    {
        // A null or empty list returns without starting a thread.
        if (teacherModels == null || teacherModels.size() == 0)
        {
            return;
        }
        new Thread()
        {
            public void run()
            {
                DbSession dataManager = PmrDatabase.getDataManager();
                dataManager.beginTransaction(); // 启动事务
                for (TeacherModel model : teacherModels)
                {
                    try
                    {
                        // primaryKey is joined into the where clause as a column name and matched
                        // against getUserId(), so the caller must name the column that holds the
                        // user ID.
                        dataManager.update(model, primaryKey + " = ?", model.getUserId());
                    }
                    catch (DbException e)
                    {
                        e.printStackTrace();
                        dataManager.rollback(); // 回滚
                        return; // the whole list is rolled back
                    }
                }
                dataManager.commit();
            }
        }.start();
    }
    
    /**
     * 功能：取得消息列表中的消息ID的最大值，根据MsgId列名从表中查询最大的ID
     * 
     * @return 返回查询到的最大的MsgId，如果没有查询到，则返回0
     */
    public static int getMaxMsgId()
    {
        int resultMsgId = 0;
        // 获取数据库管理对象
        DbSession dataManager = PmrDatabase.getDataManager();
        dataManager.open();
        try
        {
            // Orders by MSG_ID descending with limit "1" to read the newest message; no row, a
            // DbException or an ID of 0 or below gives 0.
            TeacherMessageModel lastTeacherMsg = dataManager.query(TeacherMessageModel.class, true, null, null, null, null, null, "MSG_ID desc", "1");
            if (lastTeacherMsg != null && lastTeacherMsg.getMsgId() > 0)
            {
                resultMsgId = lastTeacherMsg.getMsgId();
            }
        }
        catch (DbException e)
        {
            e.printStackTrace();
        }
        dataManager.close();
        return resultMsgId;
    }
    
    /**
     * 功能：在子线程中根据列表及其主键参数更新表中相应的老师的消息记录；
     * 
     * @param teacherMsgModels 要更新的老师的消息
     * @param primaryKey 主键的列名
     */
    public static void updateTeacherMessagesAsync(final List<TeacherMessageModel> teacherMsgModels, final String primaryKey)
    {
        // A null or empty list returns without starting a thread.
        if (teacherMsgModels == null || teacherMsgModels.size() == 0)
        {
            return;
        }
        // 新线程运行
        new Thread()
        {
            public void run()
            {
                DbSession dataManager = PmrDatabase.getDataManager();
                dataManager.beginTransaction(); // 启动事务
                for (TeacherMessageModel model : teacherMsgModels) // 更新表中对应于列表中元素id的数值
                {
                    try
                    {
                        // Each row is matched on getMsgId() against the column named by
                        // primaryKey, so that column must hold message IDs; the ID is passed as a
                        // string, e.g. 15 becomes "15".
                        dataManager.update(model, primaryKey + " = ?", model.getMsgId() + "");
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
