/*
 * Pairs two RGenderRanks entries with an int type tag, so one list row can carry two rankings. The
 * constructor sets only the two entries; type has to be set afterwards through setType.
 */
package com.alvevia.just.reader.bean;

/**
 * 排行榜分类实体封装类
 */

public class RGenderRanksWrrapper {

    /**
     * These are the two values type is meant to take; nothing in this class checks the value
     * passed to setType.
     */
    public static final int LIST_TYPE_1 = 1;
    public static final int LIST_TYPE_2 = 2;

    /**
     * Left at the int default 0 by the constructor, so it matches neither LIST_TYPE_1 nor
     * LIST_TYPE_2 until setType is called.
     */
    private int type;
    private RGenderRanks obj1;
    private RGenderRanks obj2;

    public RGenderRanksWrrapper(RGenderRanks obj1, RGenderRanks obj2) {
        this.obj1 = obj1;
        this.obj2 = obj2;
    }

    public RGenderRanks getObj1() {
        return obj1;
    }

    public RGenderRanks getObj2() {
        return obj2;
    }

    public int getType() {
        return type;
    }

    public void setObj1(RGenderRanks obj1) {
        this.obj1 = obj1;
    }

    public void setObj2(RGenderRanks obj2) {
        this.obj2 = obj2;
    }

    public void setType(int type) {
        this.type = type;
    }
}
