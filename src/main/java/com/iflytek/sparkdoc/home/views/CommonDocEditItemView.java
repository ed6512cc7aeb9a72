/*
 * Runs one labelled input field in a document-creation form: a title, an edit box, an optional
 * character counter and several optional AI-assist controls. Boolean attributes read in the
 * constructor decide which controls take part, and the text watcher, focus listener and click
 * handler then show and hide buttons from the text length, focus and state. Two state machines,
 * REQUIRE_STATE and EXTRA_STATE, each move through none, generating and done, and are driven from
 * outside through setAiRequireState and setAiExtraState. The REQUIRE_SHOWN and EXTRA_SHOWN flags,
 * set on the first state change, choose the "change" entry over the "help" entry. A separate test
 * indicator (mAiTestState) owns the clear button while it is showing, and clicks and edits are
 * reported to the listeners registered by the host.
 */
package com.iflytek.sparkdoc.home.views;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.common.views.CustomWeightTextView;
import com.iflytek.sparkdoc.common.views.RingLoadingView;
import com.iflytek.sparkdoc.common.views.ScrollEditText;
import com.iflytek.sparkdoc.core.constants.pojo.ExtraParams;

import app.util.CommonUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import ui.res.CustomViewAttrIds;
import app.session.UserManager;
import app.util.DelayedTask;
import app.util.StringUtils;

/**
 * Render common document create edit item.
 */
public class CommonDocEditItemView extends ConstraintLayout {

    /**
     * Read once in the constructor; when it is set together with AI_TIP_ENABLED, the watcher swaps
     * the help entry and the change container depending on whether the box is empty.
     */
    private final boolean AI_DOC_ENABLED;

    /**
     * Also decides whether the star beside the title is shown, and it turns off the
     * extra-suggestion handling in the watcher and the focus listener.
     */
    private boolean AI_TIP_ENABLED = false;
    private boolean AI_REQUIRE_ENABLED = false;

    /**
     * Becomes true on the first accepted setAiRequireState call and goes back to false only in
     * resetRequireShown; while true, aiChangeContainer is shown instead of aiHelpView.
     */
    private boolean REQUIRE_SHOWN = false;
    /**
     * The extra-suggestion counterpart of REQUIRE_SHOWN: while true, aiChangeView2 is shown
     * instead of aiHelpView2.
     */
    private boolean EXTRA_SHOWN = false;

    /**
     * While this is AI_REQUIRE_START, the focus listener returns early and the watcher keeps the
     * clear button hidden, so the loading row is left untouched.
     */
    private RequireState REQUIRE_STATE = RequireState.AI_REQUIRE_NONE;
    private ExtraState EXTRA_STATE = ExtraState.AI_EXTRA_NONE;
    private boolean AI_EXTRA_ENABLED;
    private boolean SINGLE_LINE_INPUT;
    /**
     * Average character width and line height in pixels, computed lazily on the first
     * calculateHeightPair call and reused afterwards.
     */
    private Pair<Float, Float> WIDTH_AND_HEIGHT;
    private View.OnClickListener ITEM_EDIT_LISTENER;
    /**
     * Moves only from zero to the first non-zero length seen by calculateHeightPair; after that,
     * only a longer text or hint yields a height pair.
     */
    private int LAST_TEXT_LENGTH = 0;
    private TestState mAiTestState;
    /**
     * The first non-zero baseline height; it is set either by the watcher from the box's current
     * height or by calculateHeightPair, whichever runs first.
     */
    private int BASE_HEIGHT = 0;
    /**
     * A pixel cap for the measured content height; the default is 200dp converted to pixels.
     */
    private int MAX_HEIGHT;
    /**
     * Zero means no length limit and no counter; a positive value installs the limit and shows
     * "n/MAX".
     */
    private int MAX_LENGTH = 0;
    private int MAX_LINES = 0;
    private int MIN_LINES = 0;
    private FocusListener FOCUS_LISTENER;
    private BlurListener BLUR_LISTENER;
    private AiChangeListener AI_CHANGE_LISTENER;
    private AiHelpListener AI_HELP_LISTENER;
    private LightClickListener LIGHT_CLICK_LISTENER;
    private int EXTRA_HEIGHT = 0;

    private CustomWeightTextView nameView;
    private TextView aiTipView;
    private TextView aiGenTipView;
    private TextView starView;
    private View contentContainer;
    private ScrollEditText editText;
    private LinearLayout aiChangeContainer;
    private TextView aiHelpView;
    private View aiLineView;
    private TextView clearView;
    private TextView aiChangeView2;
    private TextView aiHelpView2;
    private TextView countView;
    private RingLoadingView requireLoading;
    private RingLoadingView extraLoading;
    private LinearLayout aiTestContainer;
    private LinearLayout aiTestIngContainer;
    private ImageView aiTestDoneIcon;
    private ImageView aiTestLightIcon;
    private View contentFrame;
    private LinearLayout requireAiContainer;
    private LinearLayout extraAiContainer;
    private TextView requireAiTipText;
    private TextView extraAiTipText;
    private LinearLayout requireContentContainer;
    private TextView requireContentText;
    private LinearLayout extraContentContainer;
    private TextView extraContentText;
    private RingLoadingView testIngLoading;

    /**
     * Every clickable child shares this listener, and handleClick tells the children apart by view
     * id.
     */
    @SuppressLint("NonConstantResourceId")
    private final View.OnClickListener clickListener = this::handleClick;
    private final DelayedTask debouncedRunner =
            new DelayedTask(this::adjustHeight, 200L);
    /**
     * Android calls onTextChanged before afterTextChanged on each edit, so the button visibility
     * and height checks run before the counter, background and tip updates.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            int length = s.length();

            // Emptying the box resets the test indicator, and updateTestState then hides the test
            // container.
            if (length == 0) {
                setTestState(TestState.AI_TEST_SHOW_NONE);
            }

            // Any edit hides both AI tips; setTextWithFlag sets them again after its own setText,
            // so its tips survive the programmatic change.
            setAITipVisible(false);
            setCount(length);
            updateContentBackground();
            setAIGenTipVisible(false);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // While a test indicator is showing, the clear button stays hidden, because
            // updateTestState controls it.
            boolean inTest = mAiTestState != TestState.AI_TEST_SHOW_NONE;

            // There are three exclusive branches: doc with tip, which swaps help and change; tip
            // only, which uses the require entries; and neither, which leaves only the clear
            // button. For example, with doc and tip on, typing "a" shows aiChangeContainer and the
            // line.
            if (AI_DOC_ENABLED && AI_TIP_ENABLED) {
                if (s.length() > 0) {
                    setGoneView(aiHelpView, aiHelpView2, aiChangeView2);
                    setVisibleView(aiChangeContainer, aiLineView);
                } else {
                    setVisibleView(aiHelpView, aiLineView);
                    setGoneView(aiChangeContainer, aiHelpView2, aiChangeView2);
                }
            } else if (AI_TIP_ENABLED) {
                setGoneView(aiChangeView2, aiHelpView2, aiHelpView, aiChangeContainer, aiLineView);
                clearView.setVisibility(!inTest && s.length() > 0 ? View.VISIBLE : View.GONE);


                if (AI_REQUIRE_ENABLED) {
                    // While a required generation is running, the entries stay as
                    // updateRequireState left them and only the clear button is hidden.
                    if (REQUIRE_STATE != RequireState.AI_REQUIRE_START) {

                        // An empty, unfocused box shows no entry, which matches the focus-loss
                        // branch of onFocusChange.
                        if (s.length() > 0 || editText.hasFocus()) {
                            if (REQUIRE_SHOWN) {
                                setVisibleView(aiChangeContainer, aiLineView);
                            } else {
                                setVisibleView(aiHelpView, aiLineView);
                            }
                        }

                    } else {
                        setGoneView(clearView);
                    }
                }
            } else {
                setGoneView(aiChangeView2, aiHelpView, aiHelpView2, aiChangeContainer, aiLineView);
                clearView.setVisibility(!inTest && s.length() > 0 ? View.VISIBLE : View.GONE);
            }


            // Runs after the chain above and can override its clear-button decision; because it
            // needs AI_TIP_ENABLED off, it only ever follows the last else branch.
            if (AI_EXTRA_ENABLED && !AI_TIP_ENABLED) {

                setGoneView(aiHelpView,
                        aiChangeContainer, aiLineView, aiChangeView2, aiHelpView2);

                if (EXTRA_STATE != ExtraState.AI_EXTRA_START) {
                    if (editText.hasFocus() || s.length() > 0) {
                        if (EXTRA_SHOWN) {
                            setVisibleView(aiChangeView2, aiLineView);
                        } else {
                            setVisibleView(aiHelpView2, aiLineView);
                        }
                    }

                    clearView.setVisibility(!inTest && s.length() > 0 ? View.VISIBLE : View.GONE);
                } else {
                    clearView.setVisibility(View.GONE);
                }
            }

            // Called after every text change, before the height checks below, with this view as
            // the argument.
            if (ITEM_EDIT_LISTENER != null) {
                ITEM_EDIT_LISTENER.onClick(CommonDocEditItemView.this);
            }

            // Converts the CharSequence to a String for StaticLayout measurement.
            String text = s + "";

            // This is the laid-out height of the text at the box's current width, plus 15dp, from
            // measureTextHeight.
            float realHeight =
                    measureTextHeight(text, editText.getWidth());
            int height = editText.getHeight();

            // The first change records the box's height before any resizing as the baseline.
            if (BASE_HEIGHT == 0) {
                BASE_HEIGHT = height;
            }

            // Once the box is at MAX_HEIGHT and the text needs more room, there is nothing left to
            // compute.
            if (height == MAX_HEIGHT && realHeight > MAX_HEIGHT) {
                return;
            }

            // The target never goes below the baseline and is capped at MAX_HEIGHT. For example,
            // with a baseline of 100 and a cap of 400, a measured 150 gives 150, a measured 80
            // gives 100 and a measured 500 gives 400.
            float targetHeight = 0;

            if (BASE_HEIGHT != 0) {
                // Exact float equality with the baseline returns early.
                if (realHeight == BASE_HEIGHT) {
                    return;
                }

                if (realHeight > BASE_HEIGHT) {
                    targetHeight = realHeight;
                } else {
                    targetHeight = BASE_HEIGHT;
                }
            }

            if (realHeight > MAX_HEIGHT) {
                targetHeight = MAX_HEIGHT;
            }

            if (targetHeight > 0) {
                if (!SINGLE_LINE_INPUT) {
                    // no height animation is scheduled from here
                }
            }

        }
    };
    /**
     * Focus changes refresh the AI entries and the background through onFocusChange.
     */
    private final View.OnFocusChangeListener focusChangeListener = this::onFocusChange;

    // Grows the edit box to fit its content once, unless it is a single line input
    private final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Unregisters itself before measuring, so later layout passes do not resize
                    // the box again.
                    editText.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);

                    Pair<Integer, Integer> pair = calculateHeightPair();

                    if (pair != null) {
                        // Only grows the box; a content height at or below the current height
                        // leaves it unchanged.
                        if (pair.second > pair.first && !SINGLE_LINE_INPUT) {
                            editText.setHeight(pair.second);
                        }
                    }
                }
            };

    /**
     * DONE and ING are transient; getAiTestState reports both as NONE, and DONE hides its own icon
     * after two seconds.
     */
    public enum TestState {
        AI_TEST_SHOW_DONE,
        AI_TEST_SHOW_LIGHT,
        AI_TEST_SHOW_ING,
        AI_TEST_SHOW_NONE
    }

    /**
     * NONE shows the entry buttons, START shows the loading row, and DONE also shows the
     * suggestion row, which can be tapped to accept it.
     */
    public enum ExtraState {
        AI_EXTRA_NONE,
        AI_EXTRA_START,
        AI_EXTRA_DONE
    }

    public enum RequireState {
        AI_REQUIRE_NONE,
        AI_REQUIRE_START,
        AI_REQUIRE_DONE
    }

    /**
     * Declares no methods; the instance passed to setItemOnFocusFocus is only stored.
     */
    public interface FocusListener {

    }

    /**
     * Declares no methods; the instance passed to setItemOnBlurFocus is only stored.
     */
    public interface BlurListener {

    }

    public interface AiChangeListener {
        /**
         * requireAi is true from aiChangeView2 and from aiChangeContainer after login, and false
         * from aiHelpView2.
         */
        void onAiChange(CommonDocEditItemView v, boolean requireAi);
    }

    public interface AiHelpListener {
        void onAiHelp(CommonDocEditItemView v);
    }

    public interface LightClickListener {
        void onLightClick(CommonDocEditItemView v);
    }

    public CommonDocEditItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setPlaceholder(String placeholder) {
        editText.setHint(placeholder);
    }

    /**
     * The layout must be inflated and bound before the attributes are applied, because every step
     * after bindViews writes to child views.
     */
    public CommonDocEditItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mAiTestState = TestState.AI_TEST_SHOW_NONE;
        LayoutInflater.from(context).inflate(R.layout.layout_common_doc_edit_item, this, true);
        bindViews();

        // Init attributes
        TypedArray a = context.obtainStyledAttributes(attrs, CustomViewAttrIds.CommonDocItemView, defStyleAttr, 0);
        // Each value is read by its position in the CustomViewAttrIds.CommonDocItemView array, so
        // these indices must match that array's order.
        AI_TIP_ENABLED = a.getBoolean(8, false);
        SINGLE_LINE_INPUT = a.getBoolean(7, false);
        AI_EXTRA_ENABLED = a.getBoolean(6, false);
        AI_DOC_ENABLED = a.getBoolean(5, false);
        AI_REQUIRE_ENABLED = a.getBoolean(0, false);

        // The line limit used only for single-line input; the default is 2.
        int maxLine = a.getInt(9, 2);
        MAX_HEIGHT = a.getInt(10, CommonUtils.dpToPx(200));
        MAX_LENGTH = a.getInt(2, 0);
        // Default bounds are 10 and 1 lines, and they become pixel heights below for multi-line
        // input.
        MAX_LINES = a.getInt(1, 10);
        MIN_LINES = a.getInt(3, 1);

        int titleRes = a.getResourceId(11, R.string.str_notification_type);
        int placeHolderRes = a.getResourceId(4, R.string.str_select_tip);
        a.recycle();

        // setCount(0) shows "0/N" right away instead of leaving the counter blank until the first
        // edit.
        countView.setVisibility(MAX_LENGTH > 0 ? VISIBLE : GONE);
        if (MAX_LENGTH > 0) {
            editText.setMaxLength(MAX_LENGTH);
            setCount(0);
        }

        // When AI doc is on, help and the line are visible from the start; otherwise the help
        // entry, the line and the change container are hidden.
        if (AI_DOC_ENABLED) {
            setVisibleView(aiHelpView, aiLineView);
            setGoneView(aiChangeView2, aiHelpView2, clearView);
        } else {
            setGoneView(aiHelpView, aiLineView, aiChangeContainer, aiHelpView);
        }

        starView.setVisibility(AI_TIP_ENABLED ? View.VISIBLE : View.GONE);

        nameView.setText(titleRes);
        editText.setHint(placeHolderRes);


        // Single-line input uses plain TYPE_CLASS_TEXT with maxLine lines. Multi-line input gets
        // pixel bounds instead; for example, 10 lines at a line height of 20px gives a 200px
        // maximum.
        if (SINGLE_LINE_INPUT) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            editText.setMaxLines(maxLine);
        } else {
            editText.setMaxHeight(MAX_LINES * editText.getLineHeight());
            editText.setMinHeight(MIN_LINES * editText.getLineHeight());
        }

        editText.addTextChangedListener(textWatcher);
        editText.setOnFocusChangeListener(focusChangeListener);

        setViewClick(clearView, aiChangeView2, aiHelpView2,
                aiChangeContainer, aiHelpView, aiTestLightIcon,
                requireContentContainer, extraContentContainer);
        // Picks the default background, since the new box is empty and unfocused.
        updateContentBackground();
    }

    public void setPlaceholder(int res) {
        editText.setHint(res);
    }

    /**
     * Measures two CJK glyphs at sp16 in the default typeface and averages their widths; for
     * example, widths of 16 and 18 give 17. The height is the font's bottom minus top.
     */
    private Pair<Float, Float> getWidthAndHeight() {
        Paint paint = new Paint();
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.sp16));
        paint.setTypeface(Typeface.DEFAULT);
        float[] widths = new float[2];
        paint.getTextWidths("中国", widths);
        float width = (widths[0] + widths[1]) / 2;

        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float height = fontMetrics.bottom - fontMetrics.top;

        return new Pair<>(width, height);
    }

    /**
     * Posted two seconds after DONE: it hides the test container and brings the clear button back
     * if there is content. mAiTestState stays DONE, which getAiTestState already reports as NONE.
     */
    private void resetTestDone() {
        setGoneView(aiTestContainer);
        if (!getEditContent().isEmpty()) {
            setVisibleView(clearView);
        }
    }

    private void applyAnimatedHeight(ValueAnimator animation) {
        // ValueAnimator.ofInt yields Integer values, so the cast unboxes them to pixel heights.
        int extra = (int) animation.getAnimatedValue();
        editText.setHeight(extra);
    }

    private void notifyAiChange() {
        if (AI_CHANGE_LISTENER != null) {
            // Sends true, the same as a direct tap on the change button.
            AI_CHANGE_LISTENER.onAiChange(this, true);
        }
    }

    private void notifyAiHelp() {
        if (AI_HELP_LISTENER != null) {
            AI_HELP_LISTENER.onAiHelp(this);
        }
    }

    private void handleClick(View v) {
        switch (v.getId()) {
            // Clearing fires the watcher with an empty text, which also resets the test state and
            // sets the counter to "0/N".
            case R.id.tv_common_doc_clear:
                editText.setText("");
                break;

            case R.id.tv_ai_change_2:
                hideKeyboard();
                if (AI_CHANGE_LISTENER != null) {
                    AI_CHANGE_LISTENER.onAiChange(CommonDocEditItemView.this, true);
                }
                break;

            // Accepting the extra suggestion: setting NONE first hides the suggestion row, then
            // its text replaces the box content through setEditContent.
            case R.id.ll_common_doc_extra_content_container:
                hideKeyboard();
                setAiExtraState(ExtraState.AI_EXTRA_NONE);
                setEditContent(extraContentText.getText().toString());
                break;
            case R.id.tv_ai_help_2:
                hideKeyboard();
                if (AI_CHANGE_LISTENER != null) {
                    AI_CHANGE_LISTENER.onAiChange(CommonDocEditItemView.this, false);
                }
                break;

            case R.id.iv_ai_test_light:
                if (LIGHT_CLICK_LISTENER != null) {
                    LIGHT_CLICK_LISTENER.onLightClick(CommonDocEditItemView.this);
                }
                break;
            case R.id.tv_ai_help:
                hideKeyboard();
                // The help and change-container taps only notify after UserManager's login check;
                // getContext() must be an Activity, or the cast throws ClassCastException.
                UserManager.getInstance().checkLoginThen(((Activity) getContext()), () -> notifyAiHelp());
                break;
            // Accepting the required suggestion works like the extra one, using the require state
            // and its text.
            case R.id.ll_common_doc_require_content_container:
                hideKeyboard();
                setAiRequireState(RequireState.AI_REQUIRE_NONE);
                setEditContent(requireContentText.getText().toString());
                break;

            case R.id.ll_ai_change_container:
                hideKeyboard();
                UserManager.getInstance().checkLoginThen(((Activity) getContext()), () -> notifyAiChange());
                break;
        }
    }

    /**
     * For example, 12 characters with a limit of 50 shows "12/50"; with no limit the counter is
     * hidden and not updated.
     */
    private void setCount(int curLength) {
        if (MAX_LENGTH > 0) {
            countView.setText(curLength + "/" + MAX_LENGTH);
        }
    }

    /**
     * An empty box takes the generated content directly and shows the generated tip. That tip must
     * be set after setEditContent, because setTextWithFlag hides it. When the box is not empty,
     * the user's text is kept and the content goes to the DONE suggestion row.
     */
    private void setExtraContent(String content) {
        if (getEditLength() == 0) {
            setAiExtraState(ExtraState.AI_EXTRA_NONE);
            setEditContent(content);

            setAIGenTipVisible(true);
        } else {
            setAiExtraState(ExtraState.AI_EXTRA_DONE);
            extraContentText.setText(content);
        }
    }

    /**
     * Each visibility helper skips null entries, so views missing from the layout don't throw
     * here.
     */
    private void setGoneView(View... views) {
        for (View v : views) {
            if (v != null) {
                v.setVisibility(View.GONE);
            }
        }
    }

    /**
     * INVISIBLE keeps the view's layout space, unlike GONE.
     */
    private void setInVisibleView(View... views) {
        for (View v : views) {
            if (v != null) {
                v.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void setViewClick(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(clickListener);
            }
        }
    }

    private void setVisibleView(View... views) {
        for (View v : views) {
            if (v != null) {
                v.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Animates only when the content height differs from the current height; a null pair, meaning
     * the length has not grown, does nothing.
     */
    private void adjustHeight() {
        Pair<Integer, Integer> pair = calculateHeightPair();

        if (pair != null) {
            if (!pair.second.equals(pair.first)) {
                animateHeight(pair.second);
            }
        }
    }

    private void onFocusChange(View v, boolean hasFocus) {
        // While either generation is running, focus changes leave the loading rows as they are.
        if (AI_REQUIRE_ENABLED) {
            if (REQUIRE_STATE == RequireState.AI_REQUIRE_START) {
                return;
            }
        }

        if (AI_EXTRA_ENABLED) {
            if (EXTRA_STATE == ExtraState.AI_EXTRA_START) {
                return;
            }
        }

        // On gaining focus, the entry is chosen from the *_SHOWN flags: help before the first
        // generation, change after it.
        if (hasFocus) {
            setAITipVisible(false);
            if (AI_REQUIRE_ENABLED) {
                setGoneView(aiHelpView, aiChangeContainer, aiLineView);

                if (REQUIRE_SHOWN) {
                    setVisibleView(aiChangeContainer, aiLineView);
                } else {
                    setVisibleView(aiHelpView, aiLineView);
                }
            }


            if (AI_EXTRA_ENABLED && !AI_TIP_ENABLED) {
                setGoneView(aiHelpView2, aiChangeContainer, aiLineView);

                if (EXTRA_SHOWN) {
                    setVisibleView(aiChangeView2, aiLineView);
                } else {
                    setVisibleView(aiHelpView2, aiLineView);
                }
            }

        } else {
            // On losing focus, the entries are hidden only when the box is empty, so a filled
            // field keeps them.
            if (AI_REQUIRE_ENABLED) {
                if (getEditLength() == 0) {
                    setGoneView(aiHelpView, aiChangeContainer, aiLineView);
                }
            }

            if (AI_EXTRA_ENABLED && !AI_TIP_ENABLED) {
                if (getEditLength() == 0) {
                    setGoneView(aiHelpView2, aiChangeView2, aiLineView);
                }
            }
        }

        updateContentBackground();
    }

    /**
     * Null or empty content becomes "" and is passed through formatItem, and when flag is set it
     * also goes through ExtraParams.getRealStr before it is shown.
     */
    public void setTextWithFlag(String content, boolean flag) {
        content = StringUtils.isEmpty(content) ? "" : content;
        content = CommonUtils.formatItem(content);

        if (flag) {
            content = ExtraParams.getRealStr(content);
        }

        editText.setText(content);

        // The cursor moves to the end, capped at MAX_LENGTH because the length limit can cut the
        // text; for example, 60 characters with a limit of 50 puts the selection at 50. A failing
        // setSelection is ignored.
        if (editText.hasFocus()) {
            int len = content.length();

            if (MAX_LENGTH > 0) {
                len = Math.min(len, MAX_LENGTH);
            }

            try {
                editText.setSelection(len);
            } catch (Exception ignore) {
            }

        }

        // Both tips are set after setText because the watcher hides them. flag with empty content
        // shows the AI tip, flag with content shows the generated tip, and no flag hides both.
        setAITipVisible(flag && StringUtils.isEmpty(content));
        setAIGenTipVisible(flag && StringUtils.isNotEmpty(content));
    }

    /**
     * Every state shows the container and hides the clear button first; the default case (NONE)
     * then hides the container and brings back the clear button for non-empty content.
     */
    private void updateTestState(TestState state) {

        setVisibleView(aiTestContainer);
        setGoneView(clearView);

        switch (state) {
            case AI_TEST_SHOW_LIGHT:
                setVisibleView(aiTestLightIcon);
                setGoneView(aiTestDoneIcon, aiTestIngContainer);
                testIngLoading.stop();
                break;
            case AI_TEST_SHOW_ING:
                setVisibleView(aiTestIngContainer);
                setGoneView(aiTestLightIcon, aiTestDoneIcon);
                testIngLoading.start();
                break;
            case AI_TEST_SHOW_DONE:
                setVisibleView(aiTestDoneIcon);
                setGoneView(aiTestLightIcon, aiTestIngContainer);
                testIngLoading.stop();

                // DONE shows its icon only briefly: resetTestDone hides the container after
                // 2000ms.
                postDelayed(this::resetTestDone, 2000);
                break;
            default:
                setGoneView(aiTestContainer);
                testIngLoading.stop();
                if (!getEditContent().isEmpty()) {
                    setVisibleView(clearView);
                }
                break;
        }
    }

    /**
     * Calculates the current height and the height the content needs.
     *
     * @return current height and content height, or null when the text length has not grown
     */
    private Pair<Integer, Integer> calculateHeightPair() {
        int currentHeight = editText.getHeight();
        CharSequence hintCs = editText.getHint();
        CharSequence textCs = editText.getText();

        if (WIDTH_AND_HEIGHT == null) {
            WIDTH_AND_HEIGHT = getWidthAndHeight();
        }

        float singleCWidth = WIDTH_AND_HEIGHT.first;
        float lineHeight = WIDTH_AND_HEIGHT.second;
        int points32 = CommonUtils.dpToPx(32);
        int charsPerLine = (int) (((editText.getWidth() - points32) / singleCWidth));
        // The longer of hint and text sizes the box, so a long placeholder reserves room even when
        // the box is empty.
        int currentLength = Math.max(hintCs.length(), textCs.length());

        if (currentLength > LAST_TEXT_LENGTH || LAST_TEXT_LENGTH == 0) {

            if (LAST_TEXT_LENGTH == 0) {
                if (currentLength != 0) {
                    LAST_TEXT_LENGTH = currentLength;
                }
            }

            int lines = (int) Math.ceil(currentLength / charsPerLine);
            int contentHeight = (int) (lines * lineHeight) + points32;

            // When it is still unset, the baseline becomes the larger of the current and content
            // heights.
            if (BASE_HEIGHT == 0) {
                BASE_HEIGHT = Math.max(currentHeight, contentHeight);
            }
            return new Pair<>(currentHeight, contentHeight);
        } else {
            return null;
        }
    }

    /**
     * Lays the text out with StaticLayout at a 1.1 line-spacing multiplier, truncates the width to
     * an int, and adds 15dp to the resulting height.
     */
    private float measureTextHeight(String text, float width) {
        Paint paint = new Paint();
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.sp16));
        paint.setTypeface(Typeface.DEFAULT);
        TextPaint textPaint = new TextPaint(paint);
        textPaint.setColor(paint.getColor());

        StaticLayout staticLayout = new StaticLayout(
                text,
                textPaint,
                (int) width,
                Layout.Alignment.ALIGN_NORMAL,
                1.1f, 0.0f, false
        );

        int extra = editText.getHeight();
        return (float) staticLayout.getHeight() + CommonUtils.dpToPx(15);
    }

    /**
     * Three backgrounds: focus while focused, done when unfocused with text, and default when
     * unfocused and empty.
     */
    private void updateContentBackground() {
        if (editText != null) {
            if (!editText.hasFocus()) {
                CharSequence currentText = editText.getText();
                if (currentText != null && currentText.length() > 0) {
                    contentContainer.setBackgroundResource(R.drawable.layer2_input_bg_done);
                } else {
                    contentContainer.setBackgroundResource(R.drawable.layer2_input_bg_default);
                }
            } else {
                contentContainer.setBackgroundResource(R.drawable.layer2_input_bg_focus);
            }
        }
    }


    /**
     * Transient states are reported as NONE, so a stored name restored through setmAiTestState
     * never starts a loader or a delayed reset; for example, ING gives "AI_TEST_SHOW_NONE" and
     * LIGHT gives "AI_TEST_SHOW_LIGHT".
     */
    public String getAiTestState() {
        if (mAiTestState.equals(TestState.AI_TEST_SHOW_DONE) ||
                mAiTestState.equals(TestState.AI_TEST_SHOW_ING)) {
            return TestState.AI_TEST_SHOW_NONE.name();
        }

        return mAiTestState.name();
    }

    /**
     * Get editing content with all whitespace removed.
     */
    public String getEditContent() {
        Editable editable = editText.getText();
        // Strips all whitespace, including inner spaces and newlines: "a b\n" becomes "ab" before
        // formatItem. Whitespace-only text therefore counts as empty in the test-state checks.
        String content = editable != null ? editable.toString().replaceAll("\\s+", "") : "";

        return CommonUtils.formatItem(content);
    }

    /**
     * Returns the title text, or "" when it has none.
     */
    public String getNameTag() {
        CharSequence charSequence = nameView.getText();
        if (charSequence == null) return "";

        return charSequence.toString();
    }

    /**
     * START hides the entries, the clear button and the suggestion, and shows the loading row with
     * a generating label. NONE stops the loader and hides the suggestion. DONE does the same as
     * NONE but shows the suggestion frame. Both NONE and DONE bring the entries and clear back for
     * non-empty text.
     */
    private void updateExtraState(ExtraState state) {
        switch (state) {
            case AI_EXTRA_START:
                setGoneView(aiChangeView2, aiHelpView2, clearView, contentFrame, extraContentContainer);

                extraAiTipText.setText("AI生成中...");
                setVisibleView(extraAiContainer, aiLineView);

                extraLoading.start();

                break;
            case AI_EXTRA_NONE:
                extraLoading.stop();
                setGoneView(extraAiContainer, aiChangeView2, aiHelpView2, aiLineView, contentFrame, extraContentContainer);

                if (getEditLength() > 0) {
                    if (EXTRA_SHOWN) {
                        setVisibleView(aiChangeView2, aiLineView);
                    } else {
                        setVisibleView(aiHelpView2, aiLineView);
                    }

                    setVisibleView(clearView);
                }
                break;
            default:
                extraLoading.stop();
                setGoneView(extraAiContainer, aiChangeView2, aiHelpView2, aiLineView);
                if (getEditLength() > 0) {
                    if (EXTRA_SHOWN) {
                        setVisibleView(aiChangeView2, aiLineView);
                    } else {
                        setVisibleView(aiHelpView2, aiLineView);
                    }

                    setVisibleView(clearView);
                }

                setVisibleView(contentFrame, extraContentContainer);

                break;
        }
    }

    /**
     * Mirrors updateExtraState for the required suggestion, except that START does not show
     * aiLineView and DONE does not hide the frame before showing it.
     */
    private void updateRequireState(RequireState state) {
        switch (state) {
            case AI_REQUIRE_START:
                setGoneView(aiChangeContainer, aiHelpView, clearView, contentFrame, requireContentContainer);
                requireAiTipText.setText("AI生成中...");
                setVisibleView(requireAiContainer);

                requireLoading.start();
                break;
            case AI_REQUIRE_NONE:
                requireLoading.stop();
                setGoneView(requireAiContainer, aiChangeContainer, aiHelpView, contentFrame, requireContentContainer);
                if (getEditLength() > 0) {
                    if (REQUIRE_SHOWN) {
                        setVisibleView(aiChangeContainer, aiLineView);
                    } else {
                        setVisibleView(aiHelpView, aiLineView);
                    }

                    setVisibleView(clearView);
                }
                break;

            default:
                requireLoading.stop();
                setGoneView(requireAiContainer, aiChangeContainer, aiHelpView);
                if (getEditLength() > 0) {
                    if (REQUIRE_SHOWN) {
                        setVisibleView(aiChangeContainer, aiLineView);
                    } else {
                        setVisibleView(aiHelpView, aiLineView);
                    }

                    setVisibleView(clearView);
                }

                setVisibleView(contentFrame, requireContentContainer);
                break;
        }
    }


    public void setAIGenTipVisible(boolean isVisible) {
        aiGenTipView.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void setAITipVisible(boolean isVisible) {
        aiTipView.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void setAiExtraContent(String content) {
        setExtraContent(content);
    }

    /**
     * Ignored when the feature is off or the state is unchanged, so repeated START calls don't
     * restart the loader; the first accepted call sets EXTRA_SHOWN for good until resetExtraShown.
     */
    public void setAiExtraState(ExtraState state) {
        if (!AI_EXTRA_ENABLED) return;
        if (state == EXTRA_STATE) return;

        if (!EXTRA_SHOWN) {
            EXTRA_SHOWN = true;
        }

        EXTRA_STATE = state;
        updateExtraState(state);
    }

    /**
     * The required counterpart of setAiExtraState, gated by AI_REQUIRE_ENABLED and marking
     * REQUIRE_SHOWN.
     */
    public void setAiRequireState(RequireState state) {
        if (!AI_REQUIRE_ENABLED) return;
        if (state == REQUIRE_STATE) return;

        if (!REQUIRE_SHOWN) {
            REQUIRE_SHOWN = true;
        }

        REQUIRE_STATE = state;
        updateRequireState(state);
    }

    /**
     * Only aiChangeView2 is affected; aiChangeContainer keeps its enabled state.
     */
    public void setAiChangeEnabled(boolean enabled) {
        if (aiChangeView2 != null) {
            aiChangeView2.setEnabled(enabled);
        }
    }

    private void animateHeight(int targetHeight) {
        // Animates over 200ms from the box's current height to the target, and applyAnimatedHeight
        // applies each frame.
        ValueAnimator animator = ValueAnimator.ofInt(editText.getHeight(), targetHeight);
        animator.setDuration(200);
        animator.addUpdateListener(this::applyAnimatedHeight);
        animator.start();
    }

    /**
     * Casts the context to Activity, so this view must live in an Activity context; the keyboard
     * is only hidden when it is visible.
     */
    private void hideKeyboard() {
        Activity context = (Activity) getContext();
        if (context == null) {
            return;
        }

        if (KeyboardUtils.isSoftInputVisible(context)) {
            KeyboardUtils.hideSoftInput(context);
        }
    }

    /**
     * Must run before any other setup. Views absent from the layout become null, which the
     * visibility helpers skip but the direct calls elsewhere do not.
     */
    private void bindViews() {
        nameView = findViewById(R.id.tv_common_doc_name);
        aiTipView = findViewById(R.id.tv_common_doc_ai_tip);
        aiGenTipView = findViewById(R.id.tv_ai_gen_tip);
        starView = findViewById(R.id.tv_common_doc_star);
        contentContainer = findViewById(R.id.ll_common_doc_content_container);
        editText = findViewById(R.id.et_common_doc_edit_content);
        aiChangeContainer = findViewById(R.id.ll_ai_change_container);
        aiHelpView = findViewById(R.id.tv_ai_help);
        aiLineView = findViewById(R.id.view_common_doc_ai_line);
        clearView = findViewById(R.id.tv_common_doc_clear);
        aiChangeView2 = findViewById(R.id.tv_ai_change_2);
        aiHelpView2 = findViewById(R.id.tv_ai_help_2);
        countView = findViewById(R.id.tv_common_doc_count);
        requireLoading = findViewById(R.id.rlv_ai_require_refresh_loading);
        extraLoading = findViewById(R.id.rlv_ai_extra_refresh_loading);
        requireAiContainer = findViewById(R.id.ll_ai_require_container);
        extraAiContainer = findViewById(R.id.ll_ai_extra_container);
        requireAiTipText = findViewById(R.id.tv_require_ai_tip);
        extraAiTipText = findViewById(R.id.tv_extra_ai_tip);
        contentFrame = findViewById(R.id.fl_common_doc_content_container);
        requireContentContainer = findViewById(R.id.ll_common_doc_require_content_container);
        requireContentText = findViewById(R.id.tv_common_doc_require_content);
        extraContentContainer = findViewById(R.id.ll_common_doc_extra_content_container);
        extraContentText = findViewById(R.id.tv_common_doc_extra_content);
        aiTestDoneIcon = findViewById(R.id.iv_ai_test_done);
        aiTestLightIcon = findViewById(R.id.iv_ai_test_light);
        aiTestContainer = findViewById(R.id.ll_ai_test_container);
        aiTestIngContainer = findViewById(R.id.ll_ai_test_ing_container);
        testIngLoading = findViewById(R.id.rlv_ai_test_ing_refresh_loading);
    }

    /**
     * Passes flag false, so both AI tips end up hidden.
     */
    public void setEditContent(String content) {
        setTextWithFlag(content, false);
    }

    /**
     * The index must lie within the current text, or EditText.setSelection throws.
     */
    public void setEditSelection(int index) {
        editText.setSelection(index);
    }

    public void setItemOnAIDocChangeListener(AiChangeListener listener) {
        AI_CHANGE_LISTENER = listener;
    }

    public void setItemOnAIDocHelpListener(AiHelpListener listener) {
        AI_HELP_LISTENER = listener;
    }

    public void setItemOnBlurFocus(BlurListener listener) {
        BLUR_LISTENER = listener;
    }

    public void setItemOnFocusFocus(FocusListener listener) {
        FOCUS_LISTENER = listener;
    }

    public void setLightClick(LightClickListener listener) {
        LIGHT_CLICK_LISTENER = listener;
    }

    /**
     * The listener is invoked with this view on every text change, before the height checks.
     */
    public void setOnItemEditListener(View.OnClickListener onClickListener) {
        ITEM_EDIT_LISTENER = onClickListener;
    }

    /**
     * Mirrors setExtraContent: an empty box takes the content directly; otherwise it goes to the
     * DONE suggestion row.
     */
    public void setRequireContent(String content) {
        if (getEditLength() == 0) {
            setAiRequireState(RequireState.AI_REQUIRE_NONE);
            setEditContent(content);

            setAIGenTipVisible(true);
        } else {
            setAiRequireState(RequireState.AI_REQUIRE_DONE);
            requireContentText.setText(content);
        }
    }

    /**
     * An empty name means NONE; an unknown name makes valueOf throw IllegalArgumentException.
     * Unlike setTestState, the UI refreshes even when the state is unchanged.
     */
    public void setmAiTestState(String stateName) {
        stateName = StringUtils.isEmpty(stateName) ? TestState.AI_TEST_SHOW_NONE.name() : stateName;
        this.mAiTestState = TestState.valueOf(stateName);
        updateTestState(this.mAiTestState);
    }

    /**
     * Skips identical states, so a repeated ING does not restart the loader; the visuals are
     * updated before the field is stored.
     */
    public void setTestState(TestState state) {
        if (mAiTestState == state) return;

        updateTestState(state);
        mAiTestState = state;
    }

    /**
     * After this, edits no longer update the counter, tips, buttons or background.
     */
    public void removeWatcher() {
        editText.removeTextChangedListener(textWatcher);
    }

    public void requestEditFocus() {
        editText.requestFocus();
    }

    /**
     * The raw length, whitespace included, unlike getEditContent.
     */
    public int getEditLength() {
        CharSequence currentText = editText.getText();

        return currentText != null ? currentText.length() : 0;
    }

    /**
     * Clearing the flag only affects later refreshes; buttons already visible are not swapped
     * until the next focus change, edit or state update.
     */
    public void resetExtraShown() {
        if (!AI_EXTRA_ENABLED) return;

        if (EXTRA_SHOWN) {
            EXTRA_SHOWN = false;
        }
    }

    /**
     * The required counterpart of resetExtraShown: later refreshes show aiHelpView again instead
     * of aiChangeContainer.
     */
    public void resetRequireShown() {
        if (!AI_REQUIRE_ENABLED) return;

        if (REQUIRE_SHOWN) {
            REQUIRE_SHOWN = false;
        }
    }
}
