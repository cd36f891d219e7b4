/*
 * Reads and writes UserModel rows through the UserModelDao from the application's DaoSession,
 * finding users by id or by phone. insert and both delete methods start a thread and return at
 * once with nothing to join, so a read made right after them may not see the change. query,
 * queryAll and update run on the caller's thread.
 */
package cn.calnolor.memory.manager;

import cn.calnolor.memory.app.MyApp;
import cn.calnolor.memory.green.UserModelDao;
import cn.calnolor.memory.model.UserModel;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class UserModelManager {

    private UserModelDao mInfoDao;

    public UserModelManager(){
        if (mInfoDao == null){
            mInfoDao = MyApp.Companion.getInstanceDelegate().getDaoSession().getUserModelDao();
        }
    }

    public void delete(UserModel infoData) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                UserModel data = query(infoData.getId());
                if (data != null) {
                    mInfoDao.deleteByKey(data.getId());
                }
            }
        }).start();

    }

    public void insert(UserModel info) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // One check-and-insert at a time, so a second insert for the same phone sees the first.
                synchronized (UserModelManager.class) {
                    // When the phone is already stored, nothing is inserted, so the unique PHONE
                    // index never gets a duplicate to reject.
                    UserModel infoData = query(info.getPhone());
                    if (infoData == null) {
                        mInfoDao.insert(info);
                    }
                }
            }
        }).start();

    }

    public UserModel query(Long id) {
        QueryBuilder<UserModel> builder = mInfoDao.queryBuilder();
        WhereCondition condition = UserModelDao.Properties.Id.eq(id);
        builder.where(condition);
        return builder.build().unique();
    }

    public List<UserModel> queryAll() {
        QueryBuilder<UserModel> builder = mInfoDao.queryBuilder();
        // _id is the primary key and is never NULL, so this filter keeps every user; the highest
        // id, which is the most recently inserted, comes first.
        WhereCondition condition = UserModelDao.Properties.Id.isNotNull();
        builder.where(condition);
        builder.orderDesc(UserModelDao.Properties.Id);
        return builder.build().list();
    }

    public void update(UserModel info) {
        // Updates only an id that is already stored and ignores an unknown one. Unlike insert, it
        // takes no lock.
        UserModel infoData = query(info.getId());
        if (infoData != null) {
            info.setId(infoData.getId());
            mInfoDao.update(info);
        }
    }

    public void delete(Long id) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                UserModel infoData = query(id);
                if (infoData != null) {
                    mInfoDao.deleteByKey(infoData.getId());
                }
            }
        }).start();
    }
    public UserModel query(String phone) {
        QueryBuilder<UserModel> builder = mInfoDao.queryBuilder();
        WhereCondition condition = UserModelDao.Properties.Phone.eq(phone);
        builder.where(condition);
        // The unique PHONE index allows at most one row per phone, so unique() returns that user
        // or null.
        return builder.build().unique();
    }


}
