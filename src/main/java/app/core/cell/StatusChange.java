package app.core.cell;

/**
 * The last status change of a cell.
 */
public class StatusChange {

    private final CellStatus from;
    private final CellStatus to;

    public StatusChange(CellStatus from, CellStatus to) {
        this.from = from;
        this.to = to;
    }
}
