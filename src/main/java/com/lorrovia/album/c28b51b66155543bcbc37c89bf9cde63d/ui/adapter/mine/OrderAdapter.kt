/*
 * Turns each OrderData in orders into one row, and sends the refund bar's two buttons to onRefund:
 * false for the refund button, true for the recharge one. The page sets orders and refundEnabled,
 * then has to notify the adapter itself, because neither assignment triggers a redraw.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.mine

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.OrderData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.ItemOrderBinding

/**
 * The order page's rows: product, price, number and state. While [refundEnabled], a refundable order offers the
 * refund and "误充/充错了"; [onRefund] gets the order and whether the latter was picked.
 */
class OrderAdapter(private val onRefund: (OrderData, Boolean) -> Unit) : RecyclerView.Adapter<OrderAdapter.Holder>() {
    /**
     * Replaced as a whole by the caller. getItemCount and onBindViewHolder read it directly, so a
     * new list shows only after a notify call.
     */
    var orders: List<OrderData> = emptyList()
    /**
     * Read at bind time for every row, so a change reaches only the rows that are rebound
     * afterwards.
     */
    var refundEnabled = false

    class Holder(val binding: ItemOrderBinding) : RecyclerView.ViewHolder(binding.root)

    override fun getItemCount() = orders.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemOrderBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val order = orders[position]
        with(holder.binding) {
            // A null title falls back to "会员订单". A null price leaves only the fullwidth yuan sign,
            // while a price of "30" shows as ￥30.
            title.text = order.title ?: "会员订单"
            price.text = "\uffe5${order.price.orEmpty()}"
            orderNo.text = "订单号：${order.orderId}"
            // refunded is tested before paid, so an order flagged both ways shows "已退款". Neither
            // flag gives "未支付".
            state.text = when {
                order.refunded -> "已退款"
                order.paid -> "已支付"
                else -> "未支付"
            }
            // Both flags are required: a refundable order keeps the bar hidden while refundEnabled
            // is false.
            refundBar.visibility = if (refundEnabled && order.refundable) View.VISIBLE else View.GONE
            // The listeners are reset on every bind, so a recycled holder reports the order it
            // shows now, not the one it showed before.
            refund.setOnClickListener { onRefund(order, false) }
            recharge.setOnClickListener { onRefund(order, true) }
        }
    }
}
