package app.core.math;

/**
 * A sentence describing a step, with symbol tokens filled in, e.g. {"Wstawiamy do równania
 * współrzędne punktu ", "A"}. Its text is the tokens joined, markup tokens included, so it can
 * stand wherever a step takes a text.
 */
public class StepDescription implements CharSequence {

    private final String[] tokens;

    StepDescription(String[] tokens) {
        this.tokens = tokens;
    }

    public String[] getTokens() {
        return tokens;
    }

    @Override
    public String toString() {
        return String.join("", tokens);
    }

    @Override
    public int length() {
        return toString().length();
    }

    @Override
    public char charAt(int index) {
        return toString().charAt(index);
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return toString().subSequence(start, end);
    }
}
