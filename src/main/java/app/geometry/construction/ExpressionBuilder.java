/*
 * Builds the token arrays that show each step of a coordinate-geometry exercise: symbolic
 * formulas, the same formulas with values put in, and result rows. Rows are joined with
 * Algebra.join from two kinds of parts. Symbol tokens are looked up by slot id through s(), which
 * prefers the buffer and falls back to defaultSymbol. Expression tokens go through v(), which
 * brackets compound values, or simple(), which simplifies them. Slot ids are PointKind ordinals,
 * and the index helpers derive related slots by arithmetic on those ordinals, so they depend on
 * the enum's declaration order. The only instance state is the buffer, and many public methods are
 * aliases that delegate to one builder.
 */
package app.geometry.construction;

import static app.core.math.Algebra.join;

import app.circle.DefaultOptions;
import app.core.Buffer;
import app.core.Relation;
import app.core.math.Algebra;
import app.core.math.Expression;
import app.core.math.Variable;
import app.text.Messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * Builds the token rows of the steps of a geometry exercise: formulas written with the symbols
 * of the slots (from the buffer), the same formulas with values put in, and value rows such as
 * A = (1; 2). An Expression argument given as null shows the symbol of its slot instead. It also
 * maps a slot to its related slots (a point to its coordinates, a line to its slope, ...).
 */
public class ExpressionBuilder {

    /** A row whose tokens a caller reads or hands to an equation solver. */
    public static class Row {
        /**
         * Holds the array as given. Every accessor below returns this same array reference, so a
         * caller that edits the returned array changes what all other callers of the row see.
         */
        private final String[] tokens;

        /**
         * Package-private, so only code in this package, such as point and lineEquation, can
         * create rows.
         */
        Row(String[] tokens) {
            this.tokens = tokens;
        }

        public String[] tokens() {
            return tokens;
        }

        /**
         * getLines, toTextLines, getTerms, f, build and toExpression each return the same array as
         * tokens().
         */
        public String[] getLines() { return tokens(); }

        public String[] toTextLines() { return tokens(); }

        public String[] getTerms() { return tokens(); }

        public String[] f() { return tokens(); }

        public String[] build() { return tokens(); }

        public String[] toExpression() { return tokens(); }
    }

    /**
     * Source of slot symbols for s(). It is queried on each call rather than copied, so a symbol
     * set in the buffer after construction shows up in rows built later.
     */
    private final Buffer buffer;

    /**
     * Rows take their symbols from buffer; the labels in texts are the document's.
     */
    public ExpressionBuilder(Buffer buffer, LinkedHashMap<Integer, String> texts) {
        this.buffer = buffer;
    }

    // Default symbols and texts of the slots

    /**
     * A buffer with the default symbol of every slot.
     */
    public static Buffer create() {
        Buffer buffer = new Buffer();
        // Slot ids are PointKind ordinals, so the buffer gets one symbol per kind in enum order.
        // isValue decides whether that slot takes the value format or the object format.
        for (PointKind kind : PointKind.values()) {
            buffer.setSymbol(kind.ordinal(), defaultSymbol(kind), isValue(kind) ? DefaultOptions.valueFormat() : DefaultOptions.objectFormat());
        }
        return buffer;
    }

    public static Buffer createBuffer() { return create(); }

    /**
     * The default label of every slot.
     */
    public static LinkedHashMap<Integer, String> createDefault() {
        // LinkedHashMap keeps insertion order, so iterating the result yields the labels in
        // PointKind order, keyed by ordinal.
        LinkedHashMap<Integer, String> texts = new LinkedHashMap<>();
        for (PointKind kind : PointKind.values()) {
            texts.put(kind.ordinal(), defaultText(kind));
        }
        return texts;
    }

    private static boolean isValue(PointKind kind) {
        // Relies on PointKind's declaration order. Every kind declared at or after
        // LineABCoefficientA counts as a value, and of the earlier kinds only the four vector
        // coordinates do. Reordering the enum changes which format create assigns to a slot.
        return kind.ordinal() >= PointKind.LineABCoefficientA.ordinal() || kind == PointKind.VectorUX || kind == PointKind.VectorUY
                || kind == PointKind.VectorVX || kind == PointKind.VectorVY;
    }

    /**
     * Four tokens: base, subscript open marker, index, subscript close marker. For example,
     * indexed("x", "A") gives x with subscript A.
     */
    private static String[] indexed(String base, String index) {
        return new String[]{base, Algebra.SUBSCRIPT_START, index, Algebra.SUBSCRIPT_END};
    }

    /**
     * Seeds create() and serves as the fallback in s() when the buffer has no symbol. Several
     * kinds share a symbol: LineABReflected and LineAC are both l, and LineABGeneralCoefficientA
     * is A like PointA. A symbol alone therefore does not identify its slot.
     */
    private static String[] defaultSymbol(PointKind kind) {
        switch (kind) {
            case PointA: return new String[]{"A"};
            case PointAX: return indexed("x", "A");
            case PointAY: return indexed("y", "A");
            case PointB: return new String[]{"B"};
            case PointBX: return indexed("x", "B");
            case PointBY: return indexed("y", "B");
            case PointC: return new String[]{"C"};
            case PointCX: return indexed("x", "C");
            case PointCY: return indexed("y", "C");
            case Midpoint: return new String[]{"S"};
            case MidpointX: return indexed("x", "S");
            case MidpointY: return indexed("y", "S");
            case PointZ: return new String[]{"Z"};
            case PointZX: return indexed("x", "Z");
            case PointZY: return indexed("y", "Z");
            case PointAReflected: return new String[]{"A'"};
            case PointAXReflected: return indexed("x", "A'");
            case PointAYReflected: return indexed("y", "A'");
            case VectorU: return new String[]{"u"};
            case VectorUX: return indexed("u", "x");
            case VectorUY: return indexed("u", "y");
            case VectorV: return new String[]{"v"};
            case VectorVX: return indexed("v", "x");
            case VectorVY: return indexed("v", "y");
            case LineAB: return new String[]{"AB"};
            case BisectorAB: return new String[]{"s"};
            case PerpendicularLineAB: return new String[]{"n"};
            case ParallelLineAB: return new String[]{"m"};
            case LineABReflected: return new String[]{"l"};
            case LineAC: return new String[]{"l"};
            case LineAngleBisector: return new String[]{"t"};
            case LineABCoefficientA: return indexed("a", "AB");
            case LineABGeneralCoefficientA: return new String[]{"A"};
            case LineABGeneralCoefficientB: return new String[]{"B"};
            case LineABGeneralCoefficientC: return new String[]{"C"};
            case BisectorABCoefficientA: return indexed("a", "s");
            case ParallelLLineABCoefficientA: return indexed("a", "m");
            case PerpendicularLineABCoefficientA: return indexed("a", "n");
            case LineABReflectedCoefficientA: return indexed("a", "l");
            case LineACCoefficientA: return indexed("a", "2");
            case LineACGeneralCoefficientA: return indexed("A", "2");
            case LineACGeneralCoefficientB: return indexed("B", "2");
            case LineACGeneralCoefficientC: return indexed("C", "2");
            case LineAngleBisectorCoefficientA: return indexed("a", "t");
            case LengthAB: return new String[]{"|AB|"};
            case DistanceFromPointZToLineAB: return indexed("d", "Z,AB");
            case DistanceBetweenLines: return new String[]{"d"};
            case DescriptiveCondition: return new String[]{"?"};
            case AngleBetweenLines: return new String[]{"α"};
            case SegmentAB: return new String[]{"AB"};
            case LengthAS: return new String[]{"|AS|"};
            case SegmentAS: return new String[]{"AS"};
            case LengthBS: return new String[]{"|BS|"};
            case SegmentBS: return new String[]{"BS"};
            case LengthAC: return new String[]{"|AC|"};
            // Covers SegmentAC and any kind not listed above.
            default: return new String[]{"AC"};
        }
    }

    /**
     * Each label is a translated key. Most cases append the fixed slot name outside the
     * translation. The String.format cases instead put the names into %s places of the translated
     * key, so a translation may place them anywhere in its text.
     */
    private static String defaultText(PointKind kind) {
        switch (kind) {
            case PointA: return Messages.translate("Punkt") + " A";
            case PointAX: return Messages.translate("Współrzędna x punktu") + " A";
            case PointAY: return Messages.translate("Współrzędna y punktu") + " A";
            case PointB: return Messages.translate("Punkt") + " B";
            case PointBX: return Messages.translate("Współrzędna x punktu") + " B";
            case PointBY: return Messages.translate("Współrzędna y punktu") + " B";
            case PointC: return Messages.translate("Punkt") + " C";
            case PointCX: return Messages.translate("Współrzędna x punktu") + " C";
            case PointCY: return Messages.translate("Współrzędna y punktu") + " C";
            case Midpoint: return Messages.translate("Środek odcinka") + " AB";
            case MidpointX: return Messages.translate("Współrzędna x środka odcinka") + " AB";
            case MidpointY: return Messages.translate("Współrzędna y środka odcinka") + " AB";
            case PointZ: return Messages.translate("Punkt") + " Z";
            case PointZX: return Messages.translate("Współrzędna x punktu") + " Z";
            case PointZY: return Messages.translate("Współrzędna y punktu") + " Z";
            case PointAReflected: return Messages.translate("Punkt") + " A'";
            case PointAXReflected: return Messages.translate("Współrzędna x punktu") + " A'";
            case PointAYReflected: return Messages.translate("Współrzędna y punktu") + " A'";
            case VectorU: return Messages.translate("Wektor") + " u";
            case VectorUX: return Messages.translate("Współrzędna x wektora") + " u";
            case VectorUY: return Messages.translate("Współrzędna y wektora") + " u";
            case VectorV: return Messages.translate("Wektor") + " v";
            case VectorVX: return Messages.translate("Współrzędna x wektora") + " v";
            case VectorVY: return Messages.translate("Współrzędna y wektora") + " v";
            case LineAB: return Messages.translate("Równanie prostej") + " AB";
            case BisectorAB: return Messages.translate("Równanie symetralnej odcinka") + " AB";
            case PerpendicularLineAB: return Messages.translate("Równanie prostej prostopadłej do prostej AB przechodzącej przez punkt Z");
            case ParallelLineAB: return Messages.translate("Równanie prostej równoległej do prostej AB przechodzącej przez punkt Z");
            case LineABReflected: return Messages.translate("Równanie prostej przekształconej") + " l";
            case LineAC: return Messages.translate("Równanie prostej") + " l";
            case LineAngleBisector: return Messages.translate("Równanie dwusiecznej kąta");
            case LineABCoefficientA: return Messages.translate("Współczynnik kierunkowy prostej") + " AB";
            case LineABGeneralCoefficientA: return Messages.translate("Współczynnik") + " A";
            case LineABGeneralCoefficientB: return Messages.translate("Współczynnik") + " B";
            case LineABGeneralCoefficientC: return Messages.translate("Współczynnik") + " C";
            case BisectorABCoefficientA: return Messages.translate("Współczynnik kierunkowy symetralnej");
            case ParallelLLineABCoefficientA: return Messages.translate("Współczynnik kierunkowy prostej") + " m";
            case PerpendicularLineABCoefficientA: return Messages.translate("Współczynnik kierunkowy prostej") + " n";
            case LineABReflectedCoefficientA: return Messages.translate("Współczynnik kierunkowy prostej") + " l";
            case LineACCoefficientA: return Messages.translate("Współczynnik kierunkowy prostej") + " l";
            case LineACGeneralCoefficientA: return String.format(Messages.translate("Współczynnik %s prostej %s"), "A", "l");
            case LineACGeneralCoefficientB: return String.format(Messages.translate("Współczynnik %s prostej %s"), "B", "l");
            case LineACGeneralCoefficientC: return String.format(Messages.translate("Współczynnik %s prostej %s"), "C", "l");
            case LineAngleBisectorCoefficientA: return Messages.translate("Współczynnik kierunkowy dwusiecznej");
            case LengthAB: return Messages.translate("Długość odcinka") + " AB";
            case DistanceFromPointZToLineAB: return String.format(Messages.translate("Odległość punktu %s od prostej %s"), "Z", "AB");
            case DistanceBetweenLines: return Messages.translate("Odległość między prostymi");
            case DescriptiveCondition: return Messages.translate("Wniosek");
            case AngleBetweenLines: return Messages.translate("Kąt między prostymi");
            case SegmentAB: return Messages.translate("Odcinek") + " AB";
            case LengthAS: return Messages.translate("Długość odcinka") + " AS";
            case SegmentAS: return Messages.translate("Odcinek") + " AS";
            case LengthBS: return Messages.translate("Długość odcinka") + " BS";
            case SegmentBS: return Messages.translate("Odcinek") + " BS";
            case LengthAC: return Messages.translate("Długość odcinka") + " AC";
            // Like defaultSymbol, SegmentAC and any unlisted kind land here.
            default: return Messages.translate("Odcinek") + " AC";
        }
    }

    // Related slots

    /** The slope slot of a line. */
    public int slopeIndex(int line) {
        // Indexes PointKind.values() directly, so an id outside the enum's range throws
        // ArrayIndexOutOfBoundsException. LineAB and every kind not listed map to the LineAB slope
        // slot.
        switch (PointKind.values()[line]) {
            case BisectorAB: return PointKind.BisectorABCoefficientA.ordinal();
            case ParallelLineAB: return PointKind.ParallelLLineABCoefficientA.ordinal();
            case PerpendicularLineAB: return PointKind.PerpendicularLineABCoefficientA.ordinal();
            case LineABReflected: return PointKind.LineABReflectedCoefficientA.ordinal();
            case LineAC: return PointKind.LineACCoefficientA.ordinal();
            case LineAngleBisector: return PointKind.LineAngleBisectorCoefficientA.ordinal();
            default: return PointKind.LineABCoefficientA.ordinal();
        }
    }

    public int slopeIndexOf(int line) { return slopeIndex(line); }

    /**
     * Despite its name, this is a further alias of slopeIndex and returns the slope slot.
     */
    public int lineIndex(int line) { return slopeIndex(line); }

    /** The slot of the free term C of a line in general form. */
    public int freeTermIndexOf(int line) {
        // Only LineAC has its own general-form coefficients. Every other line, BisectorAB or
        // ParallelLineAB included, maps to LineAB's C slot.
        return line == PointKind.LineAC.ordinal() ? PointKind.LineACGeneralCoefficientC.ordinal() : PointKind.LineABGeneralCoefficientC.ordinal();
    }

    private int generalCoefficient(int line, int which) {
        // which is 0, 1 or 2 for A, B or C. Adding it to the A slot assumes the three coefficient
        // kinds are declared consecutively in PointKind; no range check is made on which.
        int first = line == PointKind.LineAC.ordinal() ? PointKind.LineACGeneralCoefficientA.ordinal() : PointKind.LineABGeneralCoefficientA.ordinal();
        return first + which;
    }

    /** The point of a coordinate, e.g. A for x_A. */
    public int pointId(int coordinate) {
        // Throws for ids outside the enum, as slopeIndex does.
        PointKind kind = PointKind.values()[coordinate];
        switch (kind) {
            case PointAX: case PointAY: return PointKind.PointA.ordinal();
            case PointBX: case PointBY: return PointKind.PointB.ordinal();
            case PointCX: case PointCY: return PointKind.PointC.ordinal();
            case MidpointX: case MidpointY: return PointKind.Midpoint.ordinal();
            case PointZX: case PointZY: return PointKind.PointZ.ordinal();
            case PointAXReflected: case PointAYReflected: return PointKind.PointAReflected.ordinal();
            // Vector coordinates and any other slot go through vectorOf. For a kind past VectorVY,
            // that returns the id unchanged.
            default: return vectorOf(coordinate);
        }
    }

    public int getPointOf(int coordinate) { return pointId(coordinate); }

    public int pointOf(int coordinate) { return pointId(coordinate); }

    /** The x coordinate of a point or a vector. */
    public int xCoordinateOf(int point) {
        // Accepts a point or either of its coordinates, since pointOrSelf first rounds down to the
        // point. With a point at 3, its x at 4 and its y at 5, passing 3, 4 or 5 all gives 4.
        return pointOrSelf(point) + 1;
    }

    public int getXCoordinate(int point) { return xCoordinateOf(point); }

    public int xIndexOf(int point) { return xCoordinateOf(point); }

    public int xCoordinateIndexOf(int point) { return xCoordinateOf(point); }

    public int pointXIndex(int point) { return xCoordinateOf(point); }

    /** The y coordinate of a point or a vector. */
    public int yCoordinateOf(int point) {
        // The y slot always follows the x slot, so this is the same rounding plus 2.
        return xCoordinateOf(point) + 1;
    }

    public int getYCoordinate(int point) { return yCoordinateOf(point); }

    public int yIndexOf(int point) { return yCoordinateOf(point); }

    public int pointYIndex(int point) { return yCoordinateOf(point); }

    // Points and vectors are followed by their x and y slots in PointKind.
    private int pointOrSelf(int id) {
        // For ids up to VectorVY, rounds down to a multiple of 3, e.g. 7 becomes 6 and 6 stays 6.
        // This yields the owning point only while every point and vector kind sits at a multiple
        // of 3. Ids past VectorVY come back unchanged.
        return id <= PointKind.VectorVY.ordinal() ? id - id % 3 : id;
    }

    /** The other coordinate of the same point, e.g. y_A for x_A. */
    public int otherCoordinateId(int coordinate) {
        int point = pointId(coordinate);
        // If coordinate is the x slot (point + 1), the y slot is returned, otherwise the x slot.
        // With the point at 3, 4 gives 5 and 5 gives 4; passing the point itself (3) also gives 4.
        return coordinate == point + 1 ? point + 2 : point + 1;
    }

    public int getPartnerCoordinate(int coordinate) { return otherCoordinateId(coordinate); }

    /**
     * Vectors share the point layout, so the vector helpers reuse xCoordinateOf and yCoordinateOf.
     */
    public int vectorXId(int vector) { return xCoordinateOf(vector); }

    public int vectorXIndex(int vector) { return vectorXId(vector); }

    public int vectorYId(int vector) { return yCoordinateOf(vector); }

    public int vectorYIndex(int vector) { return vectorYId(vector); }

    /** The vector of a vector coordinate. */
    public int vectorOf(int coordinate) {
        // Accepts a vector coordinate or the vector itself, both giving the vector slot through
        // the same rounding.
        return pointOrSelf(coordinate);
    }

    /** The segment slot between two points, or -1 when there is none. */
    public int segmentOf(int first, int second) {
        // Sorting by ordinal makes the result independent of argument order, so segmentOf(B, A)
        // equals segmentOf(A, B). A pair only matches when its points compare in the ordinal order
        // the tests below expect.
        int a = Math.min(first, second);
        int b = Math.max(first, second);
        if (a == PointKind.PointA.ordinal() && b == PointKind.PointB.ordinal()) return PointKind.SegmentAB.ordinal();
        if (a == PointKind.PointA.ordinal() && b == PointKind.PointC.ordinal()) return PointKind.SegmentAC.ordinal();
        if (a == PointKind.PointA.ordinal() && b == PointKind.Midpoint.ordinal()) return PointKind.SegmentAS.ordinal();
        if (a == PointKind.PointB.ordinal() && b == PointKind.Midpoint.ordinal()) return PointKind.SegmentBS.ordinal();
        // A -1 here makes segmentName fall back to joining the two point names.
        return -1;
    }

    /** The two coordinates of a point, whose symbols mark its projections on the axes. */
    public int getPairStart(int point) { return xCoordinateOf(point); }

    /**
     * Together with getPairStart, this is xCoordinateOf and yCoordinateOf under other names.
     */
    public int getPairEnd(int point) { return yCoordinateOf(point); }

    /** The points a vector runs between: u from A to B. */
    public int getFunctionStart(int vector) { return PointKind.PointA.ordinal(); }

    /**
     * Returns PointB whatever vector is passed, just as getFunctionStart returns PointA.
     */
    public int getFunctionEnd(int vector) { return PointKind.PointB.ordinal(); }

    /** Nothing to record: every row names its line by the slot passed to it. */
    public void registerLine(int line) {
    }

    // Symbols

    private String[] s(int id) {
        // A null from the buffer, or a negative id that skips the lookup, leads to the default
        // symbol of the kind.
        String[] symbol = id < 0 ? null : buffer.getSymbols(id);
        return symbol != null ? symbol : defaultSymbol(PointKind.values()[id]);
    }

    /**
     * These helpers give the coordinate symbols of a point, usable as fallbacks in v() and
     * simple().
     */
    public String[] xCoordinateText(int point) { return s(xCoordinateOf(point)); }

    public String[] yCoordinateText(int point) { return s(yCoordinateOf(point)); }

    /** The plain name of a point, e.g. "A". */
    private String name(int point) {
        // Concatenates the symbol tokens that do not start with "<", so markup tokens of that form
        // are dropped and a multi-token symbol becomes one string.
        StringBuilder name = new StringBuilder();
        for (String token : s(point))
            if (!token.startsWith("<"))
                name.append(token);
        return name.toString();
    }

    public String segmentName(int first, int second) {
        int segment = segmentOf(first, second);
        // A known segment slot supplies its own symbol, joined into one string. Otherwise, for
        // example, points B and C yield "BC" from their names.
        return segment >= 0 ? String.join("", s(segment)) : name(first) + name(second);
    }

    /** |AB| for the segment between two points. */
    public String[] segmentLabel(int first, int second) {
        // Three tokens, with the segment name as a single middle token.
        return new String[]{"|", segmentName(first, second), "|"};
    }

    public ArrayList<String> toList(String[] tokens) {
        // Copies into a new ArrayList, so the list can grow or shrink without affecting the array;
        // a bare Arrays.asList view has a fixed size.
        return new ArrayList<>(Arrays.asList(tokens));
    }

    public ArrayList<String> toLines(String[] tokens) { return toList(tokens); }

    // Token helpers

    /** Joins strings, token rows and expressions (rendered); null parts are left out. */

    /** The value, bracketed when it is negative or has an operator; the symbol when null. */
    private static String[] v(Expression value, String[] symbol) {
        // A null value means the step shows the symbol instead. Callers pass a null symbol only
        // together with a non-null value, as distanceEquation does for the length.
        if (value == null)
            return symbol;
        String[] tokens = value.format();
        // Brackets the whole value when any token is exactly +, - or ·. When format yields the
        // minus as its own token, a value like -3 becomes (-3), so it reads correctly after a sign
        // or under a square.
        for (String token : tokens)
            if (token.equals("+") || token.equals("-") || token.equals("·"))
                return Algebra.bracket(tokens);
        return tokens;
    }

    /** The value simplified on a copy. */
    private static String[] simple(Expression value, String[] symbol) {
        // Used for final results. With a null value it returns the given symbol, which labelEquals
        // passes as null.
        return value == null ? symbol : value.clone().simplify().format();
    }

    private static String[] square(String[] base) {
        // Appends exponent markers for 2 without bracketing base, so callers bracket compound
        // bases themselves, as distanceTerms does.
        return join(base, Algebra.EXPONENT_START, "2", Algebra.EXPONENT_END);
    }

    private static String[] root(String[] radicand) {
        // Wraps the radicand between the <sqrt> and <\sqrt> marker tokens.
        return join("<sqrt>", radicand, "<\\sqrt>");
    }

    private static String[] pair(String open, String[] x, String[] y, String close) {
        // Produces open, x, ";", y, close; points use round brackets and vectors square ones.
        return join(open, x, ";", y, close);
    }

    private static String[] half(String[] a, String[] b) {
        // Builds the fraction (a + b)/2. The parts come bracketed from v where needed, so a
        // negative b reads as a + (-b).
        return Algebra.fraction(join(a, "+", b), new String[]{"2"});
    }

    // Equations and value rows

    public String[] equation(String[] left, String[] right) {
        return join(left, "=", right);
    }

    public String[] equation(String[] left, Expression right) {
        // The Expression is handed to join as is, so it gets neither v's bracketing nor simple's
        // simplification.
        return join(left, "=", right);
    }

    /**
     * This and the aliases below, whatever extra parameters they take, return equation(left,
     * right).
     */
    public String[] equationRow(String[] left, String[] right) { return equation(left, right); }

    public String[] equationRow(String[] left, Expression right, String label, boolean approximate) { return equation(left, right); }

    public String[] equationLines(String[] left, String[] right) { return equation(left, right); }

    public String[] equality(String[] left, String[] right) { return equation(left, right); }

    public String[] equalityRow(String[] left, String[] right) { return equation(left, right); }

    public String[] resultEquation(String[] left, String[] right) { return equation(left, right); }

    public String[] lineEquation(String[] left, String[] right) { return equation(left, right); }

    public String[] expressionEquation(String[] left, Expression right, String label, boolean approximate) { return equation(left, right); }

    public String[] equationOf(String[] left, Expression right, String label, boolean approximate) { return equation(left, right); }

    public String[] equationWithValue(String[] left, Expression right, String label, boolean approximate) { return equation(left, right); }

    public String[] valueEquation(String[] left, Expression right, String label, boolean approximate) { return equation(left, right); }

    public String[] ratioEquation(String[] left, Expression right, String label, boolean approximate) { return equation(left, right); }

    public String[] equalsValue(String[] left, Expression right) { return equation(left, right); }

    public String[] variableEqualityRow(String[] left, Expression right) { return equation(left, right); }

    public String[] listEqualityRow(ArrayList<String> left, ArrayList<String> right) {
        // Converts both lists to arrays; new String[0] lets toArray allocate an array of the right
        // size.
        return equation(left.toArray(new String[0]), right.toArray(new String[0]));
    }

    public String[] buildEquation(ArrayList<String> left, ArrayList<String> right) { return listEqualityRow(left, right); }

    /** left ≠ right (or another relation). */
    public String[] relation(String[] left, Expression right, String label, boolean approximate, Relation relation) {
        // NotEqual, LessThan and GreaterThan map to their signs. Any other relation, null
        // included, gives "=".
        String sign = relation == Relation.NotEqual ? "≠" : relation == Relation.LessThan ? "<" : relation == Relation.GreaterThan ? ">" : "=";
        return join(left, sign, right);
    }

    /** A text before a row, e.g. "Dla A = (1; 2)". */
    public String[] prefixed(String text, String[] tokens) {
        // The text goes in as a single leading token before the row's tokens.
        return join(text, tokens);
    }

    public String[] prefixRow(String text, String[] tokens) { return prefixed(text, tokens); }

    /** symbol = value, the value simplified (a result). */
    public String[] labelEquals(int id, Expression value) {
        // Passes null as the fallback symbol, so a null value leaves nothing but null on the right
        // side.
        return equation(s(id), simple(value, null));
    }

    public String[] assignValue(int id, Expression value) { return labelEquals(id, value); }

    /** symbol = value as it stands. */
    public String[] assignment(int id, Expression value) {
        // Unlike labelEquals, the value keeps its unsimplified form, for steps that show an
        // intermediate result.
        return equation(s(id), value);
    }

    public String[] quantityValue(int id, Expression value) { return labelEquals(id, value); }

    public String[] coordinateValue(int id, Expression value) { return labelEquals(id, value); }

    public String[] coordinateResult(int id, Expression value) { return labelEquals(id, value); }

    public String[] slopeEquation(int id, Expression value) { return labelEquals(id, value); }

    public String[] valueEquation(int id, Expression value) { return labelEquals(id, value); }

    /** |name| = value for a segment. */
    public String[] namedValue(String[] name, Expression value) {
        // The name sits between two bar tokens, and the value is rendered by join without
        // brackets.
        return join("|", name, "|", "=", value);
    }

    /** A = (x; y), each coordinate simplified; a missing one shows its symbol. */
    public Row point(int point, Expression x, Expression y) {
        // Each coordinate falls back to its own coordinate symbol. For example, point(A, x, null)
        // shows the x value next to y_A.
        return new Row(join(s(point), "=", pair("(", simple(x, xCoordinateText(point)), simple(y, yCoordinateText(point)), ")")));
    }

    public Row pointRow(int point, Expression x, Expression y) { return point(point, x, y); }

    public Row pointCoordinates(int point, Expression x, Expression y) { return point(point, x, y); }

    public String[] pointEquation(int point, Expression x, Expression y) { return point(point, x, y).tokens(); }

    public String[] pointResult(int point, Expression x, Expression y) { return point(point, x, y).tokens(); }

    /** A = (x_A; y_A). */
    public String[] pointReference(int point) {
        // With both values null, both coordinates show their symbols.
        return point(point, null, null).tokens();
    }

    /** x = x_A for a line through points with the same coordinate. */
    public String[] coordinateLine(String[] variable, int coordinate) {
        // The right side is the coordinate's symbol, e.g. x = x_A for a vertical line.
        return equation(variable, s(coordinate));
    }

    // Lines

    /** y = a·x + b; a null slope shows the slope symbol of the line. */
    public Row lineEquation(int line, int point, Expression slope, Expression b, Expression x, Expression y) {
        // Tokens are y, =, slope, x, +, b, with no multiplication sign between slope and x. Only
        // the slope goes through v, so a negative slope appears bracketed while x, y and b are
        // rendered by join as they are.
        return new Row(join(y, "=", v(slope, s(slopeIndex(line))), x, "+", b));
    }

    public String[] lineFormula(int line, int point, Expression slope, Expression b, Expression x, Expression y) {
        return lineEquation(line, point, slope, b, x, y).tokens();
    }

    public String[] parallelEquation(int line, int point, Expression slope, Expression b, Expression x, Expression y) {
        return lineEquation(line, point, slope, b, x, y).tokens();
    }

    /** y = -1/a·x + b for the line perpendicular to a line of slope a. */
    public String[] perpendicularEquation(int line, int point, Expression slope, Expression b, Expression x, Expression y) {
        // Unlike perpendicularSubstitution, a given slope is formatted without v, so it is not
        // bracketed under the fraction bar. A null slope puts the line's slope symbol in the
        // denominator.
        return join(y, "=", "-", Algebra.fraction(new String[]{"1"}, slope == null ? s(slopeIndex(line)) : slope.format()), x, "+", b);
    }

    /** y = a·x + b, the parallel to a line through a point. */
    public String[] parallelFormula(int line, int point, Expression slope, Variable b) {
        // Fresh Variables named x and y stand for the generic axis terms of the formula.
        return lineEquation(line, point, slope, b, new Variable("x"), new Variable("y")).tokens();
    }

    /** y = -1/a·x + b, the perpendicular to a line through a point. */
    public String[] perpendicularFormula(int line, int point, Expression slope, Variable b) {
        return perpendicularEquation(line, point, slope, b, new Variable("x"), new Variable("y"));
    }

    /** y_Z = a·x_Z + b with the values of the point and the slope put in. */
    public Row parallelSubstitution(int line, int point, Expression slope, Variable b, Expression x, Expression y) {
        // y, slope and x each fall back to their symbols independently, so a step may mix values
        // with symbols. For example, slope 2 and Z = (1; 3) give 3 = 2 · 1 + b. Unlike
        // lineEquation, this row puts a multiplication sign before x.
        return new Row(join(v(y, yCoordinateText(point)), "=", v(slope, s(slopeIndex(line))), "·", v(x, xCoordinateText(point)), "+", b));
    }

    public Row substitutePoint(int line, int point, Expression slope, Variable b, Expression x, Expression y) {
        return parallelSubstitution(line, point, slope, b, x, y);
    }

    /** y_Z = -1/a·x_Z + b with the values put in. */
    public Row perpendicularSubstitution(int line, int point, Expression slope, Variable b, Expression x, Expression y) {
        // The slope is bracketed by v before it becomes the denominator of 1/a, so a negative
        // slope reads -1/(-2).
        return new Row(join(v(y, yCoordinateText(point)), "=", "-", Algebra.fraction(new String[]{"1"}, v(slope, s(slopeIndex(line)))),
                "·", v(x, xCoordinateText(point)), "+", b));
    }

    /** y = a·x + b of the image of a line in a point symmetry. */
    public String[] reflectedLineHeader(int line, int center, Expression slope, Variable b) {
        // Builds the same y = a·x + b row as parallelFormula, with the line's slope symbol as
        // fallback for a null slope.
        return lineEquation(line, center, slope, b, new Variable("x"), new Variable("y")).tokens();
    }

    /** (y - y_A)(x_B - x_A) = (y_B - y_A)(x - x_A), the line through two points. */
    public String[] twoPointFormula(int first, int second) {
        // All four coordinates are null, so every place shows a coordinate symbol.
        return twoPointEquation(first, second, null, null, null, null).tokens();
    }

    public String[] lineThrough(int first, int second) { return twoPointFormula(first, second); }

    public String[] lineThroughPoints(int first, int second) { return twoPointFormula(first, second); }

    /** The two-point form with the coordinates put in. */
    public Row twoPointEquation(int first, int second, Expression x1, Expression y1, Expression x2, Expression y2) {
        // The first point's coordinates are subtracted on both sides. For example, A = (1; 2) and
        // B = (3; 6) give (y - 2)(3 - 1) = (6 - 2)(x - 1).
        String[] ax = v(x1, xCoordinateText(first));
        String[] ay = v(y1, yCoordinateText(first));
        String[] bx = v(x2, xCoordinateText(second));
        String[] by = v(y2, yCoordinateText(second));
        return new Row(join("(", "y", "-", ay, ")", "(", bx, "-", ax, ")", "=", "(", by, "-", ay, ")", "(", "x", "-", ax, ")"));
    }

    /** a_1 = a_2, the slopes of parallel lines. */
    public String[] parallelCondition(int firstSlope, int secondSlope) {
        return equation(s(firstSlope), s(secondSlope));
    }

    // Distances

    /** (x_2 - x_1)² + (y_2 - y_1)², under a root when root is set. */
    private String[] distanceTerms(String[] x1, String[] y1, String[] x2, String[] y2, boolean root) {
        // Each difference is bracketed before squaring, and the second point's coordinate comes
        // first in it.
        String[] sum = join(square(join("(", x2, "-", x1, ")")), "+", square(join("(", y2, "-", y1, ")")));
        return root ? root(sum) : sum;
    }

    /**
     * The distance of two points: with all values null the formula |PQ|² = ... (|PQ| = √... when
     * root); with a length the equation ... = length²; otherwise the terms alone.
     */
    public Row distanceEquation(int first, int second, Expression x1, Expression y1, Expression x2, Expression y2, Expression length, boolean root) {
        String[] terms = distanceTerms(v(x1, xCoordinateText(first)), v(y1, yCoordinateText(first)),
                v(x2, xCoordinateText(second)), v(y2, yCoordinateText(second)), root);
        // A given length takes precedence over the other two cases. With root, the terms sit under
        // a root and the length stays as is. Without root, the length is squared: a length of 5
        // gives ... = 5².
        if (length != null)
            return new Row(join(terms, "=", root ? v(length, null) : square(v(length, null))));
        // The label goes in front only when every coordinate is null, giving |AB|² = ... or, with
        // root, |AB| = √.... Any partial set of values yields the terms alone.
        if (x1 == null && y1 == null && x2 == null && y2 == null) {
            String[] label = segmentLabel(first, second);
            return new Row(join(root ? label : square(label), "=", terms));
        }
        return new Row(terms);
    }

    public String[] segmentLength(int first, int second, Expression x1, Expression y1, Expression x2, Expression y2, Expression length, boolean root) {
        return distanceEquation(first, second, x1, y1, x2, y2, length, root).tokens();
    }

    /** The distance of A and B as an equation with the length, or the formula when all are null. */
    public String[] distanceFormula(Expression x1, Expression y1, Expression x2, Expression y2, Expression length, boolean root) {
        // Always measures between points A and B.
        return segmentLength(PointKind.PointA.ordinal(), PointKind.PointB.ordinal(), x1, y1, x2, y2, length, root);
    }

    public Row distanceEquationOf(Expression x1, Expression y1, Expression x2, Expression y2, Expression length, boolean root) {
        return new Row(distanceFormula(x1, y1, x2, y2, length, root));
    }

    /** |AB| = √((x_B - x_A)² + (y_B - y_A)²). */
    public String[] lengthFormula() {
        // All values are null and root is set, so this is the full symbolic formula with the |AB|
        // label.
        return segmentLength(PointKind.PointA.ordinal(), PointKind.PointB.ordinal(), null, null, null, null, null, true);
    }

    public String[] distanceBetweenPoints() { return lengthFormula(); }

    public String[] lengthSubstitution(Expression x1, Expression y1, Expression x2, Expression y2) {
        // Places the LengthAB symbol before the root of the terms. With coordinates given,
        // segmentLength returns only the root, e.g. |AB| = √((3 - 1)² + (6 - 2)²).
        return join(s(PointKind.LengthAB.ordinal()), "=", segmentLength(PointKind.PointA.ordinal(), PointKind.PointB.ordinal(), x1, y1, x2, y2, null, true));
    }

    /** |AS| = |BS| = |AB|/2. */
    public String[] halfLengthNote() {
        // Uses the LengthAS, LengthBS and LengthAB symbols, so buffer overrides appear here as
        // well.
        return join(s(PointKind.LengthAS.ordinal()), "=", s(PointKind.LengthBS.ordinal()), "=",
                Algebra.fraction(s(PointKind.LengthAB.ordinal()), new String[]{"2"}));
    }

    public String[] lengthStatement(Expression length) {
        // The length is simplified, as for any labelEquals result.
        return labelEquals(PointKind.LengthAB.ordinal(), length);
    }

    /** symbol = tokens, e.g. d = |...|/√(...). */
    public String[] distanceFormula(int id, String[] tokens) {
        // Prefixes the symbol of a distance slot to tokens already built, e.g. by
        // buildDistanceFormula.
        return join(s(id), "=", tokens);
    }

    public String[] distanceEquation(int id, String[] tokens) { return distanceFormula(id, tokens); }

    /** |A·x + B·y + C| / √(A² + B²) with the line's coefficients, or their symbols when null. */
    public Row buildDistanceFormula(int distance, int line, int point, Expression x, Expression y, Expression a, Expression b, Expression c, Expression unused) {
        // Coefficients fall back to the line's A, B and C symbols via generalCoefficient, and x
        // and y to the point's coordinate symbols. For example, A = 3, B = 4, C = 5 and Z = (1; 1)
        // give |3·1 + 4·1 + 5| / √(3² + 4²).
        String[] as = v(a, s(generalCoefficient(line, 0)));
        String[] bs = v(b, s(generalCoefficient(line, 1)));
        String[] cs = v(c, s(generalCoefficient(line, 2)));
        String[] numerator = Algebra.abs(join(as, "·", v(x, xCoordinateText(point)), "+", bs, "·", v(y, yCoordinateText(point)), "+", cs));
        // The denominator uses only A and B, squared through the same v tokens as the numerator.
        return new Row(Algebra.fraction(numerator, root(join(square(as), "+", square(bs)))));
    }

    /** d = |A·x_Z + B·y_Z + C| / √(A² + B²). */
    public String[] distanceIntro(int distance, int line, int point) {
        // All values are null, so every coefficient and coordinate shows its symbol.
        return distanceSubstitution(distance, line, point, null, null, null, null, null, null);
    }

    public String[] pointLineDistanceFormula(int distance, int line, int point) { return distanceIntro(distance, line, point); }

    public String[] distanceToLine(int distance, int line, int point) { return distanceIntro(distance, line, point); }

    public String[] distanceSubstitution(int distance, int line, int point, Expression x, Expression y, Expression a, Expression b, Expression c, Expression unused) {
        // Adds the distance slot's symbol and "=" in front of the fraction built by
        // buildDistanceFormula.
        return distanceFormula(distance, buildDistanceFormula(distance, line, point, x, y, a, b, c, unused).tokens());
    }

    public String[] pointLineDistanceSubstitution(int distance, int line, int point, Expression x, Expression y, Expression a, Expression b, Expression c, Expression unused) {
        return distanceSubstitution(distance, line, point, x, y, a, b, c, unused);
    }

    /** d = |C_1 - C_2| / √(A² + B²) for parallel lines. */
    public String[] parallelLinesDistanceFormula(int distance, int first, int second) {
        return parallelLinesDistanceSubstitution(distance, first, second, null, null, null, null);
    }

    public String[] parallelLinesDistanceSubstitution(int distance, int first, int second, Expression a, Expression b, Expression c1, Expression c2) {
        // A and B come from the first line only, since the formula assumes parallel lines. Only
        // the free terms are read from both lines via generalCoefficient(…, 2).
        String[] as = v(a, s(generalCoefficient(first, 0)));
        String[] bs = v(b, s(generalCoefficient(first, 1)));
        String[] numerator = Algebra.abs(join(v(c1, s(generalCoefficient(first, 2))), "-", v(c2, s(generalCoefficient(second, 2)))));
        return distanceFormula(distance, Algebra.fraction(numerator, root(join(square(as), "+", square(bs)))));
    }

    /** d = |C' - C| / √(A² + B²), the sought line's free term C' against the given line's C. */
    public String[] parallelDistanceFormula(int distance, int sought, int given) {
        return parallelDistanceSubstitution(distance, sought, given, null, null, null, null);
    }

    public String[] parallelDistanceSubstitution(int distance, int sought, int given, Expression a, Expression b, Expression soughtC, Expression givenC) {
        // The sought line's C is found with freeTermIndexOf, while the given line's C, A and B
        // come from generalCoefficient. For one and the same line, both pick the same C slot as
        // long as the coefficient kinds are consecutive.
        String[] as = v(a, s(generalCoefficient(given, 0)));
        String[] bs = v(b, s(generalCoefficient(given, 1)));
        String[] numerator = Algebra.abs(join(v(soughtC, s(freeTermIndexOf(sought))), "-", v(givenC, s(generalCoefficient(given, 2)))));
        return distanceFormula(distance, Algebra.fraction(numerator, root(join(square(as), "+", square(bs)))));
    }

    // Angles

    private String[] tangent(String[] angle) {
        // Puts the Algebra.TANGENT token before the angle tokens.
        return join(Algebra.TANGENT, angle);
    }

    /** tg α = |(a_1 - a_2) / (1 + a_1·a_2)|. */
    public String[] tangentFormula(int angle, int firstSlope, int secondSlope) {
        return tangentSubstitution(angle, firstSlope, secondSlope, null, null);
    }

    public String[] angleBetweenLinesExpr(int angle, int firstSlope, int secondSlope) { return tangentFormula(angle, firstSlope, secondSlope); }

    public String[] tangentSubstitution(int angle, int firstSlope, int secondSlope, Expression first, Expression second) {
        // A null angle value keeps the angle's symbol on the left.
        return tangentSubstitution(angle, firstSlope, secondSlope, first, second, null);
    }

    public String[] tangentSubstitution(int angle, int firstSlope, int secondSlope, Expression first, Expression second, Expression angleValue) {
        String[] a1 = v(first, s(firstSlope));
        String[] a2 = v(second, s(secondSlope));
        // A given angle value is always bracketed, even when it is a single token, because
        // Algebra.bracket is called directly rather than through v.
        String[] angleTokens = angleValue == null ? s(angle) : Algebra.bracket(angleValue.format());
        // a1 and a2 come from v, so negative slopes appear bracketed in both the difference and
        // the product.
        return equation(tangent(angleTokens), Algebra.abs(Algebra.fraction(join(a1, "-", a2), join("1", "+", a1, "·", a2))));
    }

    // Midpoints and endpoints

    /** S = ((x_A + x_B)/2; (y_A + y_B)/2). */
    public String[] midpointIntro() {
        return midpointFormula(null, null, null, null);
    }

    public String[] midpointStep() { return midpointIntro(); }

    public String[] midpointFormula(Expression ax, Expression ay, Expression bx, Expression by) {
        int a = PointKind.PointA.ordinal();
        int b = PointKind.PointB.ordinal();
        // Always uses points A and B and the Midpoint slot. Each coordinate is a half of the sum,
        // with values filling in wherever they are given.
        return join(s(PointKind.Midpoint.ordinal()), "=", pair("(", half(v(ax, xCoordinateText(a)), v(bx, xCoordinateText(b))),
                half(v(ay, yCoordinateText(a)), v(by, yCoordinateText(b))), ")"));
    }

    /** x_S = (x_A + x_B)/2. */
    public String[] midpointCoordinateIntro(int coordinate) {
        return midpointCoordinateFormula(coordinate, null, null);
    }

    public String[] midpointCoordinateFormula(int coordinate, Expression first, Expression second) {
        // Any coordinate other than MidpointX is treated as a y coordinate.
        boolean x = coordinate == PointKind.MidpointX.ordinal();
        int a = x ? PointKind.PointAX.ordinal() : PointKind.PointAY.ordinal();
        int b = x ? PointKind.PointBX.ordinal() : PointKind.PointBY.ordinal();
        return equation(s(coordinate), half(v(first, s(a)), v(second, s(b))));
    }

    /** The end of a segment from its midpoint and its other end: A = (2·x_S - x_B; 2·y_S - y_B). */
    public String[] endpointFormula(int point) {
        return endpointSubstitution(point, null, null, null, null);
    }

    public String[] endpointSubstitution(int point, Expression mx, Expression my, Expression ox, Expression oy) {
        // Any point other than PointA is computed from A. For example, B with S = (2; 3) and A =
        // (1; 1) gives B = (2·2 - 1; 2·3 - 1).
        int other = point == PointKind.PointA.ordinal() ? PointKind.PointB.ordinal() : PointKind.PointA.ordinal();
        int m = PointKind.Midpoint.ordinal();
        return join(s(point), "=", pair("(", join("2", "·", v(mx, xCoordinateText(m)), "-", v(ox, xCoordinateText(other))),
                join("2", "·", v(my, yCoordinateText(m)), "-", v(oy, yCoordinateText(other))), ")"));
    }

    /** x_A = 2·x_S - x_B. */
    public String[] endpointCoordinateFormula(int coordinate) {
        return endpointCoordinateSubstitution(coordinate, null, null);
    }

    public String[] endpointCoordinateSubstitution(int coordinate, Expression midpoint, Expression other) {
        // For PointBY, x and a are both false, so m is MidpointY and o is PointAY, giving y_B =
        // 2·y_S - y_A. Any coordinate outside the four A and B ones is handled as y_B.
        boolean x = coordinate == PointKind.PointAX.ordinal() || coordinate == PointKind.PointBX.ordinal();
        boolean a = coordinate == PointKind.PointAX.ordinal() || coordinate == PointKind.PointAY.ordinal();
        int m = x ? PointKind.MidpointX.ordinal() : PointKind.MidpointY.ordinal();
        int o = a ? (x ? PointKind.PointBX : PointKind.PointBY).ordinal() : (x ? PointKind.PointAX : PointKind.PointAY).ordinal();
        return equation(s(coordinate), join("2", "·", v(midpoint, s(m)), "-", v(other, s(o))));
    }

    /**
     * value = second + first, or second = value - first when the goal is the second: x_B = u_x +
     * x_A and x_A = x_B - u_x.
     */
    public String[] sumFormula(int goal, int first, int second, int value) {
        return sumSubstitution(goal, first, second, value, null, null);
    }

    public String[] sumSubstitution(int goal, int first, int second, int value, Expression firstValue, Expression known) {
        // known fills whichever of value or second appears on the right, and firstValue fills
        // first. For goal x_A (second), first u_x and value x_B, this gives x_A = x_B - u_x; with
        // u_x = 2 and x_B = 5, it is x_A = 5 - 2. Any other goal gives value = second + first.
        if (goal == second)
            return equation(s(second), join(v(known, s(value)), "-", v(firstValue, s(first))));
        return equation(s(value), join(v(known, s(second)), "+", v(firstValue, s(first))));
    }

    /** The image of A in the centre S: B = (2·x_S - x_A; 2·y_S - y_A). */
    public String[] reflectionFormulaRow(int result) {
        return reflectionSubstitutionRow(result, null, null, null, null);
    }

    public String[] reflectionSubstitutionRow(int result, Expression cx, Expression cy, Expression px, Expression py) {
        // The centre is always the Midpoint slot and the point reflected is always A, whatever
        // result is; result only supplies the left-hand symbol.
        int m = PointKind.Midpoint.ordinal();
        int a = PointKind.PointA.ordinal();
        return join(s(result), "=", pair("(", join("2", "·", v(cx, xCoordinateText(m)), "-", v(px, xCoordinateText(a))),
                join("2", "·", v(cy, yCoordinateText(m)), "-", v(py, yCoordinateText(a))), ")"));
    }

    // Translations and vectors

    /** g(x) = f(x - u_x) + u_y, the image of the graph of f moved by u. */
    public String[] translationTitle(int line, int vector) {
        return translationDescription(line, vector, null, null);
    }

    public String[] vectorTranslation(int line, int vector) { return translationTitle(line, vector); }

    public String[] translationDescription(int line, int vector, Expression ux, Expression uy) {
        // Only the vector's coordinate slots vary; g, f and x are literal tokens.
        return join("g", "(", "x", ")", "=", "f", "(", "x", "-", v(ux, s(vectorXId(vector))), ")", "+", v(uy, s(vectorYId(vector))));
    }

    /** B = (x_A + u_x; y_A + u_y), or A = (x_B - u_x; y_B - u_y) when the goal is the start. */
    public String[] translationHeader(int goal, int vector, int start, int end) {
        return translationFormula(goal, vector, start, end, null, null, null, null);
    }

    public String[] translationFormula(int goal, int vector, int start, int end, Expression ux, Expression uy, Expression x, Expression y) {
        // When the goal is the start, the row runs back from the end with a minus, e.g. A = (x_B -
        // u_x; y_B - u_y). Any other goal is reached from start with a plus, so goal need not
        // equal end.
        int from = goal == start ? end : start;
        String sign = goal == start ? "-" : "+";
        return join(s(goal), "=", pair("(", join(v(x, xCoordinateText(from)), sign, v(ux, s(vectorXId(vector)))),
                join(v(y, yCoordinateText(from)), sign, v(uy, s(vectorYId(vector)))), ")"));
    }

    /** Z = (x_A + v_x; y_A + v_y). */
    public String[] translatedPointFormula(int point, int vector, int start, int result) {
        // Passes result as the end point, so the point comes from start unless it is start itself.
        return translationFormula(point, vector, start, result, null, null, null, null);
    }

    public String[] translatedPointSubstitution(int point, int vector, int start, int result, Expression vx, Expression vy, Expression x, Expression y) {
        return translationFormula(point, vector, start, result, vx, vy, x, y);
    }

    /** u = →AB. */
    public String[] vectorDefinition(int vector, int start, int end) {
        // The arrow and both names form one token, e.g. →AB, after name has dropped tokens
        // starting with "<".
        return join(s(vector), "=", "→" + name(start) + name(end));
    }

    /** u = [x_B - x_A; y_B - y_A]. */
    public String[] vectorHeader(int vector, int start, int end) {
        return vectorFormula(vector, start, end, null, null, null, null);
    }

    public String[] vectorFormula(int vector, int start, int end) { return vectorHeader(vector, start, end); }

    public String[] vectorFormula(int vector, int start, int end, Expression ax, Expression ay, Expression bx, Expression by) {
        // Subtracts start from end inside square brackets. For example, A = (1; 2) and B = (4; 6)
        // give u = [4 - 1; 6 - 2].
        return join(s(vector), "=", pair("[", join(v(bx, xCoordinateText(end)), "-", v(ax, xCoordinateText(start))),
                join(v(by, yCoordinateText(end)), "-", v(ay, yCoordinateText(start))), "]"));
    }

    public String[] vectorSubstitution(int vector, int start, int end, Expression ax, Expression ay, Expression bx, Expression by) {
        return vectorFormula(vector, start, end, ax, ay, bx, by);
    }

    public String[] vectorCoordinates(int vector, int start, int end, Expression ax, Expression ay, Expression bx, Expression by) {
        return vectorFormula(vector, start, end, ax, ay, bx, by);
    }

    /** u = [x; y], each coordinate simplified. */
    public String[] vectorResult(int vector, Expression x, Expression y) {
        // Each component is simplified, and a missing one shows the vector's coordinate symbol.
        return join(s(vector), "=", pair("[", simple(x, s(vectorXId(vector))), simple(y, s(vectorYId(vector))), "]"));
    }

    public String[] vectorCoordinates(int vector, Expression x, Expression y) { return vectorResult(vector, x, y); }

    /** |u| = √(u_x² + u_y²). */
    public String[] vectorLength(int vector, Expression x, Expression y) {
        // Components go through v, so a negative component is bracketed before it is squared.
        return join("|", s(vector), "|", "=", root(join(square(v(x, s(vectorXId(vector)))), "+", square(v(y, s(vectorYId(vector)))))));
    }

    /** u_x = x_B - x_A. */
    public String[] vectorComponentHeader(int component, int start, int end) {
        return vectorComponentFormula(component, start, end, null, null);
    }

    public String[] vectorComponentFormula(int component, int start, int end, Expression startValue, Expression endValue) {
        // Unlike vectorFormula, start and end here are coordinate slots whose symbols are used
        // directly. For example, x_A and x_B give u_x = x_B - x_A.
        return equation(s(component), join(v(endValue, s(end)), "-", v(startValue, s(start))));
    }
}
