/*
 * Edit text that draws a clear icon at its right edge while it has focus and holds text, and
 * empties itself when that icon is tapped. The flag drawClearBitmapFlag is set by the text
 * watcher, the focus listener and the touch handler, and onDraw reads it to decide whether to
 * draw. The icon's bounds come from the view size, so they are only correct after onSizeChanged
 * has run. Tapping the icon clears the text and then notifies an optional OnDelClickListener.
 */
package com.telmemex.yh.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.telmemex.yh.R;

/**
 * 带有清除按钮的EditText。
 */
public class ClearEditText extends AppCompatEditText {

    private Bitmap drawClearBitmap;
    private Drawable clearDrawable;
    private Paint drawClearPaint;
    private int drawClearWidth;
    private int drawClearHeight;
    private int contentWidth;
    private float drawClearLeft;
    private float drawClearTop;
    private int contentHeight;
    private int oldPaddingRight;
    private int newPaddingRight;
    private boolean drawClearBitmapFlag;
    private OnDelClickListener onDelClickListener;

    public ClearEditText(Context context) {
        super(context);
        initView();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * At this point contentWidth and contentHeight are still 0, so the icon bounds computed here
     * are provisional until onSizeChanged recomputes them.
     */
    private void initView() {
        drawClearPaint = new Paint();
        drawClearPaint.setAntiAlias(true);
        //绘制清除图标bitmap
        initDrawClearBitmap();
        oldPaddingRight = getPaddingRight();
        // Reserves room so typed text does not run under the icon: with 15dp at density 3 (45 px)
        // and an original padding of 30 px, the new right padding is 30 + 45 + 15 = 90 px; the 15
        // is raw pixels.
        newPaddingRight =  oldPaddingRight + drawClearWidth + 15;
        //重新设置输入框的布局属性
        setPadding(getPaddingLeft(), getPaddingTop(), newPaddingRight, getPaddingBottom());

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s)) {
                    //如果未获取焦点，则输入框自然不需要去绘制清除按钮，自然需要设为false，而无需关注输入框中是否真的有内容。
                    drawClearBitmapFlag = hasFocus();
                    invalidate();
                } else {
                    drawClearBitmapFlag = false;
                    invalidate();
                }
            }
        });


        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    drawClearBitmapFlag = !TextUtils.isEmpty(getText());
                } else {
                    drawClearBitmapFlag = false;
                }
                invalidate();
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        contentWidth = w;
        contentHeight = h;
        //绘制清除图标bitmap
        initDrawClearBitmap();

    }

    /**
     * Places the 15dp icon vertically centred and flush against the original right padding: for a
     * 600x120 px view at density 3 with 30 px original padding, left = 600 - 45 - 30 = 525 and top
     * = (120 - 45) / 2 = 37 in integer division.
     */
    private void initDrawClearBitmap() {
        drawClearBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.lib_login_sdk_cancel_button);
        clearDrawable = getResources().getDrawable(R.drawable.lib_login_sdk_cancel_button);

        drawClearHeight = QMUIDisplayHelper.dp2px(getContext(),15);
        drawClearWidth = QMUIDisplayHelper.dp2px(getContext(),15);

        drawClearLeft = contentWidth - drawClearWidth - oldPaddingRight;
        drawClearTop = (contentHeight - drawClearHeight) / 2;

        clearDrawable.setBounds((int) drawClearLeft, (int) drawClearTop, (int) (drawClearLeft + drawClearWidth), (int) (drawClearTop + drawClearHeight));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // clear icon
        canvas.save();
        if (drawClearBitmapFlag) {
            // Translating by the scroll offset keeps the icon fixed on screen after the text has
            // scrolled, since its bounds are in view coordinates.
            canvas.translate(getScrollX(), getScrollY());
            clearDrawable.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a down event that lands in the icon area while the icon is shown is consumed; every
        // other event goes to the normal EditText handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN
                && isClearClick(event.getX(), event.getY()) && drawClearBitmapFlag) {
            drawClearBitmapFlag = false;
            // setText also fires afterTextChanged, which keeps the flag false because the text is
            // now empty.
            setText("");
            if (onDelClickListener != null) {
                onDelClickListener.onDelClick();
            }
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }


    /**
     * 是否点击到清除按钮
     */
    private boolean isClearClick(float clickX, float clickY) {


        // The hit area runs from the icon's left edge to the full view width over the whole
        // height, so it also covers the original right padding.
        if (clickX > drawClearLeft && clickX < contentWidth
                && clickY > 0 && clickY < contentHeight) {
            return true;
        } else {
            return false;
        }

    }

    public void setOnDelClickListener(OnDelClickListener listener) {
        this.onDelClickListener = listener;
    }

    public interface OnDelClickListener {
        void onDelClick();
    }


}
