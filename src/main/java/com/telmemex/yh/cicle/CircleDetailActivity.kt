/*
 * Shows one circle's details, loaded by the id passed in the "circleId" extra, and lets an admin
 * change its name and avatar. onCreate reads the id and builds the views and member grid once.
 * onResume reloads the circle through initData every time the screen returns, so changes made in
 * the member or apply-list screens show up afterwards. A successful load fills circleInfo and
 * admin, which the click handlers set in initView read later. Name and avatar edits both send an
 * UpdateCircleRequest built from circleInfo with one field replaced.
 */
package com.telmemex.yh.cicle

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.tencent.qcloud.ugckit.utils.FileUtils
import com.tencent.qcloud.ugckit.utils.ToastUtil
import com.tpa.client.tina.Tina
import com.tpa.client.tina.TinaException
import com.tpa.client.tina.callback.TinaSingleCallBack
import com.telmemex.yh.R
import com.telmemex.yh.base.BaseActivity
import com.telmemex.yh.cicle.adapter.CircleMemberAdapter
import com.telmemex.yh.network.request.GetCircleDetailRequest
import com.telmemex.yh.network.request.UpdateCircleRequest
import com.telmemex.yh.network.response.CreateCircleResponse
import com.telmemex.yh.network.response.GetCircleDetailResponse
import com.telmemex.yh.network.response.UserInfo
import com.telmemex.yh.utils.ImageUtils
import com.telmemex.yh.utils.StatusBarHelper

class CircleDetailActivity : BaseActivity() {
    /**
     * Circle id taken from the intent extra; 0 means no id was passed, and onCreate closes the
     * screen in that case.
     */
    var cId: Long = 0
    lateinit var circleMemberAdapter: CircleMemberAdapter
    /**
     * Last loaded circle, null until a load succeeds; both update requests copy their unchanged
     * fields from it.
     */
    private var circleInfo: GetCircleDetailResponse.Data? = null
    /**
     * False until a load reports the user as admin, so the avatar, name and apply-list taps do
     * nothing before then.
     */
    var admin = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_circle_detail)
        StatusBarHelper.immersiveStatusBar(this, 0f)
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        cId = intent.getLongExtra("circleId", 0)
        // Finishing inside onCreate ends the activity without it being resumed, so initView and
        // initData never run for a missing id.
        if (cId == 0L) {
            finish()
            return
        }
        // Runs before onResume, so the lateinit circleMemberAdapter exists before the first load
        // result arrives.
        initView()
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, including the first one, so each return from another screen
        // brings fresh data.
        initData()
    }

    private fun initData() {
        Tina.build().call(GetCircleDetailRequest().apply {
            circleId = cId
        }).startCallBack {
            showLoading()
        }.endCallBack {
            hidLoading()
        }.callBack(object : TinaSingleCallBack<GetCircleDetailResponse> {
            override fun onSuccess(response: GetCircleDetailResponse?) {
                // A success response with null data is handled like a failure in the else branch:
                // a toast, then the screen closes.
                val data = response?.data
                if (data != null) {
                    circleInfo = data
                    findViewById<TextView>(R.id.tv_name).text = data.circleName
                    findViewById<TextView>(R.id.tv_name_1).text = data.circleName
                    findViewById<TextView>(R.id.tv_code).text = data.circleCode
                    findViewById<TextView>(R.id.tv_type).text =
                        if (data.public) "粉丝圈" else "熟人圈"
                    // A public circle always gets the all-visible text. Otherwise the default is
                    // the circle-only text, and tags decide it: "0" is checked first and wins over
                    // "1". For example, tags holding both "0" and "1" still give the circle-only
                    // text.
                    findViewById<TextView>(R.id.tv_see).text = if (data.public) {
                        "视频所有人可见"
                    } else {
                        val circleTags = data.circleTags
                        var text = "视频仅本圈可见"
                        if (circleTags?.isNotEmpty() == true) {
                            if (circleTags.contains("0")) {
                                text = "视频仅本圈可见"
                            } else if (circleTags.contains("1")) {
                                text = "视频所有人可见"
                            }
                        }
                        text
                    }
                    // Loads the avatar at a 40dp square, showing image_default as the placeholder.
                    ImageUtils.loadImgBySize(
                        this@CircleDetailActivity,
                        data.circleAvatar,
                        R.mipmap.image_default,
                        findViewById(R.id.iv_circle),
                        QMUIDisplayHelper.dp2px(this@CircleDetailActivity, 40),
                        QMUIDisplayHelper.dp2px(this@CircleDetailActivity, 40)
                    )

                    // The apply row shows only to an admin with pending applications, for example
                    // applyCount 3 shows "3"; everyone else gets it hidden.
                    if (data.admin) {
                        if (data.applyCount > 0) {
                            findViewById<LinearLayout>(R.id.layout_apply).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_appply).text =
                                "${data.applyCount}"
                        } else {
                            findViewById<LinearLayout>(R.id.layout_apply).visibility = View.GONE
                        }
                    } else {
                        findViewById<LinearLayout>(R.id.layout_apply).visibility = View.GONE
                    }
                    admin = data.admin
                    // The listener is set again on each load and reads the admin field at click
                    // time, so it follows the latest load.
                    findViewById<QMUIRadiusImageView>(R.id.iv_circle).setOnClickListener {
                        if (admin) {
                            showAblum()
                        }
                    }
                    // Copies the circle code as plain text with no label, then shows a toast.
                    findViewById<TextView>(R.id.tv_code).setOnClickListener {
                        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                        val clip = ClipData.newPlainText(null, data.circleCode)
                        clipboard.setPrimaryClip(clip)
                        if (clipboard.hasPrimaryClip()) {
                            clipboard.primaryClip?.getItemAt(0)!!.text
                        }
                        ToastUtil.toastShortMessage("圈子号已复制到剪贴板")
                    }
                    val members = data.members
                    // When members is null or empty the adapter is not touched and keeps whatever
                    // it last showed.
                    if (!members.isNullOrEmpty()) {
                        val list = ArrayList<UserInfo>()
                        list.addAll(members)
                        // Fifteen cells fill three rows of the five-column grid. Longer lists are
                        // cut to that (an admin's "+" and "-" count, so 14 members are cut too)
                        // and the rest are reached through tv_more.
                        if (list.size >= (if (data.admin) 14 else 15)) {
                            // admins get "+" and "-" entries at the end of the member grid
                            val cells: MutableList<UserInfo> = if (data.admin) {
                                // For an admin with 20 members: 20 >= 14, so the first 13 plus "+"
                                // and "-" make 15 cells. The cells are added through the sublist,
                                // so they go into list itself.
                                val subList = list.subList(0, 13)
                                val inviteCell = UserInfo()
                                inviteCell.op = "+"
                                subList.add(inviteCell)
                                val removeCell = UserInfo()
                                removeCell.op = "-"
                                subList.add(removeCell)
                                subList
                            } else {
                                // For a non-admin with 15 or more members: the first 15 are shown
                                // as they are.
                                list.subList(0, 15)
                            }
                            circleMemberAdapter.setList(cells)

                            // tv_more opens the full member list for the same circle id.
                            findViewById<TextView>(R.id.tv_more).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_more).setOnClickListener {
                                val intent =
                                    Intent(this@CircleDetailActivity, CirclePeopleActivity::class.java)
                                intent.putExtra("circleId", cId)
                                startActivity(intent)
                            }
                        } else {
                            // Shorter lists are shown in full. An admin with 10 members gets 12
                            // cells: 10 members, then "+" and "-".
                            if (data.admin) {
                                val inviteCell = UserInfo()
                                inviteCell.op = "+"
                                list.add(inviteCell)

                                val removeCell = UserInfo()
                                removeCell.op = "-"
                                list.add(removeCell)
                            }
                            circleMemberAdapter.setList(list)
                        }
                    }
                } else {
                    ToastUtil.toastShortMessage("获取圈子信息失败，请重试")
                    finish()
                }
            }

            // A failed load closes the screen, so no half-filled detail page is left open.
            override fun onFail(exception: TinaException) {
                ToastUtil.toastShortMessage("获取圈子信息失败，请重试")
                finish()
            }
        }).request()
    }

    override fun onPictureSelected(path: String) {
        showLoading()
        // Copies the picked image into the app's files directory, named by the current time in
        // milliseconds, and uploads that copy instead of the original path. The loading shown here
        // stays up until hidLoading runs, which onPictureUpload does first.
        val copyPath = filesDir.path + "/" + System.currentTimeMillis() + ".jpg"
        FileUtils.copyFile(path, copyPath)
        uploadPicture(copyPath)
    }

    override fun onPictureUpload(url: String) {
        hidLoading()
        // An empty URL leaves the avatar and circleInfo unchanged.
        if (TextUtils.isEmpty(url)) {
            return
        }
        ImageUtils.loadImgBySize(
            this@CircleDetailActivity,
            url,
            R.mipmap.image_default,
            findViewById(R.id.iv_circle),
            QMUIDisplayHelper.dp2px(this@CircleDetailActivity, 40),
            QMUIDisplayHelper.dp2px(this@CircleDetailActivity, 40)
        )
        // Name and tags are resent from the loaded data so that only the avatar changes. The new
        // image is shown before the server answers, and circleInfo takes the new avatar once it
        // is saved.
        Tina.build().call(UpdateCircleRequest().apply {
            circleId = circleInfo!!.circleId
            circleName = circleInfo!!.circleName
            circleTags = circleInfo!!.circleTags
            circleAvatar = url
        }).startCallBack {
            showLoading()
        }.endCallBack {
            hidLoading()
        }.callBack(object : TinaSingleCallBack<CreateCircleResponse> {
            override fun onSuccess(response: CreateCircleResponse?) {
                // Keeping circleInfo in step matters because updateCircleName sends circleInfo's
                // avatar. A failed save leaves the old avatar there while the new image stays on
                // screen.
                circleInfo!!.circleAvatar = url
            }

            override fun onFail(exception: TinaException) {
                ToastUtil.toastShortMessage("圈子头像修改失败：" + exception.errorMsg)
            }
        }).request()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            onBackPressed()
        }
        // Five columns; the 15-cell cap in initData fills exactly three rows.
        val manager = GridLayoutManager(this, 5)
        findViewById<RecyclerView>(R.id.rv_main).layoutManager = manager
        findViewById<RecyclerView>(R.id.rv_main).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rv_main).addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // 10dp on every side of each cell, so neighbouring cells end up 20dp apart and
                // outer edges 10dp from the list border.
                outRect.left = QMUIDisplayHelper.dp2px(this@CircleDetailActivity, 10)
                outRect.right = QMUIDisplayHelper.dp2px(this@CircleDetailActivity, 10)
                outRect.bottom = QMUIDisplayHelper.dp2px(this@CircleDetailActivity, 10)
                outRect.top = QMUIDisplayHelper.dp2px(this@CircleDetailActivity, 10)
            }
        })
        // Starts empty; initData swaps in the member cells once the circle loads.
        circleMemberAdapter = CircleMemberAdapter(ArrayList(), cId)
        findViewById<RecyclerView>(R.id.rv_main).adapter = circleMemberAdapter
        // Only an admin gets the rename dialog.
        findViewById<LinearLayout>(R.id.layout_name).setOnClickListener {
            if (!admin) {
                return@setOnClickListener
            }
            val builder = QMUIDialog.EditTextDialogBuilder(this)
            val dialog = builder.setTitle("修改圈子名称")
                .setPlaceholder("请输入新圈子名称")
                .setInputType(InputType.TYPE_CLASS_TEXT)
                .setPlaceholder("圈子名称（1-16字）")
                .setTextWatcher(object : TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {

                    }

                    override fun afterTextChanged(s: Editable?) {
                    }

                })
                .addAction("取消") { dialog: QMUIDialog, index: Int -> dialog.dismiss() }
                .addAction(
                    "确定"
                ) { dialog, index ->
                    val text = builder.editText.text
                    // The length filter already stops typing past 16, so this check mostly catches
                    // an empty name. The dialog then stays open with a toast; a valid name is sent
                    // and the dialog closes.
                    if (text == null || text.isEmpty() || text.length > 16) {
                        ToastUtil.toastShortMessage("圈子名称为1到16个字")
                    } else {
                        updateCircleName(text.toString())
                        dialog.dismiss()
                    }
                }
                .create(R.style.QMUI_Dialog)
            // Caps input at 16 characters, matching the 1–16 rule checked on confirm.
            builder.editText.filters = arrayOf<InputFilter>(
                InputFilter.LengthFilter(16)
            )
            dialog.show()
        }
        // Opens the application list for this circle, for admins only.
        findViewById<LinearLayout>(R.id.layout_apply).setOnClickListener {
            if (!admin) {
                return@setOnClickListener
            }
            val intent = Intent(this, CircleApplyListActivity::class.java)
            intent.putExtra("circleId", cId)
            startActivity(intent)
        }
    }

    /**
     * Renames the circle, sending the current tags and avatar with the new name. On success
     * initData reloads, which refreshes both name views from the server. On failure the old name
     * stays and the error message is shown.
     */
    fun updateCircleName(name: String) {
        Tina.build().call(UpdateCircleRequest().apply {
            // Uses cId rather than circleInfo's id; both come from the same circle, since initData
            // loads by cId.
            circleId = cId
            circleName = name
            // Tags and avatar come from the last load or saved avatar. circleInfo is non-null here
            // because the name dialog opens only once admin has been set by a successful load.
            circleTags = circleInfo!!.circleTags
            circleAvatar = circleInfo!!.circleAvatar
        }).startCallBack {
            showLoading()
        }.endCallBack {
            hidLoading()
        }.callBack(object : TinaSingleCallBack<CreateCircleResponse> {
            override fun onSuccess(response: CreateCircleResponse?) {
                ToastUtil.toastShortMessage("圈子名称修改成功")
                initData()
            }

            override fun onFail(exception: TinaException) {
                ToastUtil.toastShortMessage("圈子名称修改失败：" + exception.errorMsg)
            }
        }).request()
    }

}
