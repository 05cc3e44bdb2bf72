/*
 * Builds the one-tap login authorization page as a centered dialog for the ShanYan SDK, and
 * measures the screen's shorter side for it. getDialogUiConfig loads the page's drawables from
 * resources, inflates a hidden loading view, and asks getScreenWidth for the dialog width before
 * handing everything to a single ShanYanUIConfig.Builder chain. Each call inflates a new view and
 * returns a new config, so nothing is shared between calls.
 */
package com.telmemex.yh.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;
import com.telmemex.yh.R;

/**
 * 配置工具类
 */
public class ConfigUtils {

    //获取小窗口数据
    public static ShanYanUIConfig getDialogUiConfig(Context context) {

        // Inflating with a null parent drops the root's layout_ attributes, so full-size layout
        // params are set explicitly on the next line.
        RelativeLayout loadingView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.shanyan_demo_dialog_layout, null);
        loadingView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Starts hidden; the view is handed to the builder through setLoadingView at the end of
        // the chain.
        loadingView.setVisibility(View.GONE);
        //设置授权页背景图
        Drawable authPageBgImgDrawable = context.getResources().getDrawable(R.drawable.shanyan_demo_auth_dialog_bg);
        //设置协议页面的返回图标
        Drawable privacyBgImg = context.getResources().getDrawable(R.drawable.shanyan_demo_return_bg);
        //设置logo图标
        Drawable logoDrawable = context.getResources().getDrawable(R.mipmap.ic_launcher);
        //设置登录按钮背景图为图片
        Drawable logBtnDrawable = context.getResources().getDrawable(R.drawable.shanyan_demo_auth_bt);
        //复选框未勾选状态图片控件背景图片
        Drawable checkBoxUncheckDrawable = context.getResources().getDrawable(R.drawable.shanyan_demo_uncheck_image);
        //复选框勾选状态图片控件背景图片
        Drawable checkBoxCheckedDrawable = context.getResources().getDrawable(R.drawable.shanyan_demo_check_image);
        // The dialog width is the shorter screen side in dp minus 66, for example a 360 dp wide
        // phone gives 294 dp; the width is computed on every call, so it follows the current
        // device.
        ShanYanUIConfig dialogUiConfig = new ShanYanUIConfig.Builder()//配置授权页UI
                .setDialogTheme(true, ConfigUtils.getScreenWidth(context, true) - 66, 400, 0, 0, false)//居中弹窗，设置弹窗宽度、高度

                .setAuthBGImgPath(authPageBgImgDrawable)//设置授权页面背景图片
                .setDialogDimAmount(0.6f)//设置授权页弹窗背景色昏暗度

                .setNavColor(Color.parseColor("#ffffff"))//设置导航栏颜色
                .setNavText("")//设置导航栏标题文字
                .setNavTextColor(0xFF080808)//设置导航栏标题文字颜色
                .setNavReturnImgPath(privacyBgImg) //隐私协议页面返回箭头路径
                .setNavReturnBtnWidth(25) //返回按钮宽度
                .setNavReturnBtnHeight(25)  //返回按钮高度
                .setNavReturnBtnOffsetRightX(15)  //导航栏右边缘与返回按钮靠近右边的侧边缘的偏移

                .setLogoImgPath(logoDrawable)//设置logo图标路径
                .setLogoWidth(108)//设置logo宽度
                .setLogoHeight(45)//设置logo高度
                .setLogoOffsetY(25)//设置logo相对于导航栏顶部Y偏移
                .setLogoHidden(false)//设置是否隐藏logo

                .setNumberColor(0xFF397BF9)//设置手机号码文字颜色
                .setNumFieldOffsetY(74)//设置手机号码相对于导航栏顶部Y偏移
                .setNumberSize(18)//设置手机号码文字字号（sp）

                .setLogBtnText("一键登录")//设置登录按钮文字
                .setLogBtnTextColor(0xFFFFFFFF)//设置登录按钮文字颜色
                .setLogBtnImgPath(logBtnDrawable)//设置登录按钮背景图样路径
                .setLogBtnOffsetY(140)//设置登录按钮相对导航栏顶部Y偏移
                .setLogBtnTextSize(15)//设置登录按钮文字字号（sp）
                .setLogBtnWidth(250)//设置登录按钮宽度
                .setLogBtnHeight(40)//设置登录按钮高度


                .setAppPrivacyOne("猫刷刷用户协议", "http://www.agreement.example:8080/user-agreement.html")//设置开发者隐私条款1名称和url(名称，url)
                .setAppPrivacyTwo("猫刷刷隐私政策", "http://www.agreement.example:8080/privacy-policy.html")//设置开发者隐私条款2名称和url(名称，url)
                .setAppPrivacyColor(0xFF666666, 0xFF0085D0)//设置隐私条款文字颜色和协议名称颜色
                .setPrivacyOffsetBottomY(20)//设置隐私条款相对于界面底部Y偏移

                .setUncheckedImgPath(checkBoxUncheckDrawable)
                .setCheckedImgPath(checkBoxCheckedDrawable)
                .setPrivacyState(false)//设置隐私条款默认选中状态   true：选中,false：未选中
                .setPrivacyText("登录即表示同意", "和", "、", "、", "")
                .setSloganTextColor(0xFF999999)//设置slogan文字颜色
                .setSloganOffsetY(104)//设置slogan相对于导航栏顶部Y偏移
                .setSloganTextSize(9)//设置slogan字号

                .setLoadingView(loadingView)
                .build();
        // The returned config holds the loading view inflated on this call, so two calls never
        // share a view.
        return dialogUiConfig;
    }

    /**
     * 获取屏幕较短边的宽度
     *
     * @param is_dp true 返回的是dp
     */
    public static int getScreenWidth(Context context, boolean is_dp) {
        // Takes the shorter of the display's two sides, so the result is the same in portrait and
        // landscape.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();

        // getSize fills size in pixels, for example 1080 by 1920 on a portrait phone.
        display.getSize(size);

        int width = 0;
        // Picks the smaller side: for 1080 by 1920 or 1920 by 1080, width becomes 1080.
        if (size.x > size.y) {
            width = size.y;
        } else {
            width = size.x;
        }
        // The density is read from a separate metrics query and is only used when dp is requested.
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        if (!is_dp) {
            return width;
        } else {
            // Pixels are divided by density and truncated toward zero: 1080 px at density 3.0
            // gives 360 dp, and 1080 at 2.75 gives 392 rather than 392.7.
            int dpWidth = (int) (width / metric.density);
            return dpWidth;
        }
    }
}
