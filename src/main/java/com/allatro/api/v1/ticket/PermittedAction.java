/*
 * Gson maps lowercase action strings in JSON to these constants, and each annotation gives the
 * exact wire text, such as "recall" for RECALL.
 */
package com.allatro.api.v1.ticket;

import com.google.gson.annotations.SerializedName;

public enum PermittedAction {

    @SerializedName("create")
    CREATE,

    @SerializedName("read")
    READ,

    @SerializedName("update")
    UPDATE,

    @SerializedName("delete")
    DELETE,

    @SerializedName("replace")
    REPLACE,

    @SerializedName("recall")
    RECALL,

    @SerializedName("edit")
    EDIT,

    @SerializedName("cancel")
    CANCEL;

}
