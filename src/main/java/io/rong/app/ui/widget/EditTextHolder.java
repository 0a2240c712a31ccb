/*
 * Keeps a clear button in step with its text field. Both focus and text changes call update, which
 * recomputes the button's visibility. Clicking the button empties the field, which fires
 * afterTextChanged and so hides the button again. Focus changes are passed on to an optional
 * outside listener after the visibility has been updated.
 */
package io.rong.app.ui.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * 输入框与其清除按钮：有文字且有焦点时显示按钮，点按钮清空输入框。
 */
public class EditTextHolder implements View.OnFocusChangeListener, TextWatcher, View.OnClickListener {
    private EditText mEditText;
    private FrameLayout mDeleteView;
    private OnEditTextFocusChangeListener mOnEditTextFocusChangeListener;

    public interface OnEditTextFocusChangeListener {
        void onEditTextFocusChange(View v, boolean hasFocus);
    }

    public EditTextHolder(EditText editText, FrameLayout deleteView, View other) {
        mEditText = editText;
        mDeleteView = deleteView;
        mEditText.setOnFocusChangeListener(this);
        mEditText.addTextChangedListener(this);
        mDeleteView.setOnClickListener(this);
        // Sets the starting visibility, since no listener fires until the first focus or text
        // change.
        update();
    }

    public void setmOnEditTextFocusChangeListener(OnEditTextFocusChangeListener listener) {
        mOnEditTextFocusChangeListener = listener;
    }

    private void update() {
        // Example: a focused field holding "ab" shows the button, while the same text without
        // focus, or an empty focused field, gives GONE.
        boolean show = mEditText.hasFocus() && mEditText.getText().length() > 0;
        mDeleteView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        update();
        if (mOnEditTextFocusChangeListener != null) {
            mOnEditTextFocusChangeListener.onEditTextFocusChange(v, hasFocus);
        }
    }

    @Override
    public void onClick(View v) {
        mEditText.setText("");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        update();
    }
}
