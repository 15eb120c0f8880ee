/*
 * Robolectric tests of the linear-system exercise at launcher entry 0 that type coefficients row
 * by row and read the texts of the header cell, a row, or the whole window.
 */
package app.grid;

import static app.grid.ExerciseActivityTest.cell;
import static app.grid.ExerciseActivityTest.enter;
import static app.grid.ExerciseActivityTest.openFromLauncher;
import static app.grid.ExerciseActivityTest.row;
import static app.grid.ExerciseActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LinearSystemScreenTest {

    @Test
    public void theSystemHeadsTheGridWithItsVerdictAndOpensTheMethods() {
        ExerciseActivity screen = openFromLauncher(0);
        enter(screen, "a1", "2");
        // Coefficients not yet typed stay as their names in the header equation.
        assertTrue(texts(cell(screen, -1)).get(0).contains("2x+b1y=d1"));
        enter(screen, "b1", "4");
        enter(screen, "d1", "6");
        enter(screen, "a2", "1");
        enter(screen, "b2", "2");
        enter(screen, "d2", "5");
        // 2x + 4y = 6 and x + 2y = 5 give W = 2·2 − 4·1 = 0 and Wx = 6·2 − 4·5 = −8, so the
        // verdict is no solutions.
        assertEquals("Brak rozwiązań", texts(cell(screen, -1)).get(1));

        // Clicking the header opens the method pages, checked by their texts.
        cell(screen, -1).performClick();
        List<String> shown = texts(screen.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Metoda wyznaczników") && shown.contains("W=0")
                && shown.contains("W=0\u2227(Wx\u22600\u2228Wy\u22600)"));
    }

    @Test
    public void theResultsAreNotTypedIn() {
        ExerciseActivity screen = openFromLauncher(0);
        enter(screen, "x", "5");
        // Typing into the result row x is refused, and the row's second text ends with the notice
        // that the value cannot be changed.
        assertTrue(texts(row(screen, "x")).toString(), texts(row(screen, "x")).get(1).endsWith("Tej wartości nie można zmienić"));
    }

    @Test
    public void oppositeCoefficientsNeverMultiplyByZero() {
        ExerciseActivity screen = openFromLauncher(0);
        // The root key opens √, 2 goes under it, and the arrow leaves the root.
        enter(screen, "a1", "\u221a", "2", "\u2192");
        enter(screen, "b1", "1");
        enter(screen, "d1", "3");
        enter(screen, "a2", "0");
        enter(screen, "b2", "2");
        enter(screen, "d2", "2");
        cell(screen, -1).performClick();
        String shown = texts(screen.getWindow().getDecorView()).toString();
        // With a2 = 0 the first equation is multiplied by −2 so y cancels against 2y, and no step
        // may multiply by 0.
        assertTrue(shown, shown.contains("\u221a2x+y=3|\u00b7(-2)") && !shown.contains("|\u00b70"));
    }
}
