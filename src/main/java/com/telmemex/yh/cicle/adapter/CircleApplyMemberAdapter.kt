/*
 * Binds each applicant's avatar, nickname and tags, and turns a tap on agree or refuse into a
 * request for that row's user in circle cId. Both buttons go through handle, which sends the
 * request and changes the list only when the reply succeeds. On success the row is dropped and the
 * given toast shown. On failure the server's message is shown and the row stays. The adapter
 * starts with an empty list, so its owner supplies the applicants.
 */
package com.telmemex.yh.cicle.adapter

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.tencent.qcloud.ugckit.utils.ToastUtil
import com.tpa.client.tina.Tina
import com.tpa.client.tina.TinaException
import com.tpa.client.tina.callback.TinaSingleCallBack
import com.telmemex.yh.R
import com.telmemex.yh.base.BaseRequest
import com.telmemex.yh.base.BaseResponse
import com.telmemex.yh.network.request.AgreeJoinCircleRequest
import com.telmemex.yh.network.request.RefuseJoinCircleRequest
import com.telmemex.yh.network.response.UserInfo
import com.telmemex.yh.utils.ImageUtils

/**
 * Applicants to one circle. Each row agrees or refuses the application; a handled row leaves the list.
 */
class CircleApplyMemberAdapter(private val cId: Long) :
    BaseQuickAdapter<UserInfo, BaseViewHolder>(R.layout.item_circle_apply_member, ArrayList()) {

    override fun convert(helper: BaseViewHolder, item: UserInfo) {
        ImageUtils.loadImgBySize(context, item.userAvatar, R.mipmap.image_default, helper.getView<ImageView>(R.id.iv_face),
            QMUIDisplayHelper.dp2px(context, 50), QMUIDisplayHelper.dp2px(context, 50))
        helper.getView<TextView>(R.id.tv_name).text = item.userNickname
        // Null tags give an empty label; tags ["a", "b"] show as "a,b".
        helper.getView<TextView>(R.id.tv_label).text = item.userTags?.joinToString(",") ?: ""

        // memberId is a Long in these two requests, while UserInfo.userId is a String.
        helper.getView<QMUIRoundButton>(R.id.qrb_agree).setOnClickListener {
            handle(item, AgreeJoinCircleRequest().apply {
                circleId = cId
                // toLongOrNull turns a missing or non-numeric userId into a null memberId, and the
                // request is still sent.
                memberId = item.userId?.toLongOrNull()
            }, "已同意")
        }
        helper.getView<QMUIRoundButton>(R.id.qrb_refuse).setOnClickListener {
            handle(item, RefuseJoinCircleRequest().apply {
                circleId = cId
                memberId = item.userId?.toLongOrNull()
            }, "已拒绝")
        }
    }

    /**
     * The request object decides which endpoint is called, and done is the toast text for success.
     * remove(item) finds the row by the item itself, so rows that moved while the reply was
     * pending do not matter.
     */
    private fun handle(item: UserInfo, request: BaseRequest, done: String) {
        Tina.build().call(request).callBack(object : TinaSingleCallBack<BaseResponse> {
            override fun onSuccess(response: BaseResponse?) {
                remove(item)
                ToastUtil.toastShortMessage(done)
            }

            // A failure leaves the row in place, so the user can tap again.
            override fun onFail(exception: TinaException) {
                ToastUtil.toastShortMessage(exception.errorMsg)
            }
        }).request()
    }
}
