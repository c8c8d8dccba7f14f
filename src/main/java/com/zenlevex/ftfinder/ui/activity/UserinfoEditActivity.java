/*
 * Single-field editor. The caller passes the title, the current value and the hint as extras; the
 * user edits up to 20 characters with a live "n/20" counter; Save returns the text under
 * "new_data" with RESULT_OK and finishes.
 */
package com.zenlevex.ftfinder.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlevex.finder.R;

public class UserinfoEditActivity extends BaseActivity {
    @BindView(R.id.et_user_info)
    EditText editText;
    @BindView(R.id.tv_wx_word_count)
    TextView tvCount;
    @BindView(R.id.tv_user_edit_hint)
    TextView tvHint;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_info);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        String title = intent.getStringExtra("user_title");
        String data = intent.getStringExtra("user_data");
        String hint = intent.getStringExtra("edit_hint");
        tvTitle.setText(title);
        editText.setText(data);
        tvHint.setText(hint);
        // The initial text is set before the LengthFilter is installed, and the filter only limits
        // later edits, so an initial value of 25 characters is kept and shows as 25/20.
        tvCount.setText(editText.getText().toString().length() + "/20");
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            // Recounts after every change, deletions included; for example, typing "hello" into an
            // empty field shows 5/20.
            @Override
            public void afterTextChanged(Editable s) {
                tvCount.setText(editText.getText().toString().length() + "/20");
            }
        });
    }

    /**
     * Returns the current text, which may be empty, under the key new_data.
     */
    @OnClick(R.id.tv_save)
    void save() {
        Intent data = new Intent();
        data.putExtra("new_data", editText.getText().toString());
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
