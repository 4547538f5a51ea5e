package com.allatro.api.v1.ticket;

import com.google.gson.annotations.SerializedName;

/**
 * A JSON representation of a day of the week.
 */
public enum DayOfWeek {
    /**
     * Sunday
     */
    @SerializedName("sun")
    SUN,

    /**
     * Monday
     */
    @SerializedName("mon")
    MON,

    /**
     * Tuesday
     */
    @SerializedName("tue")
    TUE,

    /**
     * Wednesday
     */
    @SerializedName("wed")
    WED,

    /**
     * Thursday
     */
    @SerializedName("thu")
    THU,

    /**
     * Friday
     */
    @SerializedName("fri")
    FRI,

    /**
     * Saturday
     */
    @SerializedName("sat")
    SAT
}
