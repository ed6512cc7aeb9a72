/*
 * Builds a search bar once and inserts it into the parent of an anchor view, passing cancel, clear
 * and text-change events to a SearchListener. createSearchBar inflates the layout, wires the
 * cancel button, delete button and text watcher, and adds the bar hidden; later calls return the
 * same view. Every event goes through getListener, which swaps in a do-nothing listener when none
 * was given, so a null listener is allowed. Callers make the bar visible themselves, and
 * clickCancelIfShown dismisses it when shown.
 */
package app.search;

import android.annotation.SuppressLint;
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

import app.util.CommonUtils;

public class SearchBar {

    public SearchListener listener;

    /**
     * Null until createSearchBar succeeds. It stays null, along with the other view fields, when
     * the anchor's parent is not a ViewGroup.
     */
    public View searchBarView;

    public View cancelButton;

    public EditText inputView;

    public View deleteButton;

    public interface SearchListener {

        void onCancel();

        void onDelete();

        void onTextChanged(String text);

    }

    public SearchBar(SearchListener listener) {
        this.listener = listener;
    }

    public static View deleteViewOf(SearchBar self) {
        return self.deleteButton;
    }

    public static EditText inputViewOf(SearchBar self) {
        return self.inputView;
    }

    public static View searchBarOf(SearchBar self) {
        return self.searchBarView;
    }

    public EditText getInputView() {
        return inputView;
    }

    /**
     * When listener is null this returns a new no-op listener on each call, so events are dropped
     * instead of throwing.
     */
    public SearchListener getListener() {
        return (
                listener == null
        ) ? new SearchListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onDelete() {

            }

            @Override
            public void onTextChanged(String text) {

            }
        } : listener;
    }

    @SuppressLint("InflateParams")
    public View createSearchBar(
            View anchor,
            Activity activity
    ) {
        // Stops a second bar from being added to the container on repeated calls.
        View existingView = SearchBar.searchBarOf(
                this
        );
        if (existingView != null) {
            return existingView;
        }
        Context context = anchor.getContext();
        ViewParent searchBarContainer = anchor.getParent();

        if (searchBarContainer instanceof ViewGroup) {
            ViewGroup containGroup = (ViewGroup) searchBarContainer;

            // Full width and a height of 53 dp converted to pixels by CommonUtils.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    CommonUtils.dpToPx(
                            53
                    )
            );

            LayoutInflater inflater = LayoutInflater.from(
                    context
            );

            // Inflated without a parent and added to the container below with explicit params. It
            // starts GONE, so it stays hidden until a caller shows it.
            searchBarView = inflater.inflate(
                    R.layout.layout_edit_search_bar,
                    null
            );
            searchBarView.setVisibility(
                    View.GONE
            );

            cancelButton = searchBarView.findViewById(
                    R.id.tv_cancel
            );
            cancelButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clearing the text fires afterTextChanged, so the listener gets
                            // onTextChanged("") before onCancel.
                            inputView.setText(
                                    ""
                            );
                            searchBarView.setVisibility(
                                    View.GONE
                            );
                            getListener().onCancel();
                        }
                    }
            );

            // inputView is looked up after the cancel listener is set, but that listener reads it
            // only when clicked, and by then it is assigned.
            inputView = searchBarView.findViewById(
                    R.id.et_input
            );

            deleteButton = searchBarView.findViewById(
                    R.id.iv_search_delete
            );
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // As with cancel, onTextChanged("") fires before onDelete.
                    inputView.setText(
                            ""
                    );
                    getListener().onDelete();
                }
            });
            inputView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String text = s.toString();
                    // The delete button shows only while there is text; clearing through cancel or
                    // delete hides it again along this same path.
                    deleteButton.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);

                    getListener().onTextChanged(text);
                }
            });
            // Added after the container's existing children.
            containGroup.addView(
                    searchBarView,
                    layoutParams
            );

            // Swallows clicks so they do not reach the views underneath
            searchBarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

        }
        return searchBarView;
    }

    /**
     * Simulates a cancel click only while the bar is visible and returns true to show the event
     * was handled. It returns false when the bar was never created or is hidden.
     */
    public boolean clickCancelIfShown() {
        if (searchBarView != null && searchBarView.getVisibility() == View.VISIBLE) {
            cancelButton.performClick();
            return true;
        } else {
            return false;
        }
    }
}
