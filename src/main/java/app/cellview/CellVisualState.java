package app.cellview;

/**
 * How a row of the grid is drawn.
 */
public enum CellVisualState {
    None, ReadOnly, Error, Editable
}
