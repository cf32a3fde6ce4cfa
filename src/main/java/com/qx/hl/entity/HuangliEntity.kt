/*
 * Holds yi, ji, nongli and chong text, each starting as an empty string.
 */
package com.qx.hl.entity

class HuangliEntity {
    var yi: String = ""
    var ji: String = ""
    var nongli: String = ""
    var chong: String = ""
}
