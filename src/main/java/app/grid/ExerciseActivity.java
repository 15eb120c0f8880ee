package app.grid;

import NaN.ExpressionPresentation.ExpressionModel;

import android.app.Activity;
import android.os.Bundle;
import android.util.Pair;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.MainActivity;
import app.core.Assignment;
import app.core.ConstructionBase;
import app.core.ConstructionListener;
import app.core.ScaleUtil;
import app.core.cell.CellStatus;
import app.core.math.Solution;
import app.core.math.Step;
import app.editor.EditionMode;
import app.geometry.Sign;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The screen of one exercise: a grid with a cell for each slot of the document above a keypad.
 * Keys go to the selected cell; its entry, once complete, goes to the document, and the values the
 * document works out come back to their cells. Opening a calculated cell shows its solutions
 * under it, a cell for each solution with a row for each step.
 */
public class ExerciseActivity extends Activity implements GridClickListener, KeyClickListener, ConstructionListener {

    // Captions and values of the keypad, row by row.
    private static final String[][] CAPTIONS = {
            {"7", "8", "9", "(", ")"},
            {"4", "5", "6", "a/b", "\u221a"},
            {"1", "2", "3", "-", "+"},
            {"0", ",", "\u00b7", "\u2192", "\u232b"}};
    private static final String[][] VALUES = {
            {"7", "8", "9", "(", ")"},
            {"4", "5", "6", "<frac>", "<sqrt>"},
            {"1", "2", "3", "-", "+"},
            {"0", ",", "\u00b7", ExpressionModel.NEXT, ExpressionModel.DELETE}};

    private ConstructionBase document;
    private final CellList cells = new CellList();
    private final ArrayList<GridCell> solutionCells = new ArrayList<>();
    private GridView grid;
    // The cell typed into, and the calculated cell whose solutions are shown.
    private GridCell selected;
    private GridCell opened;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int exercise = this.getIntent().getIntExtra("exercise", 0);
        this.setTitle(MainActivity.titleOf(exercise));
        this.document = MainActivity.createDocument(exercise);
        this.document.setListener(this);
        for (int field : this.document.getFields()) {
            if (!this.document.isHidden(field)) {
                GridCell cell = new GridCell(this.document.getBuffer().getSymbols(field), null, field, true, CellState.None, null);
                cell.setEditable(true);
                cell.clear();
                this.cells.add(cell);
            }
        }
        this.grid = new GridView(this, EditionMode.FullEdition, ScaleUtil.dpToPx(4));
        this.grid.setSource(this.cells);
        this.grid.setOnGridViewClickListener(this);
        this.grid.rebuild();

        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(this.grid);
        screen.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1.0F));
        // The signs the document offers come first, names in italics.
        LinearLayout signs = new LinearLayout(this);
        for (Sign sign : this.document.getAvailableSigns()) {
            String text = sign == Sign.VariableX ? "x" : sign == Sign.VariableY ? "y" : sign == Sign.SignEqual ? "=" : "?";
            this.addKey(signs, text.matches("[xy]") ? ButtonStyle.Italic : ButtonStyle.Standard, text, text);
        }
        if (signs.getChildCount() > 0) {
            screen.addView(signs, new LinearLayout.LayoutParams(-1, ScaleUtil.dpToPx(52)));
        }
        for (int row = 0; row < CAPTIONS.length; row++) {
            LinearLayout keys = new LinearLayout(this);
            for (int column = 0; column < CAPTIONS[row].length; column++) {
                this.addKey(keys, ButtonStyle.Standard, CAPTIONS[row][column], VALUES[row][column]);
            }
            screen.addView(keys, new LinearLayout.LayoutParams(-1, ScaleUtil.dpToPx(52)));
        }
        this.setContentView(screen);
    }

    private void addKey(LinearLayout row, ButtonStyle style, String caption, String value) {
        KeyButton key = new KeyButton(this, style, caption, value);
        key.setOnKeyClickListener(this);
        row.addView(key);
    }

    private GridCell cellAt(int field) {
        for (GridCell cell : this.cells) {
            if (cell.getIndex() == field && !this.solutionCells.contains(cell)) {
                return cell;
            }
        }
        return null;
    }

    @Override
    public void onCellClick(int index) {
        GridCell cell = this.cellAt(index);
        if (cell == null) {
            return;
        }
        if (this.selected != null) {
            this.selected.setSelected(false);
            this.selected = null;
        }
        GridCell wasOpened = this.opened;
        this.closeSolutions();
        if (cell.canEdit()) {
            this.selected = cell;
            cell.setSelected(true);
        } else if (cell != wasOpened) {
            this.openSolutions(cell);
        }
        this.grid.rebuild();
    }

    private void openSolutions(GridCell cell) {
        this.opened = cell;
        int position = this.cells.indexOf(cell);
        for (Solution solution : this.document.getSolutions(cell.getIndex())) {
            ArrayList<String[]> rows = new ArrayList<>();
            rows.add(new String[]{solution.getTitle()});
            for (Step step : solution.getSteps()) {
                ArrayList<String> row = new ArrayList<>();
                if (step.getText().length() > 0) {
                    row.add(step.getText() + " ");
                }
                if (step.getTokens() != null) {
                    Collections.addAll(row, step.getTokens());
                }
                rows.add(row.toArray(new String[0]));
            }
            GridCell solutionCell = new GridCell(null, null, -1, false, CellState.None, null);
            solutionCell.setRowList(rows);
            this.solutionCells.add(solutionCell);
            this.cells.add(++position, solutionCell);
        }
    }

    private void closeSolutions() {
        this.cells.removeAll(this.solutionCells);
        this.solutionCells.clear();
        this.opened = null;
    }

    @Override
    public void onKeyClick(String value) {
        if (this.selected == null) {
            return;
        }
        Pair<String[], Boolean> entry = this.selected.setInput(value);
        // A refused key leaves the document as it was; otherwise the document follows the entry,
        // which holds no value until it is complete.
        if (entry != null) {
            Assignment assignment = this.document.assign(this.selected.getIndex(), entry.second ? EntryParser.parse(entry.first) : null);
            if (assignment != null) {
                this.selected.setErrorText(assignment.getMessages().get(0).getText());
                this.selected.setStatus(CellStatus.Error);
            }
        }
        this.grid.rebuild();
    }

    @Override
    public void onConstructionChanged(ConstructionBase document, int index) {
        for (GridCell cell : this.cells) {
            if (cell == this.selected || this.solutionCells.contains(cell)) {
                continue;
            }
            if (document.isCalculated(cell.getIndex())) {
                cell.updateValues(document.getExpression(cell.getIndex()).toStrings(), CellStatus.Calculated);
                cell.setActive(false);
            } else if (!cell.isActive()) {
                // A calculated value the document no longer has.
                cell.setActive(true);
                cell.clear();
            }
        }
        GridCell wasOpened = this.opened;
        this.closeSolutions();
        if (wasOpened != null && !wasOpened.canEdit()) {
            this.openSolutions(wasOpened);
        }
        this.grid.rebuild();
    }
}
