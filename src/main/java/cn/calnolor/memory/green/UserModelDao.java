/*
 * Maps UserModel objects to rows of the USER_MODEL SQLite table for greenDAO, using a Long primary
 * key. createTable builds the twelve columns and a unique index on PHONE, and dropTable removes
 * them. On writes greenDAO calls bindValues to copy the fields into a prepared statement, and
 * after an insert updateKeyAfterInsert stores the new row id on the entity. On reads, readKey and
 * readEntity rebuild values from a cursor row. The column order in createTable, the Property
 * ordinals, the bind positions and the cursor offsets all follow one sequence, so a new column
 * must go in the same place in each.
 */
package cn.calnolor.memory.green;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.calnolor.memory.manager.StringConverter;
import cn.calnolor.memory.model.UserModel;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class UserModelDao extends AbstractDao<UserModel, Long> {

    public static final String TABLENAME = "USER_MODEL";

    /**
     * One converter per DAO, used by both bindValues forms and both readEntity forms to turn the
     * bgList list into the BG_LIST text value and back.
     */
    private final StringConverter bgListConverter = new StringConverter();

    /**
     * Properties of entity UserModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the column's position. It equals the offset readEntity
         * adds to its cursor offset and is one less than the bind index in bindValues; for
         * example, Phone is ordinal 1, cursor offset + 1 and bind index 2.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Phone = new Property(1, String.class, "phone", false, "PHONE");
        public final static Property DisplayBg = new Property(2, String.class, "displayBg", false, "DISPLAY_BG");
        public final static Property HeadMan = new Property(3, String.class, "headMan", false, "HEAD_MAN");
        public final static Property NameMan = new Property(4, String.class, "nameMan", false, "NAME_MAN");
        public final static Property HeadGirl = new Property(5, String.class, "headGirl", false, "HEAD_GIRL");
        public final static Property NameGirl = new Property(6, String.class, "nameGirl", false, "NAME_GIRL");
        public final static Property StartTime = new Property(7, long.class, "startTime", false, "START_TIME");
        public final static Property SortType = new Property(8, String.class, "sortType", false, "SORT_TYPE");
        public final static Property IsComplete = new Property(9, boolean.class, "isComplete", false, "IS_COMPLETE");
        public final static Property IsTop = new Property(10, long.class, "isTop", false, "IS_TOP");
        public final static Property BgList = new Property(11, String.class, "bgList", false, "BG_LIST");
    }


    public UserModelDao(DaoConfig config) {
        super(config);
    }
    
    public UserModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true, both the table statement and the index statement get IF NOT
        // EXISTS, so running this on a database that already has them does nothing instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, so in SQLite it is the row id. The three NOT NULL columns
        // match the fields bindValues always binds. The unique index on PHONE makes SQLite reject
        // a second row with the same non-null phone.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_MODEL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PHONE\" TEXT," + // 1: phone
                "\"DISPLAY_BG\" TEXT," + // 2: displayBg
                "\"HEAD_MAN\" TEXT," + // 3: headMan
                "\"NAME_MAN\" TEXT," + // 4: nameMan
                "\"HEAD_GIRL\" TEXT," + // 5: headGirl
                "\"NAME_GIRL\" TEXT," + // 6: nameGirl
                "\"START_TIME\" INTEGER NOT NULL ," + // 7: startTime
                "\"SORT_TYPE\" TEXT," + // 8: sortType
                "\"IS_COMPLETE\" INTEGER NOT NULL ," + // 9: isComplete
                "\"IS_TOP\" INTEGER NOT NULL ," + // 10: isTop
                "\"BG_LIST\" TEXT);"); // 11: bgList
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_USER_MODEL_PHONE ON \"USER_MODEL\"" +
                " (\"PHONE\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // SQLite drops the PHONE index together with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_MODEL\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    public final void bindValues(DatabaseStatement stmt, UserModel entity) {
        // Clearing first removes any value bound for an earlier entity; a field that is null below
        // is then left unbound and written as SQL NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id stays unbound, which lets SQLite choose the next id on insert.
            stmt.bindLong(1, id);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(2, phone);
        }
 
        String displayBg = entity.getDisplayBg();
        if (displayBg != null) {
            stmt.bindString(3, displayBg);
        }
 
        String headMan = entity.getHeadMan();
        if (headMan != null) {
            stmt.bindString(4, headMan);
        }
 
        String nameMan = entity.getNameMan();
        if (nameMan != null) {
            stmt.bindString(5, nameMan);
        }
 
        String headGirl = entity.getHeadGirl();
        if (headGirl != null) {
            stmt.bindString(6, headGirl);
        }
 
        String nameGirl = entity.getNameGirl();
        if (nameGirl != null) {
            stmt.bindString(7, nameGirl);
        }
        // startTime, isComplete and isTop are primitives, so they are always bound, matching their
        // NOT NULL columns.
        stmt.bindLong(8, entity.getStartTime());
 
        String sortType = entity.getSortType();
        if (sortType != null) {
            stmt.bindString(9, sortType);
        }
        // The boolean is stored as 1 or 0; readEntity turns any non-zero value back into true.
        stmt.bindLong(10, entity.getIsComplete() ? 1L: 0L);
        stmt.bindLong(11, entity.getIsTop());
 
        List<String> bgList = entity.getBgList();
        if (bgList != null) {
            // The list is stored as one string: ["a", "b"] becomes "a><b><". An empty list becomes
            // "", while a null list leaves the column NULL, so the two read back differently.
            stmt.bindString(12, bgListConverter.convertToDatabaseValue(bgList));
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the row that starts at offset; a NULL there gives a null
        // key instead of the 0 that getLong would return.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UserModel readEntity(Cursor cursor, int offset) {
        // Builds a new entity by passing the twelve columns in column order. Nullable columns are
        // checked with isNull so that NULL becomes null, while the three NOT NULL columns are read
        // directly.
        UserModel entity = new UserModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // phone
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // displayBg
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // headMan
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // nameMan
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // headGirl
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // nameGirl
            cursor.getLong(offset + 7), // startTime
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // sortType
            cursor.getShort(offset + 9) != 0, // isComplete
            cursor.getLong(offset + 10), // isTop
            cursor.isNull(offset + 11) ? null : bgListConverter.convertToEntityProperty(cursor.getString(offset + 11)) // bgList
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserModel entity, int offset) {
        // Refills an existing entity in place, using the same offsets as the constructor form
        // above; keep both readers in step when columns change.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPhone(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDisplayBg(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setHeadMan(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNameMan(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setHeadGirl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setNameGirl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setStartTime(cursor.getLong(offset + 7));
        entity.setSortType(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setIsComplete(cursor.getShort(offset + 9) != 0);
        entity.setIsTop(cursor.getLong(offset + 10));
        entity.setBgList(cursor.isNull(offset + 11) ? null : bgListConverter.convertToEntityProperty(cursor.getString(offset + 11)));
     }
    
    /** @inheritdoc */
    @Override
    public final Long updateKeyAfterInsert(UserModel entity, long rowId) {
        // Because _id is the SQLite row id, the rowId returned by the insert is the entity's new
        // key, so it is written back onto the entity.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UserModel entity) {
        // Returns null both for a null entity and for one that has not yet been inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public final boolean isEntityUpdateable() {
        return true;
    }
    
    /** @inheritdoc */
    @Override
    public boolean hasKey(UserModel entity) {
        // Unlike getKey, this throws NullPointerException for a null entity. An entity counts as
        // keyed once it has an id, either from updateKeyAfterInsert or from a database read.
        return entity.getId() != null;
    }
    
    /**
     * Same bindings as the DatabaseStatement form above, for Android's SQLiteStatement; the two
     * must bind identical positions.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, UserModel entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(2, phone);
        }
 
        String displayBg = entity.getDisplayBg();
        if (displayBg != null) {
            stmt.bindString(3, displayBg);
        }
 
        String headMan = entity.getHeadMan();
        if (headMan != null) {
            stmt.bindString(4, headMan);
        }
 
        String nameMan = entity.getNameMan();
        if (nameMan != null) {
            stmt.bindString(5, nameMan);
        }
 
        String headGirl = entity.getHeadGirl();
        if (headGirl != null) {
            stmt.bindString(6, headGirl);
        }
 
        String nameGirl = entity.getNameGirl();
        if (nameGirl != null) {
            stmt.bindString(7, nameGirl);
        }
        stmt.bindLong(8, entity.getStartTime());
 
        String sortType = entity.getSortType();
        if (sortType != null) {
            stmt.bindString(9, sortType);
        }
        stmt.bindLong(10, entity.getIsComplete() ? 1L: 0L);
        stmt.bindLong(11, entity.getIsTop());
 
        List<String> bgList = entity.getBgList();
        if (bgList != null) {
            stmt.bindString(12, bgListConverter.convertToDatabaseValue(bgList));
        }
    }
    
}
