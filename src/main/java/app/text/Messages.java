package app.text;

/**
 * User texts. The UI is Polish and the Polish literal is its own key, so a text is returned as
 * it is; %s arguments are filled in by TextBuilder or String.format.
 */
public final class Messages {

    private Messages() {
    }

    public static String translate(String key) {
        return key;
    }

    public static String get(String key) { return translate(key); }

    public static String text(String key) { return translate(key); }
}
