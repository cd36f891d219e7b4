/*
 * Holds one user-level record as a mutable bean: a boxed id, a phone string, several display and
 * naming strings, a start timestamp, a sort-type string, a completion flag, a long isTop value and
 * a list of strings. Callers fill it either through the all-argument constructor, whose parameter
 * order matches the field order, or through the no-argument constructor and setters.
 */
package cn.calnolor.memory.model;

import java.util.List;

public class UserModel {
    private Long id;
    private String phone;
    private String displayBg;
    private String headMan;
    private String nameMan;
    private String headGirl;
    private String nameGirl;
    private long startTime;
    private String sortType;
    private boolean isComplete;
    /**
     * Stored as a long rather than a boolean, so this field can hold any numeric value, not only 0
     * or 1.
     */
    private long isTop;
    /**
     * Kept by reference: the constructor and setBgList store the caller's list itself, and
     * getBgList returns that same object. Adding to the returned list therefore changes this
     * model, and a null list stays null.
     */
    private List<String> bgList;

    public UserModel(Long id, String phone, String displayBg, String headMan, String nameMan, String headGirl, String nameGirl, long startTime, String sortType, boolean isComplete, long isTop, List<String> bgList) {
        this.id = id;
        this.phone = phone;
        this.displayBg = displayBg;
        this.headMan = headMan;
        this.nameMan = nameMan;
        this.headGirl = headGirl;
        this.nameGirl = nameGirl;
        this.startTime = startTime;
        this.sortType = sortType;
        this.isComplete = isComplete;
        this.isTop = isTop;
        this.bgList = bgList;
    }

    public List<String> getBgList() {
        return this.bgList;
    }

    public void setBgList(List<String> bgList) {
        this.bgList = bgList;
    }

    public long getIsTop() {
        return this.isTop;
    }

    public void setIsTop(long isTop) {
        this.isTop = isTop;
    }

    public boolean getIsComplete() {
        return this.isComplete;
    }

    public void setIsComplete(boolean isComplete) {
        this.isComplete = isComplete;
    }

    public String getSortType() {
        return this.sortType;
    }

    public void setSortType(String sortType) {
        this.sortType = sortType;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getNameGirl() {
        return this.nameGirl;
    }

    public void setNameGirl(String nameGirl) {
        this.nameGirl = nameGirl;
    }

    public String getHeadGirl() {
        return this.headGirl;
    }

    public void setHeadGirl(String headGirl) {
        this.headGirl = headGirl;
    }

    public String getNameMan() {
        return this.nameMan;
    }

    public void setNameMan(String nameMan) {
        this.nameMan = nameMan;
    }

    public String getHeadMan() {
        return this.headMan;
    }

    public void setHeadMan(String headMan) {
        this.headMan = headMan;
    }

    public String getDisplayBg() {
        return this.displayBg;
    }

    public void setDisplayBg(String displayBg) {
        this.displayBg = displayBg;
    }

    public String getPhone() {
        return this.phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Leaves id, every string and bgList null, and startTime, isTop and isComplete at 0 or false.
     */
    public UserModel() {
    }

}
