/*
 * Turns raw post or comment text into styled text for a TextView. format first copies the text
 * into a builder and rewrites each reply prefix along the way, then scans the rewritten text for
 * tags. Tag offsets therefore come from the final text, not the input. The constructor's context
 * is not kept.
 */
package com.torneren.V3.social.util;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows post and comment text: a reply prefix @{"uin":N} becomes a highlighted "@N " and #tags#
 * are highlighted.
 */
public class RichTextEditor {

    /**
     * Group 1 captures the word characters after "uin"; for @{"uin":42} it yields 42.
     */
    private static final Pattern MENTION = Pattern.compile("@\\{\"uin\":(\\w+)\\}");
    private static final Pattern TAG = Pattern.compile("#[^#\\s]+#");
    private static final int HIGHLIGHT = Color.rgb(0x1E, 0x88, 0xE5);

    public RichTextEditor(Context context) {
    }

    public void setRichText(TextView view, String text) {
        view.setText(format(text));
    }

    public void setContentText(TextView view, String text) {
        setRichText(view, text);
    }

    CharSequence format(String text) {
        if (text == null) {
            return "";
        }
        SpannableStringBuilder out = new SpannableStringBuilder();
        Matcher m = MENTION.matcher(text);
        int last = 0;
        while (m.find()) {
            // Copies the plain text between the previous match and this one unchanged.
            out.append(text, last, m.start());
            int start = out.length();
            out.append("@").append(m.group(1)).append(" ");
            // The span stops one character short of the builder's end, so "@42" is coloured but
            // not its space; "@{"uin":42}hi" becomes "@42 hi" with characters 0 to 2 highlighted.
            out.setSpan(new ForegroundColorSpan(HIGHLIGHT), start, out.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            last = m.end();
        }
        out.append(text, last, text.length());
        // Tags are matched on the rewritten text so their offsets fit the builder; a tag is a run
        // of characters with no space and no # between two #, such as "#run#".
        Matcher t = TAG.matcher(out.toString());
        while (t.find()) {
            out.setSpan(new ForegroundColorSpan(HIGHLIGHT), t.start(), t.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return out;
    }
}
