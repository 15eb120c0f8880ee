/*
 * Robolectric test of the start screen: it checks that there is one row per exercise and checks
 * the first two titles, then clicks the second row and checks the ExerciseActivity intent that the
 * click starts.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import app.grid.ExerciseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void listsTheBuiltExercisesAndOpensTheChosenOne() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The content view's first child holds the list, and the list's own first child is the
        // container of the rows.
        ViewGroup list = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup items = (ViewGroup) list.getChildAt(0);
        assertEquals(MainActivity.exerciseCount(), items.getChildCount());
        assertEquals("Dwie niewiadome", ((TextView) items.getChildAt(0)).getText().toString());
        assertEquals("Trzy niewiadome", ((TextView) items.getChildAt(1)).getText().toString());

        items.getChildAt(1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExerciseActivity.class.getName(), started.getComponent().getClassName());
        // The clicked row's position, 1, travels as the exercise extra; getIntExtra returns the -1
        // default only when the extra is absent.
        assertEquals(1, started.getIntExtra("exercise", -1));
    }
}
