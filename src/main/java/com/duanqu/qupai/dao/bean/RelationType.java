/*
 * Relationship kinds, each carrying an int from -1 to 3.
 */
package com.duanqu.qupai.dao.bean;

/**
 * 关系类型枚举
 */
public enum RelationType {
    AlreadySend(-1), Self(0), Friend(1), SecondLevelFriend(2), Stranger(3);

    int value;

    private RelationType(int facIn) {
        value = facIn;
    }

    /**
     * Returns values()[n+1], so it depends on the declaration order; 2 maps to SecondLevelFriend,
     * while 4 or -2 give null.
     */
    public static RelationType fromInt(int facIn) {
        if (facIn + 1 < 0 || facIn + 1 >= RelationType.values().length) return null;
        return RelationType.values()[facIn + 1];
    }

    public int getValue() {
        return value;
    }
}
