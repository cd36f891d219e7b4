package cn.calnolor.memory.manager;

import cn.calnolor.memory.app.MyApp;
import cn.calnolor.memory.green.EventModelDao;
import cn.calnolor.memory.model.EventModel;

import java.util.List;

import n.a.a.k.f_2;
import n.a.a.k.h_2;

/**
 * Wraps EventModelDao. insert and both delete methods run on a new thread and return before the
 * database work finishes. query, update and the list lookups run on the caller's thread.
 */
public class EventModelManager {
    
    private EventModelDao mInfoDao;

    public EventModelManager(){
        if (mInfoDao == null){
            mInfoDao = MyApp.Companion.getInstanceDelegate().getDaoSession().getEventModelDao();
        }
    }

    /**
     * Deletes only if a lookup by the entity's id finds the row. A null infoData throws on the
     * worker thread, not in the caller.
     */
    public void delete(EventModel infoData) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                EventModel model = query(infoData.getId());
                if (model != null) {
                    mInfoDao.deleteByKey(model.getId());
                }
            }
        }).start();
    }

    public void insert(EventModel info) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (info.getId() == null) {
                    List<EventModel> list = queryAll_phone(info.getPhone());
                    // sortId is one more than the number of events already stored for this phone.
                    // With 3 existing events, the new one gets 4.
                    int size = 1;
                    if (list != null) {
                        size = size + list.size();
                    }
                    info.setSortId(size);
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
        }).start();

    }

    /**
     * Callers treat a null result as meaning no event with this id is stored.
     */
    public EventModel query(Long id) {
        f_2<EventModel> builder = mInfoDao.queryBuilder();
        h_2 condition = EventModelDao.Properties.Id.a(id);
        builder.m(condition);
        return (EventModel) builder.c().g();
    }
    public List<EventModel> queryAll_CreateTime(String userPhone) {
        h_2 condition = EventModelDao.Properties.Phone.a(userPhone);
        f_2<EventModel> builder = mInfoDao.queryBuilder();
        builder.m(condition);
        builder.j(EventModelDao.Properties.CreateTime);
        return builder.c().f();
    }
    public List<EventModel> queryAll_CreateTime_iscomplete(String userPhone,boolean isComplete) {
        // true applies no filter and returns complete and incomplete events alike. Only false
        // restricts the result to incomplete events.
        if (isComplete) {
            return queryAll_CreateTime(userPhone);
        }
        h_2 condition = EventModelDao.Properties.Phone.a(userPhone);
        h_2 condition1 = EventModelDao.Properties.IsComplete.a(isComplete);

        f_2<EventModel> builder = mInfoDao.queryBuilder();
        builder.m(condition);
        builder.m(condition1);
        builder.j(EventModelDao.Properties.CreateTime);
        return builder.c().f();
    }

    public List<EventModel> queryAll_HappenTime(String userPhone) {
        h_2 condition = EventModelDao.Properties.Phone.a(userPhone);
        f_2<EventModel> builder = mInfoDao.queryBuilder();
        builder.m(condition);
        builder.j(EventModelDao.Properties.HappenTime);
        return builder.c().f();
    }

    public List<EventModel> queryAll_HappenTime_iscomplete(String userPhone,boolean isComplete) {
        // Same rule as queryAll_CreateTime_iscomplete: true means no completion filter.
        if (isComplete) {
            return queryAll_HappenTime(userPhone);
        }
        h_2 condition = EventModelDao.Properties.Phone.a(userPhone);
        h_2 condition1 = EventModelDao.Properties.IsComplete.a(isComplete);

        f_2<EventModel> builder = mInfoDao.queryBuilder();
        builder.m(condition);
        builder.m(condition1);
        builder.j(EventModelDao.Properties.HappenTime);
        return builder.c().f();
    }

    /**
     * insert counts this list to derive the next sortId.
     */
    public List<EventModel> queryAll_phone(String userPhone) {
        h_2 condition = EventModelDao.Properties.Phone.a(userPhone);
        f_2<EventModel> builder = mInfoDao.queryBuilder();
        builder.m(condition);
        builder.j(EventModelDao.Properties.SortId);
        return builder.c().f();
    }
    public List<EventModel> queryPhone_CreateTime(String userPhone,long createTime,long eventTime,String eventName ) {
        h_2 condition = EventModelDao.Properties.Phone.a(userPhone);
        h_2 condition1 = EventModelDao.Properties.CreateTime.a(createTime);
        h_2 condition2 = EventModelDao.Properties.EventTime.a(eventTime);
        h_2 condition3 = EventModelDao.Properties.EventName.a(eventName);
        f_2<EventModel> builder = mInfoDao.queryBuilder();
        builder.m(condition);
        builder.m(condition1);
        builder.m(condition2);
        builder.m(condition3);

        return builder.c().f();
    }

    public List<EventModel> queryPhone_EventName(String userPhone,String name) {
        h_2 condition = EventModelDao.Properties.Phone.a(userPhone);
        h_2 condition1 = EventModelDao.Properties.EventName.a(name);
        f_2<EventModel> builder = mInfoDao.queryBuilder();
        builder.m(condition);
        builder.m(condition1);
        return builder.c().f();
    }

    /**
     * This is the only synchronized method, and it runs on the caller's thread. An id with no
     * stored event makes it a no-op, so it never creates a row.
     */
    public synchronized void update(EventModel info) {
        EventModel infoData = query(info.getId());
        if (infoData != null) {
            mInfoDao.update(info);
        }
    }

    /**
     * Asynchronous like the other delete. An id with no stored event is ignored.
     */
    public void delete(Long id) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                EventModel infoData = query(id);
                if (infoData != null) {
                    mInfoDao.deleteByKey(infoData.getId());
                }
            }
        }).start();

    }

}
