package com.telmemex.yh.index.adapter

import android.content.Intent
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
import com.telmemex.yh.MyApp
import com.telmemex.yh.R
import com.telmemex.yh.base.BaseResponse
import com.telmemex.yh.cicle.CircleDetailActivity
import com.telmemex.yh.network.request.AgreeInviteCircleRequest
import com.telmemex.yh.network.request.JoinCircleRequest
import com.telmemex.yh.network.response.FindCircleResponse
import com.telmemex.yh.utils.ImageUtils
import java.io.Serializable

class CircleSearchAdapter : BaseQuickAdapter<FindCircleResponse.Data, BaseViewHolder>(R.layout.item_circle_search, ArrayList()) {

    override fun convert(helper: BaseViewHolder, item: FindCircleResponse.Data) {
        val imgFace = helper.getView<ImageView>(R.id.img_face)
        val tvName = helper.getView<TextView>(R.id.tv_name)
        val qrbAdd = helper.getView<QMUIRoundButton>(R.id.qrb_add)


        ImageUtils.loadImgBySize(context, item.circleAvatar, R.mipmap.image_default, imgFace, QMUIDisplayHelper.dp2px(context, 50), QMUIDisplayHelper.dp2px(context, 50))

        tvName.text = item.circleName


        // joinState codes: 1 joined, 2 under review, 3 invited, any other value may apply. Only 3
        // and the other values set a click listener on the button; the row's last one is dropped.
        qrbAdd.setOnClickListener(null)
        when (item.joinState) {
            1//已加入
            -> qrbAdd.text = "已加入"
            2//审核中
            -> qrbAdd.text = "审核中"
            3//接受邀请
            -> {
                qrbAdd.text = "接受邀请"
                // Accepting an invite sends AgreeInviteCircleRequest for this circle. On success
                // only the button text changes; on failure the message is shown.
                qrbAdd.setOnClickListener {
                    Tina.build()
                            .call(AgreeInviteCircleRequest().apply {
                                circleId = item.circleId!!
                            })
                            .callBack(object : TinaSingleCallBack<BaseResponse?> {
                                override fun onSuccess(response: BaseResponse?) {
                                    qrbAdd.text = "已加入"
                                }

                                override fun onFail(exception: TinaException) {
                                    ToastUtil.toastShortMessage(exception.errorMsg)
                                }
                            }).request()
                }
            }
            else//申请加入
            -> {
                qrbAdd.text = "申请加入"
                // circleId must be non-null when tapped, since it is passed to addCircle as a
                // Long.
                qrbAdd.setOnClickListener { addCircle(item.circleId!!) }
            }
        }

        // The whole row opens the circle detail, with circleId passed as a Serializable extra
        // under the key "circleId".
        helper.itemView.setOnClickListener {
            context.startActivity(Intent(this@CircleSearchAdapter.context, CircleDetailActivity::class.java).apply {
                putExtra("circleId", item.circleId as Serializable)
            })
        }

    }


    /**
     * Sends a join application. On success it shows a toast asking the user to wait for review,
     * then finishes whatever MyApp.curActivity holds when the response arrives. A failure shows
     * its message.
     */
    private fun addCircle(circleId: Long) {
        Tina.build()
                .call(JoinCircleRequest().apply {
                    this.circleId = circleId
                })
                .callBack(object : TinaSingleCallBack<FindCircleResponse?> {
                    override fun onSuccess(response: FindCircleResponse?) {
                        ToastUtil.toastShortMessage("申请成功，请等待审核通过")
                        MyApp.curActivity?.finish()
                    }

                    override fun onFail(exception: TinaException) {
                        ToastUtil.toastShortMessage(exception.errorMsg)
                    }
                }).request()
    }

}
