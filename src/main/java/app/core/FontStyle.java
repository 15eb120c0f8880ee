package app.core;

/** Font of a step row or a cell's content. */
public enum FontStyle {
    Normal,
    NormalBold
}
