/*
 * Binds each UserInfo into an item_circle_join row, showing the nickname beside either the loaded
 * avatar or a round button that holds one initial. The adapter starts with an empty list, and
 * convert runs each time a row is bound or rebound.
 */
package com.telmemex.yh.index.adapter

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.telmemex.yh.R
import com.telmemex.yh.network.response.UserInfo
import com.telmemex.yh.utils.ImageUtils

class CircleJoinAdapter : BaseQuickAdapter<UserInfo, BaseViewHolder>(R.layout.item_circle_join, ArrayList()) {

    override fun convert(helper: BaseViewHolder, item: UserInfo) {
        val imgFace = helper.getView<QMUIRadiusImageView>(R.id.img_face)
        val qrbFace = helper.getView<QMUIRoundButton>(R.id.qrb_face)
        val tvName = helper.getView<TextView>(R.id.tv_name)

        // An avatar URL shows the image at 60dp square; without one, the round button shows the
        // nickname's first character instead, or nothing without a nickname.
        if (!TextUtils.isEmpty(item.userAvatar)) {
            // Both views' visibility is set in each branch because holders are recycled, so a row
            // could otherwise keep the view that the previous user needed.
            qrbFace.visibility = View.GONE
            imgFace.visibility = View.VISIBLE
            ImageUtils.loadImgBySize(context, item.userAvatar, R.mipmap.image_default, imgFace, QMUIDisplayHelper.dp2px(context, 60), QMUIDisplayHelper.dp2px(context, 60))
        } else {
            imgFace.visibility = View.GONE
            qrbFace.visibility = View.VISIBLE
            if (!TextUtils.isEmpty(item.userNickname)) {
                qrbFace.setText(item.userNickname!!.substring(0, 1))
            } else {
                // Clearing is needed so a recycled button does not keep the previous row's
                // initial.
                qrbFace.setText("")
            }
        }
        if (!TextUtils.isEmpty(item.userNickname)) {
            tvName.setText(item.userNickname)
        } else {
            // TextUtils.isEmpty covers both null and "", so either one shows this fallback label.
            tvName.setText("未知昵称")
        }
    }

}
