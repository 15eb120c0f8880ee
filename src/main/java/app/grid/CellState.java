package app.grid;

/**
 * State of a grid row. GridCell converts it to CellStatus by ordinal, so both enums hold the same
 * constants in the same order.
 */
public enum CellState {
    None, Input, Selected, Calculated, ReadOnly, Mixed, Error, TaskError
}
