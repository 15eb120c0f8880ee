package app.core.notes;

/**
 * A note attached to a cell.
 */
public interface NoteEntry {
}
