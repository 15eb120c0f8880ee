/*
 * A keypad button that shows a caption and reports a separate value to a KeyClickListener when
 * clicked. The constructor sets grey text and weighted layout params, then applies the style,
 * which sets the caption, text size and click handler.
 */
package app.grid;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.core.ScaleUtil;
import app.core.ThemeColors;

public class KeyButton extends Button {

    /**
     * Read at click time, so it may be set after construction; while it is null, clicks do
     * nothing.
     */
    private KeyClickListener keyListener;
    String caption;
    String value;

    public KeyButton(Context context, ButtonStyle style, String caption, String value){
        super(context);
        this.caption = caption;
        this.value = value;
        this.setTextColor(Color.rgb(132, 141, 145));
        this.setPadding(0, ScaleUtil.dpToPx(1), 0, 0);
        // Weight 1 lets the keys in one row share its space equally.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F);
        params.setMargins(ScaleUtil.dpToPx(1), ScaleUtil.dpToPx(0), ScaleUtil.dpToPx(1), ScaleUtil.dpToPx(1));
        this.setLayoutParams(params);
        this.applyStyle(style);
    }

    private void setItalic() {
        // Standard setup runs first, and then only the typeface changes to italic.
        this.applyStandard();
        // The null typeface keeps the default family.
        this.setTypeface(null, Typeface.ITALIC);
    }

    private void applyStyle(ButtonStyle style) {
        // Only Standard and Italic are handled; any other style leaves the button without a
        // caption or click handler.
        switch (style) {
            case Standard:
                this.applyStandard();
                break;
            case Italic:
                this.setItalic();
        }

    }

    private void applyStandard() {
        this.setText(caption);
        this.setTextSize(ScaleUtil.toTextSize(ThemeColors.keyTextSize));
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View button) {
                if (KeyButton.this.keyListener != null) {
                    KeyButton.this.keyListener.onKeyClick(KeyButton.this.value);
                }

            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.isClickable()) {
            if (event.getAction() != MotionEvent.ACTION_DOWN && event.getAction() != MotionEvent.ACTION_UP) {
                event.getAction();
            }
        }

        // Click detection is left to Button's own touch handling.
        return super.onTouchEvent(event);
    }

    public void setOnKeyClickListener(KeyClickListener listener) {
        this.keyListener = listener;
    }

    public Button getButton() {
        return this;
    }
}
