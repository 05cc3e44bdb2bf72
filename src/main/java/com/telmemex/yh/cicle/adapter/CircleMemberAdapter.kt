/*
 * Binds three kinds of cell, chosen by UserInfo.op, and keeps the remove mode as adapter state
 * that every bind reads. The "+" and "-" cells are ordinary items in data, so the code that builds
 * the list decides whether an admin's extra cells appear. Tapping "-" flips the mode and rebinds
 * all cells. A member tap in remove mode goes confirmDel, then delMember, and only a successful
 * reply removes the member from the list.
 */
package com.telmemex.yh.cicle.adapter

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.tencent.qcloud.ugckit.utils.ToastUtil
import com.tpa.client.tina.Tina
import com.tpa.client.tina.TinaException
import com.tpa.client.tina.callback.TinaSingleCallBack
import com.telmemex.yh.R
import com.telmemex.yh.base.BaseResponse
import com.telmemex.yh.cicle.CircleMemberSearchActivity
import com.telmemex.yh.network.request.DelCircleMemberRequest
import com.telmemex.yh.network.response.UserInfo
import com.telmemex.yh.utils.ImageUtils

/**
 * Member grid of the circle detail screen. An admin's list ends with a "+" cell, which opens the
 * member search to invite someone, and a "-" cell, which turns the remove mode on and off. In that
 * mode a tap on a member asks before removing it from the circle.
 */
class CircleMemberAdapter(data: MutableList<UserInfo>, private val cId: Long) :
    BaseQuickAdapter<UserInfo, BaseViewHolder>(R.layout.item_circle_member, data) {

    /**
     * Starts off for each adapter and is not reset after a removal, so several members can be
     * removed in a row.
     */
    private var delMode = false

    override fun convert(helper: BaseViewHolder, item: UserInfo) {
        val imgFace = helper.getView<QMUIRadiusImageView>(R.id.img_face)
        val qrbFace = helper.getView<QMUIRoundButton>(R.id.qrb_face)
        val tvName = helper.getView<TextView>(R.id.tv_name)
        val tvDel = helper.getView<TextView>(R.id.tv_del)
        // Cells are recycled, so the marker is hidden first and each branch sets both face views
        // and the click listener again; otherwise a cell bound in remove mode would keep its
        // marker.
        tvDel.visibility = View.GONE

        when (item.op) {
            "+" -> {
                imgFace.visibility = View.GONE
                qrbFace.visibility = View.VISIBLE
                qrbFace.text = "+"
                tvName.text = "邀请"
                helper.itemView.setOnClickListener {
                    context.startActivity(Intent(context, CircleMemberSearchActivity::class.java).apply {
                        putExtra("circleId", cId)
                    })
                }
            }

            "-" -> {
                imgFace.visibility = View.GONE
                qrbFace.visibility = View.VISIBLE
                qrbFace.text = "-"
                tvName.text = if (delMode) "完成" else "移除"
                helper.itemView.setOnClickListener {
                    delMode = !delMode
                    // notifyDataSetChanged rebinds every cell, so all members show or hide tv_del
                    // and the "-" cell's label flips in one step.
                    notifyDataSetChanged()
                }
            }

            else -> {
                // Same cell as CircleJoinAdapter: the avatar, or the nickname's first character.
                if (!TextUtils.isEmpty(item.userAvatar) || TextUtils.isEmpty(item.userNickname)) {
                    // This branch is also taken when there is neither an avatar nor a nickname, so
                    // such a member gets the image view with an empty url.
                    qrbFace.visibility = View.GONE
                    imgFace.visibility = View.VISIBLE
                    ImageUtils.loadImgBySize(context, item.userAvatar, R.mipmap.image_default, imgFace, QMUIDisplayHelper.dp2px(context, 60), QMUIDisplayHelper.dp2px(context, 60))
                } else {
                    imgFace.visibility = View.GONE
                    qrbFace.visibility = View.VISIBLE
                    // Only reached when userNickname is not empty, so the !! cannot fail here;
                    // "Alice" shows "A".
                    qrbFace.text = item.userNickname!!.substring(0, 1)
                }
                tvName.text = if (!TextUtils.isEmpty(item.userNickname)) item.userNickname else "未知昵称"
                if (delMode) {
                    tvDel.visibility = View.VISIBLE
                }
                // Outside remove mode a member tap does nothing, but the listener is still set so
                // that a recycled "+" or "-" listener is replaced.
                helper.itemView.setOnClickListener {
                    if (delMode) {
                        confirmDel(item)
                    }
                }
            }
        }
    }

    /**
     * Cancel only closes the dialog; OK closes it first and then sends the removal. A null
     * nickname shows as empty quotes.
     */
    private fun confirmDel(item: UserInfo) {
        QMUIDialog.MessageDialogBuilder(context)
            .setMessage("确定将\"" + (item.userNickname ?: "") + "\"移出圈子吗?")
            .addAction(R.string.cancel) { dialog: QMUIDialog, _: Int -> dialog.dismiss() }
            .addAction(R.string.ok) { dialog: QMUIDialog, _: Int ->
                dialog.dismiss()
                delMember(item)
            }.show()
    }

    private fun delMember(item: UserInfo) {
        Tina.build()
            .call(DelCircleMemberRequest().apply {
                circleId = cId
                // memberId here takes userId as the String it is.
                memberId = item.userId
            })
            .callBack(object : TinaSingleCallBack<BaseResponse> {
                override fun onSuccess(response: BaseResponse?) {
                    // The remove mode stays on after success, and a failure keeps the cell,
                    // prefixing the server's errorMsg.
                    remove(item)
                    ToastUtil.toastShortMessage("已移出圈子")
                }

                override fun onFail(exception: TinaException) {
                    ToastUtil.toastShortMessage("移出失败：" + exception.errorMsg)
                }
            }).request()
    }
}
