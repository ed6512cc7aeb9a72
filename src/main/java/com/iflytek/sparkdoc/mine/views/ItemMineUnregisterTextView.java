/*
 * A key/value row that, depending on an XML flag, shows the value either as fixed text or as an
 * editable field. In edit mode a TextWatcher passes each text change to notifyTextChanged,
 * getEditContent returns the typed text, and touches reach the field.
 */
package com.iflytek.sparkdoc.mine.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.iflytek.sparkdoc.R;

import ui.res.CustomViewAttrIds;

public class ItemMineUnregisterTextView extends ConstraintLayout {

    public TextView keyView;
    public TextView valueView;
    public EditText editView;
    public interface OnEditTextInputListener {
    }
    /**
     * 设置键
     */
    public void setKey(String key) {
        keyView.setText(key);
    }

    /**
     * 设置值
     */
    public void setValue(String value) {
        // Writes the value text even in edit mode, where the value view is hidden.
        valueView.setText(value);
    }

    /**
     * Returns the empty string when not in edit mode, so callers cannot tell that apart from an
     * empty field.
     */
    public String getEditContent(){
        if(editView !=null && editView.getVisibility() == VISIBLE){
            return editView.getText().toString();
        }
        return "";
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Intercepts every touch unless editView is shown, so it can take focus in edit mode.
        return editView == null || editView.getVisibility() != VISIBLE;
    }

    public ItemMineUnregisterTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The field initializer runs before the constructor body, so the watcher already exists when
     * edit mode attaches it.
     */
    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            notifyTextChanged(ItemMineUnregisterTextView.this);
        }
    };

    public ItemMineUnregisterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater
                .from(context)
                .inflate(R.layout.layout_item_mine_unregister_view, this, true);

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                CustomViewAttrIds.ItemMineUnregisterTextView, defStyleAttr, 0);
        // Index 0 is edit mode (off by default), 1 is the key text and 2 is the value text; both
        // texts default to the same name string.
        int keyId = typedArray.getResourceId(1, R.string.str_mine_detail_name);
        int valueId = typedArray.getResourceId(2, R.string.str_mine_detail_name);
        boolean isEdit = typedArray.getBoolean(0, false);
        typedArray.recycle();

        keyView = findViewById(R.id.tv_unregister_key);
        valueView = findViewById(R.id.tv_unregister_value);
        editView = findViewById(R.id.ed_unregister_tel);
        keyView.setText(keyId);
        // Exactly one of the value view and the edit field is visible. The watcher is attached
        // only in edit mode, so afterTextChanged never fires in display mode.
        if (isEdit) {
            valueView.setVisibility(GONE);
            editView.setVisibility(VISIBLE);
            editView.addTextChangedListener(textWatcher);
        } else {
            valueView.setVisibility(VISIBLE);
            editView.setVisibility(GONE);
            // The value attribute is applied only here, in display mode.
            valueView.setText(valueId);
        }
    }

    public static OnEditTextInputListener notifyTextChanged(ItemMineUnregisterTextView itemMineUnregisterTextView) {
        return null;
    }

    /**
     * 设置编辑监听器
     */
    public void setOnEditTextInput(ItemMineUnregisterTextView.OnEditTextInputListener listener) {
    }
}
