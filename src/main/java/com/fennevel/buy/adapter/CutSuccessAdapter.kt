/*
 * Binds rows of bargain orders with an image, name, a price with a smaller ￥ sign and a
 * struck-through cross price. The row also has a button whose label, colours and background,
 * together with the visibility of the success count, depend on order_status. Tapping the button
 * opens the detail page with both goods_id and order_id.
 */
package com.fennevel.buy.adapter

import android.content.Context
import android.graphics.Paint
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.fennevel.buy.R
import com.fennevel.buy.base.BaseRecyclerAdapter
import com.fennevel.buy.entity.OrderInfo

class CutSuccessAdapter(
    private val mContext: Context,
    collection: Collection<OrderInfo.Order>
) : BaseRecyclerAdapter<OrderInfo.Order>(collection, R.layout.item_cut_success) {

    override fun onBindViewHolder(holder: SmartViewHolder, model: OrderInfo.Order?, position: Int) {
        if (model != null) {

            val icon = holder.findViewById<ImageView>(R.id.icon)
            val nametv = holder.findViewById<TextView>(R.id.name)
            val numtv = holder.findViewById<TextView>(R.id.success_num)
            val join = holder.findViewById<Button>(R.id.join)

            val pricetv = holder.findViewById<TextView>(R.id.price)
            val pricetv1 = holder.findViewById<TextView>(R.id.price1)

            // Only the first image is loaded, and only when the list is non-null and non-empty.
            if (model.goods_images != null && model.goods_images.size > 0) {
                Glide.with(mContext)
                    .load(model.goods_images.get(0))
                    .into(icon)
            }
            nametv.setText(model.goods_name)

            // The span from 0 to 1 shrinks only the ￥ sign to 80% of the price text size.
            val gray = "\uffe5" + model.real_price
            val s1 = SpannableString(gray)
            s1.setSpan(RelativeSizeSpan(0.8f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            pricetv.setText(s1)


            // Statuses "0" to "4" each set the text, background, text colour and success_num
            // visibility, so a recycled row keeps nothing of the order it showed before.
            if (model.order_status == "0") {
                join.setText("砍价免费拿")
                numtv.setVisibility(View.INVISIBLE)
                // Context.getDrawable(int) needs API level 21 or higher.
                join.setBackground(mContext.getDrawable(R.drawable.shape_red_bg))
                join.setTextColor(mContext.resources.getColor(R.color.white))

            } else if (model.order_status == "1") {

                numtv.setVisibility(View.INVISIBLE)
                join.setText(mContext.getString(R.string.take_continue))
                join.setBackground(mContext.getDrawable(R.drawable.shape_red_bg))
                join.setTextColor(mContext.resources.getColor(R.color.white))
            } else if (model.order_status == "2") {

                join.setText("砍价成功")
                numtv.setVisibility(View.VISIBLE)
                // Status "2" is the only one that shows the count, filling cut_success_count with
                // user_zero_cut_num and then zero_cut_num.
                numtv.setText(
                    mContext.getString(
                        R.string.cut_success_count,
                        model.user_zero_cut_num,
                        model.zero_cut_num
                    )
                )
                join.setBackground(mContext.getDrawable(R.drawable.shape_red_bg))
                join.setTextColor(mContext.resources.getColor(R.color.white))

            } else if (model.order_status == "3") {
                numtv.setVisibility(View.INVISIBLE)
                join.setText(mContext.getString(R.string.take_now))
                // Statuses "3" and "4" reverse the colours to main_color text on a white
                // background; statuses "0" to "2" use white text on red.
                join.setTextColor(mContext.resources.getColor(R.color.main_color))
                join.setBackground(mContext.getDrawable(R.drawable.shape_white_bg))


            } else if (model.order_status == "4") {
                numtv.setVisibility(View.INVISIBLE)
                join.setText(mContext.getString(R.string.take_off))
                join.setTextColor(mContext.resources.getColor(R.color.main_color))
                join.setBackground(mContext.getDrawable(R.drawable.shape_white_bg))
            }

            val paint = pricetv1.getPaint()
            // Assigning flags leaves only strike-through and anti-alias on this paint.
            paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
            pricetv1.setText("￥" + model.cross_price)


            // The listener is set again on every bind, so it captures this row's current order.
            // Unlike the goods list, it also passes order_id to the detail page.
            join.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    ARouter.getInstance().build("/app/Detail")
                        .withString("goods_id", model.goods_id).withString("order_id", model.order_id).navigation()
                }
            })
        }
    }
}
