/*
 * Maps EventModel objects to rows of the EVENT_MODEL table. createTable defines ten columns, and
 * bindValues writes an entity into statement positions 1 to 10. Both readEntity forms read the
 * same columns back from a cursor, starting at offset, so these four must change together.
 * Booleans are stored as 1 or 0, and the id is the SQLite row id, copied into the entity after
 * insert.
 */
package cn.calnolor.memory.green;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.calnolor.memory.model.EventModel;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for the EVENT_MODEL table. Properties, createTable, bindValues and readEntity
 * all use the order of EventModel's all-args constructor, not its field order.
 */
public class EventModelDao extends AbstractDao<EventModel, Long> {

    /**
     * createTable and dropTable repeat this name as literals, so a rename must change all three.
     */
    public static final String TABLENAME = "EVENT_MODEL";

    /**
     * Properties of entity EventModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property's first number is its column index within the entity, the same index that
         * readEntity adds to offset. The true flag marks _id as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property IsComplete = new Property(1, boolean.class, "isComplete", false, "IS_COMPLETE");
        public final static Property IsAdd1 = new Property(2, boolean.class, "isAdd1", false, "IS_ADD1");
        public final static Property SortId = new Property(3, int.class, "sortId", false, "SORT_ID");
        public final static Property Phone = new Property(4, String.class, "phone", false, "PHONE");
        public final static Property EventName = new Property(5, String.class, "eventName", false, "EVENT_NAME");
        public final static Property CreateTime = new Property(6, long.class, "createTime", false, "CREATE_TIME");
        public final static Property EventTime = new Property(7, long.class, "eventTime", false, "EVENT_TIME");
        public final static Property HappenTime = new Property(8, long.class, "happenTime", false, "HAPPEN_TIME");
        public final static Property Theme = new Property(9, String.class, "theme", false, "THEME");
    }


    public EventModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing when the table already exists; DevOpenHelper
        // passes false.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite hand out ids larger than any used before, so ids of deleted
        // rows are not reused. NOT NULL marks the primitive columns, while PHONE, EVENT_NAME and
        // THEME may hold NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"EVENT_MODEL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"IS_COMPLETE\" INTEGER NOT NULL ," + // 1: isComplete
                "\"IS_ADD1\" INTEGER NOT NULL ," + // 2: isAdd1
                "\"SORT_ID\" INTEGER NOT NULL ," + // 3: sortId
                "\"PHONE\" TEXT," + // 4: phone
                "\"EVENT_NAME\" TEXT," + // 5: eventName
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 6: createTime
                "\"EVENT_TIME\" INTEGER NOT NULL ," + // 7: eventTime
                "\"HAPPEN_TIME\" INTEGER NOT NULL ," + // 8: happenTime
                "\"THEME\" TEXT);"); // 9: theme
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // IF EXISTS keeps the drop from failing when the table is absent; DevOpenHelper's upgrade
        // passes true.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EVENT_MODEL\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(DatabaseStatement stmt, EventModel entity) {
        // The statement is reused from one entity to the next, so old bindings are cleared first;
        // any position skipped below is then bound as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves position 1 as NULL, so SQLite assigns the next row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Written as 1 or 0 because SQLite has no boolean type; readEntity turns any nonzero value
        // back into true.
        stmt.bindLong(2, entity.getIsComplete() ? 1L: 0L);
        stmt.bindLong(3, entity.getIsAdd1() ? 1L: 0L);
        stmt.bindLong(4, entity.getSortId());
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(5, phone);
        }
 
        String eventName = entity.getEventName();
        if (eventName != null) {
            stmt.bindString(6, eventName);
        }
        stmt.bindLong(7, entity.getCreateTime());
        stmt.bindLong(8, entity.getEventTime());
        stmt.bindLong(9, entity.getHappenTime());
 
        String theme = entity.getTheme();
        if (theme != null) {
            stmt.bindString(10, theme);
        }
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(SQLiteStatement stmt, EventModel entity) {
        // Wraps the platform statement so both overloads share one binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's slice, so NULL there reads as a missing key
        // rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EventModel readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's parameter order. offset lets the entity's columns
        // start anywhere in the row; with offset 3, phone is read from cursor column 7.
        EventModel entity = new EventModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getShort(offset + 1) != 0, // isComplete
            cursor.getShort(offset + 2) != 0, // isAdd1
            cursor.getInt(offset + 3), // sortId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // phone
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // eventName
            cursor.getLong(offset + 6), // createTime
            cursor.getLong(offset + 7), // eventTime
            cursor.getLong(offset + 8), // happenTime
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // theme
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EventModel entity, int offset) {
        // Refills an entity already held, in place, using the same column mapping as the
        // constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setIsComplete(cursor.getShort(offset + 1) != 0);
        entity.setIsAdd1(cursor.getShort(offset + 2) != 0);
        entity.setSortId(cursor.getInt(offset + 3));
        entity.setPhone(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setEventName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCreateTime(cursor.getLong(offset + 6));
        entity.setEventTime(cursor.getLong(offset + 7));
        entity.setHappenTime(cursor.getLong(offset + 8));
        entity.setTheme(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(EventModel entity, long rowId) {
        // The new row id is written back into the entity, so hasKey and getKey see it from then
        // on.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EventModel entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(EventModel entity) {
        // A key counts as present only when id is non-null; an id of 0 still counts.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    public final boolean isEntityUpdateable() {
        // Returning true tells greenDAO that update calls are allowed for this entity.
        return true;
    }
    
}
