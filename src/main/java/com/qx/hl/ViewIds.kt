package com.qx.hl

/**
 * The view ids the fragments look up, each the R.id of the same name.
 */
object ViewIds {
    val tvDateTitle = R.id.tvDateTitle
    val tvCurrDay = R.id.tvCurrDay
    val tvNongli = R.id.tvNongli
    val tvYi = R.id.tvYi
    val tvJi = R.id.tvJi
    val yueming = R.id.yueming
    val wuhou = R.id.wuhou
    val yuexiang = R.id.yuexiang
    val rilu = R.id.rilu
    val tv6 = R.id.tv6
    val tv7 = R.id.tv7
    val tv8 = R.id.tv8
    val tv9 = R.id.tv9
    val tv10 = R.id.tv10
    val tv11 = R.id.tv11
    val tv12 = R.id.tv12
    val tv13 = R.id.tv13
    val tv14 = R.id.tv14
    val tv15 = R.id.tv15
    val tv16 = R.id.tv16
    val tv17 = R.id.tv17
    val tv18 = R.id.tv18
}
