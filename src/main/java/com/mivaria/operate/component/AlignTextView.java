/*
 * Sets color, size, spacing and, on Android O and later, inter-word justification. It then parses
 * the HTML and replaces each link's URLSpan with a ClickableSpan that passes the href, wrapped in
 * an OK AlResult, to onALabelClick. The listener has to be set before a link is tapped.
 */
package com.mivaria.operate.component;

import android.content.Context;
import android.graphics.text.LineBreaker;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.mivaria.operate.support.AlListener;
import com.mivaria.operate.support.AlResult;
import com.mivaria.operate.support.Res;

/**
 * Justified HTML text whose links hand their href to the label-click listener.
 */
public class AlignTextView extends TextView {

    /**
     * Read only when a link is clicked, so it may be set before or after setAlignText.
     */
    AlListener<String> onALabelClick;

    public AlignTextView(Context context) {
        super(context);
    }

    public AlignTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAlignText(String html, int colorRes, float lineSpacingDp, int textSizeSp) {
        setTextColor(getResources().getColor(colorRes));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        // The extra spacing is converted from dp to pixels; the multiplier 1f keeps the font's own
        // line height.
        setLineSpacing(Res.dip2px(lineSpacingDp), 1f);
        // setJustificationMode exists only from API 26, so older devices keep the default
        // alignment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setJustificationMode(LineBreaker.JUSTIFICATION_MODE_INTER_WORD);
        }
        SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(html));
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            // Captured per span so each click handler reports its own link's href.
            String href = span.getURL();
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    onALabelClick.onFinished(new AlResult<>(AlResult.OK, href));
                }
            }, text.getSpanStart(span), text.getSpanEnd(span), text.getSpanFlags(span));
            // The new span keeps the old one's range and flags; removing the URLSpan keeps the
            // default link handling from also opening the URL.
            text.removeSpan(span);
        }
        setText(text);
        // Without LinkMovementMethod, taps on the spans would not reach onClick.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setOnALabelClick(AlListener<String> listener) {
        onALabelClick = listener;
    }
}
