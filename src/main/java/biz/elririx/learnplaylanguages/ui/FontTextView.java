/*
 * A TextView that renders every text it receives as HTML. It first swaps four specific emoji
 * character sequences for img tags, and it acts as its own image getter, so those tags resolve to
 * drawables of the same name in the app's resources.
 */
package biz.elririx.learnplaylanguages.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontTextView extends TextView implements Html.ImageGetter {

    public FontTextView(Context context) {
        super(context);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Each sequence is replaced wherever it occurs. The tag's src is the drawable name that
     * getDrawable looks up later.
     */
    private String replaceEmoji(String text) {
        return text.replaceAll("\udbb8\udd9b", "<img src=\"emoji_boy\">")
                .replaceAll("\ud83d\udc68", "<img src=\"emoji_man\">")
                .replaceAll("\ud83d\udc67", "<img src=\"emoji_girl\">")
                .replaceAll("\ud83d\udc69", "<img src=\"emoji_woman\">");
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // All non-null text goes through Html.fromHtml, so markup and entities in plain text are
        // interpreted; "&amp;" shows as "&". Null passes through unchanged.
        if (text != null) {
            // Replace emoji to image tags
            CharSequence spanned = Html.fromHtml(replaceEmoji(text.toString()), this, null);
            super.setText(spanned, type);

        } else {
            super.setText(text, type);
        }
    }

    @Override
    public Drawable getDrawable(String s) {
        // Looks the name up as a drawable in this app's package. A name with no such drawable
        // yields id 0, which getDrawable rejects by throwing.
        int resId = getResources().getIdentifier(s, "drawable", getContext().getPackageName());
        Drawable d = getResources().getDrawable(resId);
        int w = d.getIntrinsicWidth();
        int h = d.getIntrinsicHeight();
        // Html draws an image only within its bounds; the intrinsic size keeps the image at its
        // natural size.
        d.setBounds(0, 0, w, h);
        return d;
    }
}
