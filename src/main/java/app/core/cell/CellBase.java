/*
 * Declares what one grid row exposes: read accessors for its label, value rows, display and rich
 * text, notes, style and flags, plus mutators for status, selection, the answered flag and typed
 * input. updateValues takes new row values together with a CellStatus, and setInput returns a pair
 * of a String array and a Boolean.
 */
package app.core.cell;

import android.text.SpannableStringBuilder;
import android.util.Pair;

import app.core.CellFormat;
import app.core.FontStyle;
import app.core.ObjectKind;
import app.core.notes.NoteEntry;

import NaN.ExpressionPresentation.ExpressionModel;

import java.util.List;

/**
 * One row of an input grid: its label, value rows, status and the entry typed into it.
 */
public interface CellBase {
    ObjectKind getValueType();
    boolean isPresentationValid();
    int getTextColor();
    void setStatus(CellStatus newState);
    boolean isAnswered();
    void setSelected(boolean selected);
    void updateValues(String[] rowValues, CellStatus status);
    SpannableStringBuilder getDisplayText();
    FontStyle getMode();
    boolean isPreviewMode();
    CellStatus getStatus();
    String[] getRowValues();
    String getTaskError();
    ExpressionModel getPresentation();
    int getIndex();
    LayoutMode getLayoutMode();
    String getContent();
    void clear();
    Integer getColorOverride();
    String getHint();
    String getRawText();
    String getErrorText();
    SpannableStringBuilder getRichText();
    boolean isSelected();
    SpannableStringBuilder getSummary();
    boolean hasFlag();
    /**
     * Returns a StatusChange, which holds a previous and a new CellStatus.
     */
    StatusChange getLastChange();
    boolean isComputed();
    boolean isDividerVisible();
    CellFormat getStyle();
    boolean isFormatted();
    boolean canEdit();
    void setAnswered(boolean answered);
    String[] getFirstRow();
    boolean isFlagged();
    int getLevel();
    String getSeparator();
    boolean getEditable();
    List<NoteEntry> getNotes();
    Pair<String[], Boolean> setInput(String inputText);
    String getLabel();
}
