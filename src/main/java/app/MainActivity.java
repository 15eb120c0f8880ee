/*
 * Builds two parallel lists once per process in a static block: exercise titles, and factories
 * that each create a fresh document. The start screen shows one clickable row per title and passes
 * that row's index to the exercise screen as the "exercise" extra. createDocument turns the index
 * back into a new document, so both lists must stay in the same order.
 */
package app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.circle.CircleExercise;
import app.circle.LinearSystemSolver;
import app.core.ConstructionBase;
import app.core.ScaleUtil;
import app.core.shape.Numeric;
import app.geometry.construction.GeometryConstruction;
import app.geometry.construction.Session;
import app.grid.ExerciseActivity;
import app.triangle.ProblemType;
import app.triangle.TriangleSolver;

import java.util.ArrayList;
import java.util.function.Supplier;

/**
 * The start: lists the exercises by the titles their own classes give and opens the chosen one on
 * the exercise screen.
 */
public class MainActivity extends Activity {

    private static final ArrayList<String> titles = new ArrayList<>();
    /**
     * Entry i here belongs to entry i of titles; add is the only writer and appends to both lists
     * together.
     */
    private static final ArrayList<Supplier<ConstructionBase>> documents = new ArrayList<>();

    static {
        add(LinearSystemSolver.describeSystem(false), () -> new LinearSystemSolver(false));
        add(LinearSystemSolver.describeSystem(true), () -> new LinearSystemSolver(true));
        for (CircleExercise.Form form : CircleExercise.Form.values()) {
            // Each lambda captures its own loop's form, so every entry builds the exercise of that
            // form; each call also makes a new Numeric.
            add(CircleExercise.titleFor(form), () -> new CircleExercise(form, new Numeric()));
        }
        for (ProblemType type : ProblemType.values()) {
            add(TriangleSolver.titleFor(type), () -> new TriangleSolver(type));
        }
        for (Session session : Session.values()) {
            add(GeometryConstruction.titleOf(session), () -> new GeometryConstruction(session));
        }
    }

    private static void add(String title, Supplier<ConstructionBase> document) {
        titles.add(title);
        documents.add(document);
    }

    public static int exerciseCount() {
        return titles.size();
    }

    public static String titleOf(int index) {
        return titles.get(index);
    }

    /** A new document of the exercise at index, as the exercise screen opens it. */
    public static ConstructionBase createDocument(int index) {
        // The supplier runs on every call, so each opening gets a new document rather than a
        // shared one; an index outside 0 to exerciseCount() - 1 makes ArrayList.get throw.
        return documents.get(index).get();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < exerciseCount(); i++) {
            // The anonymous listener can only capture a final variable, so this copy keeps each
            // row's own index.
            final int index = i;
            TextView item = new TextView(this);
            item.setText(titleOf(i));
            item.setTextSize(20);
            item.setPadding(ScaleUtil.dpToPx(16), ScaleUtil.dpToPx(12), ScaleUtil.dpToPx(16), ScaleUtil.dpToPx(12));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(MainActivity.this, ExerciseActivity.class).putExtra("exercise", index));
                }
            });
            list.addView(item);
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
    }
}
