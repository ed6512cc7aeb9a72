/*
 * Abstract clickable span for mention text whose draw-state override only sets the paint's
 * linkColor field and skips the superclass styling.
 */
package com.iflytek.sparkdoc.note.mention;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

public abstract class ClickableMentionSpan extends ClickableSpan {

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.linkColor = 0x3cb48c;
    }
}
