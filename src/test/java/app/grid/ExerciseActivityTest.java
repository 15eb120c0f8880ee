package app.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.MainActivity;
import app.cellview.CellView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExerciseActivityTest {

    @Test
    public void solvesATwoByTwoSystemTypedWithTheKeypad() {
        ExerciseActivity screen = openFromLauncher(0);
        // x/2 + y = 2 and 1,5x - y = 2 give x = 2, y = 1.
        enter(screen, "a1", "a/b", "1", "\u2192", "2", "\u2192");
        enter(screen, "b1", "1");
        enter(screen, "d1", "2");
        enter(screen, "a2", "1", ",", "5");
        enter(screen, "b2", "-", "1");
        enter(screen, "d2", "2");
        assertEquals("2", valueOf(row(screen, "x")));
        assertEquals("1", valueOf(row(screen, "y")));

        row(screen, "x").performClick();
        List<String> shown = texts(screen.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Metoda podstawienia"));
        assertTrue(shown.toString(), shown.contains("Metoda wyznaczników"));
    }

    @Test
    public void aWrongEntryShowsItsErrorOnTheCell() {
        ExerciseActivity screen = openFromLauncher(0);
        enter(screen, "a1", "0");
        enter(screen, "b1", "0");
        assertEquals("Wartość musi być różna od 0", errorOf(row(screen, "b1")));

        // A key that does not fit the entry is refused with its message.
        enter(screen, "d1", "1", ",", ",");
        assertEquals("1,", valueOf(row(screen, "d1")).split("\n")[0]);
        assertTrue(valueOf(row(screen, "d1")).endsWith("Niepoprawna liczba"));
    }

    private static ExerciseActivity openFromLauncher(int exercise) {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup scroll = (ViewGroup) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) scroll.getChildAt(0)).getChildAt(exercise).performClick();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        return Robolectric.buildActivity(ExerciseActivity.class, started).setup().get();
    }

    private static void enter(ExerciseActivity screen, String label, String... keys) {
        row(screen, label).performClick();
        for (String caption : keys) {
            for (View view : views(screen.getWindow().getDecorView())) {
                if (view instanceof KeyButton && ((KeyButton) view).getText().toString().equals(caption)) {
                    view.performClick();
                }
            }
        }
    }

    // The row whose label reads label.
    private static CellView row(ExerciseActivity screen, String label) {
        for (View view : views(screen.getWindow().getDecorView())) {
            if (view instanceof CellView && ((CellView) view).getChildCount() > 0
                    && ((CellView) view).getChildAt(0) instanceof TextView
                    && ((TextView) ((CellView) view).getChildAt(0)).getText().toString().equals(label)) {
                return (CellView) view;
            }
        }
        throw new AssertionError("no row " + label);
    }

    private static String valueOf(CellView row) {
        for (int i = 3; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof TextView) {
                return ((TextView) row.getChildAt(i)).getText().toString();
            }
        }
        return null;
    }

    private static String errorOf(CellView row) {
        for (View view : views(row)) {
            if (view instanceof TextView && ((TextView) view).getError() != null) {
                return ((TextView) view).getError().toString();
            }
        }
        return null;
    }

    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (View view : views(root)) {
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    private static List<View> views(View root) {
        List<View> all = new ArrayList<>();
        all.add(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            all.addAll(views(((ViewGroup) root).getChildAt(i)));
        }
        return all;
    }
}
