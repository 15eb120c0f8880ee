/*
 * Builds a buffer that pairs the quantities of the exercise with a display symbol and a translated
 * title, each keyed by the ordinal of its TextStyle constant. newBuffer fills a fresh buffer one
 * entry at a time through put, which stores the symbol and the title under the same key, so each
 * quantity gets both from a single call.
 */
package app.circle;

import app.core.Buffer;
import app.text.Messages;

/**
 * Bufor prostej stycznej (FontWeight).
 */
public class ProofStep
{
    /**
     * Symbole i tytuły wielkości prostej; punkt (x₀; y₀) jest punktem ogólnym wzorów na prostą
     * przez punkt i na odległość punktu od prostej.
     */
    public static Buffer newBuffer()
    {
        final Buffer buffer=new Buffer();

        put(buffer,TextStyle.CoefficientA,new String[] {"a"},"a");
        put(buffer,TextStyle.CoefficientB,new String[] {"b"},"Wyraz wolny");
        put(buffer,TextStyle.PointX,new String[] {"x"},"Pierwsza współrzędna");
        put(buffer,TextStyle.PointY,new String[] {"y"},"Druga współrzędna");
        put(buffer,TextStyle.PointAX,ExerciseHelper.subscript("x","A"),"Pierwsza współrzędna punktu A");
        put(buffer,TextStyle.PointAY,ExerciseHelper.subscript("y","A"),"Druga współrzędna punktu A");
        put(buffer,TextStyle.MidpointX,ExerciseHelper.subscript("x","0"),"Pierwsza współrzędna punktu");
        put(buffer,TextStyle.MidpointY,ExerciseHelper.subscript("y","0"),"Druga współrzędna punktu");
        put(buffer,TextStyle.CoefficientGeneralA,new String[] {"A"},"Współczynnik A");
        put(buffer,TextStyle.CoefficientGeneralB,new String[] {"B"},"Współczynnik B");
        put(buffer,TextStyle.CoefficientGeneralC,new String[] {"C"},"Współczynnik C");

        return buffer;
    }

    private static void put(final Buffer buffer,final TextStyle property,final String[] symbol,final String title)
    {
        // The symbol and the title both go under property.ordinal(), so reordering the TextStyle
        // constants changes the key each entry is stored under; the title is passed through
        // Messages.get before it is stored.
        buffer.put(property.ordinal(),symbol);
        buffer.setTitle(property.ordinal(),Messages.get(title));
    }
}
