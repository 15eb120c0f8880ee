package engine.core.entry;

/**
 * Told which element the user touched on the figure (a PointKind ordinal), e.g. to select its
 * cell.
 */
public interface ToolEntry {

    void onSelected(int id);
}
