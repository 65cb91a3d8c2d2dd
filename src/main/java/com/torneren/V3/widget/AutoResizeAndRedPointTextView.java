/*
 * Shrinks or grows the text so it fits the view's content box, and can draw a red dot just after
 * the text. Text changes, size changes and every setter for size, lines, typeface or caps lead
 * into resizeText. resizeText records the available width and height, then binary-searches sizes
 * from minTextSize up to maxTextSize. Each candidate is judged by sizeTester, which lays the text
 * out on the scratch textPaint and reports whether it fits; the chosen size is then applied in
 * pixels. onDraw adds the dot after the normal text when showRedPoint is set.
 */
package com.torneren.V3.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.torneren.V3.R;

/**
 * 根据空间大小自动调整字体的TextView
 */
public class AutoResizeAndRedPointTextView extends AppCompatTextView {


    /**
     * Marker for no line limit; the tester checks the line count only when maxLines differs from
     * it.
     */
    private static final int UNLIMITED_LINES = -1;

    /**
     * Width and height the text may occupy, refreshed by resizeText and read by the tester.
     */
    private final RectF availableSpace = new RectF();

    private float lineSpacingMultiplier = 1;
    private float lineSpacingExtra = 0;

    private boolean initialized = false;
    private boolean fitHeight = false;
    /**
     * Set while applyTextSize calls the superclass setter, so a resize requested from inside that
     * call returns at once instead of recursing.
     */
    private boolean resizing = false;

    /**
     * Character index from which measureTextWidth measures text at scaledPartRatio times the size;
     * 0, or an index at or past the text length, turns this off.
     */
    private int scaledPartIndex = 0;
    private float scaledPartRatio = 0;

    /**
     * Lower bound of the search, 4sp converted to pixels and truncated to int when used.
     */
    private float minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 4, getResources().getDisplayMetrics());
    /**
     * Upper bound of the search in pixels; the search tries sizes only below it.
     */
    private float maxTextSize = getTextSize();

    @SuppressWarnings("NullableProblems")
    private TextPaint textPaint = new TextPaint(getPaint());

    /**
     * Content width in pixels, used as the wrap width for multi-line tests.
     */
    private int textWidth;
    private final SizeTester sizeTester;
    /**
     * Own copy of the line limit, read through the overridden getMaxLines by the tester.
     */
    private int maxLines;

    private Paint redPointPaint;
    private boolean showRedPoint;
    private int redPointRadius;

    @SuppressWarnings("UnusedParameters")
    public AutoResizeAndRedPointTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // While the superclass constructor runs, initialized is still false, so any setters it
        // calls skip resizing; a line count they set is kept here.
        if (maxLines == 0) {
            // no value was assigned during construction
            maxLines = UNLIMITED_LINES;
        }

        // prepare size tester:
        sizeTester = new SizeTester() {
            final RectF textBounds = new RectF();

            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @SuppressWarnings("deprecation")
            @Override
            public int test(final int textSize, final RectF availableSpace) {
                textPaint.setTextSize(textSize);
                // Measures the text as it will be shown, after any transformation such as all
                // caps.
                final TransformationMethod method = getTransformationMethod();
                final String text;
                if (method != null) {
                    text = method.getTransformation(getText(), AutoResizeAndRedPointTextView.this).toString();
                } else {
                    text = getText().toString();
                }

                final boolean singleLine = getMaxLines() == 1;
                // A single line's box is one font spacing high and as wide as the text, including
                // any scaled part.
                if (singleLine) {
                    textBounds.bottom = textPaint.getFontSpacing();
                    textBounds.right = measureTextWidth(text);
                } else {
                    // Wraps the text at the content width with the current line spacing to get the
                    // real line count and height.
                    final StaticLayout layout = new StaticLayout(text, textPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, true);

                    if ((getMaxLines() != UNLIMITED_LINES) && (layout.getLineCount() > getMaxLines())) {
                        return 1;
                    }

                    textBounds.bottom = layout.getHeight();
                    final int lineCount = layout.getLineCount();
                    int maxWidth = -1;
                    for (int lineIndex = 0; lineIndex < lineCount; lineIndex++) {
                        final int end = layout.getLineEnd(lineIndex);
                        // A break inside a word on any line but the last counts as too big, so
                        // shrinking continues until lines break after a space or hyphen.
                        if ((lineIndex < lineCount - 1) && (end > 0) && !isWordBoundary(text.charAt(end - 1), text.charAt(end))) {
                            return 1;
                        }
                        if (maxWidth < (layout.getLineRight(lineIndex) - layout.getLineLeft(lineIndex))) {
                            maxWidth = (int) layout.getLineRight(lineIndex) - (int) layout.getLineLeft(lineIndex);
                        }
                    }

                    textBounds.right = maxWidth;
                }

                // The box starts at the origin, so contains compares only width and height.
                textBounds.offsetTo(0, 0);
                // The tester never returns 0, so the search always runs until its bounds cross.
                if (availableSpace.contains(textBounds)) {
                    // may be too small, don't worry we will find the best match
                    return -1;
                }
                // else, too big
                return 1;
            }
        };
        // Set only after sizeTester exists, so resizeText can run from here on.
        initialized = true;
        initPaints(context);
    }

    public AutoResizeAndRedPointTextView(final Context context) {
        this(context, null, android.R.attr.textViewStyle);
    }

    public AutoResizeAndRedPointTextView(final Context context, final AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    /**
     * 初始化画笔
     */
    private void initPaints(Context context) {
        redPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        redPointRadius = context.getResources().getDimensionPixelSize(R.dimen.red_point_radius_small);
    }

    /**
     * 显示还是隐藏红点
     * @param showRedPoint
     */
    public void setShowRedPoint(boolean showRedPoint) {
        // Redraws only when the flag actually changes.
        if (this.showRedPoint != showRedPoint) {
            this.showRedPoint = showRedPoint;
            invalidate();
        }
    }

    /**
     * Example: at size 20 with scaledPartIndex 3, ratio 0.5 and a 5-character text, the first 3
     * characters are measured at 20 and the last 2 at 10; the size is then put back to 20 so the
     * candidate being tested stays intact.
     */
    private float measureTextWidth(final String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }

        float width = 0;
        int len = text.length();
        if (scaledPartIndex > 0 && scaledPartIndex < len) {
            float originTextSize = textPaint.getTextSize();
            width = textPaint.measureText(text, 0, scaledPartIndex);
            textPaint.setTextSize(originTextSize * scaledPartRatio);
            width += textPaint.measureText(text, scaledPartIndex, len);
            textPaint.setTextSize(originTextSize);
        } else {
            width = textPaint.measureText(text);
        }

        return width;
    }

    /**
     * 设置某部分字体比例
     * @param index
     * @param ratio
     */
    public void setScaledPart(int index, float ratio) {
        // Only stored; it affects the next single-line fit test, because this setter does not
        // trigger a resize.
        scaledPartIndex = index;
        scaledPartRatio = ratio;
    }

    @Override
    public void setAllCaps(boolean allCaps) {
        super.setAllCaps(allCaps);
        resizeText();
    }

    @Override
    public void setTypeface(final Typeface tf) {
        super.setTypeface(tf);
        resizeText();
    }

    @Override
    public void setTextSize(final float size) {
        // The value is taken as pixels and becomes the search ceiling rather than being applied
        // directly.
        maxTextSize = size;
        resizeText();
    }

    @Override
    public void setMaxLines(final int maxlines) {
        super.setMaxLines(maxlines);
        // Also kept locally, since getMaxLines is overridden to read this field.
        maxLines = maxlines;
        resizeText();
    }

    @Override
    public int getMaxLines() {
        return maxLines;
    }

    @Override
    public void setSingleLine() {
        super.setSingleLine();
        maxLines = 1;
        resizeText();
    }

    @Override
    public void setSingleLine(final boolean singleLine) {
        super.setSingleLine(singleLine);
        if (singleLine) {
            maxLines = 1;
        } else {
            maxLines = UNLIMITED_LINES;
        }
        resizeText();
    }

    @Override
    public void setLines(final int lines) {
        super.setLines(lines);
        maxLines = lines;
        resizeText();
    }

    @Override
    public void setTextSize(int unit, float size) {
        final Context c = getContext();
        final Resources r;

        if (c == null) {
            r = Resources.getSystem();
        } else {
            r = c.getResources();
        }
        maxTextSize = TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
        resizeText();
    }

    /**
     * Set the lower text size limit.
     *
     * @param minTextSize the minimum size in pixels.
     */
    public void setMinTextSize(final float minTextSize) {
        this.minTextSize = minTextSize;
        resizeText();
    }

    /**
     * Set the lower text size limit
     *
     * @param minTextSize an int value to specify the minimum text size in scaled pixels (sp).
     * @see {@link #setMinTextSize(float)}
     */
    public void setMinTextSize(int minTextSize) {
        setMinTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, minTextSize, getResources().getDisplayMetrics()));
    }

    /**
     * 是否铺满控件高度
     * @param value
     */
    public void setFitHeight(boolean value) {
        fitHeight = value;
    }

    @Override
    public void setLineSpacing(final float add, final float mult) {
        super.setLineSpacing(add, mult);
        // Only stored for the tester's layouts; no resize is triggered here.
        lineSpacingMultiplier = mult;
        lineSpacingExtra = add;
    }

    /**
     * Resize the text size with default width and height
     */
    private void resizeText() {
        // Skips calls made during construction and calls made while a size is being applied.
        if (!initialized || resizing) {
            return;
        }

        final int startSize = (int) minTextSize;
        final int heightLimit = getMeasuredHeight() - getCompoundPaddingBottom() - getCompoundPaddingTop();

        if (fitHeight) {
            // Example: a 48px content height makes 48 the ceiling, so the search tries sizes up to
            // 47.
            maxTextSize = heightLimit;
        }

        // Drawable padding is subtracted too; before the first measure this is 0 or less, so
        // nothing happens and onSizeChanged tries again later.
        textWidth = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight() - getCompoundDrawablePadding();
        if (textWidth <= 0) {
            return;
        }
        textPaint = new TextPaint(getPaint());
        availableSpace.right = textWidth;
        availableSpace.bottom = heightLimit;

        applyTextSize(startSize);
    }

    private void applyTextSize(int startSize) {
        final int textSize = findBestSize(startSize, (int) maxTextSize, sizeTester, availableSpace);
        resizing = true;
        // Applied in pixels through the superclass, which bypasses this class's setTextSize
        // override that only moves the ceiling.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        resizing = false;
    }

    private interface SizeTester {
        /**
         * 
         * @param suggestedSize  Size of text to be tested
         * @param availableSpace available space in which text must fit
         * @return an integer < 0 if after applying {@code suggestedSize} to
         * text, it takes less space than {@code availableSpace}, > 0
         * otherwise
         */
        public abstract int test(int suggestedSize, RectF availableSpace);
    }

    /**
     * Binary search over low to high minus one: a fitting mid moves low above it, and a too-big
     * mid moves high and result below it; result is returned once the bounds cross.
     */
    private int findBestSize(int low, int high, final SizeTester sizeTester, RectF availableSpace) {
        high--;
        int result = low;
        while (low <= high) {
            final int mid = (low + high) >>> 1;
            final int midValCmp = sizeTester.test(mid, availableSpace);
            if (midValCmp < 0) {
                result = low;
                low = mid + 1;
            } else if (midValCmp > 0) {
                result = mid - 1;
                high = mid - 1;
            } else {
                return mid;
            }
        }
        // make sure to use a value that is not upper than any constraint
        return result;
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        super.onTextChanged(text, start, before, after);
        resizeText();
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Resizes only when a dimension really changed.
        if ((w != oldw) || (h != oldh)) {
            resizeText();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The dot's x is the text width at the current size plus the radius, taken from the left
        // edge with no padding added; with height 40, size 20 and radius 4, y is (40 - 20 + 4) / 2
        // = 12.
        int height = getMeasuredHeight();
        float textSize = getTextSize();

        redPointPaint.setTextSize(textSize);
        float textWidth = redPointPaint.measureText(getText().toString());

        if (showRedPoint) {
            redPointPaint.setColor(Color.RED);
            canvas.drawCircle(textWidth + redPointRadius, (height - textSize + redPointRadius) / 2f, redPointRadius, redPointPaint);
        }

        canvas.save();
        canvas.restore();
    }

    /**
     * Only the character before the break matters; a space or hyphen allows a wrap there.
     */
    public boolean isWordBoundary(char before, char after) {
        return before == ' ' || before == '-';
    }
}
