package cn.calnolor.memory.manager;

import cn.calnolor.memory.app.MyApp;
import cn.calnolor.memory.green.UserModelDao;
import cn.calnolor.memory.model.UserModel;

import java.util.List;

import n.a.a.k.f_2;
import n.a.a.k.h_2;

public class UserModelManager {

    private UserModelDao mInfoDao;

    public UserModelManager(){
        if (mInfoDao == null){
            mInfoDao = MyApp.Companion.getInstanceDelegate().getDaoSession().getUserModelDao();
        }
    }

    /**
     * Asynchronous. Deletes only when a lookup by id finds the row.
     */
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

    /**
     * Runs on a new thread. Skips the insert when a user with this phone already exists, so it
     * stays clear of the unique PHONE index.
     */
    public void insert(UserModel info) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                UserModel infoData = query(info.getPhone());
                if (infoData == null) {
                    mInfoDao.insert(info);
                }
            }
        }).start();

    }

    public UserModel query(Long id) {
        f_2<UserModel> builder = mInfoDao.queryBuilder();
        h_2 condition = UserModelDao.Properties.Id.a(id);
        builder.m(condition);
        return (UserModel) builder.c().g();
    }

    public List<UserModel> queryAll() {
        f_2<UserModel> builder = mInfoDao.queryBuilder();
        h_2 condition = UserModelDao.Properties.Id.b();
        builder.m(condition);
        builder.l(UserModelDao.Properties.Id);
        return builder.c().f();
    }

    /**
     * Runs on the caller's thread. A row not found by id is left alone and nothing is inserted.
     */
    public void update(UserModel info) {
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
    /**
     * The unique index on PHONE allows at most one matching row.
     */
    public UserModel query(String phone) {
        f_2<UserModel> builder = mInfoDao.queryBuilder();
        h_2 condition = UserModelDao.Properties.Phone.a(phone);
        builder.m(condition);
        return (UserModel) builder.c().g();
    }


}
