package app.grid;

/**
 * Look of a keypad key: Italic for variable names.
 */
public enum ButtonStyle {
    Standard, Italic
}
