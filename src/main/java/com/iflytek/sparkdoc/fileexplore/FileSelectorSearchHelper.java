/*
 * Builds a search bar once, inserts it hidden into the parent of a given toolbar view, and reports
 * typing, cancel and clear actions to a replaceable listener. getSearchToolBarView inflates, wires
 * and caches the bar, so later calls return the same view; the edit-text, cancel and delete fields
 * are set only by that call. Every event goes through getSearchEventListener, so a listener passed
 * later to setListener also applies to a bar that is already built. onBackPress lets the host
 * close a visible bar by replaying the cancel click.
 */
package com.iflytek.sparkdoc.fileexplore;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.utils.Utils;

public class FileSelectorSearchHelper {
    /**
     * May be null; it is read only through getSearchEventListener, so callbacks never touch a null
     * listener.
     */
    private OnSearchEventListener listener;
    /**
     * Cached search bar; stays null when the toolbar has no ViewGroup parent, which also keeps
     * onBackPress returning false.
     */
    private View mSearchTitleView;
    private View mSearchCancelBtn;
    private EditText mSearchEdittext;
    private View mSearchDelBtn;


    public FileSelectorSearchHelper(OnSearchEventListener listener) {
        this.listener = listener;
    }

    /**
     * Returns null until getSearchToolBarView has built the bar.
     */
    public EditText getSearchEditText() {
        return mSearchEdittext;
    }

    public OnSearchEventListener getSearchEventListener() {
        // While no listener is set, each call makes a fresh no-op listener, so events are simply
        // dropped.
        if (listener == null) {
            return new OnSearchEventListener() {
                @Override
                public void onTextChanged(String content) {

                }

                @Override
                public void onCancelClick() {

                }

                @Override
                public void onDeleteClick() {

                }
            };
        }
        return listener;
    }

    // 创建一个搜索栏的View
    public View getSearchToolBarView(View toolBarView, Activity activity) {
        // Returning the cached view keeps repeated calls from inflating and adding a second bar.
        if (mSearchTitleView != null) {
            return mSearchTitleView;
        }
        Context context = toolBarView.getContext();
        ViewParent parent = toolBarView.getParent();
        // Without a ViewGroup parent nothing is built and null is returned.
        if (parent instanceof ViewGroup) {
            ViewGroup parentGroup = (ViewGroup) parent;
            // Full width and a fixed 53dp tall; addView below appends the bar as the parent's last
            // child.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dp2px(53.0F));
            mSearchTitleView = LayoutInflater.from(context).inflate(R.layout.layout_edit_search_bar, null);
            // Starts hidden; the caller shows it through the returned view.
            mSearchTitleView.setVisibility(View.GONE);
            mSearchCancelBtn = mSearchTitleView.findViewById(R.id.tv_cancel);
            mSearchCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing first fires afterTextChanged, so the listener gets onTextChanged
                    // with an empty string and the delete icon hides before onCancelClick.
                    mSearchEdittext.setText("");
                    mSearchTitleView.setVisibility(View.GONE);
                    getSearchEventListener().onCancelClick();
                }
            });
            mSearchEdittext = (EditText) mSearchTitleView.findViewById(R.id.et_input);
            mSearchDelBtn = mSearchTitleView.findViewById(R.id.iv_search_delete);
            mSearchDelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // As with cancel, the listener sees onTextChanged with an empty string before
                    // onDeleteClick, and the bar stays open.
                    mSearchEdittext.setText("");
                    getSearchEventListener().onDeleteClick();
                }
            });
            mSearchEdittext.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String content = editable.toString();
                    // The delete icon shows only while there is text; for example, it hides again
                    // once the last character is removed.
                    mSearchDelBtn.setVisibility(content.length() > 0 ? View.VISIBLE : View.GONE);
                    getSearchEventListener().onTextChanged(content);
                }
            });
            parentGroup.addView(mSearchTitleView, layoutParams);
            // An empty handler still makes the bar clickable, so taps on it are consumed rather
            // than reaching views behind it.
            mSearchTitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
        return mSearchTitleView;
    }

    //处理返回键
    public boolean onBackPress() {
        // True means the back press was handled by closing the bar, including the cancel
        // callbacks; false leaves the back press to the caller.
        if (mSearchTitleView != null && mSearchTitleView.getVisibility() == View.VISIBLE) {
            mSearchCancelBtn.performClick();
            return true;
        }
        return false;
    }


    public void setListener(OnSearchEventListener listener) {
        this.listener = listener;
    }

    public interface OnSearchEventListener {
        // 输入
        void onTextChanged(String content);

        // 取消
        void onCancelClick();

        // 删除
        void onDeleteClick();
    }
}
