/*
 * Builds a two-sided bar by inflating a fixed layout into this RelativeLayout, with an icon and a
 * label on each side. ButterKnife binds the child views into the annotated fields. XML attributes
 * then set icons, texts and text colors. Taps on either side's container go to a single
 * ContentBarClickListener. Setters let callers change icons, texts and sizes after inflation.
 */
package com.zenlevex.ftfinder.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlevex.finder.R;

public class ContentBarView extends RelativeLayout {

    @BindView(R.id.layout_cb_left)
    LinearLayout layoutLeft;
    @BindView(R.id.layout_cb_right)
    LinearLayout layoutRight;
    @BindView(R.id.tv_cb_left)
    TextView tvLeft;
    @BindView(R.id.tv_cb_right)
    TextView tvRight;
    @BindView(R.id.iv_cb_left)
    ImageView ivLeft;
    @BindView(R.id.iv_cb_right)
    ImageView ivRight;

    /**
     * Read at click time, so it may be set or replaced after construction; while null, taps are
     * ignored.
     */
    private ContentBarClickListener listener;


    public ContentBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContentBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflating with this as the root attaches the layout's views. Binding must come next
        // because the annotated fields stay null until ButterKnife finds them in the inflated
        // tree.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_content_bar, this);
        ButterKnife.bind(this, view);

        TypedArray ta = context.obtainStyledAttributes(attrs, com.zenlevex.resources.R.styleable.BarView, defStyleAttr, 0);
        // Only attributes actually present in the XML are visited, so anything left unset keeps
        // the value from the inflated layout.
        int count = ta.getIndexCount();
        for (int i = 0; i < count; i++) {
            int index = ta.getIndex(i);
            switch (index) {
                case com.zenlevex.resources.R.styleable.BarView_barLeftIcon:
                    ivLeft.setImageResource(ta.getResourceId(index, 0));
                    break;
                case com.zenlevex.resources.R.styleable.BarView_barLeftText:
                    tvLeft.setText(ta.getString(index));
                    break;
                case com.zenlevex.resources.R.styleable.BarView_barLeftTextColor:
                    tvLeft.setTextColor(ta.getColor(index, Color.BLACK));
                    break;
                case com.zenlevex.resources.R.styleable.BarView_barRightIcon:
                    ivRight.setImageResource(ta.getResourceId(index, 0));
                    break;
                case com.zenlevex.resources.R.styleable.BarView_barRightText:
                    tvRight.setText(ta.getString(index));
                    break;
                // The background, title and right background are not handled by this view.
                case com.zenlevex.resources.R.styleable.BarView_barRightTextColor:
                    tvRight.setTextColor(ta.getColor(index, Color.BLACK));
                    break;
            }
        }
        ta.recycle();

        // The whole left container receives the tap, so touching either the icon or the text
        // triggers it.
        layoutLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLeftClick();
                }
            }
        });

        layoutRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRightClick();
                }
            }
        });
    }

    public void setLeftDrawable(int resId) {
        if (ivLeft != null) {
            ivLeft.setImageResource(resId);
        }
    }

    public void setLeftDrawable(Bitmap bitmap) {
        if (ivLeft != null && bitmap != null) {
            ivLeft.setImageBitmap(bitmap);
        }
    }

    public void setRightDrawable(int resId) {
        if (ivRight != null) {
            ivRight.setImageResource(resId);
        }
    }

    public void setRightDrawable(Bitmap bitmap) {
        if (ivRight != null && bitmap != null) {
            ivRight.setImageBitmap(bitmap);
        }
    }

    /**
     * Null or empty text is ignored, so this and setRightText can change a label but never clear
     * it.
     */
    public void setLeftText(String leftText) {
        if (!TextUtils.isEmpty(leftText)) {
            tvLeft.setText(leftText);
        }
    }

    public void setRightText(String rightText) {
        if (!TextUtils.isEmpty(rightText)) {
            tvRight.setText(rightText);
        }
    }

    /**
     * Returns whatever the right label currently shows, whether it came from XML or from
     * setRightText.
     */
    public String getRightText() {
        return tvRight.getText().toString();
    }

    /**
     * The size is taken in scaled pixels, so it follows the user's font scale setting.
     */
    public void setLeftTextSize(int size) {
        if (tvLeft != null) {
            tvLeft.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    public void setRightTextSize(int size) {
        if (tvRight != null) {
            tvRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops click forwarding.
     */
    public void setOnViewClick(ContentBarClickListener listener) {
        this.listener = listener;
    }

    /**
     * Callback for taps on the left and right containers, delivered through the containers' click
     * listeners.
     */
    public interface ContentBarClickListener {
        void onLeftClick();

        void onRightClick();
    }
}
