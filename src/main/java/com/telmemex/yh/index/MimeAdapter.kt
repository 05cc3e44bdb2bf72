/*
 * Binds the user's videos into cells that show a cover image and a formatted like count, with each
 * cover's height set from the screen width. Tapping a cell opens VideoPlayActivity with the
 * video's URLs and ids as extras. Long-pressing shows a quick action, then a confirmation dialog,
 * and only then calls deleteVideo. deleteVideo sends the delete request and posts a DelVideoEvent
 * on success. The listeners are set again on every bind, and each one captures that bind's item.
 */
package com.telmemex.yh.index

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.skin.QMUISkinManager
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.popup.QMUIPopups
import com.qmuiteam.qmui.widget.popup.QMUIQuickAction
import com.tencent.qcloud.ugckit.utils.ToastUtil
import com.tpa.client.tina.Tina
import com.tpa.client.tina.TinaException
import com.tpa.client.tina.callback.TinaSingleCallBack
import com.telmemex.yh.R
import com.telmemex.yh.base.BaseResponse
import com.telmemex.yh.event.DelVideoEvent
import com.telmemex.yh.network.request.DelVideoRequest
import com.telmemex.yh.network.response.VideoInfo
import com.telmemex.yh.pub.VideoPlayActivity
import com.telmemex.yh.utils.ImageUtils
import com.telmemex.yh.utils.StringUtils
import org.greenrobot.eventbus.EventBus

class MimeAdapter(data: MutableList<VideoInfo>) :
    BaseQuickAdapter<VideoInfo, BaseViewHolder>(R.layout.item_user_video, data) {

    override fun convert(holder: BaseViewHolder, item: VideoInfo) {
        var coverImage = holder.getView<ImageView>(R.id.iv_img)
        // The image is requested at 120dp square, which is independent of the height set on the
        // view below.
        ImageUtils.loadImgBySize(
            context,
            item.coverUrl,
            R.mipmap.ic_launcher,
            coverImage,
            QMUIDisplayHelper.dp2px(context, 120),
            QMUIDisplayHelper.dp2px(context, 120)
        )
        holder.getView<TextView>(R.id.tv_count).text = StringUtils.getNumber(item.thumbCount)

        // The existing params object is changed in place and its width is left as is. For example,
        // on a 1080px-wide screen at density 3, 48dp is 144px, so the height is (1080 - 144) / 3 =
        // 312px; integer division drops any remainder.
        val layoutParams = coverImage.layoutParams
        layoutParams.height =
            (QMUIDisplayHelper.getScreenWidth(context) - QMUIDisplayHelper.dp2px(context, 48)) / 3
        holder.itemView.setOnClickListener {
            val intent = Intent(context, VideoPlayActivity::class.java)
            // The four extras are keyed by plain strings, so any reader of them must use exactly
            // these keys.
            intent.putExtra("videoUrl", item.videoUrl)
            intent.putExtra("coverUrl", item.coverUrl)
            intent.putExtra("videoId", item.videoId)
            intent.putExtra("circleId", item.circleId)
            context.startActivity(intent)

        }
        holder.itemView.setOnLongClickListener {
            // The two 56dp values size the action item, and edgeProtection keeps the popup 20dp
            // from the screen edges.
            QMUIPopups.quickAction(
                context,
                QMUIDisplayHelper.dp2px(context, 56),
                QMUIDisplayHelper.dp2px(context, 56)
            )
                .shadow(true)
                .skinManager(QMUISkinManager.defaultInstance(context))
                .edgeProtection(QMUIDisplayHelper.dp2px(context, 20))
                .addAction(
                    QMUIQuickAction.Action()
                        .text("删除视频")
                        .onClick(QMUIQuickAction.OnClickListener { quickAction, action, position ->
                            quickAction.dismiss()
                            // Deletion needs a second confirmation; the cancel action only closes
                            // the dialog.
                            QMUIDialog.MessageDialogBuilder(context)
                                .setMessage("删除后将无法找回，确定删除？")
                                .addAction(R.string.cancel) { dialog, index -> dialog.dismiss() }
                                .addAction(R.string.ok) { dialog, index ->
                                    dialog.dismiss()
                                    deleteVideo(item)
                                }
                                .show()
                        })
                )
                .show(holder.itemView)
            // Returning true consumes the long press, so the click listener does not also open the
            // player.
            true
        }
    }

    /**
     * The item is not removed from this adapter's data. On success only an event is posted, and on
     * failure the message is shown.
     */
    private fun deleteVideo(item: VideoInfo) {
        Tina.build().call(DelVideoRequest().apply {
            videoId = item.videoId
        })
            .callBack(object : TinaSingleCallBack<BaseResponse> {
                override fun onSuccess(response: BaseResponse?) {
                    EventBus.getDefault().post(DelVideoEvent().apply {
                        // A null circleId is posted as 0, so subscribers receive 0 rather than
                        // null.
                        circleId = item.circleId ?: 0
                    })
                }

                override fun onFail(exception: TinaException) {
                    // The exception's errorMsg is appended to the fixed prefix and shown as a
                    // short toast.
                    ToastUtil.toastShortMessage("删除失败：" + exception.errorMsg)
                }
            })
            .request()
    }
}
