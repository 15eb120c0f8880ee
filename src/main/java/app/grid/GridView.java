/*
 * Draws a list of GridCell models as a vertical stack of CellView rows. setSource only stores the
 * list, and views are built when rebuild runs; the flags and display mode are read at that moment,
 * so later changes need another rebuild. Each row's visual state comes from the edition mode and
 * the cell state, and its leading label and icon depend on showIcon. Its value is plain content
 * text, a single expression line, an editable expression label with an error marker, or a column
 * of expression lines. Clicking a row that has values passes the cell's index to the
 * GridClickListener, and other touches on the grid go to a gesture detector.
 */
package app.grid;

import NaN.ExpressionPresentation.ExpressionLabelView;
import NaN.ExpressionPresentation.ExpressionPresentationView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.Gravity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.ScaleUtil;
import app.core.ThemeColors;
import app.cellview.CellView;
import app.cellview.CellVisualState;
import app.editor.EditionMode;

import java.util.ArrayList;

public class GridView extends LinearLayout {

    private int bottomPadding;
    private GridClickListener clickListener;
    private GestureDetector gestureDetector;
    private boolean showIcon = true;
    private boolean alternateRowsColor = true;
    private boolean showLastLine = false;
    private CellList cells;
    private EditionMode displayMode;
    private Context context;

    /**
     * bottomPadding is applied below single, unselected expression values.
     */
    public GridView(Context context, EditionMode mode, int bottomPadding) {
        super(context);
        this.displayMode = mode;
        this.bottomPadding = bottomPadding;
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.setOrientation(VERTICAL);
        this.setClickable(false);
        this.context = context;
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    /**
     * Preview mode shows every cell as None. An Error cell shows as ReadOnly in ReadOnly mode and
     * as Error otherwise, and other cells show Editable in FullEdition, ReadOnly in ReadOnly and
     * None in any other mode.
     */
    private CellVisualState resolveState(GridCell rowModel) {
        if(this.displayMode == EditionMode.Preview){
            return CellVisualState.None;
        }
        if(rowModel.getState() == CellState.Error){
            return this.displayMode == EditionMode.ReadOnly ? CellVisualState.ReadOnly : CellVisualState.Error;
        }
        return this.displayMode == EditionMode.FullEdition ?
                CellVisualState.Editable: (this.displayMode == EditionMode.ReadOnly ?
                CellVisualState.ReadOnly : CellVisualState.None);
    }

    public boolean getAlternateRowsColor() {
        return this.alternateRowsColor;
    }

    public boolean getShowLastLine() {
        return this.showLastLine;
    }

    public ArrayList<GridCell> getSource() {
        return this.cells;
    }

    public void removeCells() {
        this.removeAllViews();
    }

    /**
     * Discards all child views and builds one CellView per cell in source order; with no source
     * the grid stays empty.
     */
    public void rebuild() {
        this.removeCells();
        if (this.cells == null) {
            return;
        }

        for (GridCell rowModel : this.cells) {
            CellVisualState state = this.resolveState(rowModel);
            CellView rowView = new CellView(context, state);
            if (rowModel.isSelected()) {
                rowView.setIsSelected(true);
            }

            rowView.setShowDivider(false);
            rowView.setShowDivider(rowModel.isDividerVisible());
            // The index stored here is read back as an Integer by the click handler to identify
            // the cell.
            rowView.setDataId(rowModel.getIndex());

            // Cells whose first row is empty still get a CellView, but with no click handler and
            // no children.
            if (rowModel.getFirstRow().length > 0) {
                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int index = (Integer) ((CellView) view).getDataId();
                        // The listener is read at click time, so one set after rebuild is still
                        // used.
                        if (clickListener != null) {
                            clickListener.onCellClick(index);
                        }
                    }
                });
                rowView.setOrientation(HORIZONTAL);
                rowView.setGravity(Gravity.CENTER_VERTICAL);
                rowView.setMinimumHeight(ScaleUtil.dpToPx(35));
                // Layout params for the 1-px-wide separator placed between the icon and the value.
                LayoutParams dividerParams = new LayoutParams(1, LayoutParams.MATCH_PARENT, 0.0F);

                // With icons, children are added in the order label, icon, divider, value.
                if (showIcon) {
                    rowView.setClickable(true);
                    rowView.setFocusable(false);
                    rowView.setFocusableInTouchMode(false);
                    LayoutParams iconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.0F);
                    ImageView icon = new ImageView(this.context);
                    icon.setPadding(ScaleUtil.dpToPx(5), ScaleUtil.dpToPx(0), 0, ScaleUtil.dpToPx(0));
                    icon.setMinimumWidth(ScaleUtil.dpToPx(25));
                    icon.setLayoutParams(iconParams);

                    // Active cells get a play icon. Other cells get a check mark when they are
                    // unselected or hold content and are not in Error; otherwise the ImageView
                    // stays empty but still takes its place.
                    if (rowModel.isActive()) {
                        rowModel.getState();
                        icon.setImageResource(android.R.drawable.ic_media_play);
                    } else if ((!rowModel.isSelected() || rowModel.getContent() != null) && rowModel.getState() != CellState.Error) {
                        rowModel.getState();
                        icon.setImageResource(android.R.drawable.checkbox_on_background);
                    }

                    rowView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    // Label text goes through Html.fromHtml so the <sub><small> tags built by
                    // GridCell render as small subscripts.
                    if(rowModel.getLabel() != null && rowModel.getLabel().length() > 0) {
                        TextView label = new TextView(this.context);
                        label.setText(Html.fromHtml(rowModel.getLabel()));
                        label.setTextSize(ScaleUtil.toTextSize(ThemeColors.gridTextSize));
                        label.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0.0F));
                        label.setMinWidth(ScaleUtil.dpToPx(40));
                        label.setPadding(0, 0, ScaleUtil.dpToPx(5), 0);
                        // Right-aligns the label against the value.
                        label.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        // -1 is GridCell's value for no text color.
                        if(rowModel.getTextColor() != -1) {
                            label.setTextColor(rowModel.getTextColor());
                        }else{
                            label.setTextColor(Color.BLACK);
                        }

                        if(rowModel.isSelected()) {
                            label.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        } else {
                            label.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        }
                        rowView.addView(label);
                    }else {
                        // Without a label, a 5-dp bottom margin is used instead.
                        rowView.setMarginBottom(ScaleUtil.dpToPx(5));
                    }
                    rowView.addView(icon);
                    LinearLayout divider = new DividerView(this.context);
                    divider.setMinimumWidth(1);
                    divider.setLayoutParams(dividerParams);
                    rowView.addView(divider);
                }else {
                    // Without icons the row takes a 40-dp bottom margin. setOnClickListener above
                    // made it clickable, so setClickable(false) below turns that off again for
                    // inactive cells.
                    rowView.setMarginBottom(ScaleUtil.dpToPx(40));
                    if (rowModel.isActive()) {
                        rowView.setClickable(true);
                        rowView.setFocusable(false);
                        rowView.setFocusableInTouchMode(false);
                    } else {
                        rowView.setClickable(false);
                        rowView.setFocusable(false);
                        rowView.setFocusableInTouchMode(false);
                    }
                }

                // Content text, when present, replaces the expression rendering entirely.
                if (rowModel.getContent() == null) {
                    ArrayList<String[]> rowItems = rowModel.getRows();
                    if (rowItems.size() == 1) {
                        // An unselected single row renders read-only; a selected one uses an
                        // expression label that shows override values when set and carries the
                        // error text.
                        if (!rowModel.isSelected()) {
                            ExpressionPresentationView cellPresentation = new ExpressionPresentationView(this.context);
                            cellPresentation.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0F));
                            cellPresentation.setPadding(0, 0, 0, bottomPadding);
                            cellPresentation.setExpression(rowItems.get(0), rowModel.getMode());
                            rowView.addView(cellPresentation);
                        } else {
                            ExpressionLabelView presentation = new ExpressionLabelView(this.context, null);
                            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0F);
                            params.setMargins(0, 0, 0, 0);
                            presentation.setLayoutParams(params);
                            if (rowModel.getOverrideValues() == null) {
                                presentation.setValues(rowItems.get(0));
                            } else {
                                presentation.setValues(rowModel.getOverrideValues());
                            }

                            presentation.setErrorText(rowModel.getErrorText());
                            rowView.addView(presentation);
                            // A separate TextView shows the platform error indicator only when the
                            // cell state is Error, and is otherwise removed from layout.
                            TextView errorlabel = new TextView(this.context);

                            errorlabel.setText("");
                            errorlabel.setTextSize(ScaleUtil.toTextSize(ThemeColors.gridTextSize));
                            errorlabel.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0.0F));
                            errorlabel.setPadding(0, 0, ScaleUtil.dpToPx(5), 0);
                            errorlabel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                            errorlabel.setClickable(true);
                            errorlabel.setFocusableInTouchMode(true);
                            if (rowModel.getState() == CellState.Error) {
                                errorlabel.setVisibility(VISIBLE);
                                errorlabel.setError(rowModel.getErrorText());
                            } else {
                                errorlabel.setVisibility(GONE);
                                errorlabel.setError(null);
                            }

                            rowView.addView(errorlabel);
                        }
                    } else {
                        // Several rows are stacked in a nested vertical layout, one expression
                        // line each, all sharing the same weighted layout params.
                        LinearLayout linearLayout = new LinearLayout(this.context);
                        linearLayout.setOrientation(VERTICAL);
                        LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0F);
                        linearLayout.setLayoutParams(rowParams);
                        linearLayout.setPadding(0, 0, 0, 0);
                        rowView.addView(linearLayout);

                        for (String[] row : rowItems) {
                            ExpressionPresentationView expressionPresentationView = new ExpressionPresentationView(this.context);
                            expressionPresentationView.setLayoutParams(rowParams);
                            expressionPresentationView.setPadding(0, ScaleUtil.dpToPx(8), 0, ScaleUtil.dpToPx(5));
                            expressionPresentationView.setExpressionLine(row, rowModel.getMode(), false);
                            linearLayout.addView(expressionPresentationView);
                        }
                    }
                } else {
                    TextView content = new TextView(this.context);
                    content.setText(rowModel.getContent());
                    content.setTextSize(ScaleUtil.toTextSize(ThemeColors.gridTextSize));
                    content.setTextColor(ThemeColors.getTextColor());
                    content.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1.0F));
                    content.setMinWidth(ScaleUtil.dpToPx(40));
                    content.setGravity(Gravity.CENTER_VERTICAL);
                    rowView.addView(content);
                }
            }

            this.addView(rowView);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the grid itself go only to the gesture detector, whose result decides
        // whether the event is consumed.
        return gestureDetector.onTouchEvent(event);
    }

    public void setAlternateRowsColor(boolean alter) {
        this.alternateRowsColor = alter;
    }

    public void setOnGridViewClickListener(GridClickListener listener) {
        this.clickListener = listener;
    }

    public void setShowIcon(boolean flag) {
        this.showIcon = flag;
    }

    public void setShowLastLine(boolean set) {
        this.showLastLine = set;
    }

    public void setSource(CellList cells) {
        // Stores the list only; rebuild must run to show it.
        this.cells = cells;
    }
}
