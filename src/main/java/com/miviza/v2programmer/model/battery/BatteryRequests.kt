/*
 * Pairs a nullable lock id with a nullable battery level.
 */
package com.miviza.v2programmer.model.battery

data class BatteryRequests (var lockId : Int?,
                            var level : Double?)
