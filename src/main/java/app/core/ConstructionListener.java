package app.core;

/**
 * Told by a document when it took a value and worked out what follows from it.
 */
public interface ConstructionListener
{
    /**
     * Called after the slot index changed and the document worked out its results again; any
     * slot may have a new value.
     */
    default void onConstructionChanged(ConstructionBase document, int index)
    {
    }
}
