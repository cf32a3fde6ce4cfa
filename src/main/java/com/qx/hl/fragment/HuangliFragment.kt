/*
 * Shows almanac details for one date by building a page URL from year, month and day, then
 * fetching and parsing that page with Jsoup on a new thread into a shared HlEntity. The worker
 * posts message 101 to updateHandler, whose callback copies the entity fields into TextViews and
 * hides the loading indicator. The date lives in year, month and day, with month kept 1-based;
 * picking a date stores it and calls reload, while initViews and refreshData call loadData
 * directly. A network or parse failure hides loading and shows a toast on the UI thread.
 */
package com.qx.hl.fragment

import android.app.DatePickerDialog
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.DatePicker
import android.widget.TextView
import android.widget.Toast
import com.qx.hl.R
import com.qx.hl.base.BaseFragment
import com.qx.hl.entity.HlEntity
import java.util.Calendar
import org.jsoup.Jsoup
import org.jsoup.select.Elements

class HuangliFragment : BaseFragment() {
    /**
     * Created in initViews and nulled in releaseResources; the worker posts through it with ?. so
     * a nulled handler drops the result.
     */
    private var updateHandler: Handler? = null

    /**
     * Month is stored 1-based (1 to 12), unlike Calendar and DatePickerDialog, which count months
     * from 0.
     */
    var year: Int = 0
    var month: Int = 0
    var day: Int = 0
    /**
     * Written by the worker thread and read by the handler callback after message 101 arrives.
     */
    private val entity = HlEntity()

    override fun getLayoutId(): Int = R.layout.fragment_huangli

    override fun initViews() {
        // A Handler built without a Looper binds to the thread running initViews, so the callback
        // runs there rather than on the worker.
        updateHandler = Handler(object : Handler.Callback {
            override fun handleMessage(msg: Message): Boolean {
                // 101 is the only message the worker sends, and it sends it only on success.
                if (msg.what == 101) {
                    requireView().findViewById<TextView>(R.id.tvYi).text = entity.yi
                    requireView().findViewById<TextView>(R.id.tvJi).text = entity.ji
                    requireView().findViewById<TextView>(R.id.tvNongli).text = entity.nongli
                    requireView().findViewById<TextView>(R.id.yueming).text = entity.yueming
                    requireView().findViewById<TextView>(R.id.yuexiang).text = entity.yuexiang
                    requireView().findViewById<TextView>(R.id.rilu).text = entity.rilu
                    requireView().findViewById<TextView>(R.id.wuhou).text = entity.wuhou
                    requireView().findViewById<TextView>(R.id.tv6).text = entity.tv6
                    requireView().findViewById<TextView>(R.id.tv7).text = entity.tv7
                    requireView().findViewById<TextView>(R.id.tv8).text = entity.tv8
                    requireView().findViewById<TextView>(R.id.tv9).text = entity.tv9
                    requireView().findViewById<TextView>(R.id.tv10).text = entity.tv10
                    requireView().findViewById<TextView>(R.id.tv16).text = entity.tv16
                    requireView().findViewById<TextView>(R.id.tv11).text = entity.tv11
                    requireView().findViewById<TextView>(R.id.tv12).text = entity.tv12
                    requireView().findViewById<TextView>(R.id.tv13).text = entity.tv13
                    requireView().findViewById<TextView>(R.id.tv14).text = entity.tv14
                    requireView().findViewById<TextView>(R.id.tv15).text = entity.tv15
                    requireView().findViewById<TextView>(R.id.tv17).text = entity.tv17
                    requireView().findViewById<TextView>(R.id.tv18).text = entity.tv18
                    hideLoading()
                }
                // Returning false also passes the message on to Handler.handleMessage, which a
                // plain Handler leaves empty.
                return false
            }
        })
        year = Calendar.getInstance().get(Calendar.YEAR)
        // Calendar.MONTH is 0-based, so March reads as 2 and is stored as 3.
        month = Calendar.getInstance().get(Calendar.MONTH) + 1
        day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)

        requireView().findViewById<TextView>(R.id.tvDateTitle).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The picker takes a 0-based month, hence month - 1; picking March gives
                // monthOfYear 2, and the callback stores 3.
                val dialog = DatePickerDialog(
                    requireActivity(),
                    object : DatePickerDialog.OnDateSetListener {
                        override fun onDateSet(
                            view: DatePicker,
                            year: Int,
                            monthOfYear: Int,
                            dayOfMonth: Int
                        ) {
                            // The qualified names are needed because the callback parameters
                            // shadow the fields of the same name.
                            this@HuangliFragment.year = year
                            this@HuangliFragment.month = monthOfYear + 1
                            this@HuangliFragment.day = dayOfMonth
                            reload()
                        }
                    }, year, month - 1, day
                )
                dialog.show()
            }
        })

        // Fetches today's date once the views exist.
        loadData()
    }

    override fun refreshData() {
        // Refetches the stored date, which may be a picked one rather than today.
        loadData()
    }

    override fun releaseResources() {
        // Removing pending messages and nulling the handler means a worker that finishes later
        // skips its sendEmptyMessage call.
        updateHandler?.removeCallbacksAndMessages(null)
        updateHandler = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun loadData() {
        showLoading("")
        // Numbers are not padded: month 3, day 5 shows as year.3.5, and tvCurrDay shows 5.
        requireView().findViewById<TextView>(R.id.tvDateTitle).text = "$year.$month.$day"
        requireView().findViewById<TextView>(R.id.tvCurrDay).text = "$day"

        // Path uses unpadded numbers too: month 3, day 5 gives "<year>/<year>-3-5.html".
        // The system property hl.base points the fetch at another site, such as a stand-in.
        val url = System.getProperty("hl.base", "https://www.laohuangli.net/") + year + "/" + year + "-" + month + "-" + day + ".html"
        // Network I/O runs here; views are touched only through updateHandler or runOnUiThread.
        Thread(Runnable{
            try {
                // Blocks until the page is fetched and parsed; an HTTP error or timeout throws and
                // lands in the catch.
                val doc = Jsoup.connect(url).get()

                // 获取包含宜事的table
                val cellWithYi = doc.select("td.t_4").get(0)

                val yiItems: Elements = cellWithYi.select("span")

                // 获取包含忌事的table
                val cellWithJi = doc.select("td.t_4").get(1)

                val jiItems: Elements = cellWithJi.select("span")

                var yi = ""
                // Joins items two per line: even indexes end with a space and odd ones with a
                // newline, so spans A, B, C, D give "A B\nC D\n".
                for (i in yiItems.indices) {
                    yi += yiItems.get(i).text() + (if (i % 2 != 0) "\n" else " ")
                }
                var ji = ""
                for (i in jiItems.indices) {
                    ji += jiItems.get(i).text() + (if (i % 2 != 0) "\n" else " ")
                }

                entity.yi = yi
                entity.ji = ji
                // Any get(n) past the matched elements throws IndexOutOfBoundsException, which the
                // catch turns into the failure toast.
                entity.nongli = doc.select("td.t_1").get(0).text()
                // Collects every font inside any td.t_5 cell, in document order; indexes 0 to 7
                // feed eight fields.
                val dateTable = doc.select("td.t_5").select("font")
                entity.yueming = dateTable.get(0).text()
                entity.wuhou= dateTable.get(1).text()
                entity.yuexiang = dateTable.get(2).text()
                entity.rilu = dateTable.get(3).text()

                entity.tv6 = dateTable.get(4).text()
                entity.tv7 = dateTable.get(5).text()
                entity.tv8 = dateTable.get(6).text()
                entity.tv9 = dateTable.get(7).text()
                // substring(5) drops the first five characters of the cell text, and text shorter
                // than five characters throws.
                entity.tv11 = doc.select("td.t_3").get(0).text().substring(5)
                entity.tv12 = doc.select("td.t_3").get(1).text().substring(5)
                // tv16 and tv10 read t_6 cells 1 and 2, and tv13 joins cells 4 and 5 on two lines.
                entity.tv16 = doc.select("td.t_6").get(1).text()
                entity.tv10 = doc.select("td.t_6").get(2).text()
                entity.tv13 = doc.select("td.t_6").get(4).text() + "\n" + doc.select("td.t_6").get(5).text()
                // The t_9 cells are read out of order: index 2 feeds tv14, 6 feeds tv15 and 3
                // feeds tv17.
                entity.tv14 = doc.select("td.t_9").get(2).text()
                entity.tv15 = doc.select("td.t_9").get(6).text()
                entity.tv17 = doc.select("td.t_9").get(3).text()
                var constellation = ""
                val elements = doc.select("td.t_15")
                // Each t_15 cell becomes one line; with no matching cells, tv18 ends up empty.
                for (e in elements) {
                    constellation += e.text() + "\n"
                }
                entity.tv18 = constellation
                // Sent after every field is set, so the callback reads this run's values.
                updateHandler?.sendEmptyMessage(101)
            } catch (e: Exception) {
                e.printStackTrace()

                // Once the fragment is detached, activity is null and nothing runs; the toast says
                // the query failed and asks the user to retry.
                activity?.runOnUiThread {
                    hideLoading()
                    Toast.makeText(activity, "查询失败，请重试", Toast.LENGTH_SHORT).show()
                }
            }
        }).start()
    }
}
