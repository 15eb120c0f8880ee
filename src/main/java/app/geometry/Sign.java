package app.geometry;

/**
 * A key of the keypad that an exercise offers besides the digits.
 */
public enum Sign {
    VariableX,
    VariableY,
    SignEqual,
    QuestionMark
}
