/*
 * Reads and writes EventModel rows through the EventModelDao taken from the application's
 * DaoSession. An insert gives each new event a sortId one above the number of events already
 * stored for its phone, so queryAll_phone returns a phone's events in insert order. The list
 * lookups filter by phone and, where asked, by completion state or by exact event values. They
 * sort by creation time, happening time or sortId. Background inserts lock the class, while update
 * locks only the instance, so the two do not exclude each other.
 */
package cn.calnolor.memory.manager;

import cn.calnolor.memory.app.MyApp;
import cn.calnolor.memory.green.EventModelDao;
import cn.calnolor.memory.model.EventModel;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

/**
 * Wraps EventModelDao. insert and both delete methods run on a new thread and return before the
 * database work finishes; inserts take turns. insert and delete(Long) return their thread, so a
 * caller that needs the change can join it. query, update and the list lookups run on the caller's thread.
 */
public class EventModelManager {
    
    private EventModelDao mInfoDao;

    public EventModelManager(){
        if (mInfoDao == null){
            mInfoDao = MyApp.Companion.getInstanceDelegate().getDaoSession().getEventModelDao();
        }
    }

    public void delete(EventModel infoData) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The stored row is looked up by the passed event's id and deleted by that key; if
                // it is already gone, nothing happens. No thread is returned, so the caller cannot
                // wait for this delete.
                EventModel model = query(infoData.getId());
                if (model != null) {
                    mInfoDao.deleteByKey(model.getId());
                }
            }
        }).start();
    }

    public Thread insert(EventModel info) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // One insert at a time, so back-to-back inserts count each other's rows and the id
                // check sees an insert that ran before it.
                synchronized (EventModelManager.class) {
                    // A new event with a null id is always inserted; an event with an id is
                    // inserted only if no row has that id yet.
                    if (info.getId() == null) {
                        List<EventModel> list = queryAll_phone(info.getPhone());
                        int size = 1;
                        if (list != null) {
                            size = size + list.size();
                        }
                        // sortId is 1 plus the number of events already stored for this phone,
                        // whatever their completion state; with three stored, the new event gets
                        // 4.
                        info.setSortId(size);
                        // greenDAO's insert writes the row and, when the id was null, sets the
                        // generated id on info.
                        mInfoDao.insert(info);
                    } else {
                        // Only insert when no record with this id exists yet
                        EventModel infoData = query(info.getId());
                        if (infoData == null) {
                            List<EventModel> list = queryAll_phone(info.getPhone());
                            int size = 1;
                            if (list != null) {
                                size = size + list.size();
                            }
                            info.setSortId(size);
                            mInfoDao.insert(info);
                        }
                    }
                }
            }
        });
        thread.start();
        return thread;
    }

    public EventModel query(Long id) {
        QueryBuilder<EventModel> builder = mInfoDao.queryBuilder();
        WhereCondition condition = EventModelDao.Properties.Id.eq(id);
        builder.where(condition);
        // Id is the primary key, so at most one row matches; unique() returns null when none does.
        return builder.build().unique();
    }
    /**
     * Returns all events of one phone, earliest CreateTime first.
     */
    public List<EventModel> queryAll_CreateTime(String userPhone) {
        WhereCondition condition = EventModelDao.Properties.Phone.eq(userPhone);
        QueryBuilder<EventModel> builder = mInfoDao.queryBuilder();
        builder.where(condition);
        builder.orderAsc(EventModelDao.Properties.CreateTime);
        return builder.build().list();
    }
    public List<EventModel> queryAll_CreateTime_iscomplete(String userPhone,boolean isComplete) {
        // true does not filter to completed events; it returns every event of the phone, and only
        // false adds the IsComplete = false filter. For a phone with 2 done and 3 open events,
        // true gives 5 rows and false gives 3.
        if (isComplete) {
            return queryAll_CreateTime(userPhone);
        }
        WhereCondition condition = EventModelDao.Properties.Phone.eq(userPhone);
        WhereCondition condition1 = EventModelDao.Properties.IsComplete.eq(isComplete);

        QueryBuilder<EventModel> builder = mInfoDao.queryBuilder();
        builder.where(condition);
        // Successive where calls are combined with AND.
        builder.where(condition1);
        builder.orderAsc(EventModelDao.Properties.CreateTime);
        return builder.build().list();
    }

    public List<EventModel> queryAll_HappenTime(String userPhone) {
        WhereCondition condition = EventModelDao.Properties.Phone.eq(userPhone);
        QueryBuilder<EventModel> builder = mInfoDao.queryBuilder();
        builder.where(condition);
        builder.orderAsc(EventModelDao.Properties.HappenTime);
        return builder.build().list();
    }

    public List<EventModel> queryAll_HappenTime_iscomplete(String userPhone,boolean isComplete) {
        // Same rule as queryAll_CreateTime_iscomplete, but ordered by HappenTime.
        if (isComplete) {
            return queryAll_HappenTime(userPhone);
        }
        WhereCondition condition = EventModelDao.Properties.Phone.eq(userPhone);
        WhereCondition condition1 = EventModelDao.Properties.IsComplete.eq(isComplete);

        QueryBuilder<EventModel> builder = mInfoDao.queryBuilder();
        builder.where(condition);
        builder.where(condition1);
        builder.orderAsc(EventModelDao.Properties.HappenTime);
        return builder.build().list();
    }

    public List<EventModel> queryAll_phone(String userPhone) {
        WhereCondition condition = EventModelDao.Properties.Phone.eq(userPhone);
        QueryBuilder<EventModel> builder = mInfoDao.queryBuilder();
        builder.where(condition);
        // Sorted by the sortId numbering that insert assigns; insert also uses the size of this
        // list as its count.
        builder.orderAsc(EventModelDao.Properties.SortId);
        return builder.build().list();
    }
    public List<EventModel> queryPhone_CreateTime(String userPhone,long createTime,long eventTime,String eventName ) {
        WhereCondition condition = EventModelDao.Properties.Phone.eq(userPhone);
        WhereCondition condition1 = EventModelDao.Properties.CreateTime.eq(createTime);
        WhereCondition condition2 = EventModelDao.Properties.EventTime.eq(eventTime);
        WhereCondition condition3 = EventModelDao.Properties.EventName.eq(eventName);
        QueryBuilder<EventModel> builder = mInfoDao.queryBuilder();
        builder.where(condition);
        builder.where(condition1);
        builder.where(condition2);
        builder.where(condition3);

        // All four values must match exactly. No order is set, so rows come back in whatever order
        // SQLite returns them.
        return builder.build().list();
    }

    public List<EventModel> queryPhone_EventName(String userPhone,String name) {
        WhereCondition condition = EventModelDao.Properties.Phone.eq(userPhone);
        WhereCondition condition1 = EventModelDao.Properties.EventName.eq(name);
        QueryBuilder<EventModel> builder = mInfoDao.queryBuilder();
        builder.where(condition);
        builder.where(condition1);
        // Exact name match within one phone, with no ordering.
        return builder.build().list();
    }

    /**
     * Runs on the caller's thread and updates only a row whose id is already stored; an unknown id
     * is ignored. The lock is this instance, so calls through another manager or a running insert
     * thread are not held back.
     */
    public synchronized void update(EventModel info) {
        EventModel infoData = query(info.getId());
        if (infoData != null) {
            mInfoDao.update(info);
        }
    }

    /**
     * Asynchronous like the other delete, and returns its thread like insert. An id with no stored
     * event is ignored.
     */
    public Thread delete(Long id) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                EventModel infoData = query(id);
                if (infoData != null) {
                    mInfoDao.deleteByKey(infoData.getId());
                }
            }
        });
        thread.start();
        return thread;
    }

}
