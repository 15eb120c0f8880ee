/*
 * Holds the model for one grid row: a label, one or more rows of expression values, a display
 * status and an optional ExpressionModel that turns typed input into those values. The
 * constructors set defaults and then apply the given values, with buildLabel turning label parts
 * into HTML-style text plus a size-spanned summary. Input goes through setInput into the
 * ExpressionModel, whose values replace the rows and whose completeness and error decide the
 * status and error text. Status is stored as a CellState converted by ordinal from CellStatus,
 * next to the last CellStatus passed to setStatus. Spanned display and rich text are rebuilt from
 * content and markup only while preview or formatted mode is on.
 */
package app.grid;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.Pair;

import app.core.CellFormat;
import app.core.FontStyle;
import app.core.ObjectKind;
import app.core.notes.CellNote;
import app.core.notes.NoteEntry;
import app.core.cell.CellBase;
import app.core.cell.CellStatus;
import app.core.cell.LayoutMode;
import app.core.cell.StatusChange;

import NaN.ExpressionPresentation.ExpressionModel;

import java.util.ArrayList;
import java.util.List;

public class GridCell implements CellBase {

    private String label;
    /**
     * Each entry is one line of expression values. setSingleRow leaves exactly one entry,
     * setRowList may install several, and GridView draws a multi-line value when there is more
     * than one.
     */
    private ArrayList<String[]> rows;
    /**
     * Filled by updateValues only for Mixed status, or by setRowValues, and kept apart from rows.
     */
    private String[] rowValues;
    private int index;
    /**
     * Mirrors CellStatus by ordinal; a null value reads back as None in getStatus.
     */
    private CellState state;
    private String content;
    private int level;
    private String errorText;
    private String taskError;
    /**
     * -1 means no color is set, and GridView then draws the label in black.
     */
    private int textColor;
    private ObjectKind valueType;
    private CellFormat style = null;
    private String rawText;
    /**
     * Spanned copy of content, rebuilt only while preview mode is on.
     */
    SpannableStringBuilder displayText;
    /**
     * Status restored by clear and whenever setInput completes an expression.
     */
    private CellStatus defaultStatus;
    private boolean editable;
    private Integer colorOverride;
    private String[] overrideValues;
    /**
     * Spanned copy of rawText, rebuilt only while formatted is on.
     */
    private SpannableStringBuilder richText;
    private LayoutMode layoutMode;
    /**
     * Created by buildLabel only for labels given in more than one part; null otherwise.
     */
    SpannableStringBuilder summary;
    /**
     * Last status passed to setStatus, used as the starting side of lastChange.
     */
    private CellStatus currentStatus;
    Boolean answered;
    private boolean flagged;
    /**
     * Set to true by buildLabel when the label came in more than one part.
     */
    Boolean hasFlag;
    private boolean previewMode;
    private boolean computed;
    private FontStyle mode;
    private boolean formatted;
    private boolean active;
    private StatusChange lastChange;
    private String hint;
    private List<NoteEntry> notes;
    private boolean selected;
    private boolean dividerVisible;
    /**
     * Built lazily by setInput; dropped by clear, and by updateValues unless the status is
     * Selected or Mixed.
     */
    ExpressionModel presentation;

    /**
     * Shortcut with no divider.
     */
    public GridCell(String[] label, String[] row, int pos, boolean active, CellState status, String result){
        this(label, row, pos, active, status, false, result);
    }

    /**
     * Shortcut with Normal font style and no override values or error text.
     */
    public GridCell(String[] label, String[] row, int pos, boolean active, CellState status, boolean divider, String result){
        this(label, row, pos, active, status, divider, result, FontStyle.Normal, null, null);
    }

    public GridCell(String[] label, String[] row, int pos, boolean active, CellState status, boolean divider, String result, FontStyle contentStyle, String[] overrideValues, String errorText){
        this.mode = FontStyle.Normal;
        this.defaultStatus = CellStatus.None;
        this.currentStatus = CellStatus.None;
        this.answered = false;
        this.hasFlag = false;
        this.selected = false;
        this.textColor = -1;
        this.editable = false;
        this.computed = false;
        this.layoutMode = LayoutMode.Row;
        // state is first set to None and then replaced by the given status, which may be null.
        this.state = CellState.None;
        this.label = this.buildLabel(label);
        rows = new ArrayList<String[]>();
        // A null row leaves the row list empty, so getFirstRow returns null until rows are set.
        if (row != null)
            rows.add(row);
        this.index = pos;
        this.active = active;
        this.state = status;
        this.content = result;
        this.setDividerVisible(divider);
        this.setMode(contentStyle);
        this.setErrorText(errorText);
        this.setOverrideValues(overrideValues);
    }

    // Joins the label parts; parts between the <sub> markers are also shrunk in the summary text.
    private String buildLabel(String[] labelParts) {
        String label;
        if (labelParts == null) {
            label = null;
        } else if (labelParts.length == 1) {
            label = labelParts[0];
        } else {
            // A multi-part label flags the cell and seeds the summary with the first part; the
            // loop adds that part to label but, because of the i > 0 check, not to the summary
            // again.
            this.hasFlag = true;
            this.summary = new SpannableStringBuilder(labelParts[0]);
            label = "";
            boolean inSub = false;

            for(int i = 0; i < labelParts.length; ++i){
                // Markers become HTML tags in the label string, for GridView's Html.fromHtml, and
                // only toggle sizing in the summary. Example: {"x", "<sub>", "1", "<\\sub>"} gives
                // label "x<sub><small>1</small></sub>" and summary "x1", with "1" at 60% size.
                if("<sub>".equals(labelParts[i])){
                    label = label + "<sub><small>";
                    inSub = true;
                }else if("<\\sub>".equals(labelParts[i])){
                    label = label + "</small></sub>";
                    inSub = false;
                }else {
                    // beginPos is taken before the append, so the span covers exactly the part
                    // just added.
                    int beginPos = this.summary.length();
                    int len = labelParts[i].length();
                    label = label + labelParts[i];
                    if(i > 0) {
                        this.summary.append(labelParts[i]);
                        if (inSub) {
                            // Subscript parts are drawn at 60% size; text appended later at either
                            // edge is not shrunk.
                            this.summary.setSpan(new RelativeSizeSpan(0.6F), beginPos, beginPos + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
            }
        }

        return label;
    }

    /**
     * Turns text with <sub> and backslash-form closing markers into a spannable with the marked
     * parts at 60% size and the markers removed. Null gives null, and text without an opening
     * marker is copied unchanged.
     */
    private SpannableStringBuilder toSubscriptText(String text) {
        SpannableStringBuilder spannable;
        if(text == null){
            spannable = null;

        }else{
            int pos = text.indexOf("<sub>");
            if(pos == -1){
                spannable = new SpannableStringBuilder(text);
            }else {
                spannable = new SpannableStringBuilder();
                // Each pass consumes the text up to and including a closing marker, then searches
                // the shortened text again. Example: "a<sub>2<\\sub>b" appends "a", then a spanned
                // "2", and leaves "b" for the tail. Each opening marker needs a closing marker
                // after it, since endPos is used directly.
                for(; pos >= 0; pos = text.indexOf("<sub>")) {
                    if(pos > 0){
                        spannable.append(text.substring(0, pos));
                    }
                    int endPos = text.indexOf("<\\sub>");
                    // pos + 5 skips the opening marker; endPos + 6 below skips the closing one,
                    // which is six characters including its backslash.
                    String item = text.substring(pos + 5, endPos);
                    int beginPos = spannable.length();
                    int len = item.length();
                    spannable.append(item);
                    spannable.setSpan(new RelativeSizeSpan(0.6F), beginPos, len + beginPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    text = text.substring(endPos + 6, text.length());
                }
                if(!text.equals("")){
                    spannable.append(text);
                }
            }
        }
        return spannable;
    }

    private void refreshDisplayText() {
        // The old builder is cleared before replacement, so a caller still holding the previous
        // getDisplayText result sees it emptied.
        if(this.displayText != null){
            this.displayText.clear(); this.displayText = null;
        }
        this.displayText = toSubscriptText(this.content);
    }

    private void refreshRawText() {
        if(this.richText != null){
            this.richText.clear(); this.richText = null;
        }
        this.richText = toSubscriptText(this.rawText);
    }

    @Override
    public ObjectKind getValueType() {
        return this.valueType;
    }

    @Override
    public boolean isPresentationValid() {
        if(this.presentation == null){
            return false;
        }else if(!this.presentation.isComplete()){
            return false;
        }else{
            return !this.presentation.hasError();
        }
    }

    @Override
    public int getTextColor() {
        return this.textColor;
    }

    @Override
    public void setStatus(CellStatus newState) {
        this.state = CellState.values()[newState.ordinal()];
        this.lastChange = new StatusChange(this.currentStatus, newState);
        this.currentStatus = newState;
    }

    @Override
    public boolean isAnswered() {
        return this.answered;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        if(!selected){
            if(this.getErrorText() != null){
                this.setStatus(CellStatus.Error);
            }else{
                this.setStatus(this.currentStatus);
            }
        }
    }

    @Override
    public void updateValues(String[] rowValues, CellStatus status) {
        if(status == CellStatus.Mixed){
            setRowValues(rowValues);
        }else{
            this.setSingleRow(rowValues);
        }

        this.setStatus(status);
        this.errorText = null;
        this.taskError = null;
        if(status != CellStatus.Selected && status != CellStatus.Mixed){
            this.presentation = null;
        }
    }

    @Override
    public SpannableStringBuilder getDisplayText() {
        return this.displayText;
    }

    @Override
    public FontStyle getMode() {
        return this.mode;
    }

    @Override
    public boolean isPreviewMode() {
        return this.previewMode;
    }

    @Override
    public CellStatus getStatus() {
        return this.state == null ? CellStatus.None : (CellStatus.values()[this.state.ordinal()]);
    }

    @Override
    public String[] getRowValues() {
        return this.rowValues;
    }

    @Override
    public String getTaskError() {
        return this.taskError;
    }

    public void addNote(String[] path, String infoText, int mode) {
        // The list is created on first use, so getNotes returns null before any note is added.
        if (this.notes == null) {
            this.notes = new ArrayList();
        }

        this.notes.add(new CellNote(path, infoText, mode));
    }

    public CellState getState() {
        return this.state;
    }

    public ArrayList<String[]> getRows() {
        return this.rows;
    }

    @Override
    public ExpressionModel getPresentation() {
        return this.presentation;
    }

    public String[] getOverrideValues() {
        return this.overrideValues;
    }

    public boolean isActive() {
        return this.active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setColorOverride(Integer colorOverride) {
        this.colorOverride = colorOverride;
    }

    public void setPreviewMode(boolean previewMode) {
        // Turning preview on rebuilds displayText from content; turning it off keeps the last
        // built text.
        this.previewMode = previewMode;
        if (this.previewMode) {
            this.refreshDisplayText();
        }
    }

    public void setFormatted(boolean formatted) {
        this.formatted = formatted;
        if(this.formatted){
            this.refreshRawText();
        }
    }

    @Override
    public int getIndex() {
        return index;
    }

    public void setState(CellState state) {
        this.state = state;
    }

    @Override
    public LayoutMode getLayoutMode() {
        return this.layoutMode;
    }

    public void setContent(String content) {
        // Content changed while preview is off is not reflected in displayText until preview is
        // turned on again.
        this.content = content;
        if(this.previewMode){
            this.refreshDisplayText();
        }
    }

    @Override
    public String getContent() {
        return content;
    }

    public void setDefaultStatus(CellStatus defaultStatus) {
        this.defaultStatus = defaultStatus;
    }

    @Override
    public void clear() {
        // Resets status to the default, drops the model and rows, and leaves one empty row.
        // setInput("") then builds a new model from empty input without setting Input status or
        // answered, because only non-empty input does that.
        this.currentStatus = this.defaultStatus;
        this.setStatus(this.currentStatus);
        this.presentation = null;
        this.rows = null;
        this.overrideValues = null;
        this.setSingleRow(new String[]{""});
        this.setInput("");
    }

    @Override
    public Integer getColorOverride() {
        return this.colorOverride;
    }

    public void setSingleRow(String[] row) {
        // Reuses the existing list if there is one, so afterwards rows holds exactly the given
        // row.
        if(this.rows == null){
            rows= new ArrayList<String[]>();
        }
        if(rows.size() > 0){
            rows.clear();
        }
        this.rows.add(row);
    }

    @Override
    public String getHint() {
        return this.hint;
    }

    public void setRowList(ArrayList<String[]> rows) {
        // The previous list is emptied before the new one is taken, so a caller still holding the
        // old list sees it cleared.
        if(this.rows != null && this.rows.size() > 0){
            this.rows.clear();
        }
        this.rows = rows;
    }

    @Override
    public String getRawText() {
        return this.rawText;
    }

    public void setErrorText(String errorText) {
        this.errorText = errorText;
    }

    @Override
    public String getErrorText() {
        return this.errorText;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    @Override
    public SpannableStringBuilder getRichText() {
        return this.richText;
    }

    public void setFormat(CellFormat format) {
        this.style = format;
    }

    @Override
    public boolean isSelected() {
        return this.selected;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    @Override
    public SpannableStringBuilder getSummary() {
        return this.summary;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    @Override
    public boolean hasFlag() {
        return this.hasFlag;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public StatusChange getLastChange() {
        return this.lastChange;
    }

    public void setEditable(Boolean editable) {
        this.editable = editable;
    }

    @Override
    public boolean isComputed() {
        return this.computed;
    }

    public void markCalculated() {
        this.computed = true;
    }

    @Override
    public boolean isDividerVisible() {
        return this.dividerVisible;
    }

    public void setDividerVisible(boolean dividerVisible) {
        this.dividerVisible = dividerVisible;
    }

    @Override
    public CellFormat getStyle() {
        return this.style;
    }

    public void setOverrideValues(String[] overrideValues) {
        this.overrideValues = overrideValues;
    }

    @Override
    public boolean isFormatted() {
        return this.formatted;
    }

    public void setRowValues(String[] rowValues) {
        this.rowValues = rowValues;
    }

    @Override
    public boolean canEdit() {
        // Editable unless ReadOnly, and a Calculated cell becomes editable only after
        // markCalculated. Example: Calculated status with computed false gives false.
        return this.getStatus() != CellStatus.ReadOnly && (this.getStatus() != CellStatus.Calculated || this.computed);
    }

    public void setMode(FontStyle mode) {
        this.mode = mode;
    }

    @Override
    public void setAnswered(boolean answered) {
        this.answered = answered;
    }

    public void setMarkup(String markup) {
        // Markup changed while formatted is off is not reflected in richText until formatted is
        // turned on again.
        this.rawText = markup;
        if(this.formatted){
            this.refreshRawText();
        }
    }

    @Override
    public String[] getFirstRow() {
        // Null when the row list is empty, for example after construction with a null row.
        return this.rows.size() > 0 ? this.rows.get(0) : null;
    }

    @Override
    public boolean isFlagged() {
        return this.flagged;
    }

    @Override
    public int getLevel() {
        return this.level;
    }

    public void setValueType(ObjectKind type) {
        this.valueType = type;
    }

    @Override
    public String getSeparator() {
        // ": " for Function and Text values, and " = " for every other type, including null.
        return this.valueType == ObjectKind.Function || this.valueType == ObjectKind.Text ? ": " : " = ";
    }

    public void setTaskError(String errorText) {
        this.taskError = errorText;
        // A null error only clears the text and leaves the status as it was.
        if (errorText != null) {
            this.setStatus(CellStatus.TaskError);
        }
    }

    @Override
    public boolean getEditable() {
        return this.editable;
    }

    public void setLayoutMode(LayoutMode mode) {
        this.layoutMode = mode;
    }

    @Override
    public List<NoteEntry> getNotes() {
        return this.notes;
    }

    @Override
    public Pair<String[], Boolean> setInput(String inputText) {
        // Only non-empty input switches the status to Input and marks the cell answered.
        if (!"".equals(inputText)) {
            this.setStatus(CellStatus.Input);
            this.answered = true;
        }

        // The first input builds the model and copies editability and value type into it before
        // any input. Point and vector types then get an extra marker input after the first one.
        if( this.presentation == null){
            this.presentation = new ExpressionModel();
            this.presentation.setEditable(this.getEditable());
            this.presentation.setValueType(this.getValueType());
            this.presentation.addInput(inputText);
            if(this.getValueType() == ObjectKind.TwoDimensionalPoint){
                this.presentation.addInput("twoPoints");
            }
            if(this.getValueType() == ObjectKind.Vector){
                this.presentation.addInput("vector2D");
            }
        }else {
            this.presentation.addInput(inputText);
        }

        // Rows are replaced with the model's current values, so partial input is shown as it
        // grows.
        this.setSingleRow(this.presentation.getValues());
        // A complete expression restores the default status, replacing the Input status set above.
        if(this.presentation.isComplete()){
            this.setStatus(this.defaultStatus);
        }

        // On error the model's message becomes the cell's error text; otherwise any earlier error
        // text is cleared.
        if (this.presentation.hasError()) {
            this.setErrorText(this.presentation.getErrorMessage());
            return null;
        } else {
            this.setErrorText(null);
            return new Pair(this.getFirstRow(), this.presentation.isComplete());
        }
    }

    @Override
    public String getLabel() {
        return this.label;
    }
}
