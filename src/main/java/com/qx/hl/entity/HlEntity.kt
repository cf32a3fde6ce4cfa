/*
 * Mutable holder for one day's almanac text; HuangliFragment's background fetch writes these
 * fields, and its handler copies them into TextViews. Every field starts as an empty string.
 */
package com.qx.hl.entity

class HlEntity {
    var yi: String = ""
    var ji: String = ""
    var nongli: String = ""
    var yueming: String = ""
    var wuhou: String = ""
    var yuexiang: String = ""
    var rilu: String = ""
    var pengzubaiji: String = ""
    var tv6: String = ""
    var tv7: String = ""
    var tv8: String = ""
    var tv9: String = ""
    var tv10: String = ""
    var tv11: String = ""
    var tv12: String = ""
    var tv13: String = ""
    var tv14: String = ""
    var tv15: String = ""
    var tv16: String = ""
    var tv17: String = ""
    var tv18: String = ""
}
