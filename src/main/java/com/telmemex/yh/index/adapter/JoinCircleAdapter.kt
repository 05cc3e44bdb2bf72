/*
 * Lists circle memberships as rows with an avatar, a name and a state button driven by joinState:
 * 2 shows a pending label with no action, 3 offers to accept an invite, and any other value hides
 * the button. Tapping a row opens CircleDetailActivity with the circleId extra. A long press shows
 * a popup whose one action asks for confirmation before calling quitCircle. Both network calls
 * change the bound data on success, so the list updates without a reload.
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
import com.tencent.qcloud.ugckit.utils.ToastUtil
import com.tpa.client.tina.Tina
import com.tpa.client.tina.TinaException
import com.tpa.client.tina.callback.TinaSingleCallBack
import com.telmemex.yh.R
import com.telmemex.yh.base.BaseResponse
import com.telmemex.yh.cicle.CircleDetailActivity
import com.telmemex.yh.event.CicleRefreshEvent
import com.telmemex.yh.network.request.AgreeInviteCircleRequest
import com.telmemex.yh.network.request.QuiteCircleRequest
import com.telmemex.yh.network.response.MyCircleListResponse
import com.telmemex.yh.utils.ImageUtils
import org.greenrobot.eventbus.EventBus

class JoinCircleAdapter : BaseQuickAdapter<MyCircleListResponse.Data, BaseViewHolder>(R.layout.item_fans_circle, ArrayList()) {

    override fun convert(helper: BaseViewHolder, item: MyCircleListResponse.Data) {
        val ivFace = helper.getView<ImageView>(R.id.img_face)
        val tvName = helper.getView<TextView>(R.id.tv_name)
        val tvNote = helper.getView<TextView>(R.id.tv_label)
        tvNote.visibility = View.GONE
        val qrbState: QMUIRoundButton = helper.getView(R.id.qrb)

        ImageUtils.loadImgBySize(context, item.circleAvatar, R.mipmap.image_default, ivFace, QMUIDisplayHelper.dp2px(context, 50), QMUIDisplayHelper.dp2px(context, 50))

        tvName.text = item.circleName

        // Every branch sets visibility explicitly because recycled holders keep whatever state the
        // previous row left on the button.
        when (item.joinState) {
            2 -> {
                qrbState.visibility = View.VISIBLE
                qrbState.text = "审核中"
                // The listener is cleared so a holder reused from a state-3 row cannot still send
                // an accept request.
                qrbState.setOnClickListener(null)
            }

            3 -> {
                qrbState.visibility = View.VISIBLE
                qrbState.text = "接受邀请"
                qrbState.setOnClickListener {
                    Tina.build()
                        .call(AgreeInviteCircleRequest().apply { circleId = item.circleId })
                        .callBack(object : TinaSingleCallBack<BaseResponse> {
                            override fun onSuccess(response: BaseResponse?) {
                                // joinState becomes 1, and notifyItemChanged then rebinds the row
                                // through the else branch, which keeps the button hidden. Hiding
                                // it here first shows the change at once.
                                item.apply { joinState = 1 }
                                qrbState.visibility = View.GONE
                                notifyItemChanged(helper.adapterPosition)
                            }

                            override fun onFail(exception: TinaException) {
                                // Only the error message is shown. The item and the button stay as
                                // they were, so the user can tap again.
                                ToastUtil.toastShortMessage(exception.errorMsg)
                            }
                        }).request()
                }
            }

            else -> {
                qrbState.visibility = View.GONE
            }
        }

        helper.itemView.setOnClickListener {
            // The "circleId" extra is the key the detail screen receives the circle under.
            context.startActivity(Intent(context, CircleDetailActivity::class.java).apply { putExtra("circleId", item.circleId) })
        }

        helper.itemView.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {

                // A new popup is built on each long press, with a 56dp by 56dp action size and
                // 20dp edge protection, and anchored to the row view.
                val quickAction = QMUIPopups.quickAction(context,
                        QMUIDisplayHelper.dp2px(context, 56),
                        QMUIDisplayHelper.dp2px(context, 56))
                        .shadow(true)
                        .skinManager(QMUISkinManager.defaultInstance(context))
                        .edgeProtection(QMUIDisplayHelper.dp2px(context, 20))
                // The popup is closed before the confirm dialog opens, and quitting starts only
                // from the dialog's OK action.
                quickAction.addAction(QMUIQuickAction.Action().text("退出圈子").onClick { quickAction, action, pos ->

                    quickAction.dismiss()
                    QMUIDialog.MessageDialogBuilder(context)
                            .setMessage("确定退出圈子" + "\"" + item.circleName + "\"" + "吗?")
                            .addAction(R.string.cancel) { dialog: QMUIDialog, _: Int -> dialog.dismiss() }
                            .addAction(R.string.ok) { dialog: QMUIDialog?, _: Int ->
                                dialog!!.dismiss()
                                quitCircle(item)
                            }.show()
                }).show(helper.itemView)
                // Returning true consumes the long press, so the row's plain click listener does
                // not also open the detail screen.
                return true
            }
        })
    }

    /**
     * Sends the quit request for item.circleId. On failure nothing in the list changes and no
     * message is shown.
     */
    private fun quitCircle(item: MyCircleListResponse.Data) {
        Tina.build()
            .call(QuiteCircleRequest().apply { circleId = item.circleId })
            .callBack(object : TinaSingleCallBack<BaseResponse?> {
                override fun onSuccess(response: BaseResponse?) {
                    // The row is found when the reply arrives, so rows that moved or left since
                    // the confirm don't matter. The event lets other screens reload their circle
                    // lists.
                    remove(item)
                    EventBus.getDefault().post(CicleRefreshEvent())
                }

                override fun onFail(exception: TinaException) {
                }
            }).request()
    }

}
