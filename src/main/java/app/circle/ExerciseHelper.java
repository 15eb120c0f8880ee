/*
 * Builds the displayed formulas of a circle exercise as token arrays. Each formula is a flat
 * String array that mixes plain tokens with marker tokens from Algebra (subscript and exponent
 * brackets) and the literal radical markers <sqrt> and <\sqrt>. Symbols come from a Buffer keyed
 * by Property ordinals, as filled by defaultBuffer, while the symbols map supplies the plain names
 * of the x and y variables. Every formula method assembles its pieces through join, which flattens
 * arrays and single strings in argument order; square and factor wrap pieces before they are
 * joined. Lines wraps a finished token array for callers that expect whole lines.
 */
package app.circle;

import app.core.Buffer;
import app.core.Relation;
import app.core.math.Algebra;
import app.core.math.Expression;
import app.text.Messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;

/**
 * Wiersze wzorów ćwiczenia z okręgiem, zapisane symbolami z bufora ćwiczenia.
 */
public class ExerciseHelper
{
    /**
     * Wiersz albo kilka wierszy wzoru.
     */
    public static class Lines
    {
        /**
         * The tokens are stored and returned as the same array reference, so later changes to the
         * passed array show up in toLines.
         */
        private final String[] tokens;

        public Lines(final String[] tokens)
        {
            this.tokens=tokens;
        }

        public String[] toLines()
        {
            return tokens;
        }
    }

    /**
     * Source of every symbol and label, looked up by Property ordinal; the formula methods read it
     * and never write to it.
     */
    private final Buffer buffer;
    /**
     * Nazwy zmiennych według indeksu wielkości (Property).
     */
    private final LinkedHashMap<Integer,String> symbols;

    public ExerciseHelper(final Buffer buffer,final LinkedHashMap<Integer,String> symbols)
    {
        this.buffer=buffer;
        this.symbols=symbols;
    }

    /**
     * Symbole i tytuły wielkości ćwiczenia.
     */
    public static Buffer defaultBuffer()
    {
        // Every entry is keyed by the Property ordinal, so lookups must use ordinals of the same
        // enum. MidpointX and CoefficientA share one title, as do MidpointY and CoefficientB.
        final Buffer buffer=new Buffer();

        put(buffer,Property.CoefficientA,new String[] {"a"},"Pierwsza współrzędna środka okręgu");
        put(buffer,Property.CoefficientB,new String[] {"b"},"Druga współrzędna środka okręgu");
        put(buffer,Property.MidpointX,subscript("x","S"),"Pierwsza współrzędna środka okręgu");
        put(buffer,Property.MidpointY,subscript("y","S"),"Druga współrzędna środka okręgu");
        put(buffer,Property.Midpoint,new String[] {"S"},"Środek okręgu");
        put(buffer,Property.Root0,subscript("x","0"),"Pierwiastek");
        put(buffer,Property.Root1,subscript("x","1"),"Pierwszy pierwiastek");
        put(buffer,Property.Root2,subscript("x","2"),"Drugi pierwiastek");
        put(buffer,Property.PointX,new String[] {"x"},"x");
        put(buffer,Property.PointY,new String[] {"y"},"y");
        put(buffer,Property.PointAX,subscript("x","A"),"Pierwsza współrzędna punktu A");
        put(buffer,Property.PointAY,subscript("y","A"),"Druga współrzędna punktu A");
        put(buffer,Property.PointBX,subscript("x","B"),"Pierwsza współrzędna punktu B");
        put(buffer,Property.PointBY,subscript("y","B"),"Druga współrzędna punktu B");
        put(buffer,Property.CoefficientGeneralA,new String[] {"A"},"Współczynnik A");
        put(buffer,Property.CoefficientGeneralB,new String[] {"B"},"Współczynnik B");
        put(buffer,Property.CoefficientGeneralC,new String[] {"C"},"Współczynnik C");
        put(buffer,Property.Radius,new String[] {"r"},"Promień");
        put(buffer,Property.Diameter,new String[] {"d"},"Średnica");
        put(buffer,Property.Perimeter,new String[] {"L"},"Obwód");
        put(buffer,Property.Area,new String[] {"P"},"Pole");

        return buffer;
    }

    /**
     * Nazwy zmiennych równania okręgu.
     */
    public static LinkedHashMap<Integer,String> defaultSymbols()
    {
        // Only PointX and PointY get names, so this map serves getXName and getYName; any other
        // key gives null from LinkedHashMap.get.
        final LinkedHashMap<Integer,String> symbols=new LinkedHashMap<>();

        symbols.put(Property.PointX.ordinal(),"x");
        symbols.put(Property.PointY.ordinal(),"y");

        return symbols;
    }

    private static void put(final Buffer buffer,final Property property,final String[] symbol,final String title)
    {
        // The title string is handed to Messages.get, and its result is what gets stored, not the
        // string itself.
        buffer.put(property.ordinal(),symbol);
        buffer.setTitle(property.ordinal(),Messages.get(title));
    }

    static String[] subscript(final String name,final String index)
    {
        // Produces four tokens: name, start marker, index, end marker. pointName relies on the
        // index sitting directly after the start marker, e.g. subscript("x","A") gives x, start,
        // A, end.
        return new String[] {name,Algebra.SUBSCRIPT_START,index,Algebra.SUBSCRIPT_END};
    }

    public String getXName()
    {
        // Returns the plain variable name from the symbols map, not the buffer tokens; it is null
        // when the map has no PointX entry.
        return symbols.get(Property.PointX.ordinal());
    }

    public String getYName()
    {
        return symbols.get(Property.PointY.ordinal());
    }

    public String[] getXLabel()
    {
        // Comes from buffer.getLabel, a lookup separate from the getSymbols used by symbol(); this
        // is what the circle equations print for x and y.
        return buffer.getLabel(Property.PointX.ordinal());
    }

    public String[] getYLabel()
    {
        return buffer.getLabel(Property.PointY.ordinal());
    }

    private String[] symbol(final Property property)
    {
        return buffer.getSymbols(property.ordinal());
    }

    /**
     * lewa = prawa.
     */
    public String[] equation(final String[] left,final String[] right)
    {
        return join(left,"=",right);
    }

    public String[] equationWithExpression(final String[] left,final Expression right)
    {
        return equation(left,right.render());
    }

    /**
     * The third and fourth arguments are null and false at every call site; they are accepted
     * and not used.
     */
    public String[] powerEquation(final String[] left,final Expression right,final Expression power,
        final boolean approximate)
    {
        return equationWithExpression(left,right);
    }

    public String[] inequality(final String[] left,final String[] right,final Relation relation)
    {
        // Only LessThan, GreaterThan and NotEqual get their own sign; any other relation, null
        // included, falls through to =.
        return join(left,relation==Relation.LessThan?"<":relation==Relation.GreaterThan?">":
            relation==Relation.NotEqual?"≠":"=",right);
    }

    /**
     * lewa = prawa | działanie na obu stronach: {"*"} mnoży przez factor, inny znacznik (np.
     * wykładnik) podnosi obie strony, np. |·√(a²+1) albo |( )².
     */
    public String[] distanceEquation(final String[] left,final String[] right,final String[] factor,
        final String[] operation)
    {
        final String[] result=equation(left,right);

        // An empty operation means no step on both sides, so the bare equation is returned; a null
        // operation fails on length.
        if(operation.length==0)
            return result;

        // Example: left d, factor √(a²+1) and operation {"*"} give d = … | · √(a²+1).
        if(operation.length==1 && operation[0].equals("*"))
            return join(result,"|","·",factor);

        // Any other operation is appended after the bracketed factor; e.g. exponent markers around
        // 2 give | ( factor )², raising both sides.
        return join(result,"|","(",factor,")",operation);
    }

    /**
     * Punkt ze współrzędnymi, np. S = (2; −3); brak współrzędnej zapisuje jej symbol.
     */
    public Lines point(final int xIndex,final Expression x,final Expression y)
    {
        // A missing y is looked up at xIndex + 1, so the y symbol must be stored at the ordinal
        // right after the x symbol.
        return new Lines(join(pointName(xIndex),"=","(",
            x==null?buffer.getSymbols(xIndex):x.render(),";",
            y==null?buffer.getSymbols(xIndex+1):y.render(),")"));
    }

    /**
     * Nazwa punktu: indeks dolny symbolu jego pierwszej współrzędnej (x_A daje A).
     */
    public String pointName(final int xIndex)
    {
        final String[] symbol=buffer.getSymbols(xIndex);
        // Example: x_A is x, start, A, end, so start is 1 and symbol[2] = A is the name. S has no
        // marker and is returned as its joined tokens. Symbols built by subscript always have a
        // token after the marker.
        final int start=Arrays.asList(symbol).indexOf(Algebra.SUBSCRIPT_START);

        return start<0?String.join("",symbol):symbol[start+1];
    }

    /**
     * symbol = wartość.
     */
    public String[] assignment(final int index,final Expression value)
    {
        return equation(buffer.getSymbols(index),value.render());
    }

    /**
     * Środek okręgu ze współrzędnych postaci kanonicznej: S = (a; b).
     */
    public String[] pointFormula(final int xIndex)
    {
        // The coordinates are always CoefficientA and CoefficientB, whatever xIndex is; xIndex
        // only picks the point's name.
        return join(pointName(xIndex),"=","(",symbol(Property.CoefficientA),";",symbol(Property.CoefficientB),")");
    }

    /**
     * (x − a)² + (y − b)² = r².
     */
    public String[] standardEquation()
    {
        // x and y come from the buffer labels while a, b and r are buffer symbols. Each bracket is
        // squared as a whole, so the exponent markers follow the closing parenthesis.
        return join(square(join("(",getXLabel(),"-",symbol(Property.CoefficientA),")")),"+",
            square(join("(",getYLabel(),"-",symbol(Property.CoefficientB),")")),"=",
            square(symbol(Property.Radius)));
    }

    /**
     * x² + y² − Ax − By + C = 0.
     */
    public String[] generalEquation()
    {
        return join(square(getXLabel()),"+",square(getYLabel()),"-",symbol(Property.CoefficientGeneralA),
            getXLabel(),"-",symbol(Property.CoefficientGeneralB),getYLabel(),"+",
            symbol(Property.CoefficientGeneralC),"=","0");
    }

    /**
     * r = √(a² + b² − C).
     */
    public String[] radiusFormula()
    {
        // The radicand is delimited by the tokens <sqrt> and <\sqrt>; the Java literal needs a
        // doubled backslash.
        return join(symbol(Property.Radius),"=","<sqrt>",square(symbol(Property.CoefficientA)),"+",
            square(symbol(Property.CoefficientB)),"-",symbol(Property.CoefficientGeneralC),"<\\sqrt>");
    }

    /**
     * (x_A − a)(x − a) + (y_A − b)(y − b) = r².
     */
    public String[] tangentFormula()
    {
        return join("(",symbol(Property.PointAX),"-",symbol(Property.CoefficientA),")",
            "(",getXLabel(),"-",symbol(Property.CoefficientA),")","+",
            "(",symbol(Property.PointAY),"-",symbol(Property.CoefficientB),")",
            "(",getYLabel(),"-",symbol(Property.CoefficientB),")","=",square(symbol(Property.Radius)));
    }

    /**
     * a = A/2 albo b = B/2.
     */
    public String[] coefficientFormula(final int index)
    {
        // general maps the a or b index to the matching A or B symbol, and the divisor is the
        // single token 2.
        return equation(buffer.getSymbols(index),Algebra.fraction(general(index),new String[] {"2"}));
    }

    /**
     * a = wartość A/2 albo b = wartość B/2.
     */
    public String[] coefficientSubstitution(final int index,final Expression value)
    {
        return equation(buffer.getSymbols(index),Algebra.fraction(value.render(),new String[] {"2"}));
    }

    /**
     * r = √((A/2)² + (B/2)² − C) z podstawionymi wartościami.
     */
    public String[] radiusSubstitution(final Expression a,final Expression b,final Expression c)
    {
        // a and b are rendered as fractions over 2 and bracketed before squaring. C goes through
        // factor, so a negative C such as −4 stays bracketed after the minus sign.
        return join(symbol(Property.Radius),"=","<sqrt>",
            square(join("(",Algebra.fraction(a.render(),new String[] {"2"}),")")),"+",
            square(join("(",Algebra.fraction(b.render(),new String[] {"2"}),")")),"-",
            factor(c),"<\\sqrt>");
    }

    /**
     * Symbol współczynnika postaci ogólnej odpowiadającego a (A) albo b (B).
     */
    private String[] general(final int index)
    {
        // Shifts the index by the distance between CoefficientA and CoefficientGeneralA. It yields
        // B for CoefficientB only if the enum keeps the same gap between the pairs; e.g. ordinals
        // 0, 1 and 14, 15 map 1 to 15.
        return buffer.getSymbols(index-Property.CoefficientA.ordinal()+Property.CoefficientGeneralA.ordinal());
    }

    private static String[] square(final String[] tokens)
    {
        return join(tokens,Algebra.EXPONENT_START,"2",Algebra.EXPONENT_END);
    }

    /**
     * Czynnik działania: ujemny albo złożony w nawiasie.
     */
    static String[] factor(final Expression value)
    {
        final String[] tokens=value.render();
        // The first token is skipped, so a leading minus counts as negative rather than compound.
        // render must give at least one token, since subList(1, 0) throws on an empty array.
        final boolean compound=Arrays.asList(tokens).subList(1,tokens.length).contains("+") ||
            Arrays.asList(tokens).subList(1,tokens.length).contains("-");

        // Example: 3 + x becomes ( 3 + x ), −2 becomes ( − 2 ), and 5 stays 5.
        return tokens[0].equals("-") || compound?join("(",tokens,")"):tokens;
    }

    /**
     * Łączy napisy i tablice napisów w jeden wiersz.
     */
    static String[] join(final Object... parts)
    {
        final ArrayList<String> tokens=new ArrayList<>();

        for(final Object part : parts)
        {
            // Any part that is not a String array is cast to String, so other types throw
            // ClassCastException, and a null part is added as a null token.
            if(part instanceof String[])
                Collections.addAll(tokens,(String[])part);
            else
                tokens.add((String)part);
        }

        return tokens.toArray(new String[0]);
    }
}
