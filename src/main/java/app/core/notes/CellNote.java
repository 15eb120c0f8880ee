package app.core.notes;

/**
 * A note with the path of the item it explains, its text and its display mode.
 */
public class CellNote implements NoteEntry {

    private final String[] path;
    private final String infoText;
    private final int mode;

    public CellNote(String[] path, String infoText, int mode) {
        this.path = path;
        this.infoText = infoText;
        this.mode = mode;
    }
}
