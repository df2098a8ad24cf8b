/*
 * Colours every occurrence of a given word in the view's current text and routes taps on those
 * words to an OnClickSpan, by rebuilding the text as a SpannableString with one ClickableSpan per
 * match.
 */
package com.sp.sdk.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A TextView whose words can be coloured and made clickable.
 */
public class CSSTextView extends TextView {

    public CSSTextView(Context context) {
        super(context);
    }

    public CSSTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Colours each occurrence of word and hands a click on it to onClickSpan. */
    public void setTextArrColor(final String word, final int color, final OnClickSpan onClickSpan) {
        SpannableString text = new SpannableString(getText());
        String all = text.toString();
        // The next search starts at the end of the previous match, so matches never overlap: "aa"
        // in "aaaa" is coloured at 0 and 2, not at 1.
        for (int i = all.indexOf(word); i >= 0; i = all.indexOf(word, i + word.length())) {
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    onClickSpan.onClick(word);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(color);
                    ds.setUnderlineText(false);
                }
            }, i, i + word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(text);
        // Without LinkMovementMethod the view would not pass touches to the ClickableSpans, so
        // onClick would never fire.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public interface OnClickSpan {
        void onClick(String s);
    }
}
