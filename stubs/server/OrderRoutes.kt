// Part of the backend stand-in (for the app's backend server): VIP prices, orders, the refund config, refund
// previews and refunds, each working on the server's state. Billing is not rebuilt: an order is recorded unpaid,
// and only a test may set one paid.
package backend

import com.google.gson.JsonObject

object OrderRoutes {
    private const val DAY = 24 * 60 * 60 * 1000L

    /** The orders; a seed order's "paidDaysAgo" becomes its pay time when first read. */
    private fun orders(s: BackendServer) = s.objects("orders").onEach { o ->
        o.remove("paidDaysAgo")?.let { o.addProperty("payTime", System.currentTimeMillis() - it.asLong * DAY) }
    }

    /** The caller's order the request names, which must be a paid VIP order not refunded yet. */
    private fun refundable(s: BackendServer, call: Call): JsonObject {
        val o = orders(s).firstOrNull { it.s("orderId") == call.str("orderNo") && it.s("userId") == call.user.s("id") }
            ?: throw ApiError(404, "订单不存在")
        if (o.s("product") != "vip" || o.get("paid")?.asBoolean != true || o.get("refunded")?.asBoolean == true)
            throw ApiError(400, "该订单不可退款")
        return o
    }

    private fun cents(x: Double) = Math.round(x * 100) / 100.0

    /** Whole days used since the pay time, the daily price, and what is left of the price for the unused days. */
    private fun preview(o: JsonObject): JsonObject {
        val total = o.get("days").asInt
        val used = ((System.currentTimeMillis() - o.get("payTime").asLong) / DAY).toInt().coerceIn(0, total)
        val price = o.s("price").toDouble()
        val daily = cents(price / total)
        val amount = if (used == 0) price else cents(price - used * daily).coerceAtLeast(0.0)
        return obj("refundType" to if (used == 0) 1 else 2, "refundAmount" to amount, "totalDays" to total,
            "usedDays" to used, "dailyPrice" to daily, "orderNo" to o.s("orderId"))
    }

    /** The cashier page of the order [orderId]: its title and price, and a link to the app of its way to pay. Paying
     *  happens in that app, which isn't had here, so the order stays unpaid. */
    fun cashier(s: BackendServer, orderId: String): String {
        val o = orders(s).firstOrNull { it.s("orderId") == orderId } ?: throw ApiError(404, "订单不存在")
        val (way, link) = if (o.s("payType") == "wechat") "微信支付" to "weixin://wxpay/bizpayurl?orderId=$orderId"
            else "支付宝" to "alipays://platformapi/startapp?orderId=$orderId"
        return "<html><head><meta charset=\"utf-8\"><title>收银台</title></head><body><h3>${o.s("title")}</h3>" +
            "<p>￥${o.s("price")}</p><a href=\"$link\">$way</a></body></html>"
    }

    fun register(s: BackendServer) {
        s.route("vip/price/list") { s.list("vipPrices") }
        s.route("order/create") { call ->
            val p = s.objects("vipPrices").firstOrNull { it.s("id") == call.str("priceId") } ?: throw ApiError(404, "套餐不存在")
            val order = obj("orderId" to s.nextId("o"), "userId" to call.user.s("id"), "product" to "vip", "title" to p.s("title"),
                "price" to p.s("price"), "days" to p.get("days"), "purchaseSource" to call.str("purchaseSource"),
                "payType" to call.str("payType"), "splashGoVip" to call.body.get("splashGoVip"), "paid" to false)
            s.list("orders").add(order)
            order.deepCopy().apply { addProperty("payUrl", "http://127.0.0.1:${s.port}/pay/${order.s("orderId")}") }
        }
        // the caller's orders, newest first
        s.route("order/list") { call -> jsonArray(orders(s).filter { it.s("userId") == call.user.s("id") }.reversed()) }
        s.route("order/refund/config") { s.db.get("refundConfig") }
        s.route("order/refund/preview") { call -> preview(refundable(s, call)) }
        // refunds what is left, marks the order refunded and ends the user's VIP (its flag and its expiry, now)
        s.route("order/refund") { call ->
            val o = refundable(s, call)
            val amount = preview(o).get("refundAmount").asDouble
            if (amount <= 0) throw ApiError(400, "无剩余可退金额")
            o.addProperty("refunded", true)
            o.addProperty("refundAmount", amount)
            call.user.addProperty("vip", false)
            call.user.addProperty("comicModuleExpiry", System.currentTimeMillis().toString())
            o
        }
    }
}
