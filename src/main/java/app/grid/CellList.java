package app.grid;

import java.util.ArrayList;

/**
 * The cells shown by a GridView, in display order.
 */
public class CellList extends ArrayList<GridCell> {
}
