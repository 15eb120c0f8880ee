package app.core.cell;

/**
 * How a cell lays out its label and value.
 */
public enum LayoutMode {
    Row
}
