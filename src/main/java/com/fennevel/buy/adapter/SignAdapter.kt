/*
 * Binds each sign-in entry, choosing the row background from its status and labelling it with the
 * kan_add string formatted with the entry's cut_num.
 */
package com.fennevel.buy.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.fennevel.buy.R
import com.fennevel.buy.base.BaseRecyclerAdapter
import com.fennevel.buy.entity.PersonInfo

class SignAdapter(private val mContext:Context,collection: Collection<PersonInfo.CountInfo.Task.SiginInfo.Newvalue>) :BaseRecyclerAdapter<PersonInfo.CountInfo.Task.SiginInfo.Newvalue>(collection,R.layout.item_sign){
    override fun onBindViewHolder(holder: SmartViewHolder, model: PersonInfo.CountInfo.Task.SiginInfo.Newvalue?, position: Int) {
        model?.apply {
            val layout = holder.findViewById<RelativeLayout>(R.id.sign_layout)
            val icon = holder.findViewById<ImageView>(R.id.icon)
            val tvSign = holder.findViewById<TextView>(R.id.sign)
            // Status "0" gets the gray shape and "1" the enabled one; any other value keeps the
            // background the reused row already had.
            if (status.equals("0")){
                layout.background = mContext.resources.getDrawable(R.drawable.shape_red_detail_gray_video)
            }else if (status.equals("1")){
                layout.background = mContext.resources.getDrawable(R.drawable.shape_red_detail_enable_video)
            }
            // cut_num is passed as the format argument, so the resource's placeholder decides how
            // it appears.
            tvSign.text = mContext.getString(R.string.kan_add,cut_num)
        }
    }
}
