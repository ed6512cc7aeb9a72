/*
 * A toolbar view that inflates its own layout into itself, sets up its title, back, exit, icon and
 * text actions from XML attributes once at construction, and sends all their clicks to one
 * onClick. The constructor reads the attributes, calls initViews to inflate and find the children
 * and attach listeners, then applies visibility and resources. The children are nullable fields,
 * so every later access goes through ?. calls. Each button first hides the soft keyboard if it is
 * showing; back stops there, while the others go on to finish the activity or call the listener
 * from setOnMoreListener. Keyboard and activity handling act only when the view's context is an
 * Activity.
 */
package com.iflytek.sparkdoc.common.views

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.view.isVisible
import app.util.DelayedClickListener
import com.iflytek.sparkdoc.R
import com.blankj.utilcode.util.KeyboardUtils
import ui.res.CustomViewAttrIds
import app.util.OnBackListener
import app.util.OnExitListener
import app.util.OnMore2Listener
import app.util.OnMoreListener

class AppToolBar2 @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0, defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes), View.OnClickListener {

    private var titleView: CustomWeightTextView? = null
    private var backButton: ImageView? = null
    private var exitButton: ImageView? = null
    private var moreLayout: View? = null
    private var more1Button: ImageView? = null
    private var more2Button: ImageView? = null
    private var moreTextView: TextView? = null
    private var splitLine: View? = null

    init {
        // Attributes are read and the array recycled before any view work; 0 is passed as
        // defStyleRes, so defaults come only from the XML, the theme and defStyleAttr.
        val typedArray = context.obtainStyledAttributes(
            attrs,
            CustomViewAttrIds.AppToolBar2,
            defStyleAttr,
            0
        )
        val title = typedArray.getResourceId(
            10,
            R.string.title
        )
        val titleColor = typedArray.getResourceId(
            9,
            R.color.color2_primary_gray1
        )
        val back = typedArray.getResourceId(
            0,
            R.drawable.ic2_arrow_left
        )
        val backVisible = typedArray.getBoolean(
            6,
            true
        )
        val exit = typedArray.getResourceId(
            0,
            R.drawable.ic_close_gray
        )
        val exitVisible = typedArray.getBoolean(
            8,
            false
        )
        // -1 marks "not set" for both icons and the text action; the checks below compare against
        // it.
        val more1 = typedArray.getResourceId(
            2,
            -1
        )
        val more2 = typedArray.getResourceId(
            3,
            -1
        )
        val moreStr = typedArray.getResourceId(
            4,
            -1
        )
        val splitVisible = typedArray.getBoolean(
            7,
            false
        )
        val moreStrColor = typedArray.getResourceId(
            5,
            R.color.color2_primary_gray1
        )
        typedArray.recycle()
        // Must run before the setters below: the view fields stay null until the layout is
        // inflated, and the ?. calls would then do nothing.
        initViews()
        titleView?.setText(title)
        titleView?.setNormalTextColor(titleColor)
        if (backVisible) {
            backButton?.isVisible = true
            backButton?.setImageResource(back)
        } else {
            backButton?.isVisible = false
        }
        if (exitVisible) {
            exitButton?.isVisible = true
            exitButton?.setImageResource(exit)
        } else {
            exitButton?.isVisible = false
        }
        // Icons show the icon group and hide the text, but the text check runs afterwards, so a
        // text resource wins when both are set: more1 and moreStr both set end with moreLayout
        // hidden and the text shown.
        if (more1 != -1 || more2 != -1) {
            moreLayout?.isVisible = true
            moreTextView?.isVisible = false
            if (more1 != -1) {
                more1Button?.isVisible = true
                more1Button?.setImageResource(more1)
            }
            if (more2 != -1) {
                more2Button?.isVisible = true
                more2Button?.setImageResource(more2)
            }
        }
        if (moreStr != -1) {
            moreLayout?.isVisible = false
            moreTextView?.isVisible = true
            moreTextView?.setText(moreStr)
            // moreStrColor is a color resource id, so it is resolved through context.getColor
            // before use.
            moreTextView?.setTextColor(context.getColor(moreStrColor))
        }
        if (splitVisible) {
            splitLine?.isVisible = true
        } else {
            splitLine?.isVisible = false
        }
    }

    fun setTitle(title: String) {
        titleView?.text = title
    }

    fun setTitle(@StringRes title: Int) {
        titleView?.setText(title)
    }

    private fun setViewClick(vararg views: View?) {
        for (v in views) {
            // Each view gets its own listener from DelayedClickListener.FACTORY wrapping this, so
            // every click still arrives in onClick and is dispatched by view id.
            v?.setOnClickListener(DelayedClickListener.FACTORY.create(this))
        }
    }

    private fun hideKeyboard() {
        if (context != null && context is Activity) {
            val activity = context as Activity
            if (KeyboardUtils.isSoftInputVisible(activity)) {
                KeyboardUtils.hideSoftInput(activity)
            }
        }
    }

    private fun initViews() {
        // With attachToRoot true the layout's views become children of this FrameLayout and the
        // returned v is this view, so the lookups search those new children.
        val v = LayoutInflater.from(context).inflate(R.layout.layout_action_bar2, this, true)
        titleView = v.findViewById(R.id.tv_bar2_title)
        backButton = v.findViewById(R.id.btn_bar2_back)
        exitButton = v.findViewById(R.id.btn_bar2_exit)
        setViewClick(backButton, exitButton)
        moreLayout = v.findViewById(R.id.ll_bar2_more)
        more1Button = v.findViewById(R.id.btn_bar2_more1)
        more2Button = v.findViewById(R.id.btn_bar2_more2)
        setViewClick(more1Button, more2Button)
        moreTextView = v.findViewById(R.id.btn_bar2_more_str)
        setViewClick(moreTextView)
        splitLine = v.findViewById(R.id.v_line_split)

        // Consume clicks on the bar itself so they don't reach views underneath
        this@AppToolBar2.setOnClickListener { }
    }

    /**
     * Returns false for a context that is not an Activity, so the keyboard checks in onClick never
     * stop a click there.
     */
    private fun isKeyboardShown(): Boolean {
        if (context != null && context is Activity) {
            return KeyboardUtils.isSoftInputVisible(context as Activity)
        }
        return false
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_bar2_back -> {
                // With the keyboard showing, the first back press only hides it and returns; a
                // second press is needed to reach onBackPressed.
                if (isKeyboardShown()) {
                    hideKeyboard()
                    return
                }
                if (context is Activity) {
                    val activity = context as Activity
                    // Skips the call on an activity that is already finishing or destroyed, so
                    // repeated clicks do not repeat back handling on it.
                    if (!activity.isFinishing && !activity.isDestroyed) {
                        activity.onBackPressed()
                    }
                }
            }

            // Unlike back, exit hides the keyboard and still finishes the activity in the same
            // click.
            R.id.btn_bar2_exit -> {
                if (isKeyboardShown()) {
                    hideKeyboard()
                }
                if (context is Activity) {
                    val activity = context as Activity
                    if (!activity.isFinishing && !activity.isDestroyed) {
                        activity.finish()
                    }
                }
            }

            R.id.btn_bar2_more1 -> {
                if (isKeyboardShown()) {
                    hideKeyboard()
                }
                // Does nothing when no listener has been set.
                onMoreListener?.onMore()
            }

            R.id.btn_bar2_more2 -> {
                if (isKeyboardShown()) {
                    hideKeyboard()
                }
            }

            // The text action calls the same onMore as the first icon, so the listener cannot tell
            // which one was clicked.
            R.id.btn_bar2_more_str -> {
                if (isKeyboardShown()) {
                    hideKeyboard()
                }
                onMoreListener?.onMore()
            }
        }
    }

    fun setOnBackListener(listener: OnBackListener?) {
    }

    /**
     * Holds one listener; a new call replaces it and null clears it.
     */
    private var onMoreListener: OnMoreListener? = null
    fun setOnMoreListener(listener: OnMoreListener?) {
        this.onMoreListener = listener
    }

    /**
     * Changes only the first icon; moreLayout is untouched, so the icon stays unseen while that
     * group is hidden, as it is when a text action was set.
     */
    fun setMore1Visible(visible: Boolean) {
        more1Button?.isVisible = visible
    }

    fun setOnMore2Listener(listener: OnMore2Listener?) {
    }

    fun setOnExitListener(listener: OnExitListener?) {
    }
}
