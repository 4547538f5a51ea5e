/*
 * Callback contract that receives a ResultReturn for each of five SDK operations: initialize,
 * personalization, fetch, sync and open.
 */
package com.miviza.okdrksdk.callbackmodule

import com.miviza.okdrksdk.enums.ResultReturn

interface OKDrkCallBack {
    fun initializeResult(result: ResultReturn)
    fun personalizationResult(result: ResultReturn)
    fun fetchResults(result: ResultReturn)
    fun syncResult(result: ResultReturn)
    fun openResult(result: ResultReturn)
}
