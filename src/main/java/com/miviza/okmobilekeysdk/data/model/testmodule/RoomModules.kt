/*
 * Pairs a room name with its list of MacModule entries.
 */
package com.miviza.okmobilekeysdk.data.model.testmodule

import java.util.ArrayList

data class RoomModules (
    var room : String?,var macs: ArrayList<MacModule>?
)
