/*
 * Renders a login tip string in which the two agreement labels become tappable, coloured spans.
 * Construction loads the tip from resources, and setLongText finds each label in it and attaches a
 * LongTextClick holding the matching URL. A tap routes back through the view's own onClick, which
 * opens WebActivity with that URL under the key "url".
 */
package com.telmemex.yh.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.telmemex.yh.R;
import com.telmemex.yh.web.WebActivity;

public class AgreementView extends AppCompatTextView implements LongTextViewClickListener {

    /**
     * Public and mutable; setLongText reads them each time it builds the spans, so a change takes
     * effect only on the next bingContent call.
     */
    public static String AGREEMENT_1 = "http://www.app.example:8080/user-agreement.html";
    public static String AGREEMENT_2 = "http://www.app.example:8080/privacy-policy.html";

    private Context context;
    private String contentStr;
    private Resources res;

    public AgreementView(Context context) {
        super(context);
        initView(context);
    }


    public AgreementView(Context context, AttributeSet set) {
        super(context, set);
        initView(context);
    }

    public AgreementView(Context context, AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
        initView(context);
    }


    private void initView(Context context) {
        this.context = context;
        this.res = context.getResources();
        bingContent();
    }


    /**
     * Public so the text can be rebuilt, for example after AGREEMENT_1 or AGREEMENT_2 change; it
     * replaces the previous text and its spans.
     */
    public void bingContent() {
        contentStr = res.getString(R.string.lib_login_sdk_fast_login_tip);
        setText(setLongText(contentStr));
    }


    private SpannableString setLongText(String content) {
        String[] agreementArray = {
                AGREEMENT_1,
                AGREEMENT_2,
        };
        // Parallel to agreementArray: the label at index i links to the URL at index i, so both
        // arrays must keep the same length and order.
        String[] strings = {
                res.getString(R.string.lib_login_sdk_fast_login_agreement_1),
                res.getString(R.string.lib_login_sdk_fast_login_agreement_2),
        };

        SpannableString spanString = new SpannableString(content);
        for (int i = 0; i < strings.length; i++) {
            // Each label must occur in the tip text; indexOf returns -1 when it does not, and
            // setSpan rejects a negative start. Only the first occurrence is linked.
            int startIndex = content.indexOf(strings[i]);
            int endIndex = startIndex + strings[i].length();
            spanString.setSpan(new LongTextClick(this, agreementArray[i]), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanString.setSpan(new ForegroundColorSpan(res.getColor(R.color._004EFF)), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        //设置该属性否则不会生效。点击后背景颜色为透明色
        setHighlightColor(Color.TRANSPARENT);
        //设置该属性否则不会生效
        setClickable(true);
        //加这个避免链接失效
        setMovementMethod(LinkMovementMethod.getInstance());
        return spanString;
    }

    /**
     * Called by LongTextClick with its stored URL; an empty or null link is ignored, otherwise
     * WebActivity is started from the view's context.
     */
    @Override
    public void onClick(String link) {
        if (!TextUtils.isEmpty(link)) {
            Bundle bundle = new Bundle();
            bundle.putString("url", link);
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    class LongTextClick extends ClickableSpan implements View.OnClickListener {
        private final LongTextViewClickListener clickListener;
        private String url;

        public LongTextClick(LongTextViewClickListener clickListener, String url) {
            this.clickListener = clickListener;
            this.url = url;
        }

        @Override
        public void onClick(View view) {
            clickListener.onClick(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Runs whenever the span is drawn, setting the paint colour and turning off the link
            // underline that super.updateDrawState turns on.
            ds.setColor(context.getResources().getColor(R.color.lib_login_sdk_333333));
            ds.setUnderlineText(false);
        }
    }

}
