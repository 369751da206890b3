/*
 * Shows VPN locations in a RecyclerView, one inflated item_view row per entry, and reports row
 * taps through the Iclick callback. The adapter holds the current list and the name of the
 * connected server. Each bind passes both, along with the context and the callback, into
 * ViewHolder.binditem, which fills the row's title, flag image and checkbox. updateList replaces
 * the data and redraws every row, while the connected server name keeps the value given at
 * construction.
 */
package com.velmevo.unblock.proxy.vpn.server.Adaptors

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.velmevo.unblock.proxy.vpn.server.Model.VpnLocations
import com.velmevo.unblock.proxy.vpn.server.R
import de.hdodenhof.circleimageview.CircleImageView

class SearchAdaptor(
    private var list: ArrayList<VpnLocations>, var context: Context,
    private val iclick: Iclick, private val connectedServer: String
) :
    RecyclerView.Adapter<SearchAdaptor.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_view, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.binditem(list[position], context, iclick, connectedServer)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Points the adapter at the given list instead of copying into the old one. It then asks for a
     * full redraw, because no per-item difference is computed.
     */
    fun updateList(list: ArrayList<VpnLocations>) {
        this.list = list
        notifyDataSetChanged()
    }


    class ViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview) {
        fun binditem(
            location: VpnLocations, context: Context, iclick: Iclick,
            connectedServer: String
        ) {

            val titleServerRv : TextView = itemView.findViewById(R.id.tv_title_server_rv)
            titleServerRv.text = location.name
            Glide.with(context)
                .load("https://cdn.countryflags.com/thumbs/" + location.description + "/flag-400.png")
                .into(itemView.findViewById<CircleImageView>(R.id.flag_of_rv))
            // The listener is set again on every bind, so a recycled row reports the name of the
            // location it now shows rather than the one it held before.
            itemView.setOnClickListener {
                iclick.onServerClick(location.name)
            }
            // Mark the server the VPN is currently connected to
            if (location.name == connectedServer){
                itemView.findViewById<ImageView>(R.id.check_box).setImageResource(R.drawable.ic_checkbox_select)
            }else{
                itemView.findViewById<ImageView>(R.id.check_box).setImageResource(R.drawable.ic_checkbox)
            }
        }
    }

    interface Iclick {
        fun onServerClick(serverName: String)
    }
}
