/*
 * A row view whose background color comes from a visual state fixed at construction plus a
 * selection flag that can change. It can draw a one-pixel divider along its bottom edge and holds
 * an id that its owner sets and reads back.
 */
package app.cellview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * One row of a GridView. Its background tells the visual state and the selection; a line can be
 * drawn under it. It carries the index of its cell as data id.
 */
public class CellView extends LinearLayout {

    private static final Paint dividerPaint = new Paint();

    static {
        dividerPaint.setColor(Color.LTGRAY);
    }

    private final CellVisualState state;
    private boolean selected;
    private boolean showDivider;
    private Object dataId;

    public CellView(Context context, CellVisualState state) {
        super(context);
        this.state = state;
        // A LinearLayout skips onDraw by default; without this call the divider would never be
        // painted.
        this.setWillNotDraw(false);
        this.applyBackground();
    }

    private void applyBackground() {
        // Selection takes priority over the Error and ReadOnly colors, but a row in state None
        // stays white even when selected.
        if (this.selected && this.state != CellVisualState.None) {
            this.setBackgroundColor(Color.rgb(255, 244, 204));
        } else if (this.state == CellVisualState.Error) {
            this.setBackgroundColor(Color.rgb(255, 221, 221));
        } else if (this.state == CellVisualState.ReadOnly) {
            this.setBackgroundColor(Color.rgb(238, 238, 238));
        } else {
            this.setBackgroundColor(Color.WHITE);
        }
    }

    public void setIsSelected(boolean selected) {
        this.selected = selected;
        this.applyBackground();
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
        this.invalidate();
    }

    public void setDataId(int dataId) {
        this.dataId = dataId;
    }

    public Object getDataId() {
        return this.dataId;
    }

    public void setMarginBottom(int px) {
        ViewGroup.LayoutParams current = this.getLayoutParams();
        // Existing LinearLayout params are reused so their other values are kept; otherwise the
        // row starts from full width and wrapped height.
        LayoutParams params = current instanceof LayoutParams ? (LayoutParams) current : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.bottomMargin = px;
        this.setLayoutParams(params);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.showDivider) {
            // Fills the last pixel row, from height - 1 to height, across the full width.
            canvas.drawRect(0, this.getHeight() - 1, this.getWidth(), this.getHeight(), dividerPaint);
        }
    }
}
