/*
 * Shows installed apps in a RecyclerView split into two sections: the first trustedApps entries of
 * the list, then the rest. Section headers and rounded backgrounds are chosen purely from each
 * row's position against that count and the list size. On every bind the adapter hands the holder
 * the app, the click callback, the PackageManager, the count, the position and the size, so the
 * holder keeps no list state beyond its icon job. New data arrives only through updateList, which
 * rebinds everything, and a row tap reports back through Iclick.
 */
package com.velmevo.unblock.proxy.vpn.server.Adaptors

import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.velmevo.unblock.proxy.vpn.server.Model.InstalledApp
import com.velmevo.unblock.proxy.vpn.server.R

import de.hdodenhof.circleimageview.CircleImageView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class InstalledAppsAdaptor(
    private var list: ArrayList<InstalledApp>,
    private var iclick: Iclick,
    private var packageManager: PackageManager,
): RecyclerView.Adapter<InstalledAppsAdaptor.Viewholder>() {


    /**
     * Number of leading list entries drawn as the first section; it stays 0 until updateList sets
     * it, so row 0 then opens the second section.
     */
    private var trustedApps = 0
    interface Iclick{
        /**
         * Receives the tapped row's package name and the isTrusted flag it was bound with; a tap
         * changes no adapter state, and new data only arrives through updateList.
         */
        fun onAppAddedRemoved(packageName: String, trusted: Boolean)
    }
    class Viewholder(itemview: View): RecyclerView.ViewHolder(itemview){
        // The icon lookup for the app this row showed last; a rebind cancels it.
        private var iconJob: Job? = null
        fun binditem(app: InstalledApp, iclick: Iclick, packageManager: PackageManager, trustedApps: Int, currentPosition: Int, size: Int) {
            itemView.findViewById<TextView>(R.id.tv_title_app).text = app.appName

            // Branches are tested in order, so the boundary rows win over the last-row check.
            // Example with trustedApps 2 and size 5: position 0 gets the top background, position
            // 1 closes the first section with dialog_bk3, position 2 opens the second section with
            // its header, position 3 is plain and position 4 takes the last-row styling.
            if (currentPosition == trustedApps) {
                itemView.findViewById<TextView>(R.id.tv_un_trusted_apps).visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.item_back).setBackgroundResource(R.drawable.dialog_bk2)
                itemView.findViewById<ConstraintLayout>(R.id.app_view_layout).setBackgroundResource(R.color.main_background)
                itemView.findViewById<ImageView>(R.id.iv_separator).setBackgroundResource(R.color.reskin_header_tv)
            } else {
                if (currentPosition == trustedApps-1){
                    itemView.findViewById<TextView>(R.id.tv_un_trusted_apps).visibility = View.GONE
                    // When the first section holds one app, that row is both first and last, so it
                    // gets dialog_bk instead of dialog_bk3.
                    if (currentPosition != 0){
                        itemView.findViewById<ImageView>(R.id.item_back).setBackgroundResource(R.drawable.dialog_bk3)
                    }
                    else {
                        itemView.findViewById<ImageView>(R.id.item_back).setBackgroundResource(R.drawable.dialog_bk)
                    }
                    itemView.findViewById<ConstraintLayout>(R.id.app_view_layout).setBackgroundResource(R.color.main_background)
                    itemView.findViewById<ImageView>(R.id.iv_separator).setBackgroundResource(R.color.white)

                }else{
                    // Reached only when the last row is not one of the two boundary rows.
                    if (currentPosition == size-1){
                        itemView.findViewById<TextView>(R.id.tv_un_trusted_apps).visibility = View.GONE
                        // Resource id 0 removes the background; every branch sets each view
                        // because recycled rows keep whatever the previous bind left.
                        itemView.findViewById<ImageView>(R.id.item_back).setBackgroundResource(0)
                        itemView.findViewById<ConstraintLayout>(R.id.app_view_layout)
                            .setBackgroundResource(0)
                        itemView.findViewById<ImageView>(R.id.iv_separator).setBackgroundResource(R.color.white)
                    } else {
                        itemView.findViewById<TextView>(R.id.tv_un_trusted_apps).visibility = View.GONE

                        itemView.findViewById<ImageView>(R.id.iv_separator).setBackgroundResource(R.color.reskin_header_tv)
                        // Position 0 arrives here only when the first section holds at least two
                        // apps.
                        if (currentPosition == 0) {
                            itemView.findViewById<TextView>(R.id.tv__trusted_apps)
                                .setBackgroundResource(R.color.main_background)
                            itemView.findViewById<ImageView>(R.id.item_back)
                                .setBackgroundResource(R.drawable.dialog_bk2)
                            itemView.findViewById<ConstraintLayout>(R.id.app_view_layout)
                                .setBackgroundResource(R.color.main_background)

                        } else {
                            itemView.findViewById<TextView>(R.id.tv__trusted_apps)
                                .setBackgroundResource(0)
                            itemView.findViewById<ImageView>(R.id.item_back).setBackgroundResource(0)
                            itemView.findViewById<ConstraintLayout>(R.id.app_view_layout)
                                .setBackgroundResource(0)
                        }
                    }
                }
            }


            if (app.isTrusted){

                itemView.findViewById<ImageView>(R.id.add_icon).setImageResource(R.drawable.ic_delete)
            }else{
                itemView.findViewById<ImageView>(R.id.add_icon).setImageResource(R.drawable.ic_add_icon)

            }
            // With an empty first section, row 0 is also the second section's first row, so it
            // shows this text along with both headers.
            if (trustedApps == 0 && currentPosition == 0){
                itemView.findViewById<TextView>(R.id.tv_trusted_apps_text).visibility = View.VISIBLE
            }else{
                itemView.findViewById<TextView>(R.id.tv_trusted_apps_text).visibility = View.GONE
            }

            if (currentPosition == 0){
                itemView.findViewById<TextView>(R.id.tv__trusted_apps).visibility = View.VISIBLE

            }else{
                itemView.findViewById<TextView>(R.id.tv__trusted_apps).visibility = View.GONE
            }

            // The old drawable is not cleared first, so a recycled row shows its previous icon
            // until this lookup finishes.
            setAppIcon(packageManager, app.packageName)
            itemView.setOnClickListener{
                // The flag is captured at bind time; the row reports it unchanged until the next
                // rebind.
                iclick.onAppAddedRemoved(app.packageName,app.isTrusted)
            }

        }

        // Loads the icon on a background thread and sets it on the main thread
        private fun setAppIcon(packageManager: PackageManager, packagename: String) {

            iconJob?.cancel()
            // Each load starts a fresh scope on Dispatchers.Default; the job is kept only so the
            // next bind can cancel it.
            iconJob = CoroutineScope(Dispatchers.Default).launch {
                try {
                    var applicationIcon: Drawable = packageManager.getApplicationIcon(packagename)
                    withContext(Dispatchers.Main) {
                        itemView.findViewById<CircleImageView>(R.id.iv_app_icon).setImageDrawable(applicationIcon)
                    }
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                    withContext(Dispatchers.Main) {
                        itemView.findViewById<CircleImageView>(R.id.iv_app_icon).setImageDrawable(null)
                    }
                }
            }

        }
    }

    fun updateList(list: ArrayList<InstalledApp>, trustedApps: Int) {
        this.trustedApps = trustedApps
        this.list = list
        // A full refresh is needed because each row's styling depends on trustedApps and the list
        // size, so one change can restyle other rows.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Viewholder {
        return Viewholder(LayoutInflater.from(parent.context).inflate(R.layout.reskin_app_view, parent, false))
    }

    override fun onBindViewHolder(holder: Viewholder, position: Int) {
        // Position and size are read from the current list at bind time, so a rebind after
        // updateList picks up the new section boundary.
        holder.binditem(list[position], iclick, packageManager, trustedApps, position, list.size)
    }

    override fun getItemCount(): Int {
        return list.size
    }

}
