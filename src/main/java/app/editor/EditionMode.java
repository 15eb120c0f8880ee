package app.editor;

/**
 * How a grid lets its cells be edited.
 */
public enum EditionMode {
    Preview, ReadOnly, FullEdition
}
