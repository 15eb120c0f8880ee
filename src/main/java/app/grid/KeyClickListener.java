package app.grid;

/**
 * Receives the value of the pressed key.
 */
public interface KeyClickListener {
    void onKeyClick(String value);
}
