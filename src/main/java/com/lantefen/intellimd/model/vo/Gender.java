/*
 * Maps gender to the integer codes 0 to 2; convertFrom returns Unknown for any other code, for
 * example 5.
 */
package com.lantefen.intellimd.model.vo;

public enum Gender {
    Unknown(0), Female(1), Male(2);

    public final int value;

    Gender(int value) {
        this.value = value;
    }

    public static Gender convertFrom(int value) {
        for (Gender t : Gender.values()) {
            if (t.value == value) {
                return t;
            }
        }
        return Unknown;
    }
}
