/*
 * Static helpers that read, save and delete DbModel rows through the session returned by
 * PmrDatabase.getDataManager(). The readers, the two table-wide deletes and saveAll wrap their
 * call in beginTransaction and commit, while delete, deleteAll and save call the session directly.
 * Where a DbException is caught it is printed and not rethrown, so callers get null, an empty list
 * or a skipped write instead of an exception.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class DbUtils {

    /**
     * Returns the row whose _id equals 1, or null if none matches or the lookup throws; commit
     * runs whether or not the query failed.
     */
    public static <T extends DbModel> T findFirst(Class<T> tClass){
        DbSession db = PmrDatabase.getDataManager();
        T t = null;
        db.beginTransaction();
        try {
            t = db.findFirst(tClass,"_id = 1",null);
        } catch (DbException e) {
            e.printStackTrace();
        }
        db.commit();
        return t;

    }

    /**
     * Pages backwards: with sortId "_id" and index 50 the where clause becomes "_id < 50", rows
     * come highest first and the limit string caps the page at 20. On a DbException the empty list
     * created here is returned.
     */
    public static <T extends DbModel> List<T> findPageBefore(Class<T> tClass, int index, String sortId) {
        List<T> list = new ArrayList<>();
        DbSession db = PmrDatabase.getDataManager();
        db.beginTransaction();
        try {
            list = db.query(tClass, true, sortId + " < " + index, null, null, null, sortId + " desc", "20");
        } catch (DbException e) {
            e.printStackTrace();
        }
        db.commit();
        return list;
    }

    /**
     * Same query as findPageBefore with no where clause, so it returns the top 20 rows by sortId
     * descending, or an empty list on failure.
     */
    public static <T extends DbModel> List<T> findLatest(Class<T> tClass , String sortId) {
        List<T> list = new ArrayList<>();
        DbSession db = PmrDatabase.getDataManager();
        db.beginTransaction();
        try {
            list = db.query(tClass, true, null, null, null, null, sortId + " desc", "20");
        } catch (DbException e) {
            e.printStackTrace();
        }
        db.commit();
        return list;
    }



    //单删
    public static<T extends DbModel> void delete(T t){
        // A null argument is ignored, and the delete runs without a transaction.
        if(t!=null){
            DbSession db = PmrDatabase.getDataManager();
            try {
                db.delete(t);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }
    //群删
    public static<T extends DbModel> void deleteAll(List<T> list){
        if(list!=null&&!list.isEmpty()){
            DbSession db = PmrDatabase.getDataManager();
            try {
                // The first DbException ends the loop, so items after the failing one are not
                // attempted.
                for(int i=0;i<list.size();i++){
                    db.delete(list.get(i));
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    //删除符合条件的数据
    public static  <T extends DbModel> boolean deleteWhere(String table){
        // A null or empty table name deletes nothing and returns false.
        boolean flag = false;
        if(!StringUtil.isEmpty(table)){
            DbSession db = PmrDatabase.getDataManager();
            db.beginTransaction();
            flag = db.deleteWhere(table,null,null);
            db.commit();
        }
        return flag;
    }

    /**
     * Unlike the paging readers this starts from null, so a DbException makes it return null
     * instead of an empty list; rows are ordered by _id descending.
     */
    public static <T extends DbModel> List<T> findAll(Class<T> tClass){
        List<T> list = null;
        DbSession db = PmrDatabase.getDataManager();
        db.beginTransaction();
        try {
            list = db.findAll(tClass,null,null,"_id desc",null);
        } catch (DbException e) {
            e.printStackTrace();
        }
        db.commit();
        return list;
    }


    public static <T extends DbModel> boolean clearTable(Class<T> tClass) {
        DbSession db = PmrDatabase.getDataManager();
        db.beginTransaction();
        // No exception is caught here, so anything the session's delete throws reaches the caller;
        // the returned flag is the session's own result.
        boolean isSuccess = db.delete(tClass,null, null);
        db.commit();
        return isSuccess;
    }

    //保存：没有 _id 的插入新行，已有 _id 的替换该行
    public static <T extends DbModel> void save(T t){
        // Null is ignored, and no transaction is opened around the single save.
        if(t!=null){
            DbSession db = PmrDatabase.getDataManager();
            try {
                db.save(t);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    //群存，在一个事务中；出错时回滚全部
    public static <T extends DbModel> void saveAll(List<T> list){
        if(list!=null&&!list.isEmpty()){
            DbSession db = PmrDatabase.getDataManager();
            db.beginTransaction();
            try {
                // The loop stops at the first item whose save throws.
                for(int i=0;i<list.size();i++){
                    db.save(list.get(i));
                }
            } catch (DbException e) {
                e.printStackTrace();
                db.rollback();
            }
            db.commit();
        }
    }
}
