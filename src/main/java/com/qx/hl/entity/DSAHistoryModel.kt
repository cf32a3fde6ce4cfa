/*
 * Mutable record for one history item; every field is a string that starts empty.
 */
package com.qx.hl.entity

class DSAHistoryModel {
    var _id: String = ""
    var title: String = ""
    var pic: String = ""
    var year: String = ""
    var month: String = ""
    var day: String = ""
    var des: String = ""
    var lunar: String = ""
    var content: String = ""
}
