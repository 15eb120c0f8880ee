package app.core.math;

import java.util.ArrayList;

/** Fills the %s places of a message with token rows, giving a StepDescription. */
public class TextBuilder {

    /** Each %s takes the next row's tokens; a missing or null row leaves the place empty. */
    public StepDescription format(String format, String[]... args) {
        ArrayList<String> tokens = new ArrayList<>();
        String[] parts = format.split("%s", -1);
        for (int i = 0; i < parts.length; i++) {
            if (!parts[i].isEmpty())
                tokens.add(parts[i]);
            if (i < parts.length - 1 && args != null && i < args.length && args[i] != null)
                for (String token : args[i])
                    tokens.add(token);
        }
        return new StepDescription(tokens.toArray(new String[0]));
    }

    public StepDescription build(String format, String[]... args) { return format(format, args); }

    public StepDescription append(String format, String[]... args) { return format(format, args); }
}
