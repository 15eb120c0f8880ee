/*
 * Renders the entry of the selected cell as HTML. setValues and setErrorText each store their own
 * part and then rebuild the whole text, so they may be called in either order and each keeps the
 * other's part.
 */
package NaN.ExpressionPresentation;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import app.core.ScaleUtil;
import app.core.ThemeColors;

/**
 * Shows the entry of the selected cell, with the error of its last key under it.
 */
public class ExpressionLabelView extends TextView {

    private String[] values;
    private String errorText;

    public ExpressionLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setTextSize(ScaleUtil.toTextSize(ThemeColors.gridTextSize));
        this.setTextColor(ThemeColors.getTextColor());
    }

    public void setValues(String[] values) {
        this.values = values;
        this.refresh();
    }

    public void setErrorText(String errorText) {
        this.errorText = errorText;
        this.refresh();
    }

    private void refresh() {
        // When no values are set yet, toHtml receives null and returns an empty string, so only
        // the error line can show.
        String html = ExpressionPresentationView.toHtml(this.values);
        if (this.errorText != null) {
            // The message is HTML-escaped so that characters such as < show as text instead of
            // being read as markup; a null error leaves only the entry.
            html += "<br><font color=\"#c62828\"><small>" + TextUtils.htmlEncode(this.errorText) + "</small></font>";
        }
        this.setText(Html.fromHtml(html));
    }
}
