/*
 * Lists the user's own circles behind a fixed create-circle entry, and handles opening, reviewing
 * and deleting them. convert picks the kind of row by adapter position. Position 0 is always the
 * create entry, so the item bound there is never read, and every other position shows its circle.
 * A long press goes through a quick-action popup and a confirm dialog into delCircle, which
 * removes the row and posts CicleRefreshEvent only after the server reports success.
 */
package com.telmemex.yh.index.adapter

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.skin.QMUISkinManager
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.popup.QMUIPopups
import com.qmuiteam.qmui.widget.popup.QMUIQuickAction
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.tpa.client.tina.Tina
import com.tpa.client.tina.TinaException
import com.tpa.client.tina.callback.TinaSingleCallBack
import com.telmemex.yh.R
import com.telmemex.yh.base.BaseResponse
import com.telmemex.yh.cicle.CircleApplyListActivity
import com.telmemex.yh.cicle.CircleDetailActivity
import com.telmemex.yh.cicle.CreateCircleActivity
import com.telmemex.yh.event.CicleRefreshEvent
import com.telmemex.yh.network.request.DelCircleRequest
import com.telmemex.yh.network.response.MyCircleListResponse
import com.telmemex.yh.utils.ImageUtils
import java.io.Serializable
import org.greenrobot.eventbus.EventBus

class CreateCircleAdapter : BaseQuickAdapter<MyCircleListResponse.Data, BaseViewHolder>(R.layout.item_create_circle, ArrayList()) {

    override fun convert(helper: BaseViewHolder, item: MyCircleListResponse.Data) {
        val imgFace = helper.getView<ImageView>(R.id.img_face)
        val tvName = helper.getView<TextView>(R.id.tv_name)
        val tvLabel = helper.getView<TextView>(R.id.tv_label)
        val qrbOption = helper.getView<QMUIRoundButton>(R.id.qrb_option)

        // The check uses position, not item fields. The first element of data is therefore a
        // placeholder whose contents never appear.
        if (helper.adapterPosition == 0) {
            imgFace.setImageResource(R.drawable.icon_add)
            // Both the whole row and the button open CreateCircleActivity, with no extras.
            helper.itemView.setOnClickListener { context.startActivity(Intent(this@CreateCircleAdapter.context, CreateCircleActivity::class.java)) }
            qrbOption.setOnClickListener { context.startActivity(Intent(this@CreateCircleAdapter.context, CreateCircleActivity::class.java)) }
            // A recycled holder from a circle row would otherwise still offer deletion of that
            // circle here.
            helper.itemView.setOnLongClickListener(null)
            tvName.text = "创建圈子"
            tvLabel.text = "创建你的学生圈"
            qrbOption.text = "创建圈子"
            // These views are shown again here because circle rows hide the label and may hide the
            // button.
            qrbOption.visibility = View.VISIBLE
            tvLabel.visibility = View.VISIBLE
        } else {
            tvLabel.visibility = View.GONE
            // Loading the avatar also replaces the icon_add image left by a recycled create-entry
            // holder.
            ImageUtils.loadImgBySize(context, item.circleAvatar, R.mipmap.image_default, imgFace
                    , QMUIDisplayHelper.dp2px(context, 50), QMUIDisplayHelper.dp2px(context, 50))
            tvName.text = item.circleName
            helper.itemView.setOnClickListener {
                context.startActivity(Intent(this@CreateCircleAdapter.context, CircleDetailActivity::class.java).apply {
                    // A null circleId makes this cast throw when the row is tapped.
                    putExtra("circleId", item.circleId as Serializable)
                })
            }
            helper.itemView.setOnLongClickListener {
                // Each action is 56dp square, the popup stays 20dp inside the screen edges, and it
                // is anchored to the pressed row.
                QMUIPopups.quickAction(context, QMUIDisplayHelper.dp2px(context, 56), QMUIDisplayHelper.dp2px(context, 56)).shadow(true)
                        .skinManager(QMUISkinManager.defaultInstance(context))
                        .edgeProtection(QMUIDisplayHelper.dp2px(context, 20))
                        .addAction(QMUIQuickAction.Action().text("删除圈子").onClick { quickAction: QMUIQuickAction, action: QMUIQuickAction.Action, position: Int ->
                            quickAction.dismiss()
                            // Deleting also deletes the circle's videos, so a second confirmation
                            // is asked for. Only OK reaches delCircle, and cancel just closes the
                            // dialog.
                            QMUIDialog.MessageDialogBuilder(context)
                                    .setMessage("删除圈子会同时删除圈子里的所有视频，确认删除？")
                                    .addAction(R.string.cancel) { dialog: QMUIDialog, index: Int -> dialog.dismiss() }
                                    .addAction(R.string.ok) { dialog: QMUIDialog, index: Int ->
                                        dialog.dismiss()
                                        delCircle(item)
                                    }
                                    .show()
                        }).show(helper.itemView)
                // Returning true consumes the long press, so releasing the finger does not also
                // fire the click that opens the detail screen.
                true
            }
            // For example, applyCount 3 shows "审核申请（3）", while 0 or a negative count hides the
            // button.
            if (item.applyCount > 0) {
                qrbOption.visibility = View.VISIBLE
                qrbOption.text = "审核申请（" + item.applyCount + "）"
            } else {
                qrbOption.visibility = View.GONE
            }
            // The listener is set even when the button is hidden, and a GONE button cannot be
            // tapped.
            qrbOption.setOnClickListener { context.startActivity(Intent(this@CreateCircleAdapter.context, CircleApplyListActivity::class.java).apply { putExtra("circleId", item.circleId as Serializable) }) }

        }

    }

    /**
     * Sends DelCircleRequest for the circle. On success it drops the circle's row and posts
     * CicleRefreshEvent on the default EventBus. Failures change nothing.
     */
    private fun delCircle(item: MyCircleListResponse.Data) {
        Tina.build().call(DelCircleRequest().apply {
            // A null circleId throws here, before any request is sent.
            this.circleId = item.circleId!!
        })
                .callBack(object : TinaSingleCallBack<BaseResponse?> {
                    override fun onSuccess(response: BaseResponse?) {
                        // The row is found when the reply arrives, so rows that moved or left since
                        // the confirm don't matter.
                        remove(item)
                        // Posting the event lets other subscribers reload their circle data after
                        // the row is gone.
                        EventBus.getDefault().post(CicleRefreshEvent())
                    }

                    // A failure shows no message and leaves the row in place.
                    override fun onFail(exception: TinaException) {}
                }).request()
    }

}
