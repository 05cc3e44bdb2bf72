/*
 * Bottom dialog spanning the screen width that lists circles, one row per addItem call, with an
 * optional title. Rows are inflated into the layout's content container and carry their data
 * object as a tag. A single registered listener receives the dialog and that data when a row is
 * tapped. addItem and setOnContentItemClickListener return the dialog so calls can be chained.
 */
package com.telmemex.yh.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.telmemex.yh.R;
import com.telmemex.yh.network.response.MyCircleListResponse;

public class RoundDialog extends Dialog {
    //内容列表
    private LinearLayout contentLay;
    //点击监听
    private RoundDialog.OnContentItemClickListener listener;
    //标题
    private TextView tvTitle;
    //构造器
    public RoundDialog(Context context) {
        super(context, R.style.IM_Transparent2);
        init();
    }
    //初始化方法
    private void init() {
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        //设置视图
        getWindow().setContentView(R.layout.layout_bottom_select_dialog);
        //初始化内容列表
        initContent();
        //获取屏幕尺寸
        DisplayMetrics dm = new DisplayMetrics();

        // The dialog window is sized to the full screen width in pixels, read from the default
        // display.
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int widthPixels = dm.widthPixels;
        //获取提示框参数
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        //定位在底部
        lp.gravity = Gravity.BOTTOM;
        //透明度为1
        lp.alpha = 1.0f;
        //设置提示框宽度为屏幕宽度
        lp.width = widthPixels;
        getWindow().setAttributes(lp);
    }
    //初始化内容列表
    private void initContent() {
        // Works only after setContentView above, since both views come from that layout.
        contentLay = findViewById(R.id.select_content_lay);
        tvTitle = findViewById(R.id.tv_title);
    }

    public void setMaxHeight(){
        //控制提示款的高度，默认最多显示7个item
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Seven rows of 50dp each; at density 3 this is 150 * 7 = 1050 px.
        lp.height = QMUIDisplayHelper.dp2px(getContext(),50)*7;
    }

    //添加item
    public RoundDialog addItem(MyCircleListResponse.Data data) {
        //获取单个item的视图实例
        View itemView = getLayoutInflater().inflate(R.layout.item_bottom_select_content,null);
        //设置item视图高度为50dp
        itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, QMUIDisplayHelper.dp2px(getContext(),50)));
        TextView tvLeft = itemView.findViewById(R.id.tv_left);
        TextView tvRight = itemView.findViewById(R.id.tv_right);
        tvLeft.setText(data.getCircleName());
        String circle_right = "";
        // A public circle is labelled a fan circle visible to everyone; a private one is an
        // acquaintance circle, visible to everyone only when its tags contain "1" and otherwise
        // only to the circle itself.
        if (data.getPublic()) {
            circle_right = "粉丝圈 (视频所有人可见）";
        } else {
            if (data.getCircleTags()==null || data.getCircleTags().size()<=0 || !data.getCircleTags().contains("1")) {
                circle_right = "熟人圈（视频仅本圈可见）";
            } else {
                circle_right = "熟人圈（视频所有人可见）";
            }
        }
        tvRight.setText(circle_right);
        //将item添加到contentLay列表中
        contentLay.addView(itemView);
        //为每个item设置一个tag，绑定着该item相关的数据，方便响应事件
        itemView.setTag(data);
        //设置item点击事件
        itemView.setOnClickListener(v -> {
            // The listener is read at click time, so it can be set before or after items are
            // added.
            if (listener!=null) {
                listener.onClick(RoundDialog.this,(MyCircleListResponse.Data) v.getTag());
            }
        });
        //返回RoundDialog自己，支持链式调用
        return this;
    }
    //设置item点击事件
    public RoundDialog setOnContentItemClickListener(RoundDialog.OnContentItemClickListener listener){
        this.listener = listener;
        return this;
    }
    //点击事件接口
    public interface OnContentItemClickListener{
        public void onClick(RoundDialog dialog, MyCircleListResponse.Data clickItem);
    }

    public void addTitle( String title) {
        tvTitle.setText(title);
    }
}
