/*
 * Binds a list of Records to rows showing the role name and the message. setData treats null as an
 * empty list and does not notify. Clicks report the current adapter position together with the
 * record captured at bind time.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.ai

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ai.Records
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.ItemChatRecordBinding

/** The user's chat records: the role and the message; a tap hands the record to the listener. */
class ChatRecordAdapter(private val context: Context) : RecyclerView.Adapter<ChatRecordAdapter.Holder>() {
    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int, dataBean: Records?)
    }

    class Holder(val binding: ItemChatRecordBinding) : RecyclerView.ViewHolder(binding.root)

    private var list: List<Records> = emptyList()
    private var listener: OnItemClickListener? = null

    fun setData(data: List<Records>?) {
        list = data.orEmpty()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemChatRecordBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val record = list[position]
        holder.binding.roleName.text = record.roleName
        // A sender equal to "user" gets the "我：" prefix; any other sender's content is shown as
        // is.
        holder.binding.content.text = if (record.sender == "user") "我：${record.content}" else record.content
        // bindingAdapterPosition is read when the click happens, while record is the item bound to
        // this row.
        holder.itemView.setOnClickListener { listener?.onItemClick(it, holder.bindingAdapterPosition, record) }
    }
}
