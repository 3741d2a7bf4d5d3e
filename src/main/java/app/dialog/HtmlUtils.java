/*
 * Thin static wrapper that passes text and flags straight to Html.fromHtml.
 */
package app.dialog;

import android.text.Html;
import android.text.Spanned;

public abstract class HtmlUtils {
    public static Spanned fromHtml(String text, int flags) {
        return Html.fromHtml(text, flags);
    }
}
