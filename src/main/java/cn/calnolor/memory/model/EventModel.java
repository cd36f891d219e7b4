/*
 * Holds one event record as a mutable bean: a boxed id, the phone it belongs to, a name, three
 * long timestamps, two flags, a theme string and an integer sort position. Values come in through
 * the all-argument constructor, or through the no-argument constructor and then setters. They
 * leave through getters, which for the boolean fields are named getIsX.
 */
package cn.calnolor.memory.model;

public class EventModel {
    private Long id;
    private String phone;
    private String eventName;
    private long createTime;
    private long eventTime;
    private long happenTime;
    private boolean isAdd1;
    private boolean isComplete;
    private String theme;
    private int sortId;

    /**
     * The parameters run in a different order from the fields: the two booleans come first, with
     * isComplete before isAdd1, so swapping them still compiles; for example new EventModel(1L,
     * true, false, ...) sets isComplete true and isAdd1 false.
     */
    public EventModel(Long id, boolean isComplete, boolean isAdd1, int sortId, String phone, String eventName, long createTime, long eventTime, long happenTime, String theme) {
        this.id = id;
        this.isComplete = isComplete;
        this.isAdd1 = isAdd1;
        this.sortId = sortId;
        this.phone = phone;
        this.eventName = eventName;
        this.createTime = createTime;
        this.eventTime = eventTime;
        this.happenTime = happenTime;
        this.theme = theme;
    }

    public boolean getIsAdd1() {
        return this.isAdd1;
    }

    public void setIsAdd1(boolean isAdd1) {
        this.isAdd1 = isAdd1;
    }

    public int getSortId() {
        return this.sortId;
    }

    public void setSortId(int sortId) {
        this.sortId = sortId;
    }


    public boolean getIsComplete() {
        return this.isComplete;
    }

    public void setIsComplete(boolean isComplete) {
        this.isComplete = isComplete;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getEventName() {
        return this.eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public long getEventTime() {
        return this.eventTime;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public long getHappenTime() {
        return this.happenTime;
    }

    public void setHappenTime(long happenTime) {
        this.happenTime = happenTime;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPhone() {
        return this.phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTheme() {
        return this.theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    /**
     * Leaves id, phone, eventName and theme null, and every numeric and boolean field at 0 or
     * false, until setters run.
     */
    public EventModel() {
    }

}
