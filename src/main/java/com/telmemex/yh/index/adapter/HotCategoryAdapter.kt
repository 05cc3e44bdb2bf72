/*
 * Binds Category items to rows that show the name and an image loaded at 100dp by 100dp, and
 * passes the tapped row's categoryId to an optional listener; the list starts empty and is filled
 * through the base adapter.
 */
package com.telmemex.yh.index.adapter

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.telmemex.yh.R
import com.telmemex.yh.network.response.Category
import com.telmemex.yh.utils.ImageUtils

class HotCategoryAdapter : BaseQuickAdapter<Category, BaseViewHolder>(R.layout.item_hot_category, ArrayList()) {
    var selectedListener: OnSelectedListener? = null

    override fun convert(helper: BaseViewHolder, item: Category) {
        val tvTitle = helper.getView<TextView>(R.id.tv_name)
        val ivBg = helper.getView<ImageView>(R.id.iv_bg)

        tvTitle.text = item.name
        ImageUtils.loadImgBySize(context, item.image, R.mipmap.ic_launcher, ivBg, QMUIDisplayHelper.dp2px(context, 100), QMUIDisplayHelper.dp2px(context, 100))

        helper.itemView.setOnClickListener {
            if (selectedListener != null) {
                // The listener is read at tap time, so a listener set after the row was bound
                // still gets the click.
                selectedListener!!.onSelected(item.categoryId!!)
            }
        }
    }

    interface OnSelectedListener {
        fun onSelected(categoryId: Int)
    }
}
