/*
 * Binds read-only member rows: a 50dp avatar, the nickname and the tags, with no click handling.
 */
package com.telmemex.yh.cicle.adapter

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.telmemex.yh.R
import com.telmemex.yh.network.response.UserInfo
import com.telmemex.yh.utils.ImageUtils

/**
 * One row per circle member: avatar, nickname and tags joined by ",".
 */
class CircleMemberListAdapter(data: MutableList<UserInfo>, cId: Long) :
    BaseQuickAdapter<UserInfo, BaseViewHolder>(R.layout.item_circle_member_list, data) {

    override fun convert(helper: BaseViewHolder, item: UserInfo) {
        ImageUtils.loadImgBySize(context, item.userAvatar, R.mipmap.image_default, helper.getView<ImageView>(R.id.iv_face),
            QMUIDisplayHelper.dp2px(context, 50), QMUIDisplayHelper.dp2px(context, 50))
        helper.getView<TextView>(R.id.tv_name).text = item.userNickname
        // Null tags give an empty label; tags ["a", "b"] show as "a,b".
        helper.getView<TextView>(R.id.tv_label).text = item.userTags?.joinToString(",") ?: ""
    }
}
