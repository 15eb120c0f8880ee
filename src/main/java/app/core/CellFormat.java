package app.core;

/**
 * Display format of a cell.
 */
public class CellFormat {
}
