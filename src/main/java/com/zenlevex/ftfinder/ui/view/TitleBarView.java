/*
 * Builds a title bar by inflating a fixed layout into this RelativeLayout, with a left icon and
 * label, a title, and a right icon and label. ButterKnife fills the annotated fields. The BarView
 * styled attributes then set icons, texts, colors, right padding and the right background. Taps on
 * the left or right container go to a single TitleBarClickListener. Setters change icons, texts,
 * sizes and the right text color after inflation.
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

public class TitleBarView extends RelativeLayout {


    @BindView(R.id.layout_tb_left)
    LinearLayout layoutLeft;
    @BindView(R.id.layout_tb_right)
    LinearLayout layoutRight;
    @BindView(R.id.tv_tb_left)
    TextView tvLeft;
    @BindView(R.id.tv_tb_title)
    TextView tvTitle;
    @BindView(R.id.tv_tb_right)
    TextView tvRight;
    @BindView(R.id.iv_tb_left)
    ImageView ivLeft;
    @BindView(R.id.iv_tb_right)
    ImageView ivRight;


    /**
     * Checked at each tap, so it can be set after construction; when it is null, taps do nothing.
     */
    private TitleBarClickListener listener;


    public TitleBarView(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBarView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The layout must be inflated and bound before the attribute loop, because the loop writes
        // straight into the bound fields.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_title_bar, this);
        ButterKnife.bind(this, view);

        TypedArray ta = context.obtainStyledAttributes(attrs, com.zenlevex.resources.R.styleable.BarView, defStyleAttr, 0);
        // Iterates only the attributes present in the XML, so unset attributes leave the layout's
        // defaults in place.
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
                case com.zenlevex.resources.R.styleable.BarView_barTitle:
                    tvTitle.setText(ta.getString(index));
                    break;
                case com.zenlevex.resources.R.styleable.BarView_barTitleColor:
                    tvTitle.setTextColor(ta.getColor(index, Color.BLACK));
                    break;
                case com.zenlevex.resources.R.styleable.BarView_barRightIcon:
                    ivRight.setImageResource(ta.getResourceId(index, 0));
                    break;
                case com.zenlevex.resources.R.styleable.BarView_barRightText:
                    tvRight.setText(ta.getString(index));
                    // Setting the right text from XML also pads the label by the dp_10 dimension
                    // on all four sides, truncated to whole pixels. setRightText adds no padding.
                    tvRight.setPadding((int) context.getResources().getDimension(R.dimen.dp_10), (int) context.getResources().getDimension(R.dimen.dp_10), (int) context.getResources().getDimension(R.dimen.dp_10), (int) context.getResources().getDimension(R.dimen.dp_10));
                    break;
                case com.zenlevex.resources.R.styleable.BarView_barRightTextColor:
                    tvRight.setTextColor(ta.getColor(index, Color.BLACK));
                    break;
                case com.zenlevex.resources.R.styleable.BarView_barRightBackground:
                    // Colors the right label's own background, not the whole right container.
                    tvRight.setBackgroundColor(ta.getColor(index, Color.alpha(Color.WHITE)));
                    break;
            }
        }
        ta.recycle();

        // The containers take the clicks, so a tap on either the icon or the text lands here.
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

    public void setLeftBitmap(Bitmap bitmap) {
        if (ivLeft != null && bitmap != null) {
            ivLeft.setImageBitmap(bitmap);
        }
    }

    public void setLeftDrawable(int resId) {
        if (ivLeft != null) {
            ivLeft.setImageResource(resId);
        }
    }

    /**
     * Null or empty input is skipped, so these text setters can change a label but never clear it.
     */
    public void setLeftText(String leftText) {
        if (!TextUtils.isEmpty(leftText)) {
            tvLeft.setText(leftText);
        }
    }

    /**
     * Sizes are in scaled pixels and follow the system font scale.
     */
    public void setLeftTextSize(int size) {
        if (tvLeft != null) {
            tvLeft.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
    }

    public void setTitleSize(int size) {
        if (tvTitle != null) {
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    public void setRightDrawable(Bitmap bitmap) {
        if (ivRight != null && bitmap != null) {
            ivRight.setImageBitmap(bitmap);
        }
    }

    public void setRightDrawable(int resId) {
        if (ivRight != null) {
            ivRight.setImageResource(resId);
        }
    }

    public void setRightText(String rightText) {
        if (!TextUtils.isEmpty(rightText)) {
            tvRight.setText(rightText);
        }
    }

    /**
     * The right label's color can be changed at runtime here. The left and title colors come from
     * XML alone.
     */
    public void setRightTextColor(int color) {
        if (tvRight != null) {
            tvRight.setTextColor(color);
        }
    }

    public void setRightTextSize(int size) {
        if (tvRight != null) {
            tvRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }

    }

    /**
     * Replaces any earlier listener; passing null turns off click forwarding.
     */
    public void setOnViewClick(TitleBarClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives taps on the bar's left and right containers.
     */
    public interface TitleBarClickListener {

        void onLeftClick();

        void onRightClick();
    }
}
