package app.grid;

/**
 * Receives the index of the tapped grid row.
 */
public interface GridClickListener {
    void onCellClick(int index);
}
