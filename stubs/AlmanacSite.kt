// Stand-in for the almanac site, which this machine can't reach: on 127.0.0.1 it serves /<y>/<y>-<m>-<d>.html
// with the cells the fragment parses, in its order, computed for that day by the lunar library; else 404.
import com.nlf.calendar.Solar
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

object AlmanacSite {
    private val pagePath = Regex("/(\\d+)/\\1-(\\d+)-(\\d+)\\.html")

    /** Starts the site on [port], or on a free one when it is 0. */
    fun start(port: Int = 0): HttpServer {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext("/") { exchange ->
            val ymd = pagePath.matchEntire(exchange.requestURI.path)?.groupValues?.drop(1)?.map { it.toInt() }
            val body = ymd?.let { page(it[0], it[1], it[2]).toByteArray() }
            exchange.responseHeaders.add("Content-Type", "text/html; charset=utf-8")
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            body?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
        server.start()
        return server
    }

    fun page(year: Int, month: Int, day: Int): String {
        val l = Solar.fromYmd(year, month, day).lunar
        fun cells(cls: String, vararg texts: String) = texts.joinToString("") { "<td class=\"$cls\">$it</td>" }
        fun spans(items: List<String>) = items.joinToString("") { "<span>$it</span>" }
        val fonts = listOf(
            l.monthInChinese + "月", l.wuHou, l.yueXiang, l.dayLu,
            l.yearInGanZhi + "年", l.monthInGanZhi + "月", l.dayInGanZhi + "日", l.dayNaYin
        ).joinToString("") { "<font>$it</font>" }
        return "<html><body><table><tr>" +
            cells("t_1", "${l.yearInGanZhi}年 ${l.monthInChinese}月${l.dayInChinese}") +
            cells("t_4", spans(l.dayYi), spans(l.dayJi)) +
            cells("t_5", fonts) +
            cells("t_3", "彭祖百忌：${l.pengZuGan} ${l.pengZuZhi}", "今日胎神：${l.dayPositionTai}") +
            cells("t_6", "冲${l.dayChongDesc}", "煞${l.daySha}", l.dayTianShen, l.zhiXing,
                l.dayJiShen.joinToString(" "), l.dayXiongSha.joinToString(" ")) +
            cells("t_9", l.dayPositionXiDesc, l.dayPositionFuDesc, l.dayPositionCaiDesc, l.dayPositionYangGuiDesc,
                l.dayPositionYinGuiDesc, l.dayNineStar.toString(), l.xiu + l.zheng + l.animal + l.xiuLuck) +
            cells("t_15", *l.xiuSong.split("，", "。").filter { it.isNotEmpty() }.toTypedArray()) +
            "</tr></table></body></html>"
    }

    @JvmStatic
    fun main(args: Array<String>) {
        println(start(args.firstOrNull()?.toInt() ?: 0).address)
    }
}
