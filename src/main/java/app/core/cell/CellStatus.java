package app.core.cell;

/**
 * Status of a cell. GridCell converts it to app.grid.CellState by ordinal, so both enums hold the
 * same constants in the same order.
 */
public enum CellStatus {
    None, Input, Selected, Calculated, ReadOnly, Mixed, Error, TaskError
}
