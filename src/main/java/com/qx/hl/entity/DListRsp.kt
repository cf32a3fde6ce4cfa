/*
 * Holds a list of DSAHistoryModel results plus an error code string.
 */
package com.qx.hl.entity

class DListRsp {
    var result: List<DSAHistoryModel> = arrayListOf()
    var error_code: String = ""
}
