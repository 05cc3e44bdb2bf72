/*
 * Shows a video's comments in a bottom popup, with paged loading, posting a comment and liking a
 * comment. onCreate wires the views and loads the first page through bindData. Later load-more
 * gestures call bindData again, with lastCommentId as the paging cursor. pinlun posts a comment,
 * bumps commentCount in the header, resets the cursor and reloads. The nested adapter renders each
 * comment and sends like requests from its row views. An outside listener hears about each
 * successful post.
 */
package com.telmemex.yh.widget

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.util.XPopupUtils
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.tencent.qcloud.ugckit.utils.ToastUtil
import com.tpa.client.tina.Tina
import com.tpa.client.tina.TinaException
import com.tpa.client.tina.callback.TinaSingleCallBack
import com.telmemex.yh.R
import com.telmemex.yh.base.BaseResponse
import com.telmemex.yh.network.request.ListCommentRequest
import com.telmemex.yh.network.request.SaveCommentRequest
import com.telmemex.yh.network.request.ThumbCommentRequest
import com.telmemex.yh.network.response.ListCommentResponse
import com.telmemex.yh.utils.ImageUtils
import java.text.SimpleDateFormat
import java.util.ArrayList

/**
 * 底部弹出  播放评论
 */
class CommentPopup(context: Context, var mVideoId: Long, var commentCount: Long) : BottomPopupView(
    context
) {
    /**
     * Paging cursor sent as commentId by bindData. 0 asks for the first page and tells the
     * callbacks to replace the list rather than append to it.
     */
    var lastCommentId: Long = 0

    /**
     * Assigned in onCreate before the first bindData call, so the request callbacks that use it
     * must not run before onCreate.
     */
    lateinit var adapter: CommonListAdapter
    override fun onCreate() {
        super.onCreate()

        //禁止刷新功能
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableRefresh(false)
        // Each load-more fetches the page after the current lastCommentId and appends it.
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener {
            bindData()
        }

        //列表适配器设置
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        adapter = CommonListAdapter(context)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        //修改实际评论数
        findViewById<TextView>(R.id.tv_dis_count).text = "$commentCount" + "条评论"

        // The dialog's text is posted through pinlun only when the dialog reports success.
        findViewById<TextView>(R.id.btnComment).setOnClickListener {
            val dialog = EditCommentDialog(context);
            dialog.listener = object : EditCommentDialog.CommentListener {
                override fun onSuccess() {
                    pinlun(dialog.getComment().toString())
                }
            };
            dialog.show();
        }

        // The first load runs with lastCommentId still at 0, so its result goes through setData.
        bindData()
    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_comment
    }

    /**
     * Caps the popup at 70% of the window height: a 2000 px window gives 1400.
     */
    override fun getMaxHeight(): Int {
        return  (XPopupUtils.getWindowHeight(context) * 0.7f).toInt()
    }

    //绑定数据
    private fun bindData() {
        val request = ListCommentRequest()
        request.videoId = mVideoId
        request.commentId = lastCommentId

        Tina.build().call(request)
                .callBack(object : TinaSingleCallBack<ListCommentResponse?> {
                    override fun onSuccess(result: ListCommentResponse?) {
                        // Both finish calls are made because this one callback serves the first
                        // load and every load-more.
                        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
                        result?.data?.apply {
                            if (isNotEmpty()) {
                                // Cursor 0 marks the first page, which reveals the list, hides the
                                // empty text and replaces the items.
                                if (lastCommentId == 0L) {
                                    findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.tv_empty).visibility = View.GONE
                                    adapter.setData(this)
                                } else {
                                    adapter.addAllData(this)
                                }

                                // A page under 10 items ends paging. Otherwise the cursor becomes
                                // the commentId of index 9. For example, 10 results set the cursor
                                // from the tenth comment, while 7 results stop load-more.
                                if (size < 10) {
                                    findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMoreWithNoMoreData()
                                } else {
                                    lastCommentId = this[9].commentId!!
                                }
                            } else {
                                // An empty first page shows the empty state. An empty later page
                                // only disables further load-more.
                                if (lastCommentId == 0L)
                                    showEmpty()
                                else
                                    findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMoreWithNoMoreData()
                            }

                        }
                    }

                    // On failure the cursor is unchanged, so the next load-more asks for the same
                    // page again. Only a failed first page switches to the empty state.
                    override fun onFail(exception: TinaException) {
                        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
                        if (lastCommentId == 0L)
                            showEmpty()
                    }

                })

                .request()
    }

    /**
     * The list container and the empty text are kept in opposite visibility.
     */
    private fun showEmpty() {
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).visibility = View.GONE
        findViewById<TextView>(R.id.tv_empty).visibility = View.VISIBLE
    }

    /**
     * Posts msg as a comment on mVideoId. On success it updates the header count, reloads from the
     * first page and notifies listener. On failure it shows a toast with the server's error
     * message.
     */
    public fun pinlun(msg: String) {
        Tina.build()
                .call(SaveCommentRequest().apply {
                    videoId = mVideoId
                    comment = msg

                })
                .callBack(object : TinaSingleCallBack<BaseResponse?> {
                    override fun onSuccess(result: BaseResponse?) {
                        commentCount++
                        findViewById<TextView>(R.id.tv_dis_count).text = "$commentCount" + "条评论"
                        // Resetting the cursor makes bindData fetch the first page again, so
                        // setData replaces the list and the new comment can appear; load-more
                        // starts over with it.
                        lastCommentId = 0
                        // Re-arms load-more, which finishLoadMoreWithNoMoreData may have switched
                        // off on an earlier short page.
                        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setNoMoreData(false)
                        bindData()
                        // Called after the reload is started, not after it finishes. Nothing
                        // happens if no listener is set.
                        listener?.onSuccess()
                    }

                    override fun onFail(exception: TinaException) {
                        ToastUtil.toastShortMessage("评论失败：" + exception.errorMsg)
                    }

                })
                .request()
    }

    /**
     * 评论列表适配器
     */
    class CommonListAdapter(var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Backing list for every row. Both setData and addAllData mutate it in place.
         */
        var items: MutableList<ListCommentResponse.Comment> = ArrayList()

        //设置数据
        fun setData(items: List<ListCommentResponse.Comment>?) {
            if (items == null)
                return
            with(this.items) {
                clear()
                addAll(items)
                notifyDataSetChanged()
            }
        }

        //适配器插入数据
        fun addAllData(items: List<ListCommentResponse.Comment>?) {
            if (items == null)
                return

            with(this.items) {
                addAll(items)
                notifyDataSetChanged()
            }
        }

        /**
         * Formats with the default locale: year, month and day, then an AM/PM marker and a 12-hour
         * time.
         */
        var sdf = SimpleDateFormat("yyyy年MM月dd日 a h:mm")

        //创建viewholder
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val itemView = LayoutInflater.from(context).inflate(R.layout.item_comment, parent, false)
            return ItemViewHolder(itemView)
        }

        //列表项数量
        override fun getItemCount(): Int = items.size

        //数据绑定
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Only ItemViewHolder is ever created, so other holder types are never bound.
            when (holder) {
                is ItemViewHolder -> with(holder) {
                    if (items.size == 0)
                        return
                    // A non-empty avatar URL is loaded at 50 dp square with the default image as
                    // placeholder. An empty or null one shows the default image directly.
                    if (!TextUtils.isEmpty(items[position].userAvatar))
                        items[position].userAvatar?.let {
                            ImageUtils.loadImgBySize(context, it, R.mipmap.image_default,
                                    qiv_icon, QMUIDisplayHelper.dp2px(context, 50), QMUIDisplayHelper.dp2px(context, 50))
                        }
                    else {
                        qiv_icon.setImageResource(R.mipmap.image_default)
                    }
                    // Null nickname or content falls back to fixed placeholder text.
                    tv_name.text = items[position].userNickname ?: "未知昵称"
                    tv_content.text = items[position].comment ?: "未知内容"
                    tv_zan.text = items[position].thumbCount.toString()

                    // time is read as epoch milliseconds, and the non-null assertion throws if it
                    // is missing.
                    tv_time.text = sdf.format(java.util.Date(items[position].time!!))

                    // The icon reflects the server's thumbed flag at bind time.
                    if (items[position].thumbed) {
                        iv_zan.setImageResource(R.mipmap.icon_home_like_after)
                    } else {
                        iv_zan.setImageResource(R.mipmap.heart_icon)
                    }

                    //评论点赞
                    holder.iv_zan.setOnClickListener {
                        if (!items[position].thumbed) {
                            Tina.build().call(ThumbCommentRequest().apply {
                                commentId = items[position].commentId
                            }).callBack(object : TinaSingleCallBack<BaseResponse?> {
                                override fun onSuccess(result: BaseResponse?) {
                                    holder.iv_zan.setImageResource(R.mipmap.icon_home_like_after)
                                    holder.tv_zan.text = (items[position].thumbCount!! + 1).toString()

                                }

                                // A failed like leaves the row as it was.
                                override fun onFail(exception: TinaException) {

                                }

                            })
                                    .request()
                        }

                    }
                    // Tapping the count sends the like request without checking thumbed. Success
                    // updates the row the same way as the icon does.
                    holder.tv_zan.setOnClickListener {
                        Tina.build().call(ThumbCommentRequest().apply {
                            commentId = items[position].commentId
                        }).callBack(object : TinaSingleCallBack<BaseResponse?> {
                            override fun onSuccess(result: BaseResponse?) {
                                holder.iv_zan.setImageResource(R.mipmap.icon_home_like_after)
                                holder.tv_zan.text = (items[position].thumbCount!! + 1).toString()

                            }

                            override fun onFail(exception: TinaException) {
                            }

                        })
                                .request()
                    }
                }
            }
        }

        /**
         * Looks up the six child views once per holder so binding reuses them.
         */
        class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var qiv_icon: QMUIRadiusImageView = itemView.findViewById(R.id.qiv_icon)
            var tv_name: TextView = itemView.findViewById(R.id.tv_name)
            var tv_content: TextView = itemView.findViewById(R.id.tv_content)
            var tv_zan: TextView = itemView.findViewById(R.id.tv_zan)
            var iv_zan: ImageView = itemView.findViewById(R.id.iv_zan)
            var tv_time: TextView = itemView.findViewById(R.id.tv_time)

        }

    }

    /**
     * Told after each successful post made through pinlun.
     */
    var listener: CommentListener? = null

    interface CommentListener {
        fun onSuccess()
    }
}
