/*
 * Plain holder for one module's id, MAC, payload and weight.
 */
package com.miviza.okmobilekeysdk.data.model.testmodule

data class MacModule (
    var id:Any?,
    var mac:String?,
    var payload:String?,
    var weight: Double?)
