package app.grid;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;

/**
 * A thin grey line between the label and the value of a row.
 */
public class DividerView extends LinearLayout {

    public DividerView(Context context) {
        super(context);
        this.setBackgroundColor(Color.LTGRAY);
    }
}
