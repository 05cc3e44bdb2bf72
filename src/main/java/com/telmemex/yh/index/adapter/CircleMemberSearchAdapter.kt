package com.telmemex.yh.index.adapter

import android.text.TextUtils
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.telmemex.yh.R
import com.telmemex.yh.network.response.UserInfo
import com.telmemex.yh.utils.ImageUtils

class CircleMemberSearchAdapter : BaseQuickAdapter<UserInfo, BaseViewHolder>(R.layout.item_circle_member_search, ArrayList()) {

    /**
     * Returns the first item in data with select set, or null when none is; any later selected
     * items are ignored.
     */
    val selectUser: UserInfo?
        get() {
            for (user in data) {
                if (user.select) {
                    return user
                }
            }
            return null
        }

    override fun convert(helper: BaseViewHolder, item: UserInfo) {
        val imgFace = helper.getView<ImageView>(R.id.iv_face)
        val tvName = helper.getView<TextView>(R.id.tv_name)
        val tvLabel = helper.getView<TextView>(R.id.tv_label)
        val rbCheck = helper.getView<RadioButton>(R.id.rb_check)



        ImageUtils.loadImgBySize(context, item.userAvatar, R.mipmap.image_default
                , imgFace, QMUIDisplayHelper.dp2px(context, 50), QMUIDisplayHelper.dp2px(context, 50))

        tvName.text = item.userNickname
        val tags = StringBuilder()
        // userTags must be non-null here. Each tag gets a leading comma and the first character is
        // dropped, so ["a", "b"] builds ",a,b" and shows "a,b"; an empty list clears the label.
        for (tag in item.userTags!!) {
            tags.append(",").append(tag)
        }
        if (!TextUtils.isEmpty(tags)) {
            tvLabel.text = tags.substring(1)
        } else {
            tvLabel.text = ""
        }

        // The listener of the row's last item is dropped first, so setting the state fires none.
        rbCheck.setOnCheckedChangeListener(null)
        rbCheck.isChecked = item.select
        rbCheck.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                item.select = !item.select
            }
        }

        // Tapping the row flips select and rebinds only this position, so the radio button shows
        // the new state.
        helper.itemView.setOnClickListener {
            item.select = !item.select
            notifyItemChanged(helper.adapterPosition)//刷新指定索引rv
        }

    }
}
