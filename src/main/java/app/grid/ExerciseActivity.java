package app.grid;

import NaN.ExpressionPresentation.ExpressionModel;

import android.app.Activity;
import android.os.Bundle;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.MainActivity;
import app.circle.LinearSystemSolver;
import app.circle.CircleExercise;
import app.circle.Construction;
import app.core.Assignment;
import app.core.ConstructionBase;
import app.core.ConstructionListener;
import app.core.ObjectKind;
import app.core.Relation;
import app.core.ScaleUtil;
import app.core.cell.CellStatus;
import app.core.math.Expression;
import app.core.math.Solution;
import app.core.math.Step;
import app.editor.EditionMode;
import app.geometry.Sign;
import app.geometry.ToolSpecFactory;
import app.geometry.construction.GeometryConstruction;
import app.geometry.construction.Session;
import app.text.Messages;
import app.tools.ToolViewFactory;
import engine.core.entry.ToolEntry;
import engine.core.panel.ToolPanelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * The screen of one exercise: a grid with a cell for each slot of the document above a keypad.
 * Keys go to the selected cell; its entry, once complete, goes to the document, and the values the
 * document works out come back to their cells. Opening a calculated cell shows its solutions
 * under it, a cell for each solution with a row for each step; the menu shows the document's
 * theory pages the same way. A geometry exercise draws its figure above the grid: it follows the
 * values, shows the selected cell's element, and a touched element selects its cell. The exercises
 * that no tool draws show their values on a coordinate plane there instead.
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
    private ToolPanelView figure;
    private PlaneView plane;
    // The cell typed into, and the calculated cell whose solutions are shown.
    private GridCell selected;
    private GridCell opened;
    // The document's equation, if it has one, heads the grid; opening it shows the document's own solutions.
    private GridCell header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int exercise = this.getIntent().getIntExtra("exercise", 0);
        this.setTitle(MainActivity.titleOf(exercise));
        this.document = MainActivity.createDocument(exercise);
        this.document.setListener(this);
        if (this.document.getEquation() != null) {
            this.header = new GridCell(null, this.document.getEquation(), -1, false, CellState.Calculated, null);
            this.cells.add(this.header);
        }
        for (int field : this.document.getFields()) {
            if (!this.document.isHidden(field)) {
                GridCell cell = new GridCell(this.document.getBuffer().getSymbols(field), null, field, true, CellState.None, null);
                cell.setValueType(this.document.getKind(field));
                cell.setEditable(!this.document.isDerived(field));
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
        // A geometry exercise that a tool draws shows its figure, the tool's sample until the first
        // value comes; a touched element opens its cell.
        Session session = this.document instanceof GeometryConstruction ? ((GeometryConstruction) this.document).getSession() : null;
        if (session != null && ToolSpecFactory.create(session, this) != null) {
            this.figure = new ToolViewFactory().createView(session.ordinal(), this.document, this, -1,
                    Collections.<ToolEntry>singletonList(this::onCellClick));
            screen.addView((View) this.figure, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0F));
        } else if (session != null || this.document instanceof CircleExercise
                || this.document instanceof LinearSystemSolver && !((LinearSystemSolver) this.document).isThreeVariables()) {
            // The others draw their values on a coordinate plane.
            this.plane = new PlaneView(this, this.document);
            screen.addView(this.plane, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0F));
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(this.grid);
        screen.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0F));
        // The signs the document offers come first, names in italics.
        LinearLayout signs = new LinearLayout(this);
        for (Sign sign : this.document.getAvailableSigns()) {
            String text = sign == Sign.VariableX ? "x" : sign == Sign.VariableY ? "y" : sign == Sign.SignEqual ? "=" : "?";
            this.addKey(signs, text.matches("[xy]") ? ButtonStyle.Italic : ButtonStyle.Standard, text, text);
        }
        if (signs.getChildCount() > 0) {
            screen.addView(signs, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScaleUtil.dpToPx(52)));
        }
        for (int row = 0; row < CAPTIONS.length; row++) {
            LinearLayout keys = new LinearLayout(this);
            for (int column = 0; column < CAPTIONS[row].length; column++) {
                this.addKey(keys, ButtonStyle.Standard, CAPTIONS[row][column], VALUES[row][column]);
            }
            screen.addView(keys, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScaleUtil.dpToPx(52)));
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
        if (this.figure != null) {
            this.figure.select(index);
        }
        this.grid.rebuild();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, 1, Menu.NONE, Messages.translate("Teoria")).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    // The theory pages open at the top of the grid, until the next cell is opened.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        this.closeSolutions();
        this.addSolutions(0, this.document.buildStepList());
        this.grid.rebuild();
        return true;
    }

    private void openSolutions(GridCell cell) {
        this.opened = cell;
        this.addSolutions(this.cells.indexOf(cell) + 1, this.document.getSolutions(cell.getIndex()));
    }

    private void addSolutions(int position, ArrayList<Solution> solutions) {
        for (Solution solution : solutions) {
            ArrayList<String[]> rows = new ArrayList<>();
            rows.add(new String[]{solution.getTitle()});
            for (Step step : solution.getSteps()) {
                ArrayList<String> row = new ArrayList<>();
                // The step's texts keep their markup tokens, e.g. a subscript in a description.
                if (step.getText().length() > 0) {
                    Collections.addAll(row, (step.getText() + " ").split("(?=<\\\\?[a-z]{3,5}>)|(?<=<\\\\?[a-z]{3,5}>)"));
                }
                if (step.getTokens() != null) {
                    Collections.addAll(row, step.getTokens());
                }
                rows.add(row.toArray(new String[0]));
            }
            // A step row has no slot of its own (-2): a tap on it changes nothing.
            GridCell solutionCell = new GridCell(null, null, -2, false, CellState.None, null);
            solutionCell.setRowList(rows);
            this.solutionCells.add(solutionCell);
            this.cells.add(position++, solutionCell);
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
        // The document's changes while it tries the entry may deselect the cell typed into.
        GridCell cell = this.selected;
        Pair<String[], Boolean> entry = cell.setInput(value);
        // A refused key leaves the document as it was; otherwise the document follows the entry,
        // which holds no value until it is complete.
        if (entry != null) {
            Assignment assignment = this.enter(cell.getIndex(), entry.second ? EntryParser.parse(entry.first) : new Expression[2]);
            if (assignment != null) {
                // The cell stays selected and shows what was typed, whatever the try changed.
                this.selected = cell;
                cell.setSelected(true);
                cell.setActive(true);
                cell.setSingleRow(entry.first);
                cell.setErrorText(assignment.getMessages().get(0).getText());
                cell.setStatus(CellStatus.Error);
                // The other cells show what the document holds without the refused value.
                this.onConstructionChanged(this.document, cell.getIndex());
                return;
            }
        }
        this.grid.rebuild();
    }

    // The document takes an entry as the slot's kind needs it: a point or vector as its two
    // coordinates, a line as the two sides of its equation, anything else as one value.
    private Assignment enter(int field, Expression[] parts) {
        ObjectKind kind = this.document.getKind(field);
        if (kind == ObjectKind.TwoDimensionalPoint || kind == ObjectKind.Vector) {
            return this.document.updatePointCoordinates(field, parts[0], parts[1]);
        } else if (kind == ObjectKind.Function) {
            boolean equation = parts[0] != null && parts[1] != null;
            return this.document.startConstruction(field, equation ? parts[0] : null, equation ? parts[1] : null, Relation.Equal);
        }
        return this.document.assign(field, parts[0]);
    }

    // The rows of a calculated slot: a point or vector by its coordinates (the two slots after
    // it), with its second answer if there is one, a line by its equation, else its value; what
    // is not known (yet) shows as "?".
    private ArrayList<String[]> valueRows(int field) {
        ObjectKind kind = this.document.getKind(field);
        ArrayList<String[]> rows = new ArrayList<>();
        if (kind == ObjectKind.TwoDimensionalPoint && (this.document.isVisible(field) || this.document.isHidden(field))) {
            // A point that no value or every value fits shows the document's verdict.
            rows.add(new String[]{Messages.translate(this.document.isVisible(field) ? "Brak rozwiązań" : "Nieskończenie wiele rozwiązań")});
        } else if (kind == ObjectKind.TwoDimensionalPoint || kind == ObjectKind.Vector) {
            String open = kind == ObjectKind.Vector ? "[" : "(";
            String close = kind == ObjectKind.Vector ? "]" : ")";
            Expression x = this.document.getExpression(field + 1);
            Expression y = this.document.getExpression(field + 2);
            rows.add(this.join(open, x, ";", y, close));
            Expression otherX = this.document.getPoint(field + 1);
            Expression otherY = this.document.getPoint(field + 2);
            if (otherX != null || otherY != null) {
                rows.add(this.join(open, otherX == null ? x : otherX.clone().simplify(), ";",
                        otherY == null ? y : otherY.clone().simplify(), close));
            }
        } else if (kind == ObjectKind.Function) {
            Construction line = this.document.getStepData(field);
            rows.add(line.isDefined() ? this.join(line.getLeft().clone().simplify(), "=", line.getRight().clone().simplify())
                    : new String[]{"?"});
            Construction other = this.document.getComputedLine(field);
            if (other != null && other.isValid()) {
                String[] second = this.join(other.getLeft().clone().simplify(), "=", other.getRight().clone().simplify());
                if (!Arrays.equals(second, rows.get(0))) {
                    rows.add(second);
                }
            }
        } else {
            rows.add(this.join(this.document.getExpression(field)));
            // A second value, as an ambiguous case gives, shows under the first.
            Expression other = this.document.getResultAt(field);
            if (other != null && !Arrays.equals(this.join(other), rows.get(0))) {
                rows.add(this.join(other));
            }
        }
        return rows;
    }

    // Tokens of the parts in turn: strings as they are, expressions rendered, an unknown as "?".
    private String[] join(Object... parts) {
        ArrayList<String> tokens = new ArrayList<>();
        for (Object part : parts) {
            if (part instanceof Expression) {
                tokens.addAll(Arrays.asList(((Expression) part).toStrings()));
            } else {
                tokens.add(part == null ? "?" : (String) part);
            }
        }
        return tokens.toArray(new String[0]);
    }

    @Override
    public void onConstructionChanged(ConstructionBase document, int index) {
        for (GridCell cell : this.cells) {
            // The cell typed into keeps its entry until the document works its value out.
            if (cell == this.header || this.solutionCells.contains(cell)
                    || cell == this.selected && !document.isCalculated(cell.getIndex())) {
                continue;
            }
            if (document.isCalculated(cell.getIndex())) {
                if (cell == this.selected) {
                    cell.setSelected(false);
                    this.selected = null;
                }
                ArrayList<String[]> rows = this.valueRows(cell.getIndex());
                cell.updateValues(rows.remove(0), CellStatus.Calculated);
                cell.getRows().addAll(rows);
                cell.setActive(false);
            } else if (!cell.isActive()) {
                // A calculated value the document no longer has.
                cell.setActive(true);
                cell.clear();
            }
        }
        if (this.header != null) {
            this.header.updateValues(document.getEquation(), CellStatus.Calculated);
            // A complete linear system shows its results, or its verdict, under it.
            if (document instanceof LinearSystemSolver && document.isComplete()) {
                this.header.getRows().add(((LinearSystemSolver) document).buildResultPanel().getTokens());
            }
        }
        GridCell wasOpened = this.opened;
        this.closeSolutions();
        if (wasOpened != null && !wasOpened.canEdit()) {
            this.openSolutions(wasOpened);
        }
        if (this.figure != null) {
            this.figure.setInput(new FigureInput(document));
        }
        if (this.plane != null) {
            this.plane.invalidate();
        }
        this.grid.rebuild();
    }
}
