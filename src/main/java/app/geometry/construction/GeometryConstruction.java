package app.geometry.construction;

import android.util.Pair;

import app.circle.Construction;
import app.circle.CoordinateKey;
import app.circle.DefaultOptions;
import app.circle.EquationField;
import app.circle.EquationSolver;
import app.circle.VectorAngleCalculator;
import app.circle.VectorAngleSymbols;
import app.circle.PlaneVector;
import app.circle.GraphItem;
import app.circle.LineEquation;
import app.circle.LinearSystemSolver;
import app.core.Assignment;
import app.core.Buffer;
import app.core.ConstructionBase;
import app.core.ConstructionListener;
import app.core.Equations;
import app.core.ErrorMessage;
import app.core.FontStyle;
import app.core.ObjectKind;
import app.core.Relation;
import app.core.SolverOptions;
import app.core.TextBlock;
import app.core.math.Algebra;
import app.core.math.Answers;
import app.core.math.Bounds;
import app.core.math.Constant;
import app.core.math.ElementKind;
import app.core.math.Expression;
import app.core.math.Fraction;
import app.core.math.MathUtil;
import app.core.math.Operation;
import app.core.math.Solution;
import app.core.math.Step;
import app.core.math.StepDescription;
import app.core.math.TextBuilder;
import app.core.math.Trig;
import app.core.math.Variable;
import app.core.rules.RuleFactory;
import app.core.rules.RuleKind;
import app.geometry.Sign;
import app.geometry.analytic.GeneralLineForm;
import app.geometry.circle.Factory;
import app.geometry.circle.analysis.ConstraintAnalyzer;
import app.geometry.circle.graphics.BlankGraphic;
import app.geometry.circle.graphics.EmptyGraphic;
import app.geometry.circle.graphics.EquationGraphic;
import app.geometry.circle.graphics.FunctionGraphic;
import app.geometry.circle.graphics.Graphic;
import app.geometry.circle.graphics.LineGraphic;
import app.geometry.circle.graphics.PairGraphic;
import app.geometry.circle.graphics.PointGraphic;
import app.text.Messages;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Builds parallel and perpendicular lines through a point and writes each stage as steps into the
 * solution of the result kind. A point with a second coordinate pair gets a second line, which is
 * kept through storeLine.
 */
public class GeometryConstruction extends ConstructionBase implements ConstructionListener {
   /**
    * Used by the rules that need a condition beyond having the right parents, such as whether a
    * line allows solving for x or y.
    */
   private final ConstructionChecker checker = new ConstructionChecker();
   // type of construction currently being built
   private final Session constructionMode;
   // builder of the expressions shown in the solution steps
   private final ExpressionBuilder stepBuilder;
   private final Variable labelBuilder;
   // adds hints about related points and lines to a step
   private final Labels helper;
   private final ArrayList<Integer> selectedIds;
   private final ArrayList<Integer> dependentIds;
   private Factory factory;
   private PlaneVector vectorU;
   // line AB
   private Construction lineAB;
   private Construction lineAB2;
   // bisector of segment AB
   private Construction bisectorAB;
   private Construction bisectorAB2;
   // line perpendicular to AB
   private Construction perpendicularLine;
   // line parallel to AB
   private Construction parallelLine;
   // line AB after reflection
   private Construction lineABReflected;
   // line AC
   private Construction lineAC;
   private Construction currentConstruction;
   // bisector of the angle between lines
   private Construction lineAngleBisector;
   private Construction angleBisectorLine;
   private PointKind constructionKind;
   //Coordinates of the points:
   /**
    * Entered coordinates, one x/y pair per point. They may hold variables instead of values.
    * These coordinate expressions are passed to the checker's bisector test in the PointB case.
    */
   // coordinates of point A
   private Expression pointAX;
   private Expression pointAY;
   // coordinates of point B
   private Expression pointBX;
   /**
    * Entered y of PointB. Don't confuse it with computedBY, which holds B's computed y and is read
    * by getComputedY and getComputedPoint.
    */
   private Expression pointBY2;
   // coordinates of point C
   private Expression pointCX;
   private Expression pointCY;
   // coordinates of the midpoint of AB
   private Expression midpointX;
   private Expression midpointY;
   // coordinates of point Z
   private Expression pointZX;
   private Expression pointZY;
   /**
    * Computed coordinates of the points, read by getComputedX/Y.
    */
   private Expression computedAX;
   private Expression computedAY;
   private Expression computedBX;
   private Expression computedBY;
   private Expression computedCX;
   private Expression computedCY;
   private Expression computedMidpointX;
   private Expression computedMidpointY;
   private Expression computedZX;
   private Expression computedZY;
   // distance from point Z to line AB
   private Expression lineN;
   private Expression lengthAB;
   private Expression distanceBetweenLines;
   private Expression angleBetweenLines;
   private Expression descriptiveCondition;
   private Expression lineR;
   private Expression firstExpression, secondExpression, thirdExpression, lineB;
   // Symbols (buffer) and labels (texts) of the slots, under each name the code reaches them by.
   private final LabelFormatter labelFormatter = new LabelFormatter(id -> this.texts.get(id), id -> this.buffer.getSymbols(id));
   private final LabelFormatter LabelFormatter = labelFormatter;
   private final LabelFormatter Format = labelFormatter;
   private final LabelFormatter format = labelFormatter;
   private final LabelFormatter labels = labelFormatter;
   private final LabelFormatter labelNames = labelFormatter;
   private final LabelFormatter elementNames = labelFormatter;
   private final LabelFormatter references = labelFormatter;
   private final LabelFormatter titles = labelFormatter;
   private final LabelFormatter elementRules = labelFormatter;
   // The slots given by the user, and those deduced from them (the base's lists).
   private final ArrayList<Integer> givenIds = given;
   private final ArrayList<Integer> inputIndices = given;
   private final ArrayList<Integer> givenElements = given;
   private final ArrayList<Integer> deducedIds = derived;
   private final ArrayList<Integer> soughtElements = derived;
   private final ArrayList<Integer> elementIds = derived;

   public GeometryConstruction(Session session) {
      this(session, ExpressionBuilder.create());
   }

    /**
     * Uses the default ExpressionBuilder.
     */
    public GeometryConstruction(Session session, Buffer d) {
        this(session, d, ExpressionBuilder.createDefault());
    }

    /*
     * Configures one geometry construction for a single Session mode. Every slot is keyed by a
     * PointKind ordinal, and that same number addresses the object kind, the enabled and derived
     * flags, the label in texts and the symbol in buffer. All of these must therefore come from the
     * same PointKind constant, and reordering that enum moves every key at once.
     */
    /**
     * Writes mode-specific labels into the caller's texts map and symbols into buffer. Both are
     * changed in place. Every Messages.translate call runs here, so all labels take the
     * translation in effect at construction time.
     */
    public GeometryConstruction(Session constructionMode, Buffer buffer, LinkedHashMap<Integer, String> texts) {
        this.constructionMode = constructionMode;
        // buffer and texts are inherited fields. They are the only state set on this object when
        // it is handed to Labels below.
        this.buffer = buffer;
        this.texts = texts;
        // ExpressionBuilder receives buffer and texts before any mode-specific label or symbol
        // below is written.
        stepBuilder = new ExpressionBuilder(buffer, texts);
        // The label array is filled once here, so it keeps the translation in effect at
        // construction.
        labelBuilder = new Variable("2s", new String[]{Messages.translate("Dwa rozwiązania")});
        // Labels receives this before any kind is registered or any slot enabled.
        helper = new Labels(this, checker);
        selectedIds = new ArrayList<>();
        dependentIds = new ArrayList<>();
        vectorU = new PlaneVector();
        lineAB = new Construction();
        lineAB2 = new Construction();
        bisectorAB = new Construction();
        bisectorAB2 = new Construction();
        perpendicularLine = new Construction();
        parallelLine = new Construction();
        lineABReflected = new Construction();
        lineAC = new Construction();
        currentConstruction = new Construction();
        lineAngleBisector = new Construction();
        angleBisectorLine = new Construction();
        // Only these slots receive an ObjectKind: five points, one vector, the lines as Function
        // and DescriptiveCondition as Text. The coordinates, coefficients, lengths and segments
        // enabled below are switched on without a kind.
        addKind(PointKind.PointA.ordinal(), ObjectKind.TwoDimensionalPoint);
        addKind(PointKind.PointB.ordinal(), ObjectKind.TwoDimensionalPoint);
        addKind(PointKind.PointC.ordinal(), ObjectKind.TwoDimensionalPoint);
        addKind(PointKind.PointZ.ordinal(), ObjectKind.TwoDimensionalPoint);
        addKind(PointKind.Midpoint.ordinal(), ObjectKind.TwoDimensionalPoint);
        addKind(PointKind.VectorU.ordinal(), ObjectKind.Vector);
        addKind(PointKind.LineAB.ordinal(), ObjectKind.Function);
        addKind(PointKind.PerpendicularLineAB.ordinal(), ObjectKind.Function);
        addKind(PointKind.ParallelLineAB.ordinal(), ObjectKind.Function);
        addKind(PointKind.BisectorAB.ordinal(), ObjectKind.Function);
        addKind(PointKind.LineABReflected.ordinal(), ObjectKind.Function);
        addKind(PointKind.LineAC.ordinal(), ObjectKind.Function);
        addKind(PointKind.LineAngleBisector.ordinal(), ObjectKind.Function);
        addKind(PointKind.DescriptiveCondition.ordinal(), ObjectKind.Text);
        // These slots are enabled in every mode. PointA, PointB, PointZ, LineAB and the other
        // figure slots are left to the switch, so a mode that never enables them leaves them off.
        setEnabled(PointKind.PointAX.ordinal(), true);
        setEnabled(PointKind.PointAY.ordinal(), true);
        setEnabled(PointKind.PointBX.ordinal(), true);
        setEnabled(PointKind.PointBY.ordinal(), true);
        setEnabled(PointKind.PointC.ordinal(), true);
        setEnabled(PointKind.PointCX.ordinal(), true);
        setEnabled(PointKind.PointCY.ordinal(), true);
        setEnabled(PointKind.MidpointX.ordinal(), true);
        setEnabled(PointKind.MidpointY.ordinal(), true);
        setEnabled(PointKind.PointAXReflected.ordinal(), true);
        setEnabled(PointKind.PointAYReflected.ordinal(), true);
        setEnabled(PointKind.PointZX.ordinal(), true);
        setEnabled(PointKind.PointZY.ordinal(), true);
        setEnabled(PointKind.VectorUX.ordinal(), true);
        setEnabled(PointKind.VectorUY.ordinal(), true);
        setEnabled(PointKind.VectorV.ordinal(), true);
        setEnabled(PointKind.VectorVX.ordinal(), true);
        setEnabled(PointKind.VectorVY.ordinal(), true);
        setEnabled(PointKind.LineABCoefficientA.ordinal(), true);
        setEnabled(PointKind.LineABGeneralCoefficientA.ordinal(), true);
        setEnabled(PointKind.LineABGeneralCoefficientB.ordinal(), true);
        setEnabled(PointKind.LineABGeneralCoefficientC.ordinal(), true);
        setEnabled(PointKind.BisectorABCoefficientA.ordinal(), true);
        setEnabled(PointKind.ParallelLLineABCoefficientA.ordinal(), true);
        setEnabled(PointKind.PerpendicularLineABCoefficientA.ordinal(), true);
        setEnabled(PointKind.SegmentAB.ordinal(), true);
        setEnabled(PointKind.LengthAS.ordinal(), true);
        setEnabled(PointKind.SegmentAS.ordinal(), true);
        setEnabled(PointKind.LengthBS.ordinal(), true);
        setEnabled(PointKind.SegmentBS.ordinal(), true);
        setEnabled(PointKind.LengthAC.ordinal(), true);
        setEnabled(PointKind.SegmentAC.ordinal(), true);
        setEnabled(PointKind.LineABReflectedCoefficientA.ordinal(), true);
        // LineAC is enabled for every mode here. TwoLines, AngleBisectorOfTwoLines,
        // TwoLinesDistance and LineLineLocation switch it off again in the switch.
        setEnabled(PointKind.LineAC.ordinal(), true);
        setEnabled(PointKind.LineACCoefficientA.ordinal(), true);
        setEnabled(PointKind.LineACGeneralCoefficientA.ordinal(), true);
        setEnabled(PointKind.LineACGeneralCoefficientB.ordinal(), true);
        setEnabled(PointKind.LineACGeneralCoefficientC.ordinal(), true);
        setEnabled(PointKind.AngleBetweenLines.ordinal(), true);
        setEnabled(PointKind.LineAngleBisector.ordinal(), true);
        setEnabled(PointKind.LineAngleBisectorCoefficientA.ordinal(), true);
        setEnabled(PointKind.DistanceBetweenLines.ordinal(), true);
        setEnabled(PointKind.DescriptiveCondition.ordinal(), true);

        // This switch must stay after the common block above. Several modes call setEnabled(...,
        // false) on slots that block switched on: PointC, LineAC, AngleBetweenLines,
        // LineAngleBisector, DistanceBetweenLines and DescriptiveCondition. Those calls only have
        // the last word because they run second.
        switch (constructionMode) {
            case Segment:
                setEnabled(PointKind.PointZ.ordinal(), true);
                setEnabled(PointKind.DistanceFromPointZToLineAB.ordinal(), true);
                setEnabled(PointKind.ParallelLineAB.ordinal(), true);
                setEnabled(PointKind.PerpendicularLineAB.ordinal(), true);
                setEnabled(PointKind.PointAReflected.ordinal(), true);
                setEnabled(PointKind.VectorU.ordinal(), true);
                setEnabled(PointKind.LineABReflected.ordinal(), true);
                break;
            case TwoPoints:
                setEnabled(PointKind.LengthAB.ordinal(), true);
                setEnabled(PointKind.Midpoint.ordinal(), true);
                setEnabled(PointKind.PointAReflected.ordinal(), true);
                setEnabled(PointKind.VectorU.ordinal(), true);
                // TwoPoints marks the point-to-line distance derived without enabling it. Every
                // other mode that touches this slot enables it instead.
                setDerived(PointKind.DistanceFromPointZToLineAB.ordinal(), true);
                setEnabled(PointKind.LineABReflected.ordinal(), true);
                break;
            case DistanceFromPointToLine:
                setEnabled(PointKind.PointA.ordinal(), true);
                setEnabled(PointKind.PointB.ordinal(), true);
                setEnabled(PointKind.BisectorAB.ordinal(), true);
                setEnabled(PointKind.LengthAB.ordinal(), true);
                setEnabled(PointKind.Midpoint.ordinal(), true);
                setEnabled(PointKind.ParallelLineAB.ordinal(), true);
                setEnabled(PointKind.PerpendicularLineAB.ordinal(), true);
                setEnabled(PointKind.PointAReflected.ordinal(), true);
                setEnabled(PointKind.VectorU.ordinal(), true);
                setEnabled(PointKind.LineABReflected.ordinal(), true);
                break;
            case ReflectPointAboutLine:
                setEnabled(PointKind.LengthAB.ordinal(), true);
                setEnabled(PointKind.Midpoint.ordinal(), true);
                setEnabled(PointKind.PointZ.ordinal(), true);
                setEnabled(PointKind.DistanceFromPointZToLineAB.ordinal(), true);
                setEnabled(PointKind.ParallelLineAB.ordinal(), true);
                setEnabled(PointKind.LineAB.ordinal(), true);
                setEnabled(PointKind.PerpendicularLineAB.ordinal(), true);
                setEnabled(PointKind.VectorU.ordinal(), true);
                setEnabled(PointKind.LineABReflected.ordinal(), true);
                // In this mode the BisectorAB slot shows the line of symmetry k', and LineAB shows
                // line AA' through A and its image. The slot names no longer match what they
                // display.
                texts.put(PointKind.BisectorAB.ordinal(),
                        Messages.translate("Równanie prostej do symetrii") + " (k')");
                buffer.setSymbol(PointKind.BisectorAB.ordinal(), new String[] { Messages
                        .translate("k'") }, DefaultOptions.objectFormat());
                texts.put(PointKind.BisectorABCoefficientA.ordinal(),
                        Messages.translate("Współczynnik kierunkowy prostej do symetrii"));
                buffer.setSymbol(PointKind.LineAB.ordinal(), new String[] { Messages.translate("k"), Algebra.SUBSCRIPT_OPEN,
                        "AA'", Algebra.SUBSCRIPT_CLOSE }, DefaultOptions.objectFormat());
                // The Polish literal is the key passed to Messages.translate, so rewording it
                // changes which translation is found. The suffix " AA'" is appended after
                // translation and is never translated.
                texts.put(PointKind.LineAB.ordinal(), Messages.translate("Równanie prostej") + " AA'");
                texts.put(PointKind.LineABCoefficientA.ordinal(), Messages
                        .translate("Współczynnik kierunkowy prostej") + " AA'");
                // From here on, slot PointB holds the image point A'. ReflectPointAboutPoint,
                // TranslatePointByVector, ReflectLineAboutLine and ReflectLineAboutPoint repeat
                // the same PointB, PointBX and PointBY texts and symbols. Keep all five copies in
                // step.
                texts.put(PointKind.PointB.ordinal(), Messages.translate("Punkt") + " A'");
                texts.put(PointKind.PointBX.ordinal(), Messages
                        .translate("Współrzędna x punktu") + " A'");
                texts.put(PointKind.PointBY.ordinal(), Messages
                        .translate("Współrzędna y punktu") + " A'");
                // A symbol is an array of parts with the subscript between SUBSCRIPT_OPEN and
                // SUBSCRIPT_CLOSE. Here it reads x with subscript A'. Only the base letter goes
                // through translate, while the subscript text is used as written.
                buffer.setSymbol(PointKind.PointBX.ordinal(), new String[] { Messages.translate("x"), Algebra.SUBSCRIPT_OPEN,
                        "A'", Algebra.SUBSCRIPT_CLOSE }, DefaultOptions.objectFormat());
                buffer.setSymbol(PointKind.PointBY.ordinal(), new String[] { Messages.translate("y"), Algebra.SUBSCRIPT_OPEN,
                        "A'", Algebra.SUBSCRIPT_CLOSE }, DefaultOptions.objectFormat());
                buffer.setSymbol(PointKind.PointB.ordinal(), new String[] { Messages.translate("A'") },
                        DefaultOptions.objectFormat());
                buffer.setSymbol(PointKind.SegmentAB.ordinal(), new String[] { Messages.translate("AA'") },
                        DefaultOptions.objectFormat());
                setEnabled(PointKind.PointAReflected.ordinal(), true);
                setEnabled(PointKind.PointBX.ordinal(), true);
                setEnabled(PointKind.PointBY.ordinal(), true);
                setEnabled(PointKind.SegmentAB.ordinal(), true);
                setEnabled(PointKind.LineAB.ordinal(), true);
                break;
            case ReflectPointAboutPoint:
                setEnabled(PointKind.LengthAB.ordinal(), true);
                setEnabled(PointKind.PointZ.ordinal(), true);
                setEnabled(PointKind.DistanceFromPointZToLineAB.ordinal(), true);
                setEnabled(PointKind.ParallelLineAB.ordinal(), true);
                setEnabled(PointKind.LineAB.ordinal(), true);
                setEnabled(PointKind.PerpendicularLineAB.ordinal(), true);
                setEnabled(PointKind.BisectorAB.ordinal(), true);
                // Only the texts of the Midpoint slots are changed to name the centre of symmetry.
                // Their symbols keep the defaults from the buffer. ReflectLineAboutPoint does the
                // same.
                texts.put(PointKind.Midpoint.ordinal(),
                        Messages.translate("Punkt środkowy do symetrii"));
                texts.put(PointKind.MidpointX.ordinal(),
                        Messages.translate("Współrzędna x środka symetrii"));
                texts.put(PointKind.MidpointY.ordinal(),
                        Messages.translate("Współrzędna y środka symetrii"));
                setEnabled(PointKind.VectorU.ordinal(), true);
                setEnabled(PointKind.LineABReflected.ordinal(), true);
                texts.put(PointKind.PointB.ordinal(), Messages.translate("Punkt") + " A'");
                texts.put(PointKind.PointBX.ordinal(), Messages
                        .translate("Współrzędna x punktu") + " A'");
                texts.put(PointKind.PointBY.ordinal(), Messages
                        .translate("Współrzędna y punktu") + " A'");
                buffer.setSymbol(PointKind.PointBX.ordinal(), new String[] { Messages.translate("x"), Algebra.SUBSCRIPT_OPEN,
                        "A'", Algebra.SUBSCRIPT_CLOSE }, DefaultOptions.objectFormat());
                buffer.setSymbol(PointKind.PointBY.ordinal(), new String[] { Messages.translate("y"), Algebra.SUBSCRIPT_OPEN,
                        "A'", Algebra.SUBSCRIPT_CLOSE }, DefaultOptions.objectFormat());
                buffer.setSymbol(PointKind.PointB.ordinal(), new String[] { Messages.translate("A'") },
                        DefaultOptions.objectFormat());
                setEnabled(PointKind.PointAReflected.ordinal(), true);
                setEnabled(PointKind.PointBX.ordinal(), true);
                setEnabled(PointKind.PointBY.ordinal(), true);
                // ReflectPointAboutPoint enables neither LineAB nor a relabel of it. LineAB keeps
                // its default symbol and text.
                break;
            case TranslatePointByVector:
                setEnabled(PointKind.LengthAB.ordinal(), true);
                setEnabled(PointKind.PointZ.ordinal(), true);
                setEnabled(PointKind.DistanceFromPointZToLineAB.ordinal(), true);
                setEnabled(PointKind.ParallelLineAB.ordinal(), true);
                setEnabled(PointKind.LineAB.ordinal(), true);
                setEnabled(PointKind.PerpendicularLineAB.ordinal(), true);
                setEnabled(PointKind.BisectorAB.ordinal(), true);
                setEnabled(PointKind.Midpoint.ordinal(), true);
                setEnabled(PointKind.PointAReflected.ordinal(), true);
                setEnabled(PointKind.LineABReflected.ordinal(), true);
                texts.put(PointKind.PointB.ordinal(), Messages.translate("Punkt") + " A'");
                texts.put(PointKind.PointBX.ordinal(), Messages
                        .translate("Współrzędna x punktu") + " A'");
                texts.put(PointKind.PointBY.ordinal(), Messages
                        .translate("Współrzędna y punktu") + " A'");
                buffer.setSymbol(PointKind.PointBX.ordinal(), new String[] { Messages.translate("x"), Algebra.SUBSCRIPT_OPEN,
                        "A'", Algebra.SUBSCRIPT_CLOSE }, DefaultOptions.objectFormat());
                buffer.setSymbol(PointKind.PointBY.ordinal(), new String[] { Messages.translate("y"), Algebra.SUBSCRIPT_OPEN,
                        "A'", Algebra.SUBSCRIPT_CLOSE }, DefaultOptions.objectFormat());
                buffer.setSymbol(PointKind.PointB.ordinal(), new String[] { Messages.translate("A'") },
                        DefaultOptions.objectFormat());
                setEnabled(PointKind.PointBX.ordinal(), true);
                setEnabled(PointKind.PointBY.ordinal(), true);
                break;
            case TranslateLineByVector:
                setEnabled(PointKind.LengthAB.ordinal(), true);
                setEnabled(PointKind.PointZ.ordinal(), true);
                setEnabled(PointKind.DistanceFromPointZToLineAB.ordinal(), true);
                setEnabled(PointKind.ParallelLineAB.ordinal(), true);
                setEnabled(PointKind.PerpendicularLineAB.ordinal(), true);
                setEnabled(PointKind.BisectorAB.ordinal(), true);
                setEnabled(PointKind.Midpoint.ordinal(), true);
                setEnabled(PointKind.PointAReflected.ordinal(), true);
                setEnabled(PointKind.PointA.ordinal(), true);
                setEnabled(PointKind.PointB.ordinal(), true);
                // The line-transformation modes mark LineABReflected derived rather than enabling
                // it as the point modes do. ReflectLineAboutLine and ReflectLineAboutPoint do the
                // same.
                setDerived(PointKind.LineABReflected.ordinal(), true);
                buffer.setSymbol(PointKind.LineAB.ordinal(), new String[] { Messages.translate("k") }, DefaultOptions
                        .objectFormat());
                texts.put(PointKind.LineAB.ordinal(), Messages.translate("Równanie prostej") + " k");
                texts.put(PointKind.LineABCoefficientA.ordinal(), Messages
                        .translate("Współczynnik kierunkowy prostej") + " k");
                break;
            case ReflectLineAboutLine:
                setEnabled(PointKind.LengthAB.ordinal(), true);
                setEnabled(PointKind.PointZ.ordinal(), true);
                setEnabled(PointKind.DistanceFromPointZToLineAB.ordinal(), true);
                setEnabled(PointKind.ParallelLineAB.ordinal(), true);
                setEnabled(PointKind.PerpendicularLineAB.ordinal(), true);
                setEnabled(PointKind.Midpoint.ordinal(), true);
                setEnabled(PointKind.PointAReflected.ordinal(), true);
                setEnabled(PointKind.PointA.ordinal(), true);
                setEnabled(PointKind.PointB.ordinal(), true);
                setEnabled(PointKind.VectorU.ordinal(), true);
                setDerived(PointKind.LineABReflected.ordinal(), true);
                // Same k' relabel of BisectorAB as in ReflectPointAboutLine. Here LineAB is the
                // line k being reflected, not AA'.
                texts.put(PointKind.BisectorAB.ordinal(),
                        Messages.translate("Równanie prostej do symetrii") + " (k')");
                buffer.setSymbol(PointKind.BisectorAB.ordinal(), new String[] { Messages
                        .translate("k'") }, DefaultOptions.objectFormat());
                texts.put(PointKind.BisectorABCoefficientA.ordinal(),
                        Messages.translate("Współczynnik kierunkowy prostej do symetrii"));
                buffer.setSymbol(PointKind.LineAB.ordinal(), new String[] { Messages.translate("k") }, DefaultOptions
                        .objectFormat());
                texts.put(PointKind.LineAB.ordinal(), Messages.translate("Równanie prostej") + " k");
                texts.put(PointKind.LineABCoefficientA.ordinal(), Messages
                        .translate("Współczynnik kierunkowy prostej") + " k");
                texts.put(PointKind.PointB.ordinal(), Messages.translate("Punkt") + " A'");
                texts.put(PointKind.PointBX.ordinal(), Messages
                        .translate("Współrzędna x punktu") + " A'");
                texts.put(PointKind.PointBY.ordinal(), Messages
                        .translate("Współrzędna y punktu") + " A'");
                buffer.setSymbol(PointKind.PointBX.ordinal(), new String[] { Messages.translate("x"), Algebra.SUBSCRIPT_OPEN,
                        "A'", Algebra.SUBSCRIPT_CLOSE }, DefaultOptions.objectFormat());
                buffer.setSymbol(PointKind.PointBY.ordinal(), new String[] { Messages.translate("y"), Algebra.SUBSCRIPT_OPEN,
                        "A'", Algebra.SUBSCRIPT_CLOSE }, DefaultOptions.objectFormat());
                buffer.setSymbol(PointKind.PointB.ordinal(), new String[] { Messages.translate("A'") },
                        DefaultOptions.objectFormat());
                setEnabled(PointKind.PointB.ordinal(), true);
                setEnabled(PointKind.PointBX.ordinal(), true);
                setEnabled(PointKind.PointBY.ordinal(), true);
                break;
            case ReflectLineAboutPoint:
                setEnabled(PointKind.LengthAB.ordinal(), true);
                setEnabled(PointKind.PointZ.ordinal(), true);
                setEnabled(PointKind.DistanceFromPointZToLineAB.ordinal(), true);
                setEnabled(PointKind.ParallelLineAB.ordinal(), true);
                setEnabled(PointKind.PerpendicularLineAB.ordinal(), true);
                setEnabled(PointKind.BisectorAB.ordinal(), true);
                texts.put(PointKind.Midpoint.ordinal(),
                        Messages.translate("Punkt środkowy do symetrii"));
                texts.put(PointKind.MidpointX.ordinal(),
                        Messages.translate("Współrzędna x środka symetrii"));
                texts.put(PointKind.MidpointY.ordinal(),
                        Messages.translate("Współrzędna y środka symetrii"));
                setEnabled(PointKind.PointAReflected.ordinal(), true);
                setEnabled(PointKind.PointA.ordinal(), true);
                buffer.setSymbol(PointKind.LineAB.ordinal(), new String[] { Messages.translate("k") }, DefaultOptions
                        .objectFormat());
                texts.put(PointKind.LineAB.ordinal(), Messages.translate("Równanie prostej") + " k");
                texts.put(PointKind.LineABCoefficientA.ordinal(), Messages
                        .translate("Współczynnik kierunkowy prostej") + " k");
                texts.put(PointKind.PointB.ordinal(), Messages.translate("Punkt") + " A'");
                texts.put(PointKind.PointBX.ordinal(), Messages
                        .translate("Współrzędna x punktu") + " A'");
                texts.put(PointKind.PointBY.ordinal(), Messages
                        .translate("Współrzędna y punktu") + " A'");
                buffer.setSymbol(PointKind.PointBX.ordinal(), new String[] { Messages.translate("x"), Algebra.SUBSCRIPT_OPEN,
                        "A'", Algebra.SUBSCRIPT_CLOSE }, DefaultOptions.objectFormat());
                buffer.setSymbol(PointKind.PointBY.ordinal(), new String[] { Messages.translate("y"), Algebra.SUBSCRIPT_OPEN,
                        "A'", Algebra.SUBSCRIPT_CLOSE }, DefaultOptions.objectFormat());
                buffer.setSymbol(PointKind.PointB.ordinal(), new String[] { Messages.translate("A'") },
                        DefaultOptions.objectFormat());
                setEnabled(PointKind.PointB.ordinal(), true);
                setEnabled(PointKind.PointBX.ordinal(), true);
                setEnabled(PointKind.PointBY.ordinal(), true);
                setEnabled(PointKind.VectorU.ordinal(), true);
                setDerived(PointKind.LineABReflected.ordinal(), true);
                break;
            case TwoLines:
                setEnabled(PointKind.PointZ.ordinal(), true);
                setEnabled(PointKind.PointB.ordinal(), true);
                setEnabled(PointKind.BisectorAB.ordinal(), true);
                setEnabled(PointKind.LengthAB.ordinal(), true);
                setEnabled(PointKind.Midpoint.ordinal(), true);
                setEnabled(PointKind.ParallelLineAB.ordinal(), true);
                setEnabled(PointKind.PerpendicularLineAB.ordinal(), true);
                setEnabled(PointKind.PointAReflected.ordinal(), true);
                setEnabled(PointKind.VectorU.ordinal(), true);
                setEnabled(PointKind.LineABReflected.ordinal(), true);
                setEnabled(PointKind.DistanceFromPointZToLineAB.ordinal(), true);
                // The second line's slot is switched off while its coefficient slots keep their
                // common enables.
                setEnabled(PointKind.LineAC.ordinal(), false);
                setEnabled(PointKind.AngleBetweenLines.ordinal(), false);
                buffer.setSymbol(PointKind.LineAB.ordinal(), new String[] { Messages.translate("k") }, DefaultOptions
                        .objectFormat());
                texts.put(PointKind.LineAB.ordinal(), Messages.translate("Równanie prostej") + " k");
                // Coefficient symbols use valueFormat, while points and lines use objectFormat.
                // The subscript 1 marks line k as the first of the two lines.
                buffer.setSymbol(PointKind.LineABCoefficientA.ordinal(), new String[] { Messages
                        .translate("a"), Algebra.SUBSCRIPT_OPEN, "1", Algebra.SUBSCRIPT_CLOSE }, DefaultOptions.valueFormat());
                texts.put(PointKind.LineABCoefficientA.ordinal(), Messages
                        .translate("Współczynnik kierunkowy prostej") + " k");
                setEnabled(PointKind.LineABCoefficientA.ordinal(), true);
                // TwoLines is the only mode that calls buffer.exclude. PointA is excluded even
                // though the common block never enabled it. AngleBetweenLines is both switched off
                // above and excluded here.
                buffer.exclude(PointKind.PointA.ordinal());
                buffer.exclude(PointKind.AngleBetweenLines.ordinal());
                break;
            case AngleBisectorOfTwoLines:
                setEnabled(PointKind.PointZ.ordinal(), true);
                setEnabled(PointKind.PointA.ordinal(), true);
                setEnabled(PointKind.PointB.ordinal(), true);
                setEnabled(PointKind.BisectorAB.ordinal(), true);
                setEnabled(PointKind.LengthAB.ordinal(), true);
                setEnabled(PointKind.Midpoint.ordinal(), true);
                setEnabled(PointKind.ParallelLineAB.ordinal(), true);
                setEnabled(PointKind.PerpendicularLineAB.ordinal(), true);
                setEnabled(PointKind.PointAReflected.ordinal(), true);
                setEnabled(PointKind.VectorU.ordinal(), true);
                setEnabled(PointKind.LineABReflected.ordinal(), true);
                setEnabled(PointKind.DistanceFromPointZToLineAB.ordinal(), true);
                setEnabled(PointKind.LineAC.ordinal(), false);
                setEnabled(PointKind.LineAngleBisector.ordinal(), false);
                buffer.setSymbol(PointKind.LineAB.ordinal(), new String[] { Messages.translate("k") }, DefaultOptions
                        .objectFormat());
                texts.put(PointKind.LineAB.ordinal(), Messages.translate("Równanie prostej") + " k");
                buffer.setSymbol(PointKind.LineABCoefficientA.ordinal(), new String[] { Messages
                        .translate("a"), Algebra.SUBSCRIPT_OPEN, "1", Algebra.SUBSCRIPT_CLOSE }, DefaultOptions.valueFormat());
                texts.put(PointKind.LineABCoefficientA.ordinal(), Messages
                        .translate("Współczynnik kierunkowy prostej") + " k");
                setEnabled(PointKind.LineABCoefficientA.ordinal(), true);
                setDerived(PointKind.LineAngleBisector.ordinal(), true);
                break;
            case AngleBisector:
                setEnabled(PointKind.PointZ.ordinal(), true);
                setEnabled(PointKind.LineAB.ordinal(), true);
                setEnabled(PointKind.BisectorAB.ordinal(), true);
                setEnabled(PointKind.LengthAB.ordinal(), true);
                setEnabled(PointKind.Midpoint.ordinal(), true);
                setEnabled(PointKind.ParallelLineAB.ordinal(), true);
                setEnabled(PointKind.PerpendicularLineAB.ordinal(), true);
                setEnabled(PointKind.PointAReflected.ordinal(), true);
                setEnabled(PointKind.VectorU.ordinal(), true);
                setEnabled(PointKind.LineABReflected.ordinal(), true);
                setEnabled(PointKind.DistanceFromPointZToLineAB.ordinal(), true);
                // The slot switched off here (LineAngleBisector) is the same one marked derived
                // two lines below. AngleBisectorOfTwoLines, AngleValue and the three location
                // modes use the same disable-then-derive pair for their own slot. Dropping either
                // call breaks that pairing.
                setEnabled(PointKind.PointC.ordinal(), false);
                setEnabled(PointKind.LineAngleBisector.ordinal(), false);
                setDerived(PointKind.LineAngleBisector.ordinal(), true);
                // In this mode slot PointZ is shown as D. Renaming the letter means editing the
                // three symbols, the three texts and the format argument for the distance label
                // together, or they will name different points.
                buffer.setSymbol(PointKind.PointZ.ordinal(), new String[] { Messages
                        .translate("D") }, DefaultOptions.objectFormat());
                buffer.setSymbol(PointKind.PointZX.ordinal(), new String[] { Messages.translate("x"), Algebra.SUBSCRIPT_OPEN,
                        "D", Algebra.SUBSCRIPT_CLOSE }, DefaultOptions.objectFormat());
                buffer.setSymbol(PointKind.PointZY.ordinal(), new String[] { Messages.translate("y"), Algebra.SUBSCRIPT_OPEN,
                        "D", Algebra.SUBSCRIPT_CLOSE }, DefaultOptions.objectFormat());
                texts.put(PointKind.PointZ.ordinal(), Messages.translate("Punkt") + " D");
                texts.put(PointKind.PointZX.ordinal(), Messages
                        .translate("Współrzędna x punktu") + " D");
                texts.put(PointKind.PointZY.ordinal(), Messages
                        .translate("Współrzędna y punktu") + " D");
                buffer.setSymbol(PointKind.DistanceFromPointZToLineAB.ordinal(), new String[] {
                        Messages.translate("d"), Algebra.SUBSCRIPT_OPEN, "D,AB", Algebra.SUBSCRIPT_CLOSE }, DefaultOptions.objectFormat());
                // The translated template must keep exactly two %s, point name first and line name
                // second, which fills in "D" and then "AB". If a translation adds a third %s,
                // String.format throws MissingFormatArgumentException. If it keeps only one, "AB"
                // is silently dropped.
                texts.put(PointKind.DistanceFromPointZToLineAB.ordinal(),
                        String.format(Messages.translate("Odległość punktu %s od prostej %s"), "D", "AB"));
                texts.put(PointKind.PointA.ordinal(),
                        Messages.translate("Punkt") + " A - " + Messages.translate("wierzchołek kąta"));
                // PointZ is already enabled at the top of this case. The repeat only adds PointZX
                // and PointZY to the same group.
                setEnabled(PointKind.PointZ.ordinal(), true);
                setEnabled(PointKind.PointZX.ordinal(), true);
                setEnabled(PointKind.PointZY.ordinal(), true);
                setEnabled(PointKind.DistanceFromPointZToLineAB.ordinal(), true);
                break;
            case AngleValue:
                setEnabled(PointKind.PointZ.ordinal(), true);
                setEnabled(PointKind.LineAB.ordinal(), true);
                setEnabled(PointKind.BisectorAB.ordinal(), true);
                setEnabled(PointKind.LengthAB.ordinal(), true);
                setEnabled(PointKind.Midpoint.ordinal(), true);
                setEnabled(PointKind.ParallelLineAB.ordinal(), true);
                setEnabled(PointKind.PerpendicularLineAB.ordinal(), true);
                setEnabled(PointKind.PointAReflected.ordinal(), true);
                setEnabled(PointKind.VectorU.ordinal(), true);
                setEnabled(PointKind.LineABReflected.ordinal(), true);
                setEnabled(PointKind.DistanceFromPointZToLineAB.ordinal(), true);
                setEnabled(PointKind.PointC.ordinal(), false);
                setEnabled(PointKind.AngleBetweenLines.ordinal(), false);
                // AngleBetweenLines is reused for an angle given by three points. The label below
                // is changed to say so, but the slot name is not.
                setDerived(PointKind.AngleBetweenLines.ordinal(), true);
                texts.put(PointKind.PointA.ordinal(),
                        Messages.translate("Punkt") + " A - " + Messages.translate("wierzchołek kąta"));
                // Only the text changes here. The symbol of AngleBetweenLines keeps its default.
                texts.put(PointKind.AngleBetweenLines.ordinal(),
                        Messages.translate("Kąt między trzema punktami"));
                texts.put(PointKind.VectorU.ordinal(), Messages.translate("Wektor")
                        + " u");
                break;
            case TwoLinesDistance:
                setEnabled(PointKind.PointZ.ordinal(), true);
                setEnabled(PointKind.PointA.ordinal(), true);
                setEnabled(PointKind.PointB.ordinal(), true);
                setEnabled(PointKind.BisectorAB.ordinal(), true);
                setEnabled(PointKind.LengthAB.ordinal(), true);
                setEnabled(PointKind.Midpoint.ordinal(), true);
                setEnabled(PointKind.ParallelLineAB.ordinal(), true);
                setEnabled(PointKind.PerpendicularLineAB.ordinal(), true);
                setEnabled(PointKind.PointAReflected.ordinal(), true);
                setEnabled(PointKind.VectorU.ordinal(), true);
                setEnabled(PointKind.LineABReflected.ordinal(), true);
                setEnabled(PointKind.DistanceFromPointZToLineAB.ordinal(), true);
                setEnabled(PointKind.LineAC.ordinal(), false);
                setEnabled(PointKind.DistanceBetweenLines.ordinal(), false);
                buffer.setSymbol(PointKind.LineAB.ordinal(), new String[] { Messages.translate("k") }, DefaultOptions
                        .objectFormat());
                texts.put(PointKind.LineAB.ordinal(), Messages.translate("Równanie prostej") + " k");
                buffer.setSymbol(PointKind.LineABCoefficientA.ordinal(), new String[] { Messages
                        .translate("a"), Algebra.SUBSCRIPT_OPEN, "1", Algebra.SUBSCRIPT_CLOSE }, DefaultOptions.valueFormat());
                texts.put(PointKind.LineABCoefficientA.ordinal(), Messages
                        .translate("Współczynnik kierunkowy prostej") + " k");
                // In this mode both lines share unsubscripted A and B, and only C is split into C₁
                // (line AB) and C₂ (line AC). This matches two lines written as Ax + By + C₁ = 0
                // and Ax + By + C₂ = 0. For example, 2x + y + 3 = 0 and 2x + y − 2 = 0 give A = 2,
                // B = 1, C₁ = 3, C₂ = −2.
                buffer.setSymbol(PointKind.LineACGeneralCoefficientA.ordinal(), new String[] { Messages
                        .translate("A") }, DefaultOptions.valueFormat());
                buffer.setSymbol(PointKind.LineACGeneralCoefficientB.ordinal(), new String[] { Messages
                        .translate("B") }, DefaultOptions.valueFormat());
                buffer.setSymbol(PointKind.LineACGeneralCoefficientC.ordinal(), new String[] { Messages
                        .translate("C"), Algebra.SUBSCRIPT_OPEN, "2", Algebra.SUBSCRIPT_CLOSE }, DefaultOptions.valueFormat());
                buffer.setSymbol(PointKind.LineABGeneralCoefficientC.ordinal(), new String[] { Messages
                        .translate("C"), Algebra.SUBSCRIPT_OPEN, "1", Algebra.SUBSCRIPT_CLOSE }, DefaultOptions.valueFormat());
                // The texts " C I" and " C II" pair with the symbols C₁ and C₂ set above. The
                // LineAC A and B slots get symbols here but keep their default texts.
                texts.put(PointKind.LineABGeneralCoefficientA.ordinal(), Messages
                        .translate("Współczynnik") + " A");
                texts.put(PointKind.LineABGeneralCoefficientB.ordinal(), Messages
                        .translate("Współczynnik") + " B");
                texts.put(PointKind.LineABGeneralCoefficientC.ordinal(), Messages
                        .translate("Współczynnik") + " C I");
                texts.put(PointKind.LineACGeneralCoefficientC.ordinal(), Messages
                        .translate("Współczynnik") + " C II");
                setEnabled(PointKind.LineABCoefficientA.ordinal(), true);
                setEnabled(PointKind.LineACGeneralCoefficientA.ordinal(), true);
                setEnabled(PointKind.LineACGeneralCoefficientB.ordinal(), true);
                setEnabled(PointKind.LineACGeneralCoefficientC.ordinal(), true);
                setEnabled(PointKind.LineABGeneralCoefficientC.ordinal(), true);
                break;
            case ThreePointsLocation:
                setEnabled(PointKind.PointZ.ordinal(), true);
                setEnabled(PointKind.LineAB.ordinal(), true);
                setEnabled(PointKind.BisectorAB.ordinal(), true);
                setEnabled(PointKind.LengthAB.ordinal(), true);
                setEnabled(PointKind.Midpoint.ordinal(), true);
                setEnabled(PointKind.ParallelLineAB.ordinal(), true);
                setEnabled(PointKind.PerpendicularLineAB.ordinal(), true);
                setEnabled(PointKind.PointAReflected.ordinal(), true);
                setEnabled(PointKind.VectorU.ordinal(), true);
                setEnabled(PointKind.LineABReflected.ordinal(), true);
                setEnabled(PointKind.DistanceFromPointZToLineAB.ordinal(), true);
                setEnabled(PointKind.PointC.ordinal(), false);
                setEnabled(PointKind.DescriptiveCondition.ordinal(), false);
                setDerived(PointKind.DescriptiveCondition.ordinal(), true);
                // This question becomes the label of the Text slot that was registered with
                // ObjectKind.Text and marked derived just above.
                texts.put(PointKind.DescriptiveCondition.ordinal(),
                        Messages.translate("Czy punkty są współliniowe?"));
                break;
            case PointLineLocation:
                setEnabled(PointKind.PointA.ordinal(), true);
                setEnabled(PointKind.PointB.ordinal(), true);
                setEnabled(PointKind.BisectorAB.ordinal(), true);
                setEnabled(PointKind.LengthAB.ordinal(), true);
                setEnabled(PointKind.Midpoint.ordinal(), true);
                setEnabled(PointKind.ParallelLineAB.ordinal(), true);
                setEnabled(PointKind.PerpendicularLineAB.ordinal(), true);
                setEnabled(PointKind.PointAReflected.ordinal(), true);
                setEnabled(PointKind.VectorU.ordinal(), true);
                setEnabled(PointKind.LineABReflected.ordinal(), true);
                setEnabled(PointKind.DistanceFromPointZToLineAB.ordinal(), true);
                setEnabled(PointKind.DescriptiveCondition.ordinal(), false);
                setDerived(PointKind.DescriptiveCondition.ordinal(), true);
                buffer.setSymbol(PointKind.LineAB.ordinal(), new String[] { Messages.translate("k") }, DefaultOptions
                        .objectFormat());
                texts.put(PointKind.LineAB.ordinal(), Messages.translate("Równanie prostej") + " k");
                texts.put(PointKind.DescriptiveCondition.ordinal(),
                        Messages.translate("Czy punkt leży na prostej?"));
                break;
            case LineLineLocation:
                setEnabled(PointKind.PointZ.ordinal(), true);
                setEnabled(PointKind.PointA.ordinal(), true);
                setEnabled(PointKind.PointB.ordinal(), true);
                setEnabled(PointKind.BisectorAB.ordinal(), true);
                setEnabled(PointKind.LengthAB.ordinal(), true);
                setEnabled(PointKind.Midpoint.ordinal(), true);
                setEnabled(PointKind.ParallelLineAB.ordinal(), true);
                setEnabled(PointKind.PerpendicularLineAB.ordinal(), true);
                setEnabled(PointKind.PointAReflected.ordinal(), true);
                setEnabled(PointKind.VectorU.ordinal(), true);
                setEnabled(PointKind.LineABReflected.ordinal(), true);
                setEnabled(PointKind.DistanceFromPointZToLineAB.ordinal(), true);
                setEnabled(PointKind.LineAC.ordinal(), false);
                setEnabled(PointKind.DescriptiveCondition.ordinal(), false);
                setDerived(PointKind.DescriptiveCondition.ordinal(), true);
                buffer.setSymbol(PointKind.LineAB.ordinal(), new String[] { Messages.translate("k") }, DefaultOptions
                        .objectFormat());
                texts.put(PointKind.LineAB.ordinal(), Messages.translate("Równanie prostej") + " k");
                texts.put(PointKind.DescriptiveCondition.ordinal(),
                        Messages.translate("Wzajemne położenie prostych względem siebie"));
                break;
            // Any other Session value keeps only the common enables and the default labels and
            // symbols already in buffer and texts.
            default:
                break;
        }
    }

   /**
    * Keeps the second point's line in the matching second field. Only these four kinds have such a
    * field. Any other kind falls through and its second line is not kept. i must be a valid
    * PointKind ordinal, or values()[i] throws ArrayIndexOutOfBoundsException.
    */
   private void storeLine(int i, Construction construction) {
      switch(PointKind.values()[i]) {
         case BisectorAB:
            this.bisectorAB2 = construction;
            break;
         case LineAB:
            this.lineAB2 = construction;
            break;
         case LineAC:
            this.currentConstruction = construction;
            break;
         case LineAngleBisector:
            this.angleBisectorLine = construction;
            break;
      }
   }

   /**
    * Writes the line parallel to the line of lineKind through the point of pointKind into the
    * solution of resultKind. A point already on the line yields the line itself.
    */
   private void buildParallelLine(PointKind resultKind, PointKind lineKind, PointKind pointKind) {
      Construction line = this.getLine(lineKind.ordinal());
      // If the point is not fully entered, or the line or either of its sides is missing, nothing
      // is written. beginStep is then never called, so no step is left open.
      if (this.isInputComplete(pointKind.ordinal()) && line != null && line.left() != null && line.right() != null) {
         Expression xCoord = this.pointXOf(pointKind.ordinal());
         Expression yCoord = this.pointYOf(pointKind.ordinal());
         int ordinal = resultKind.ordinal();
         this.beginStep(ordinal);
         Solution nextSolution = this.solutionFor(ordinal);
         // The difference and the solver get the cloned sides rather than the stored line's own.
         Construction newLine = new Construction(line.left().clone(), line.right().clone(), line.relation());
         Expression equation = Operation.difference(newLine.left(), newLine.right());
         // The two flags pick the form. x and y together give a slanted line y = ax + b, and y
         // alone gives a horizontal line. An equation without y, including one with neither
         // variable, takes the last branch, which treats it as x = c.
         boolean containsY = Equations.containsVariable(equation, "y");
         boolean containsX = Equations.containsVariable(equation, "x");
         // The third argument is true only when the equation has no y. result takes the solver's
         // variable as its left side and the solved expression as its right.
         EquationSolver solver = EquationSolver.solveLinear(newLine.left(), newLine.right(), !containsY);
         ArrayList<Solution> solutions = solver.steps();
         Construction result = new Construction(new Variable(solver.variable().name(), solver.variable().subscript()), solver.result(), Relation.Equal);
         // The point already lies on the line, so both lines coincide.
         if (this.checker.containsPoint(result, xCoord, yCoord)) {
            this.addDependencies(ordinal, new int[]{lineKind.ordinal(), pointKind.ordinal()});
            // Every branch takes the solver's second solution, so solver.steps() must hold at
            // least two entries.
            solutions.get(1).step(0).setLabel(this.labels.get(lineKind.ordinal()));
            nextSolution.append(solutions.get(1));
            this.checkPointOnLine(ordinal, lineKind, pointKind, result, xCoord, yCoord);
            StepDescription description = new TextBuilder().format(Messages.translate("Punkt %s należy do prostej %s, więc proste się pokrywają"), this.labelFormatter.labelOf(pointKind.ordinal()), this.labelFormatter.labelOf(lineKind.ordinal()));
            nextSolution.add(new Step(this.stepBuilder.resultEquation(result.left().text(), result.right().text()), 0, 0, FontStyle.NormalBold, -1, description, null, false, ElementKind.Result));
            this.setLine(ordinal, result.clone());
         } else if (containsY) {
            if (containsX) {
               Variable lineVariable = new Variable("b");
               lineVariable.setSymbols(new String[]{"b"});
               StepDescription description = new TextBuilder().format(Messages.translate("Prosta %s równoległa do prostej %s i przechodząca przez punkt %s jest wyrażona wzorem"), this.labelFormatter.labelOf(ordinal), this.labelFormatter.labelOf(lineKind.ordinal()), this.labelFormatter.labelOf(pointKind.ordinal()));
               nextSolution.add(new Step(this.stepBuilder.parallelFormula(lineKind.ordinal(), pointKind.ordinal(), null, lineVariable), description));
               this.addDependencies(ordinal, new int[]{pointKind.ordinal(), lineKind.ordinal()});
               solutions.get(1).lastStep().setLabel(this.labels.get(lineKind.ordinal()));
               nextSolution.append(solutions.get(1));
               // result is the line solved for one variable. Its right side is read as a function
               // of x to get the slope. For 2x - y + 1 = 0 the right side is 2x + 1 and the slope
               // is 2.
               LineEquation lineEquation0 = new LineEquation(result.right().clone(), new Variable("x"));
               String stepExpression = this.labels.get(this.stepBuilder.slopeIndex(lineKind.ordinal()));
               nextSolution.add(new Step(this.stepBuilder.assignValue(this.stepBuilder.slopeIndex(lineKind.ordinal()), lineEquation0.slope()), stepExpression));
               boolean hasSecond = this.hasComputedPoint(pointKind.ordinal());
               if (hasSecond) {
                  nextSolution.add(new Step(this.labelBuilder.text(), ElementKind.Text));
                  String[] stepArray = this.stepBuilder.prefixed(Messages.translate("Dla "), this.stepBuilder.pointCoordinates(pointKind.ordinal(), xCoord, yCoord).tokens());
                  nextSolution.add(new Step(stepArray, ElementKind.Text));
                  nextSolution.endLine();
               }

               this.addDescription(ordinal, new TextBuilder().format(Messages.translate("Wstawiamy do równania współrzędne punktu %s oraz współczynnik kierunkowy i obliczamy %s"), this.labelFormatter.labelOf(pointKind.ordinal()), new String[]{lineVariable.symbol()}));

               // Slot 0 of the buffer names the unknown b and is read back as the solver's
               // unknown. The second point's solver is built on the same context and reads the
               // same slot.
               Buffer inputBuffer = new Buffer();
               inputBuffer.set(0, lineVariable.text());
               SolverOptions context = new SolverOptions(inputBuffer);
               EquationSolver solver1 = EquationSolver.of(this.stepBuilder.parallelSubstitution(lineKind.ordinal(), pointKind.ordinal(), lineEquation0.slope(), lineVariable, xCoord, yCoord).tokens(), context);
               solver1.setUnknown(inputBuffer.get(0));
               nextSolution.append(solver1.steps().get(1));
               // If no b is found, no result is stored and no Result step is added. The step is
               // still closed at the end of the method.
               if (solver1.isSolved()) {
                  lineEquation0.setIntercept(solver1.result());
                  lineEquation0.update();
                  lineEquation0.normalize();
                  Construction parallel = new Construction(new Variable("y"), lineEquation0.toExpression(), Relation.Equal);
                  this.setLine(ordinal, parallel);
                  nextSolution.add(new Step(this.stepBuilder.resultEquation(parallel.left().text(), parallel.right().text()), ElementKind.Result));
               }

               // Repeat the computation for the second point.
               if (hasSecond) {
                  Expression xCoord1 = this.getComputedX(pointKind.ordinal());
                  Expression yCoord1 = this.getComputedY(pointKind.ordinal());
                  // This is rebuilt from result because lineEquation0 already has the first
                  // point's intercept set. Parallel lines through both points share the slope, and
                  // only the intercept differs.
                  LineEquation lineEquation1 = new LineEquation(result.right().clone(), new Variable("x"));
                  nextSolution.addSeparator();
                  String[] stepArray = this.stepBuilder.prefixed(Messages.translate("Dla "), this.stepBuilder.pointCoordinates(pointKind.ordinal(), xCoord1, yCoord1).tokens());
                  nextSolution.add(new Step(stepArray, ElementKind.Text));
                  nextSolution.endLine();
                  this.addDescription(ordinal, new TextBuilder().format(Messages.translate("Wstawiamy do równania współrzędne punktu %s"), new String[][]{this.labelFormatter.labelOf(pointKind.ordinal())}));
                  EquationSolver solver3 = EquationSolver.of(this.stepBuilder.parallelSubstitution(lineKind.ordinal(), pointKind.ordinal(), lineEquation1.slope(), lineVariable, xCoord1, yCoord1).tokens(), context);
                  solver3.setUnknown(inputBuffer.get(0));
                  nextSolution.append(solver3.steps().get(1));
                  if (solver3.isSolved()) {
                     lineEquation1.setIntercept(solver3.result());
                     lineEquation1.update();
                     lineEquation1.normalize();
                     Construction secondParallel = new Construction(new Variable("y"), lineEquation1.toExpression(), Relation.Equal);
                     // The second point's line goes to the second field rather than the main
                     // result.
                     this.storeLine(ordinal, secondParallel);
                     nextSolution.add(new Step(this.stepBuilder.resultEquation(secondParallel.left().text(), secondParallel.right().text()), ElementKind.Result));
                  }

                  nextSolution.addSeparator();
               }
            } else {
               // The line has y but no x, so it is horizontal. Its parallel through the point
               // keeps y at the point's y: line y = 5 and point (2, -1) give y = -1.
               Variable lineVariable = new Variable("y");
               this.addDependencies(ordinal, new int[]{pointKind.ordinal(), lineKind.ordinal()});
               nextSolution.append(solutions.get(1));
               this.addDescription(ordinal, new TextBuilder().format(Messages.translate("Równanie prostej przechodzącej przez punkt %s i równoległej do prostej %s"), this.labelFormatter.labelOf(pointKind.ordinal()), new String[]{"y=b"}));
               nextSolution.add(new Step(this.stepBuilder.equality(lineVariable.text(), this.stepBuilder.yCoordinateText(pointKind.ordinal()))));
               result = new Construction(lineVariable, yCoord, Relation.Equal);
               this.setLine(ordinal, result);
               nextSolution.add(new Step(this.stepBuilder.resultEquation(result.left().text(), result.right().text()), ElementKind.Result));
               // A point with a second answer gets a second parallel, kept as the second line.
               if (this.hasComputedPoint(pointKind.ordinal())) {
                  Expression second = this.getComputedY(pointKind.ordinal());
                  nextSolution.addSeparator();
                  nextSolution.add(new Step(this.stepBuilder.prefixed(Messages.translate("Dla "), this.stepBuilder.pointCoordinates(pointKind.ordinal(), this.getComputedX(pointKind.ordinal()), this.getComputedY(pointKind.ordinal())).tokens()), ElementKind.Text));
                  this.storeLine(ordinal, new Construction(lineVariable, second, Relation.Equal));
                  nextSolution.add(new Step(this.stepBuilder.resultEquation(lineVariable.text(), second.text()), ElementKind.Result));
               }
            }
         } else {
            // Without y the line is vertical, and the parallel is x equal to the point's x. Line x
            // = 3 and point (2, -1) give x = 2.
            Variable lineVariable = new Variable("x");
            this.addDependencies(ordinal, new int[]{pointKind.ordinal(), lineKind.ordinal()});
            nextSolution.append(solutions.get(1));
            this.addDescription(ordinal, new TextBuilder().format(Messages.translate("Równanie prostej przechodzącej przez punkt %s i równoległej do prostej %s"), this.labelFormatter.labelOf(pointKind.ordinal()), new String[]{"x=c"}));
            nextSolution.add(new Step(this.stepBuilder.equality(lineVariable.text(), this.stepBuilder.xCoordinateText(pointKind.ordinal()))));
            result = new Construction(lineVariable, xCoord, Relation.Equal);
            this.setLine(ordinal, result);
            nextSolution.add(new Step(this.stepBuilder.resultEquation(result.left().text(), result.right().text()), ElementKind.Result));
            // A point with a second answer gets a second parallel, kept as the second line.
            if (this.hasComputedPoint(pointKind.ordinal())) {
               Expression second = this.getComputedX(pointKind.ordinal());
               nextSolution.addSeparator();
               nextSolution.add(new Step(this.stepBuilder.prefixed(Messages.translate("Dla "), this.stepBuilder.pointCoordinates(pointKind.ordinal(), this.getComputedX(pointKind.ordinal()), this.getComputedY(pointKind.ordinal())).tokens()), ElementKind.Text));
               this.storeLine(ordinal, new Construction(lineVariable, second, Relation.Equal));
               nextSolution.add(new Step(this.stepBuilder.resultEquation(lineVariable.text(), second.text()), ElementKind.Result));
            }
         }

         this.endStep(ordinal);
      }
   }

   /**
    * Records i at most once. contains boxes i to an Integer, so the check compares values.
    */
   private void markDone(int i) {
      if (!this.dependentIds.contains(i)) {
         this.dependentIds.add(i);
      }

   }

   /**
    * Writes the line perpendicular to the line of lineKind through the point of pointKind. There
    * is no on-line check here, since a perpendicular through a point on the line is still a
    * distinct line.
    */
   private void buildPerpendicularLine(PointKind resultKind, PointKind lineKind, PointKind pointKind) {
      Construction line = this.getLine(lineKind.ordinal());
      if (this.isInputComplete(pointKind.ordinal()) && line != null && line.left() != null && line.right() != null) {
         Expression xCoord = this.pointXOf(pointKind.ordinal());
         Expression yCoord = this.pointYOf(pointKind.ordinal());
         int ordinal = resultKind.ordinal();
         this.beginStep(ordinal);
         Solution nextSolution = this.solutionFor(ordinal);
         Construction newLine = new Construction(line.left().clone(), line.right().clone(), line.relation());
         Expression equation = Operation.difference(newLine.left(), newLine.right());
         boolean containsY = Equations.containsVariable(equation, "y");
         boolean containsX = Equations.containsVariable(equation, "x");
         EquationSolver solver = EquationSolver.solveLinear(newLine.left(), newLine.right(), !containsY);
         ArrayList<Solution> solutions = solver.steps();
         Construction result = new Construction(new Variable(solver.variable().name(), solver.variable().subscript()), solver.result(), Relation.Equal);
         Variable lineVariable;
         if (containsY) {
            if (containsX) {
               lineVariable = new Variable("b");
               lineVariable.setSymbols(new String[]{"b"});
               StepDescription description = new TextBuilder().format(Messages.translate("Prosta %s prostopadła do prostej %s i przechodząca przez punkt %s jest wyrażona wzorem"), this.labelFormatter.labelOf(ordinal), this.labelFormatter.labelOf(lineKind.ordinal()), this.labelFormatter.labelOf(pointKind.ordinal()));
               nextSolution.add(new Step(this.stepBuilder.perpendicularFormula(lineKind.ordinal(), pointKind.ordinal(), null, lineVariable), description));
               this.addDependencies(ordinal, new int[]{pointKind.ordinal(), lineKind.ordinal()});
               solutions.get(1).lastStep().setLabel(this.labels.get(lineKind.ordinal()));
               nextSolution.append(solutions.get(1));
               LineEquation lineEquation0 = new LineEquation(result.right().clone(), new Variable("x"));
               String stepExpression = this.labels.get(this.stepBuilder.slopeIndex(lineKind.ordinal()));
               nextSolution.add(new Step(this.stepBuilder.assignValue(this.stepBuilder.slopeIndex(lineKind.ordinal()), lineEquation0.slope()), stepExpression));
               boolean hasSecond = this.hasComputedPoint(pointKind.ordinal());
               if (hasSecond) {
                  nextSolution.add(new Step(this.labelBuilder.text(), ElementKind.Text));
                  String[] stepArray = this.stepBuilder.prefixed(Messages.translate("Dla "), this.stepBuilder.pointCoordinates(pointKind.ordinal(), xCoord, yCoord).tokens());
                  nextSolution.add(new Step(stepArray, ElementKind.Text));
                  nextSolution.endLine();
               }

               description = new TextBuilder().format(Messages.translate("Wstawiamy do równania współrzędne punktu %s oraz współczynnik kierunkowy i obliczamy %s"), this.labelFormatter.labelOf(pointKind.ordinal()), new String[]{lineVariable.symbol()});
               // With a slope of about 1, the substitution is shown as its own step carrying the
               // description. Any other slope only attaches the description. The second-point
               // block tests the same condition without the negation, so both points take the same
               // route.
               if (!MathUtil.approxEquals(lineEquation0.slope().getValue(), 1.0D)) {
                  this.addDescription(ordinal, description);
               } else {
                  nextSolution.add(new Step(this.stepBuilder.perpendicularSubstitution(lineKind.ordinal(), pointKind.ordinal(), lineEquation0.slope(), lineVariable, xCoord, yCoord).tokens(), description));
               }

               Buffer inputBuffer = new Buffer();
               inputBuffer.set(0, lineVariable.text());
               SolverOptions context = new SolverOptions(inputBuffer);
               EquationSolver solver1 = EquationSolver.of(this.stepBuilder.perpendicularSubstitution(lineKind.ordinal(), pointKind.ordinal(), lineEquation0.slope(), lineVariable, xCoord, yCoord).tokens(), context);
               solver1.setUnknown(inputBuffer.get(0));
               nextSolution.append(solver1.steps().get(1));
               if (solver1.isSolved()) {
                  // The perpendicular slope is -1 divided by the original slope.
                  Operation perpendicularSlope = Operation.quotient(new Constant(-1L), lineEquation0.slope().clone());
                  perpendicularSlope.simplify();
                  // The slope is replaced before the intercept is set and the equation updated, so
                  // the stored line carries the turned slope. A slope of 2 becomes -1/2, and -3/4
                  // becomes 4/3. lineEquation0 keeps this new slope afterwards, which is why the
                  // second point starts from a fresh LineEquation.
                  lineEquation0.setSlope(perpendicularSlope);
                  lineEquation0.setIntercept(solver1.result());
                  lineEquation0.update();
                  lineEquation0.normalize();
                  Construction perpendicular = new Construction(new Variable("y"), lineEquation0.toExpression(), Relation.Equal);
                  this.setLine(ordinal, perpendicular);
                  nextSolution.add(new Step(this.stepBuilder.resultEquation(perpendicular.left().text(), perpendicular.right().text()), ElementKind.Result));
               }

               // Repeat the computation for the second point.
               if (hasSecond) {
                  Expression xCoord1 = this.getComputedX(pointKind.ordinal());
                  Expression yCoord1 = this.getComputedY(pointKind.ordinal());
                  // This is rebuilt from result instead of reusing lineEquation0, whose slope has
                  // already been replaced by -1/m. Reusing it would turn the slope a second time,
                  // giving back m.
                  LineEquation lineEquation1 = new LineEquation(result.right().clone(), new Variable("x"));
                  nextSolution.addSeparator();
                  String[] stepArray = this.stepBuilder.prefixed(Messages.translate("Dla "), this.stepBuilder.pointCoordinates(pointKind.ordinal(), xCoord1, yCoord1).tokens());
                  nextSolution.add(new Step(stepArray, ElementKind.Text));
                  nextSolution.endLine();
                  description = new TextBuilder().format(Messages.translate("Wstawiamy do równania współrzędne punktu %s oraz współczynnik kierunkowy i obliczamy %s"), this.labelFormatter.labelOf(pointKind.ordinal()), new String[]{lineVariable.symbol()});
                  if (MathUtil.approxEquals(lineEquation1.slope().getValue(), 1.0D)) {
                     nextSolution.add(new Step(this.stepBuilder.perpendicularSubstitution(lineKind.ordinal(), pointKind.ordinal(), lineEquation1.slope(), lineVariable, xCoord1, yCoord1).tokens(), description));
                  } else {
                     this.addDescription(ordinal, description);
                  }

                  EquationSolver solver3 = EquationSolver.of(this.stepBuilder.perpendicularSubstitution(lineKind.ordinal(), pointKind.ordinal(), lineEquation1.slope(), lineVariable, xCoord1, yCoord1).tokens(), context);
                  solver3.setUnknown(inputBuffer.get(0));
                  nextSolution.append(solver3.steps().get(1));
                  if (solver3.isSolved()) {
                     Operation secondPerpendicularSlope = Operation.quotient(new Constant(-1L), lineEquation1.slope().clone());
                     secondPerpendicularSlope.simplify();
                     lineEquation1.setSlope(secondPerpendicularSlope);
                     lineEquation1.setIntercept(solver3.result());
                     lineEquation1.update();
                     lineEquation1.normalize();
                     Construction secondPerpendicular = new Construction(new Variable("y"), lineEquation1.toExpression(), Relation.Equal);
                     // As with the parallel, the second point's line is kept only for kinds that
                     // storeLine lists.
                     this.storeLine(ordinal, secondPerpendicular);
                     nextSolution.add(new Step(this.stepBuilder.resultEquation(secondPerpendicular.left().text(), secondPerpendicular.right().text()), ElementKind.Result));
                  }

                  nextSolution.addSeparator();
               }
            } else {
               // The line has y but no x, so it is horizontal and its perpendicular is vertical
               // through the point. Line y = 5 and point (2, -1) give x = 2.
               lineVariable = new Variable("x");
               this.addDependencies(ordinal, new int[]{pointKind.ordinal(), lineKind.ordinal()});
               nextSolution.append(solutions.get(1));
               this.addDescription(ordinal, new TextBuilder().format(Messages.translate("Równanie prostej przechodzącej przez punkt %s i prostopadłej do prostej %s"), this.labelFormatter.labelOf(pointKind.ordinal()), new String[]{"y=b"}));
               boolean hasSecond = this.hasComputedPoint(pointKind.ordinal());
               if (hasSecond) {
                  nextSolution.add(new Step(this.labelBuilder.text(), ElementKind.Text));
                  String[] stepArray = this.stepBuilder.prefixed(Messages.translate("Dla "), this.stepBuilder.pointCoordinates(pointKind.ordinal(), xCoord, yCoord).tokens());
                  nextSolution.add(new Step(stepArray, ElementKind.Text));
                  nextSolution.endLine();
               }

               nextSolution.add(new Step(this.stepBuilder.equality(lineVariable.text(), this.stepBuilder.xCoordinateText(pointKind.ordinal()))));
               result = new Construction(lineVariable, xCoord, Relation.Equal);
               this.setLine(ordinal, result);
               nextSolution.add(new Step(this.stepBuilder.resultEquation(result.left().text(), result.right().text()), null, true, ElementKind.Result));
               if (hasSecond) {
                  Expression xCoord1 = this.getComputedX(pointKind.ordinal());
                  Expression yCoord1 = this.getComputedY(pointKind.ordinal());
                  nextSolution.addSeparator();
                  String[] stepArray = this.stepBuilder.prefixed(Messages.translate("Dla "), this.stepBuilder.pointCoordinates(pointKind.ordinal(), xCoord1, yCoord1).tokens());
                  nextSolution.add(new Step(stepArray, ElementKind.Text));
                  nextSolution.endLine();
                  nextSolution.add(new Step(this.stepBuilder.equality(lineVariable.text(), this.stepBuilder.xCoordinateText(pointKind.ordinal()))));
                  result = new Construction(lineVariable, xCoord1, Relation.Equal);
                  this.storeLine(ordinal, result);
                  nextSolution.add(new Step(this.stepBuilder.resultEquation(result.left().text(), result.right().text()), null, true, ElementKind.Result));
               }
            }
         } else {
            // Without y the line is vertical, and its perpendicular is horizontal through the
            // point. Line x = 3 and point (2, -1) give y = -1.
            lineVariable = new Variable("y");
            this.addDependencies(ordinal, new int[]{pointKind.ordinal(), lineKind.ordinal()});
            nextSolution.append(solutions.get(1));
            this.addDescription(ordinal, new TextBuilder().format(Messages.translate("Równanie prostej przechodzącej przez punkt %s i prostopadłej do prostej %s "), this.labelFormatter.labelOf(pointKind.ordinal()), new String[]{"x=c"}));
            boolean hasSecond = this.hasComputedPoint(pointKind.ordinal());
            if (hasSecond) {
               nextSolution.add(new Step(this.labelBuilder.text(), ElementKind.Text));
               String[] stepArray = this.stepBuilder.prefixed(Messages.translate("Dla "), this.stepBuilder.pointCoordinates(pointKind.ordinal(), xCoord, yCoord).tokens());
               nextSolution.add(new Step(stepArray, ElementKind.Text));
               nextSolution.endLine();
            }

            nextSolution.add(new Step(this.stepBuilder.equality(lineVariable.text(), this.stepBuilder.yCoordinateText(pointKind.ordinal()))));
            result = new Construction(lineVariable, yCoord, Relation.Equal);
            this.setLine(ordinal, result);
            nextSolution.add(new Step(this.stepBuilder.resultEquation(result.left().text(), result.right().text()), null, true, ElementKind.Result));
            if (hasSecond) {
               Expression xCoord1 = this.getComputedX(pointKind.ordinal());
               Expression yCoord1 = this.getComputedY(pointKind.ordinal());
               nextSolution.addSeparator();
               String[] stepArray = this.stepBuilder.prefixed(Messages.translate("Dla "), this.stepBuilder.pointCoordinates(pointKind.ordinal(), xCoord1, yCoord1).tokens());
               nextSolution.add(new Step(stepArray, ElementKind.Text));
               nextSolution.endLine();
               nextSolution.add(new Step(this.stepBuilder.equality(lineVariable.text(), this.stepBuilder.yCoordinateText(pointKind.ordinal()))));
               result = new Construction(lineVariable, yCoord1, Relation.Equal);
               this.storeLine(ordinal, result);
               nextSolution.add(new Step(this.stepBuilder.resultEquation(result.left().text(), result.right().text()), null, true, ElementKind.Result));
            }
         }

         this.endStep(ordinal);
      }
   }

    private void checkPointOnLine(int solutionIndex, PointKind lineKind, PointKind pointKind, Construction line, Expression pointX, Expression pointY) {
        StepDescription description = new TextBuilder().format(Messages.translate("Sprawdzamy czy punkt %s należy do prostej %s"),
                LabelFormatter.label(pointKind.ordinal()), LabelFormatter.label(lineKind.ordinal()));
        // Clones are used so substitution and simplification act on copies, never on the line's
        // own sides. The first step shows the substituted equation, and the second shows its
        // simplified form.
        Expression lhs = line.getLeft().clone();
        Expression rhs = line.getRight().clone();
        lhs = lhs.substitute("x", pointX.clone()).substitute("y", pointY.clone());
        rhs = rhs.substitute("x", pointX.clone()).substitute("y", pointY.clone());
        getSolution(solutionIndex).add(new Step(stepBuilder.equationRow(lhs.render(), rhs, null, false), description));
        lhs.simplify();
        rhs.simplify();

        getSolution(solutionIndex).add(new Step(stepBuilder.equationRow(lhs.render(), rhs, null, false)));
    }


    /**
     * Keeps selectedIds free of duplicates, so a repeated index is ignored.
     */
    private void addStepIndex(int index) {
        if (!selectedIds.contains(index)) selectedIds.add(index);
    }

    private void constructPerpendicularBisector(PointKind result, PointKind point1, PointKind point2) {
        // Nothing is built and no solution is started unless both points have complete input.
        if (!(isInputComplete(point1.ordinal()) && isInputComplete(point2.ordinal()))) return;
        Expression x1 = pointXOf(point1.ordinal());
        Expression y1 = pointYOf(point1.ordinal());
        Expression x2 = pointXOf(point2.ordinal());
        Expression y2 = pointYOf(point2.ordinal());
        // general point
        Variable px = new Variable("x");
        Variable py = new Variable("y");
        // labels of the segments between each point and the midpoint
        String[] m1 = stepBuilder.segmentLabel(point1.ordinal(), PointKind.Midpoint.ordinal());
        String[] m2 = stepBuilder.segmentLabel(PointKind.Midpoint.ordinal(), point2.ordinal());
        int index = result.ordinal();
        // This beginSolution is matched by the single endSolution at the end of the method. The
        // early return above comes before it, so it never leaves a solution open.
        beginSolution(index);
        Solution sol = getSolution(index);

        setSourcePoints(index, new int[]{point1.ordinal(),point2.ordinal()});
        String label = stepBuilder.segmentName(point1.ordinal(), point2.ordinal());
        // description of the result
        String description = String.format(Messages.translate("Symetralna odcinka %s to zbiór punktów o współrzędnych S=(x,y), " +
                "które spełniają równanie"), label);
        sol.add(new Step(stepBuilder.equalityRow(m1, m2), description));
        Variable a = new Variable("a", m1, new Fraction(2L));
        Variable b = new Variable("b", m2, new Fraction(2L));
        sol.add(new Step(stepBuilder.variableEqualityRow(a.render(), b)));
        ArrayList<String> eqExpr1 = stepBuilder.toList(stepBuilder.distanceEquation(point1.ordinal(), PointKind.Midpoint.ordinal(), null, null, px, py, null, false).getLines());
        ArrayList<String> eqExpr2 = stepBuilder.toList(stepBuilder.distanceEquation(point2.ordinal(), PointKind.Midpoint.ordinal(), null, null, px, py, null, false).getLines());

        setEquationStep(index, new Step(stepBuilder.listEqualityRow(eqExpr1, eqExpr2)));

        boolean ad1 = hasComputedPoint(point1.ordinal());
        boolean ad2 = hasComputedPoint(point2.ordinal());
        // The group opened here is closed at the start of the second pass below. Both blocks test
        // the same ad1 || ad2, so beginGroup and endGroup stay balanced.
        if (ad1 || ad2) {
            sol.add(new Step(labelBuilder.render(), ElementKind.Text));
            String[] label1;
            if (ad1) {
                label1 = stepBuilder.prefixRow(Messages.translate("Dla "), stepBuilder.pointRow(point1.ordinal(), x1, y1).getLines());
            } else {
                label1 = stepBuilder.prefixRow(Messages.translate("Dla "), stepBuilder.pointRow(point2.ordinal(), x2, y2).getLines());
            }
            sol.add(new Step(label1, ElementKind.Text));
            sol.beginGroup();
        }
        // substitute coordinates
        ArrayList<String> exprA1 = stepBuilder.toList(stepBuilder.distanceEquation(point1.ordinal(), PointKind.Midpoint.ordinal(), x1, y1, px, py, null, false).getLines());
        ArrayList<String> exprB1 = stepBuilder.toList(stepBuilder.distanceEquation(point2.ordinal(), PointKind.Midpoint.ordinal(), x2, y2, px, py, null, false).getLines());
        EquationSolver eq = EquationSolver.create(exprA1, exprB1, new SolverOptions());
        eq.setExpanded(false);
        ArrayList<Solution> list = eq.solve();
        // Uses the second entry the solver returns, so solve must yield at least two solutions.
        // The last step is styled before hasSolution is checked, so it is styled even when that
        // solution is not appended.
        Step finalStep = list.get(1).lastStep();
        if (finalStep != null) {
            finalStep.setFontStyle(FontStyle.NormalBold);
            finalStep.setKind(ElementKind.ImportantCalculation);
        }

        if (eq.hasSolution()) {
            sol.append(list.get(1));
            Expression expr = eq.getResult();
            Construction line =
                    solveFor(expr, new Variable(eq.getVariable().getName()), new Variable("x"));
            setLine(index, line);
            sol.add(new Step(stepBuilder.equalityRow(line.getLeft().render(), line.getRight().render()),
                    ElementKind.Result));

        } else {
            // retry with the other solver mode
            eq = EquationSolver.create(exprA1, exprB1, new SolverOptions());
            // A fresh solver is created for the expanded retry instead of reusing the one that has
            // already solved.
            eq.setExpanded(true);
            ArrayList<Solution> list2 = eq.solve();
            if (eq.hasSolution()) {
                sol.append(list2.get(1));
                Expression expr = eq.getResult();
                // The line is the solved variable (x for a vertical bisector) equal to expr.
                Construction line = new Construction(new Variable(eq.getVariable().getName()), expr, Relation.Equal);
                setLine(index, line);
                sol.add(new Step(stepBuilder.equalityRow(line.getLeft().render(), line.getRight().render()), ElementKind.Result));
            }
        }

        if (ad1 || ad2) {
            // repeat the steps with the terms of the degenerate point

            Expression expr1, expr2, expr3, expr4;
            if (ad1) {
                expr1 = getComputedX(point1.ordinal());
                expr2 = getComputedY(point1.ordinal());
                expr3 = pointXOf(point2.ordinal());
                expr4 = pointYOf(point2.ordinal());
            } else {
                expr3 = getComputedX(point2.ordinal());
                expr4 = getComputedY(point2.ordinal());
                expr1 = pointXOf(point1.ordinal());
                expr2 = pointYOf(point1.ordinal());
            }
            Variable rx = new Variable("x");
            Variable ry = new Variable("y");
            String[] label1;
            if (ad1) {
                label1 = stepBuilder.prefixRow(Messages.translate("Dla "), stepBuilder.pointRow(point1.ordinal(), expr1, expr2).getLines());
            } else {
                label1 = stepBuilder.prefixRow(Messages.translate("Dla "), stepBuilder.pointRow(point2.ordinal(), expr3, expr4).getLines());
            }
            sol.endGroup();
            sol.add(new Step(label1, ElementKind.Text));
            sol.beginGroup();

            ArrayList<String> exprA = stepBuilder.toList(stepBuilder.distanceEquation(point1.ordinal(), PointKind.Midpoint.ordinal(), expr1, expr2, rx, ry, null, false).getLines());
            ArrayList<String> exprB = stepBuilder.toList(stepBuilder.distanceEquation(point2.ordinal(), PointKind.Midpoint.ordinal(), expr3, expr4, rx, ry, null, false).getLines());
            eq = EquationSolver.create(exprA, exprB, new SolverOptions());
            eq.setExpanded(false);
            list = eq.solve();
            finalStep = list.get(1).lastStep();
            if (finalStep != null) {
                finalStep.setFontStyle(FontStyle.NormalBold);
                finalStep.setKind(ElementKind.ImportantCalculation);
            }

            if (eq.hasSolution()) {
                sol.append(list.get(1));
                Expression expr = eq.getResult();
                Construction line =
                        solveFor(expr, new Variable(eq.getVariable().getName()), new Variable("x"));
                // The second pass stores its line with storeLine, while the first pass stored it
                // with setLine.
                storeLine(index, line);
                sol.add(new Step(stepBuilder.equalityRow(line.getLeft().render(), line.getRight().render()),
                        ElementKind.Result));

            } else {
                // retry with the other solver mode
                eq = EquationSolver.create(exprA, exprB, new SolverOptions());
                eq.setExpanded(true);
                ArrayList<Solution> list2 = eq.solve();
                if (eq.hasSolution()) {
                    sol.append(list2.get(1));
                    Expression expr = eq.getResult();
                    Construction line = new Construction(new Variable(eq.getVariable().getName()), expr, Relation.Equal);
                    storeLine(index, line);
                    sol.add(new Step(stepBuilder.equalityRow(line.getLeft().render(), line.getRight().render()), ElementKind.Result));
                }
            }
            sol.endGroup();
        }

        endSolution(index);
    }

    private Pair<Expression, Expression> reflectPointOverLine(int index, Construction line, Expression xPoint, Expression yPoint, PointKind linePoint, PointKind point2) {

        // reflect the point in a helper construction and copy its steps here
        GeometryConstruction construction = createReflectionConstruction();
        final PointKind PointB = PointKind.PointB;
        construction.setPendingPoint(PointB);

        // enter the point without creating steps
        construction.setStepsEnabled(false);
        // Steps are off only while point A is entered, so the copied solution holds just the
        // reflection steps. They are switched back on before startConstruction.
        construction.updatePointCoordinates(PointKind.PointA.ordinal(),
                xPoint, yPoint);
        construction.setStepsEnabled(true);
        construction.startConstruction(PointKind.BisectorAB.ordinal(), line.getLeft().clone(), line.getRight().clone(),
                Relation.Equal);
        // Returns null when the helper never completes point B, and in that case no steps are
        // copied, so callers must handle a null pair.
        if (!construction.isInputComplete(PointB.ordinal())) return null;

        // get reflected point coordinates
        Pair<Expression, Expression> point = new Pair<>(
                construction.getPointBX(), construction.getPointBY());

        // create a description of the result
        StepDescription description = new TextBuilder().
                format(Messages.translate("Przekształcamy punkt %s względem prostej %s"),
                        LabelFormatter.label(point2.ordinal()),
                        LabelFormatter.label(linePoint.ordinal()));

        // add steps from construction into current solution
        Solution result = getSolution(index);
        // The size is read before appending, so startIndex points at the first copied step, which
        // then receives the description. This relies on the helper solution holding at least one
        // step.
        int startIndex = result.size();
        appendSolution(index, construction.getSolution(PointB.ordinal()), 0, true);
        result.getStep(startIndex).setDescription(description);
        // return reflected point
        return point;
    }

    /**
     * Reflects a point through a center as 2*center - point. For center (1, 2) and point (3, 5)
     * the image is (2-3, 4-5) = (-1, -1). Three rows are added to the solution at index: the
     * formula, the substituted values and the resulting point.
     */
    private Pair<Expression, Expression> reflectPointThroughCenter(int index,
                                                                   Expression xPoint, Expression yPoint, Expression xCenter, Expression yCenter,
                                                                   PointKind center1, PointKind point1, PointKind result) {
        Solution solution = getSolution(index);
        // create a description of the result
        StepDescription description = new TextBuilder().
                format(Messages.translate("Przekształcamy punkt %s względem środka symetrii %s"),
                        LabelFormatter.label(point1.ordinal()),
                        LabelFormatter.label(center1.ordinal()));

        solution.add(new Step(stepBuilder.reflectionFormulaRow(result.ordinal()), description));
        solution.add(new Step(stepBuilder.reflectionSubstitutionRow(result.ordinal(), xCenter, yCenter,
                xPoint, yPoint)));
        // reflected point = 2 * center - point
        Pair<Expression, Expression> pointZ = new Pair<>(
                Operation.subtract(
                        Operation.multiply(xCenter,
                                new Constant(2L)), xPoint),
                Operation.subtract(
                        Operation.multiply(yCenter,
                                new Constant(2L)), yPoint));

        solution.add(new Step(stepBuilder.pointRow(result.ordinal(), pointZ.first, pointZ.second).tokens()));
        return pointZ;

    }


    /*
     * Deduces geometry facts identified by PointKind. Each successful deduction makes one construction
     * call and reports it to the caller.
     */
    // Returns true if goalKind can be derived from the facts already in foundParentsInBuildOrder.
    private boolean tryDeduceFact(PointKind goalKind, ArrayList<Integer> foundParentsInBuildOrder) {
        // The list holds PointKind ordinals, not the enums, so it must be filled from the same
        // enum's ordinal(). A goal already in the list is never derived again from it. A null list
        // or a null goalKind throws NullPointerException here, before the switch. Duplicate
        // entries do not change any result, since only contains() is used and the list is never
        // modified.
        if (foundParentsInBuildOrder.contains(goalKind.ordinal())) return false;
        // Facts that isKnown already reports are not derived again, even when they are absent from
        // the list.
        if (isKnown(goalKind)) return false;

        // Within each case, rules are tried top to bottom. The first whose parents are all in the
        // list makes its construction call and returns true, so moving a rule up changes which
        // derivation is recorded.
        switch (goalKind) {
            case PointAX:
                if (foundParentsInBuildOrder.contains(PointKind.LineAB.ordinal())) {
                    // Knowing the line and A's y is not enough on its own. The checker must also
                    // accept the line's construction for an x lookup, or control falls through to
                    // the next rule.
                    if (foundParentsInBuildOrder.contains(PointKind.PointAY.ordinal()) && checker.holdsOnX(getLine(PointKind.LineAB.ordinal()))) {
                        solveCoordinateOnLine(goalKind, PointKind.LineAB);
                        return true;
                    }
                }
                if (foundParentsInBuildOrder.contains(PointKind.LineAC.ordinal())) {
                    if (foundParentsInBuildOrder.contains(PointKind.PointAY.ordinal()) && checker.holdsOnX(getLine(PointKind.LineAC.ordinal()))) {
                        solveCoordinateOnLine(goalKind, PointKind.LineAC);
                        return true;
                    }
                }
                // The length rule needs the other three endpoint coordinates. Missing any one of
                // them skips it, even if LengthAB is known.
                if (foundParentsInBuildOrder.contains(PointKind.LengthAB.ordinal())) {
                    if (foundParentsInBuildOrder.contains(PointKind.PointAY.ordinal())) {
                        if (foundParentsInBuildOrder.contains(PointKind.PointBX.ordinal())) {
                            if (foundParentsInBuildOrder.contains(PointKind.PointBY.ordinal())) {
                                solveLengthEquation(goalKind);
                                return true;
                            }
                        }
                    }
                }
                if (foundParentsInBuildOrder.contains(PointKind.MidpointX.ordinal())) {
                    if (foundParentsInBuildOrder.contains(PointKind.PointBX.ordinal())) {
                        // Fires only while the Y-side pair (MidpointY, PointBY) is incomplete.
                        // With both present, this rule is skipped and control moves on to the
                        // vector rule.
                        if (!foundParentsInBuildOrder.contains(PointKind.MidpointY.ordinal()) || !foundParentsInBuildOrder.contains(PointKind.PointBY.ordinal())) {
                            solveMidpointCoordinate(goalKind);
                            return true;
                        }
                    }
                }
                if (foundParentsInBuildOrder.contains(PointKind.VectorUX.ordinal())) {
                    if (foundParentsInBuildOrder.contains(PointKind.PointBX.ordinal())) {
                        // As with the midpoint rule, this applies only while the Y-side pair
                        // (VectorUY, PointBY) is not both found.
                        if (!foundParentsInBuildOrder.contains(PointKind.VectorUY.ordinal()) || !foundParentsInBuildOrder.contains(PointKind.PointBY.ordinal())) {
                            // The argument order stays (VectorUX, PointAX, PointBX) for every x
                            // goal. Only goalKind differs between this call and the PointBX case.
                            solveSumOfCoordinates(goalKind, PointKind.VectorUX, PointKind.PointAX, PointKind.PointBX);
                            return true;
                        }
                    }
                }
                // Falls through to the final return false.
                break;
            case PointAY:
                if (foundParentsInBuildOrder.contains(PointKind.LineAB.ordinal())) {
                    if (foundParentsInBuildOrder.contains(PointKind.PointAX.ordinal()) && checker.holdsOnY(getLine(PointKind.LineAB.ordinal()))) {
                        solveCoordinateOnLine(goalKind, PointKind.LineAB);
                        return true;
                    }
                }
                if (foundParentsInBuildOrder.contains(PointKind.LineAC.ordinal())) {
                    if (foundParentsInBuildOrder.contains(PointKind.PointAX.ordinal()) && checker.holdsOnY(getLine(PointKind.LineAC.ordinal()))) {
                        solveCoordinateOnLine(goalKind, PointKind.LineAC);
                        return true;
                    }
                }
                if (foundParentsInBuildOrder.contains(PointKind.LengthAB.ordinal())) {
                    if (foundParentsInBuildOrder.contains(PointKind.PointAX.ordinal())) {
                        if (foundParentsInBuildOrder.contains(PointKind.PointBX.ordinal())) {
                            if (foundParentsInBuildOrder.contains(PointKind.PointBY.ordinal())) {
                                solveLengthEquation(goalKind);
                                return true;
                            }
                        }
                    }
                }
                // Same guard as the PointAX midpoint rule, written as one condition: MidpointY and
                // PointBY are both found, and the X-side pair is not.
                if (foundParentsInBuildOrder.contains(PointKind.MidpointY.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointBY.ordinal())
                        && (!foundParentsInBuildOrder.contains(PointKind.MidpointX.ordinal()) || !foundParentsInBuildOrder.contains(PointKind.PointBX.ordinal()))) {
                    solveMidpointCoordinate(goalKind);
                    return true;
                }
                if (foundParentsInBuildOrder.contains(PointKind.VectorUY.ordinal())) {
                    if (foundParentsInBuildOrder.contains(PointKind.PointBY.ordinal())) {
                        if (!foundParentsInBuildOrder.contains(PointKind.VectorUX.ordinal()) || !foundParentsInBuildOrder.contains(PointKind.PointBX.ordinal())) {
                            // Argument order stays (VectorUY, PointAY, PointBY) for both y goals.
                            // goalKind is the only part that changes.
                            solveSumOfCoordinates(goalKind, PointKind.VectorUY, PointKind.PointAY, PointKind.PointBY);
                            return true;
                        }
                    }
                }
                break;
            case PointBX:
                if (foundParentsInBuildOrder.contains(PointKind.LineAB.ordinal())) {
                    if (foundParentsInBuildOrder.contains(PointKind.PointBY.ordinal()) && checker.holdsOnX(getLine(PointKind.LineAB.ordinal()))) {
                        solveCoordinateOnLine(goalKind, PointKind.LineAB);
                        return true;
                    }
                }
                if (foundParentsInBuildOrder.contains(PointKind.LengthAB.ordinal())) {
                    if (foundParentsInBuildOrder.contains(PointKind.PointBY.ordinal())) {
                        if (foundParentsInBuildOrder.contains(PointKind.PointAX.ordinal())) {
                            if (foundParentsInBuildOrder.contains(PointKind.PointAY.ordinal())) {
                                solveLengthEquation(goalKind);
                                return true;
                            }
                        }
                    }
                }
                if (foundParentsInBuildOrder.contains(PointKind.MidpointX.ordinal())) {
                    if (foundParentsInBuildOrder.contains(PointKind.PointAX.ordinal())) {
                        if (!foundParentsInBuildOrder.contains(PointKind.MidpointY.ordinal()) || !foundParentsInBuildOrder.contains(PointKind.PointAY.ordinal())) {
                            solveMidpointCoordinate(goalKind);
                            return true;
                        }
                    }
                }
                if (foundParentsInBuildOrder.contains(PointKind.VectorUX.ordinal())) {
                    if (foundParentsInBuildOrder.contains(PointKind.PointAX.ordinal())) {
                        if (!foundParentsInBuildOrder.contains(PointKind.VectorUY.ordinal()) || !foundParentsInBuildOrder.contains(PointKind.PointAY.ordinal())) {
                            solveSumOfCoordinates(goalKind, PointKind.VectorUX, PointKind.PointAX, PointKind.PointBX);
                            return true;
                        }
                    }
                }
                break;
            case PointBY:
                if (foundParentsInBuildOrder.contains(PointKind.LineAB.ordinal())) {
                    if (foundParentsInBuildOrder.contains(PointKind.PointBX.ordinal()) && checker.holdsOnY(getLine(PointKind.LineAB.ordinal()))) {
                        solveCoordinateOnLine(goalKind, PointKind.LineAB);
                        return true;
                    }
                }
                if (foundParentsInBuildOrder.contains(PointKind.LengthAB.ordinal())) {
                    if (foundParentsInBuildOrder.contains(PointKind.PointBX.ordinal())) {
                        if (foundParentsInBuildOrder.contains(PointKind.PointAX.ordinal())) {
                            if (foundParentsInBuildOrder.contains(PointKind.PointAY.ordinal())) {
                                solveLengthEquation(goalKind);
                                return true;
                            }
                        }
                    }
                }
                if (foundParentsInBuildOrder.contains(PointKind.MidpointY.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointAY.ordinal())
                        && (!foundParentsInBuildOrder.contains(PointKind.MidpointX.ordinal()) || !foundParentsInBuildOrder.contains(PointKind.PointAX.ordinal()))) {
                    solveMidpointCoordinate(goalKind);
                    return true;
                }
                if (foundParentsInBuildOrder.contains(PointKind.VectorUY.ordinal())) {
                    if (foundParentsInBuildOrder.contains(PointKind.PointAY.ordinal())) {
                        if (!foundParentsInBuildOrder.contains(PointKind.VectorUX.ordinal()) || !foundParentsInBuildOrder.contains(PointKind.PointAX.ordinal())) {
                            solveSumOfCoordinates(goalKind, PointKind.VectorUY, PointKind.PointAY, PointKind.PointBY);
                            return true;
                        }
                    }
                }
                break;
            case MidpointX:
                if (foundParentsInBuildOrder.contains(PointKind.LineAB.ordinal())) {
                    // The midpoint of AB lies on line AB, so the other midpoint coordinate plus
                    // the line fixes this one, given the checker's x test on the line.
                    if (foundParentsInBuildOrder.contains(PointKind.MidpointY.ordinal()) && checker.holdsOnX(getLine(PointKind.LineAB.ordinal()))) {
                        solveCoordinateOnLine(goalKind, PointKind.LineAB);
                        return true;
                    }
                }
                if (foundParentsInBuildOrder.contains(PointKind.BisectorAB.ordinal())) {
                    // The midpoint of AB also lies on the perpendicular bisector of AB, so the
                    // bisector can stand in for line AB here.
                    if (foundParentsInBuildOrder.contains(PointKind.MidpointY.ordinal()) && checker.holdsOnX(getLine(PointKind.BisectorAB.ordinal()))) {
                        solveCoordinateOnLine(goalKind, PointKind.BisectorAB);
                        return true;
                    }
                }
                // Builds the midpoint x from both endpoints' x only when the Y-side endpoint pair
                // is incomplete. With all four coordinates found, this rule does not fire.
                if (foundParentsInBuildOrder.contains(PointKind.PointBX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointAX.ordinal())
                        && (!foundParentsInBuildOrder.contains(PointKind.PointBY.ordinal()) || !foundParentsInBuildOrder.contains(PointKind.PointAY.ordinal()))) {
                    buildMidpointCoordinate(goalKind);
                    return true;
                }
                break;
            case MidpointY:
                if (foundParentsInBuildOrder.contains(PointKind.LineAB.ordinal())) {
                    if (foundParentsInBuildOrder.contains(PointKind.MidpointX.ordinal()) && checker.holdsOnY(getLine(PointKind.LineAB.ordinal()))) {
                        solveCoordinateOnLine(goalKind, PointKind.LineAB);
                        return true;
                    }
                }
                if (foundParentsInBuildOrder.contains(PointKind.BisectorAB.ordinal())) {
                    if (foundParentsInBuildOrder.contains(PointKind.MidpointX.ordinal()) && checker.holdsOnY(getLine(PointKind.BisectorAB.ordinal()))) {
                        solveCoordinateOnLine(goalKind, PointKind.BisectorAB);
                        return true;
                    }
                }
                if (foundParentsInBuildOrder.contains(PointKind.PointBY.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointAY.ordinal())
                        && (!foundParentsInBuildOrder.contains(PointKind.PointBX.ordinal()) || !foundParentsInBuildOrder.contains(PointKind.PointAX.ordinal()))) {
                    buildMidpointCoordinate(goalKind);
                    return true;
                }
                break;
            case PointZX:
                if (foundParentsInBuildOrder.contains(PointKind.ParallelLineAB.ordinal())) {
                    // Both ParallelLineAB and PerpendicularLineAB are built through Z in this
                    // method, so Z lies on either of them.
                    if (foundParentsInBuildOrder.contains(PointKind.PointZY.ordinal()) && checker.holdsOnX(getLine(PointKind.ParallelLineAB.ordinal()))) {
                        solveCoordinateOnLine(goalKind, PointKind.ParallelLineAB);
                        return true;
                    }
                }
                if (foundParentsInBuildOrder.contains(PointKind.PerpendicularLineAB.ordinal())) {
                    if (foundParentsInBuildOrder.contains(PointKind.PointZY.ordinal()) && checker.holdsOnX(getLine(PointKind.PerpendicularLineAB.ordinal()))) {
                        solveCoordinateOnLine(goalKind, PointKind.PerpendicularLineAB);
                        return true;
                    }
                }
                // This needs the distance, line AB and Z's other coordinate. The x coordinate is
                // then found from the distance relation to line AB.
                if (foundParentsInBuildOrder.contains(PointKind.DistanceFromPointZToLineAB.ordinal())) {
                    if (foundParentsInBuildOrder.contains(PointKind.LineAB.ordinal())) {
                        if (foundParentsInBuildOrder.contains(PointKind.PointZY.ordinal())) {
                            buildAbsoluteValueEquations(goalKind, PointKind.LineAB);
                            return true;
                        }
                    }
                }
                break;
            case PointZY:
                if (foundParentsInBuildOrder.contains(PointKind.ParallelLineAB.ordinal())) {
                    if (foundParentsInBuildOrder.contains(PointKind.PointZX.ordinal()) && checker.holdsOnY(getLine(PointKind.ParallelLineAB.ordinal()))) {
                        solveCoordinateOnLine(goalKind, PointKind.ParallelLineAB);
                        return true;
                    }
                }
                if (foundParentsInBuildOrder.contains(PointKind.PerpendicularLineAB.ordinal())) {
                    if (foundParentsInBuildOrder.contains(PointKind.PointZX.ordinal()) && checker.holdsOnY(getLine(PointKind.PerpendicularLineAB.ordinal()))) {
                        solveCoordinateOnLine(goalKind, PointKind.PerpendicularLineAB);
                        return true;
                    }
                }
                if (foundParentsInBuildOrder.contains(PointKind.DistanceFromPointZToLineAB.ordinal())) {
                    if (foundParentsInBuildOrder.contains(PointKind.LineAB.ordinal())) {
                        if (foundParentsInBuildOrder.contains(PointKind.PointZX.ordinal())) {
                            buildAbsoluteValueEquations(goalKind, PointKind.LineAB);
                            return true;
                        }
                    }
                }
                break;
            // The length needs all four endpoint coordinates. There is no alternative rule.
            case LengthAB:
                if (foundParentsInBuildOrder.contains(PointKind.PointAX.ordinal())) {
                    if (foundParentsInBuildOrder.contains(PointKind.PointAY.ordinal())) {
                        if (foundParentsInBuildOrder.contains(PointKind.PointBX.ordinal())) {
                            if (foundParentsInBuildOrder.contains(PointKind.PointBY.ordinal())) {
                                buildLengthAB();
                                return true;
                            }
                        }
                    }
                }
                break;
            case DistanceFromPointZToLineAB:
                if (foundParentsInBuildOrder.contains(PointKind.PointZX.ordinal())) {
                    if (foundParentsInBuildOrder.contains(PointKind.PointZY.ordinal())) {
                        if (foundParentsInBuildOrder.contains(PointKind.LineAB.ordinal())) {
                            // Only Z's two coordinates are tested, but the composite PointZ is
                            // what gets passed on. Here a composite point counts as known through
                            // its coordinate pair.
                            buildPointLineDistance(goalKind, PointKind.PointZ, PointKind.LineAB);
                            return true;
                        }
                    }
                }
                break;
            case DistanceBetweenLines:
                // Both lines must be found. Which one is passed first follows the call as written.
                if (foundParentsInBuildOrder.contains(PointKind.LineAC.ordinal())) {
                    if (foundParentsInBuildOrder.contains(PointKind.LineAB.ordinal())) {
                        buildDistanceBetweenLines(goalKind, PointKind.LineAB, PointKind.LineAC);
                        return true;
                    }
                }
                break;
            case DescriptiveCondition:
                if (foundParentsInBuildOrder.contains(PointKind.LineAB.ordinal())
                        && foundParentsInBuildOrder.contains(PointKind.LineAC.ordinal())) {
                    solveLinesRelation(goalKind, PointKind.LineAB, PointKind.LineAC);
                    return true;
                }
                // The coordinate test for three points runs only when the two lines are not both
                // known. The line rule above takes precedence.
                if (foundParentsInBuildOrder.contains(PointKind.PointAX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointAY.ordinal())
                        && foundParentsInBuildOrder.contains(PointKind.PointBX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointBY.ordinal())
                        && foundParentsInBuildOrder.contains(PointKind.PointCX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointCY.ordinal())) {
                    checkCollinear(goalKind, PointKind.PointA, PointKind.PointB, PointKind.PointC);
                    return true;
                }
                // Tried last: the point-on-line check is used only when neither the two-line nor
                // the three-point rule applies.
                if (foundParentsInBuildOrder.contains(PointKind.PointZX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointZY.ordinal())
                        && foundParentsInBuildOrder.contains(PointKind.LineAB.ordinal())) {
                    checkPointOnLine(goalKind, PointKind.PointZ, PointKind.LineAB);
                    return true;
                }
                break;
            case AngleBetweenLines:
                if (foundParentsInBuildOrder.contains(PointKind.LineAB.ordinal())) {
                    if (foundParentsInBuildOrder.contains(PointKind.LineAC.ordinal())) {
                        solveAngle(goalKind, PointKind.LineAB, PointKind.LineAC);
                        return true;
                    }
                }
                // The cosine construction from three points is the fallback when lines AB and AC
                // are not both found.
                if (foundParentsInBuildOrder.contains(PointKind.PointAX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointAY.ordinal())
                        && foundParentsInBuildOrder.contains(PointKind.PointBX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointBY.ordinal())
                        && foundParentsInBuildOrder.contains(PointKind.PointCX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointCY.ordinal())) {
                    addCosineAngleSteps(goalKind, PointKind.PointA, PointKind.PointB, PointKind.PointC);
                    return true;
                }
                break;
            case BisectorAB:
                if (foundParentsInBuildOrder.contains(PointKind.LineAB.ordinal())) {
                    // Java binds && tighter than ||, so this reads as Midpoint || (MidpointX &&
                    // MidpointY). The whole Midpoint fact or both of its coordinates is enough.
                    if (foundParentsInBuildOrder.contains(PointKind.Midpoint.ordinal()) || foundParentsInBuildOrder.contains(PointKind.MidpointX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.MidpointY.ordinal())) {
                        buildPerpendicularLine(goalKind, PointKind.LineAB, PointKind.Midpoint);
                        return true;
                    }
                }
                if (foundParentsInBuildOrder.contains(PointKind.LineAB.ordinal())) {
                    if (foundParentsInBuildOrder.contains(PointKind.Midpoint.ordinal()) || foundParentsInBuildOrder.contains(PointKind.MidpointX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.MidpointY.ordinal())) {
                        buildPerpendicularLine(goalKind, PointKind.LineAB, PointKind.Midpoint);
                        return true;
                    }
                }
                // With neither line AB nor a midpoint usable, the bisector is constructed straight
                // from both endpoints.
                if (foundParentsInBuildOrder.contains(PointKind.PointAX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointAY.ordinal())
                        && foundParentsInBuildOrder.contains(PointKind.PointBX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointBY.ordinal())) {
                    constructPerpendicularBisector(goalKind, PointKind.PointA, PointKind.PointB);
                    return true;
                }
                break;
            case PerpendicularLineAB:
                if (foundParentsInBuildOrder.contains(PointKind.LineAB.ordinal())) {
                    // Z may be known as a whole point or as its two coordinates, so either form
                    // satisfies the rule.
                    if (foundParentsInBuildOrder.contains(PointKind.PointZ.ordinal()) || (foundParentsInBuildOrder.contains(PointKind.PointZX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointZY.ordinal()))) {
                        buildPerpendicularLine(goalKind, PointKind.LineAB, PointKind.PointZ);
                        return true;
                    }
                }
                if (foundParentsInBuildOrder.contains(PointKind.ParallelLineAB.ordinal())) {
                    if (foundParentsInBuildOrder.contains(PointKind.PointZ.ordinal()) || (foundParentsInBuildOrder.contains(PointKind.PointZX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointZY.ordinal()))) {
                        buildPerpendicularLine(goalKind, PointKind.ParallelLineAB, PointKind.PointZ);
                        return true;
                    }
                }
                if (foundParentsInBuildOrder.contains(PointKind.BisectorAB.ordinal())) {
                    if (foundParentsInBuildOrder.contains(PointKind.PointZ.ordinal()) || (foundParentsInBuildOrder.contains(PointKind.PointZX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointZY.ordinal()))) {
                        // A line through Z parallel to the bisector of AB is perpendicular to AB.
                        buildParallelLine(goalKind, PointKind.BisectorAB, PointKind.PointZ);
                        return true;
                    }
                }
                break;
            case ParallelLineAB:
                if (foundParentsInBuildOrder.contains(PointKind.LineAB.ordinal())) {
                    if (foundParentsInBuildOrder.contains(PointKind.PointZ.ordinal()) || (foundParentsInBuildOrder.contains(PointKind.PointZX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointZY.ordinal()))) {
                        buildParallelLine(goalKind, PointKind.LineAB, PointKind.PointZ);
                        return true;
                    }
                }
                if (foundParentsInBuildOrder.contains(PointKind.PerpendicularLineAB.ordinal())) {
                    if (foundParentsInBuildOrder.contains(PointKind.PointZ.ordinal()) || (foundParentsInBuildOrder.contains(PointKind.PointZX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointZY.ordinal()))) {
                        // A line perpendicular to a perpendicular of AB is parallel to AB, so the
                        // parallel through Z comes from the perpendicular line.
                        buildPerpendicularLine(goalKind, PointKind.PerpendicularLineAB, PointKind.PointZ);
                        return true;
                    }
                }
                if (foundParentsInBuildOrder.contains(PointKind.BisectorAB.ordinal())) {
                    if (foundParentsInBuildOrder.contains(PointKind.PointZ.ordinal()) || (foundParentsInBuildOrder.contains(PointKind.PointZX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointZY.ordinal()))) {
                        // The bisector of AB is perpendicular to AB, so the perpendicular to the
                        // bisector through Z is parallel to AB.
                        buildPerpendicularLine(goalKind, PointKind.BisectorAB, PointKind.PointZ);
                        return true;
                    }
                }
                break;
            case LineAB:
                // Any two known points on line AB determine it: A and B first, then A with the
                // midpoint, then the midpoint with B.
                if (foundParentsInBuildOrder.contains(PointKind.PointAX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointAY.ordinal())
                        && foundParentsInBuildOrder.contains(PointKind.PointBX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointBY.ordinal())) {
                    constructLineThroughPoints(goalKind, PointKind.PointA, PointKind.PointB);
                    return true;
                }
                if (foundParentsInBuildOrder.contains(PointKind.PointAX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointAY.ordinal())
                        && foundParentsInBuildOrder.contains(PointKind.MidpointX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.MidpointY.ordinal())) {
                    constructLineThroughPoints(goalKind, PointKind.PointA, PointKind.Midpoint);
                    return true;
                }
                if (foundParentsInBuildOrder.contains(PointKind.PointBX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointBY.ordinal())
                        && foundParentsInBuildOrder.contains(PointKind.MidpointX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.MidpointY.ordinal())) {
                    constructLineThroughPoints(goalKind, PointKind.Midpoint, PointKind.PointB);
                    return true;
                }
                if (foundParentsInBuildOrder.contains(PointKind.PointAX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointAY.ordinal())
                        && foundParentsInBuildOrder.contains(PointKind.BisectorAB.ordinal())) {
                    // Line AB is perpendicular to its bisector and passes through A, B and the
                    // midpoint, so any one of those points with the bisector gives the line.
                    buildPerpendicularLine(goalKind, PointKind.BisectorAB, PointKind.PointA);
                    return true;
                }
                if (foundParentsInBuildOrder.contains(PointKind.PointBX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointBY.ordinal())
                        && foundParentsInBuildOrder.contains(PointKind.BisectorAB.ordinal())) {
                    buildPerpendicularLine(goalKind, PointKind.BisectorAB, PointKind.PointB);
                    return true;
                }
                if (foundParentsInBuildOrder.contains(PointKind.MidpointX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.MidpointY.ordinal())
                        && foundParentsInBuildOrder.contains(PointKind.BisectorAB.ordinal())) {
                    buildPerpendicularLine(goalKind, PointKind.BisectorAB, PointKind.Midpoint);
                    return true;
                }
                if (foundParentsInBuildOrder.contains(PointKind.PointAX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointAY.ordinal())
                        && foundParentsInBuildOrder.contains(PointKind.PerpendicularLineAB.ordinal())) {
                    // Line AB is perpendicular to PerpendicularLineAB, so a point of AB plus that
                    // line is enough.
                    buildPerpendicularLine(goalKind, PointKind.PerpendicularLineAB, PointKind.PointA);
                    return true;
                }
                if (foundParentsInBuildOrder.contains(PointKind.PointBX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointBY.ordinal())
                        && foundParentsInBuildOrder.contains(PointKind.PerpendicularLineAB.ordinal())) {
                    buildPerpendicularLine(goalKind, PointKind.PerpendicularLineAB, PointKind.PointB);
                    return true;
                }
                // As at the bisector rules, && binds before ||: PointA alone, or both PointAX and
                // PointAY, satisfies the point half of this test.
                if (foundParentsInBuildOrder.contains(PointKind.ParallelLineAB.ordinal())
                        && (foundParentsInBuildOrder.contains(PointKind.PointA.ordinal()) || foundParentsInBuildOrder.contains(PointKind.PointAX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointAY.ordinal()))) {
                    buildParallelLine(goalKind, PointKind.ParallelLineAB, PointKind.PointA);
                    return true;
                }
                if (foundParentsInBuildOrder.contains(PointKind.ParallelLineAB.ordinal())
                        && (foundParentsInBuildOrder.contains(PointKind.PointB.ordinal()) || foundParentsInBuildOrder.contains(PointKind.PointBX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointBY.ordinal()))) {
                    buildParallelLine(goalKind, PointKind.ParallelLineAB, PointKind.PointB);
                    return true;
                }
                // Two equal-coordinate rules apply only when haveEqualValues reports the pair as linked.
                // Membership in the list alone is not enough.
                if (foundParentsInBuildOrder.contains(PointKind.PointAX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointBX.ordinal())
                        && haveEqualValues(PointKind.PointAX, PointKind.PointBX)) {
                    solveSameCoordinateLine(goalKind, PointKind.PointAX, PointKind.PointBX);
                    return true;
                }
                if (foundParentsInBuildOrder.contains(PointKind.PointAY.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointBY.ordinal())
                        && haveEqualValues(PointKind.PointAY, PointKind.PointBY)) {
                    solveSameCoordinateLine(goalKind, PointKind.PointAY, PointKind.PointBY);
                    return true;
                }
                if (foundParentsInBuildOrder.contains(PointKind.PointAX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.MidpointX.ordinal())
                        && haveEqualValues(PointKind.PointAX, PointKind.MidpointX)) {
                    solveSameCoordinateLine(goalKind, PointKind.PointAX, PointKind.MidpointX);
                    return true;
                }
                if (foundParentsInBuildOrder.contains(PointKind.PointAY.ordinal()) && foundParentsInBuildOrder.contains(PointKind.MidpointY.ordinal())
                        && haveEqualValues(PointKind.PointAY, PointKind.MidpointY)) {
                    solveSameCoordinateLine(goalKind, PointKind.PointAY, PointKind.MidpointY);
                    return true;
                }
                if (foundParentsInBuildOrder.contains(PointKind.PointBX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.MidpointX.ordinal())
                        && haveEqualValues(PointKind.PointBX, PointKind.MidpointX)) {
                    solveSameCoordinateLine(goalKind, PointKind.PointBX, PointKind.MidpointX);
                    return true;
                }
                if (foundParentsInBuildOrder.contains(PointKind.PointBY.ordinal()) && foundParentsInBuildOrder.contains(PointKind.MidpointY.ordinal())
                        && haveEqualValues(PointKind.PointBY, PointKind.MidpointY)) {
                    solveSameCoordinateLine(goalKind, PointKind.PointBY, PointKind.MidpointY);
                    return true;
                }
                if (foundParentsInBuildOrder.contains(PointKind.LineAC.ordinal()) && (foundParentsInBuildOrder.contains(PointKind.PointA.ordinal()) || foundParentsInBuildOrder.contains(PointKind.PointAX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointAY.ordinal()))
                        && foundParentsInBuildOrder.contains(PointKind.AngleBetweenLines.ordinal())) {
                    // With line AC, point A and the angle between the lines known, line AB is the
                    // line through A at that angle to AC.
                    solveLineAtAngle(goalKind, PointKind.AngleBetweenLines, PointKind.LineAC, PointKind.PointA);
                    return true;
                }
                // Tried after the angle rule: line AC and the distance between the lines give line
                // AB as a parallel at that distance.
                if (foundParentsInBuildOrder.contains(PointKind.LineAC.ordinal()) && foundParentsInBuildOrder.contains(PointKind.DistanceBetweenLines.ordinal())) {
                    solveParallelLine(goalKind, PointKind.LineAC, PointKind.DistanceBetweenLines);
                    return true;
                }
                break;
            case LineABReflected:
                // Rules run in order: translation by vector U first, then the point reflection
                // through the midpoint, then the intersection with the bisector.
                if (foundParentsInBuildOrder.contains(PointKind.VectorUX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.VectorUY.ordinal())
                        && foundParentsInBuildOrder.contains(PointKind.LineAB.ordinal())) {
                    buildTranslatedLine(goalKind, PointKind.LineAB, PointKind.VectorU);
                    return true;
                }
                if (foundParentsInBuildOrder.contains(PointKind.MidpointX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.MidpointY.ordinal())
                        && foundParentsInBuildOrder.contains(PointKind.LineAB.ordinal())) {
                    solvePointReflection(goalKind, PointKind.LineAB, PointKind.Midpoint);
                    return true;
                }
                if (foundParentsInBuildOrder.contains(PointKind.BisectorAB.ordinal())
                        && foundParentsInBuildOrder.contains(PointKind.LineAB.ordinal())) {
                    constructReflectedLine(goalKind, PointKind.LineAB, PointKind.BisectorAB);
                    return true;
                }
                break;
            case LineAC:
                if (foundParentsInBuildOrder.contains(PointKind.LineAB.ordinal())) {
                    if (foundParentsInBuildOrder.contains(PointKind.PointA.ordinal()) || foundParentsInBuildOrder.contains(PointKind.PointAX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointAY.ordinal())) {
                        if (foundParentsInBuildOrder.contains(PointKind.AngleBetweenLines.ordinal())) {
                            // This is the mirror of the LineAB angle rule, with AB now the known
                            // line and AC the goal.
                            solveLineAtAngle(goalKind, PointKind.AngleBetweenLines, PointKind.LineAB, PointKind.PointA);
                            return true;
                        }
                    }
                }
                if (foundParentsInBuildOrder.contains(PointKind.LineAB.ordinal()) && foundParentsInBuildOrder.contains(PointKind.DistanceBetweenLines.ordinal())) {
                    solveParallelLine(goalKind, PointKind.LineAB, PointKind.DistanceBetweenLines);
                    return true;
                }
                break;
            case LineAngleBisector:
                if (foundParentsInBuildOrder.contains(PointKind.LineAB.ordinal())) {
                    if (foundParentsInBuildOrder.contains(PointKind.LineAC.ordinal())) {
                        solveBisector(goalKind, PointKind.LineAB, PointKind.LineAC);
                        return true;
                    }
                }
                if (foundParentsInBuildOrder.contains(PointKind.PointAX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointAY.ordinal())
                        && foundParentsInBuildOrder.contains(PointKind.PointBX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointBY.ordinal())
                        && foundParentsInBuildOrder.contains(PointKind.PointCX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointCY.ordinal())) {
                    buildAngleBisector(goalKind, PointKind.PointA, PointKind.PointB, PointKind.PointC);
                    return true;
                }
                break;
            case VectorUX:
                // Same one-axis guard as the midpoint coordinates: both x values are found, and
                // the y pair is not complete.
                if (foundParentsInBuildOrder.contains(PointKind.PointBX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointAX.ordinal())
                        && (!foundParentsInBuildOrder.contains(PointKind.PointBY.ordinal()) || !foundParentsInBuildOrder.contains(PointKind.PointAY.ordinal()))) {
                    constructVectorComponent(goalKind, PointKind.PointAX, PointKind.PointBX);
                    return true;
                }
                break;
            case VectorUY:
                if (foundParentsInBuildOrder.contains(PointKind.PointBY.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointAY.ordinal())
                        && (!foundParentsInBuildOrder.contains(PointKind.PointBX.ordinal()) || !foundParentsInBuildOrder.contains(PointKind.PointAX.ordinal()))) {
                    constructVectorComponent(goalKind, PointKind.PointAY, PointKind.PointBY);
                    return true;
                }
                break;
            case PointA:
                if (foundParentsInBuildOrder.contains(PointKind.MidpointX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.MidpointY.ordinal())
                        && foundParentsInBuildOrder.contains(PointKind.PointBX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointBY.ordinal())) {
                    // A comes from the midpoint and B only when all four of their coordinates are
                    // found.
                    solveMidpointOfSegment(goalKind);
                    return true;
                }
                // This check reads the stored fields bisectorAB, pointBX and pointBY2, not
                // getLine(...), so those fields decide whether the rule passes, whatever
                // the list holds.
                if (foundParentsInBuildOrder.contains(PointKind.BisectorAB.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointBX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointBY.ordinal())
                        && checker.holdsBisector(bisectorAB, pointBX, pointBY2)) {
                    projectOntoLine(goalKind, PointKind.BisectorAB, PointKind.PointB);
                    return true;
                }
                if (foundParentsInBuildOrder.contains(PointKind.LengthAB.ordinal()) && foundParentsInBuildOrder.contains(PointKind.LineAB.ordinal())
                        && foundParentsInBuildOrder.contains(PointKind.PointBX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointBY.ordinal())) {
                    // Point A is placed on line AB at distance LengthAB from B. This rule is tried
                    // only after the midpoint and bisector rules.
                    solvePointOnLineAtDistance(goalKind, PointKind.LineAB, PointKind.PointB);
                    return true;
                }
                if (foundParentsInBuildOrder.contains(PointKind.VectorUX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.VectorUY.ordinal())
                        && foundParentsInBuildOrder.contains(PointKind.PointBX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointBY.ordinal())) {
                    transformPoint(goalKind, PointKind.PointA, PointKind.PointB, PointKind.VectorU);
                    return true;
                }
                if (foundParentsInBuildOrder.contains(PointKind.LengthAB.ordinal()) && foundParentsInBuildOrder.contains(PointKind.LineAB.ordinal())
                        && foundParentsInBuildOrder.contains(PointKind.MidpointX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.MidpointY.ordinal())) {
                    lengthOfSegment(goalKind, PointKind.PointB, PointKind.LineAB);
                    return true;
                }
                if (foundParentsInBuildOrder.contains(PointKind.LineAB.ordinal()) && foundParentsInBuildOrder.contains(PointKind.LineAC.ordinal())) {
                    // Tried last: A as the crossing of lines AB and AC.
                    solveLineIntersection(goalKind, PointKind.LineAB, PointKind.LineAC);
                    return true;
                }
                break;
            case PointB:
                if (foundParentsInBuildOrder.contains(PointKind.LengthAB.ordinal()) && foundParentsInBuildOrder.contains(PointKind.LineAB.ordinal())
                        && foundParentsInBuildOrder.contains(PointKind.MidpointX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.MidpointY.ordinal())) {
                    lengthOfSegment(goalKind, PointKind.PointA, PointKind.LineAB);
                    return true;
                }
                if (foundParentsInBuildOrder.contains(PointKind.MidpointX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.MidpointY.ordinal())
                        && foundParentsInBuildOrder.contains(PointKind.PointAX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointAY.ordinal())) {
                    solveMidpointOfSegment(goalKind);
                    return true;
                }
                // Same as the PointA case: the stored fields bisectorAB, pointAX and pointAY are
                // what holdsBisector sees.
                if (foundParentsInBuildOrder.contains(PointKind.BisectorAB.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointAX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointAY.ordinal())
                        && checker.holdsBisector(bisectorAB, pointAX, pointAY)) {
                    projectOntoLine(goalKind, PointKind.BisectorAB, PointKind.PointA);
                    return true;
                }
                if (foundParentsInBuildOrder.contains(PointKind.LengthAB.ordinal()) && foundParentsInBuildOrder.contains(PointKind.LineAB.ordinal())
                        && foundParentsInBuildOrder.contains(PointKind.PointAX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointAY.ordinal())) {
                    solvePointOnLineAtDistance(goalKind, PointKind.LineAB, PointKind.PointA);
                    return true;
                }
                if (foundParentsInBuildOrder.contains(PointKind.VectorUX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.VectorUY.ordinal())
                        && foundParentsInBuildOrder.contains(PointKind.PointAX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointAY.ordinal())) {
                    transformPoint(goalKind, PointKind.PointA, PointKind.PointB, PointKind.VectorU);
                    return true;
                }
                break;
            case Midpoint:
                if (foundParentsInBuildOrder.contains(PointKind.PointAX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointAY.ordinal())
                        && foundParentsInBuildOrder.contains(PointKind.PointBX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointBY.ordinal())) {
                    // Four endpoint coordinates come first. Otherwise the midpoint is where line
                    // AB meets its perpendicular bisector.
                    buildMidpoint();
                    return true;
                }
                if (foundParentsInBuildOrder.contains(PointKind.LineAB.ordinal()) && foundParentsInBuildOrder.contains(PointKind.BisectorAB.ordinal())) {
                    solveLineIntersection(goalKind, PointKind.LineAB, PointKind.BisectorAB);
                    return true;
                }
                break;
            case PointZ:
                if (foundParentsInBuildOrder.contains(PointKind.ParallelLineAB.ordinal())
                        && foundParentsInBuildOrder.contains(PointKind.PerpendicularLineAB.ordinal())) {
                    // Both lines here are built through Z and are perpendicular to each other, so
                    // their single crossing is Z.
                    solveLineIntersection(goalKind, PointKind.ParallelLineAB, PointKind.PerpendicularLineAB);
                    return true;
                }
                break;
            case VectorU:
                if (foundParentsInBuildOrder.contains(PointKind.PointAX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointAY.ordinal())
                        && foundParentsInBuildOrder.contains(PointKind.PointBX.ordinal()) && foundParentsInBuildOrder.contains(PointKind.PointBY.ordinal())) {
                    // The vector is built from both full points, so all four coordinates are
                    // required.
                    constructVectorDifference(goalKind, PointKind.PointA, PointKind.PointB);
                    return true;
                }
                break;
            // Kinds with no rule here, such as the C coordinates, return false straight away.
            default:
                return false;
        }
        // Reached by every break, meaning no rule of the goal's case had all its parents found.
        return false;
    }



	public Construction getComputedLine(int index) {
		// An index outside PointKind's ordinals throws here. Kinds with no line give null.
		PointKind kind = PointKind.values()[index];
		switch (kind) {
		case BisectorAB:
			return this.bisectorAB2;
		case LineAB:
			return this.lineAB2;
		case LineAC:
			// LineAC is answered by currentConstruction, not by the lineAC field. That field is
			// the one setLine and getLine use.
			return this.currentConstruction;
		case LineAngleBisector:
			return this.angleBisectorLine;
		default:
			return null;
		}
	}

	private GraphItem getComputedPoint(int index) {
		// A computed point exists only when both of its coordinates are set and neither is a
		// variable.
		if (!hasComputedPoint(index)) {
			return null;
		}
		PointKind kind = PointKind.values()[index];
		switch (kind) {
		case PointA:
			return new GraphItem(this.computedAX, this.computedAY, null);
		case PointB:
			return new GraphItem(this.computedBX, this.computedBY, null);
		case PointC:
			return new GraphItem(this.computedCX, this.computedCY, null);
		case Midpoint:
			return new GraphItem(this.computedMidpointX, this.computedMidpointY, null);
		case PointZ:
			return new GraphItem(this.computedZX, this.computedZY, null);
		default:
			return null;
		}
	}

	private PlaneVector getVector(int index) {
		PointKind kind = PointKind.values()[index];
		switch (kind) {
		// VectorU is the only vector held. Every other kind gives null.
		case VectorU:
			return this.vectorU;
		default:
			return null;
		}
	}

	private Expression getComputedX(int index) {
		PointKind kind = PointKind.values()[index];
		switch (kind) {
		case PointA:
			return this.computedAX;
		case PointB:
			return this.computedBX;
		case PointC:
			return this.computedCX;
		case Midpoint:
			return this.computedMidpointX;
		case PointZ:
			return this.computedZX;
		default:
			return null;
		}
	}

	private Expression getComputedY(int index) {
		PointKind kind = PointKind.values()[index];
		switch (kind) {
		case PointA:
			return this.computedAY;
		case PointB:
			return this.computedBY;
		case PointC:
			return this.computedCY;
		case Midpoint:
			return this.computedMidpointY;
		case PointZ:
			return this.computedZY;
		default:
			return null;
		}
	}

	/**
	 * Registers display names for the two lines, the points A, B and Midpoint, and their
	 * coordinates. These are handed to a new construction in the ReflectPointAboutLine session.
	 */
	private GeometryConstruction createReflectionConstruction() {
		Buffer mode = ExpressionBuilder.createBuffer();
		mode.setName(PointKind.LineAB.ordinal(), LabelFormatter.nameOf(PointKind.LineAB.ordinal()));
		mode.setName(PointKind.BisectorAB.ordinal(), LabelFormatter.nameOf(PointKind.BisectorAB.ordinal()));

		mode.setName(PointKind.PointA.ordinal(), LabelFormatter.nameOf(PointKind.PointA.ordinal()));
		mode.setName(PointKind.PointAX.ordinal(), LabelFormatter.nameOf(PointKind.PointAX.ordinal()));
		mode.setName(PointKind.PointAY.ordinal(), LabelFormatter.nameOf(PointKind.PointAY.ordinal()));

		mode.setName(PointKind.PointB.ordinal(), LabelFormatter.nameOf(PointKind.PointB.ordinal()));
		mode.setName(PointKind.PointBX.ordinal(), LabelFormatter.nameOf(PointKind.PointBX.ordinal()));
		mode.setName(PointKind.PointBY.ordinal(), LabelFormatter.nameOf(PointKind.PointBY.ordinal()));

		mode.setName(PointKind.Midpoint.ordinal(), LabelFormatter.nameOf(PointKind.Midpoint.ordinal()));
		mode.setName(PointKind.MidpointX.ordinal(), LabelFormatter.nameOf(PointKind.MidpointX.ordinal()));
		mode.setName(PointKind.MidpointY.ordinal(), LabelFormatter.nameOf(PointKind.MidpointY.ordinal()));
		return new GeometryConstruction(Session.ReflectPointAboutLine, mode);
	}

	private VectorAngleCalculator createAngleBetweenVectors() {
		Buffer formats = VectorAngleSymbols.createBuffer(VectorAngleCalculator.Mode.General, false);
		// The factory's angle slot is labelled with the AngleBetweenLines name. The u and v
		// components take the VectorU/VectorV coordinate names.
		formats.setLabel(CoordinateKey.AngleBetweenUAndV.ordinal(),
				LabelFormatter.labelOf(PointKind.AngleBetweenLines.ordinal()));
		formats.setLabel(CoordinateKey.UxCoordinate.ordinal(), LabelFormatter.labelOf(PointKind.VectorUX.ordinal()));
		formats.setLabel(CoordinateKey.UyCoordinate.ordinal(), LabelFormatter.labelOf(PointKind.VectorUY.ordinal()));
		formats.setLabel(CoordinateKey.VxCoordinate.ordinal(), LabelFormatter.labelOf(PointKind.VectorVX.ordinal()));
		formats.setLabel(CoordinateKey.VyCoordinate.ordinal(), LabelFormatter.labelOf(PointKind.VectorVY.ordinal()));
		return new VectorAngleCalculator(VectorAngleCalculator.Mode.General, formats, false);
	}

	private boolean isMidpointOrLineAB(PointKind kind) {
		return kind == PointKind.Midpoint || kind == PointKind.LineAB;
	}

	/**
	 * Clears both the entered and the computed coordinates of the point. Kinds that are not points
	 * are ignored.
	 */
	private void clearPoint(int index) {
		PointKind kind = PointKind.values()[index];
		switch (kind) {
		case PointA:
			this.pointAX = null;
			this.pointAY = null;
			this.computedAX = null;
			this.computedAY = null;
			break;
		case PointB:
			this.pointBX = null;
			this.pointBY2 = null;
			this.computedBX = null;
			this.computedBY = null;
			break;
		case PointC:
			this.pointCX = null;
			this.pointCY = null;
			this.computedCX = null;
			this.computedCY = null;
			break;
		case Midpoint:
			this.midpointX = null;
			this.midpointY = null;
			this.computedMidpointX = null;
			this.computedMidpointY = null;
			break;
		case PointZ:
			this.pointZX = null;
			this.pointZY = null;
			this.computedZX = null;
			this.computedZY = null;
			break;
		}
	}

	private boolean isVectorX(int index) {
		PointKind kind = PointKind.values()[index];
		switch (kind) {
		case VectorUX:
		case VectorVX:
			return true;
		}
		return false;
	}

	/**
	 * Entered coordinates and lines set through setLine are kept. Only derived results are
	 * dropped.
	 */
	@Override
	public void clearDerived() {
		this.computedAX = null;
		this.computedAY = null;
		this.computedBX = null;
		this.computedBY = null;
		this.computedCX = null;
		this.computedCY = null;
		this.computedMidpointX = null;
		this.computedMidpointY = null;
		this.computedZX = null;
		this.computedZY = null;
		// The four computed lines are emptied in place rather than replaced, so getComputedLine
		// keeps returning the same objects. They must already exist, or this throws.
		this.lineAB2.clear();
		this.bisectorAB2.clear();
		this.currentConstruction.clear();
		this.angleBisectorLine.clear();
	}

	private boolean isVectorY(int index) {
		PointKind kind = PointKind.values()[index];
		switch (kind) {
		case VectorUY:
		case VectorVY:
			return true;
		}
		return false;
	}

	// A point counts as given as soon as one of its coordinates is given.
	private void markPointGiven(int pointIndex) {
		// The contains check keeps the point from being added twice.
		if (!this.givenElements.contains(pointIndex)
				&& (this.givenElements.contains(this.stepBuilder.xCoordinateOf(pointIndex))
						|| this.givenElements.contains(this.stepBuilder.yCoordinateOf(pointIndex)))) {
			this.givenElements.add(pointIndex);
		}
	}

	private boolean isPointX(int index) {
		PointKind kind = PointKind.values()[index];
		switch (kind) {
		case PointAX:
		case PointBX:
		case PointCX:
		case MidpointX:
		case PointZX:
			return true;
		}
		return false;
	}

	private void markPointsGiven() {
		markPointGiven(PointKind.PointA.ordinal());
		markPointGiven(PointKind.PointB.ordinal());
		markPointGiven(PointKind.PointC.ordinal());
		markPointGiven(PointKind.Midpoint.ordinal());
		markPointGiven(PointKind.PointZ.ordinal());
	}

	private boolean isPointY(int index) {
		PointKind kind = PointKind.values()[index];
		switch (kind) {
		case PointAY:
		case PointBY:
		case PointCY:
		case MidpointY:
		case PointZY:
			return true;
		}
		return false;
	}

	private boolean haveEqualValues(PointKind firstIndex, PointKind secondIndex) {
		Expression firstCoord = getValue(firstIndex.ordinal());
		Expression secondCoord = getValue(secondIndex.ordinal());
		// A missing value on either side gives false, never an exception.
		if (firstCoord != null && secondCoord != null) {
			return MathUtil.areEqual(firstCoord.getValue(), secondCoord.getValue());
		}
		return false;
	}

	// True when at least one entered coordinate of the point is a concrete value.
	private boolean hasPoint(int index) {
		PointKind kind = PointKind.values()[index];
		switch (kind) {
		// A point is false only when both coordinates are null or variables. One concrete
		// coordinate is enough.
		case PointA:
			return !((this.pointAX == null || Variable.isVariable(this.pointAX))
					&& (this.pointAY == null || Variable.isVariable(this.pointAY)));
		case PointB:
			return !((this.pointBX == null || Variable.isVariable(this.pointBX))
					&& (this.pointBY2 == null || Variable.isVariable(this.pointBY2)));
		case PointC:
			return !((this.pointCX == null || Variable.isVariable(this.pointCX))
					&& (this.pointCY == null || Variable.isVariable(this.pointCY)));
		case Midpoint:
			return !((this.midpointX == null || Variable.isVariable(this.midpointX))
					&& (this.midpointY == null || Variable.isVariable(this.midpointY)));
		case PointZ:
			return !((this.pointZX == null || Variable.isVariable(this.pointZX))
					&& (this.pointZY == null || Variable.isVariable(this.pointZY)));
		}
		return false;
	}

	private boolean isInputElement(PointKind kind) {
		if (hasValue(kind.ordinal()) && !isPointX(kind.ordinal()) && !isPointY(kind.ordinal())
				&& !isVectorX(kind.ordinal()) && !isVectorY(kind.ordinal())) {
			// Among valued elements, the construction's own kind and Midpoint/LineAB are excluded
			// from input.
			if ((this.constructionKind == null || kind != this.constructionKind) && !isMidpointOrLineAB(kind)) {
				return true;
			}
		}
		// Coordinates and vector components never count as input through the first branch. They
		// count only when the point or vector they belong to is sought.
		return (isPointX(kind.ordinal()) || isPointY(kind.ordinal()))
				&& this.soughtElements.contains(this.stepBuilder.pointOf(kind.ordinal()))
				|| (isVectorX(kind.ordinal()) || isVectorY(kind.ordinal()))
						&& this.soughtElements.contains(this.stepBuilder.vectorOf(kind.ordinal()));
	}

	private boolean hasComputedPoint(int index) {
		PointKind kind = PointKind.values()[index];
		switch (kind) {
		case PointA:
			return this.computedAX != null && this.computedAY != null && !Variable.isVariable(this.computedAX)
					&& !Variable.isVariable(this.computedAY);
		case PointB:
			return this.computedBX != null && this.computedBY != null && !Variable.isVariable(this.computedBX)
					&& !Variable.isVariable(this.computedBY);
		case PointC:
			return this.computedCX != null && this.computedCY != null && !Variable.isVariable(this.computedCX)
					&& !Variable.isVariable(this.computedCY);
		case Midpoint:
			return this.computedMidpointX != null && this.computedMidpointY != null && !Variable.isVariable(this.computedMidpointX)
					&& !Variable.isVariable(this.computedMidpointY);
		case PointZ:
			return this.computedZX != null && this.computedZY != null && !Variable.isVariable(this.computedZX)
					&& !Variable.isVariable(this.computedZY);
		}
		return false;
	}

	public Session getSession() { return this.constructionMode; }

	public static String titleOf(Session mode) {
		switch (mode) {
		case Segment:
			return Messages.get("Odcinek");
		case TwoPoints:
			return Messages.get("Dwa punkty");
		case DistanceFromPointToLine:
			return Messages.get("Odleg\u0142o\u015b\u0107 punktu od prostej");
		case TwoLines:
			return Messages.get("Dwie proste");
		case ReflectPointAboutLine:
			return Messages.get("Symetria punktu względem prostej");
		case ReflectPointAboutPoint:
			return Messages.get("Symetria punktu względem punktu");
		case TranslatePointByVector:
			return Messages.get("Przesunięcie punktu o wektor");
		case TranslateLineByVector:
			return Messages.get("Przesunięcie prostej o wektor");
		case ReflectLineAboutLine:
			return Messages.get("Symetria prostej względem prostej");
		case ReflectLineAboutPoint:
			return Messages.get("Symetria prostej względem punktu");
		case AngleBisectorOfTwoLines:
			return Messages.get("Dwusieczne kątów między prostymi");
		case AngleBisector:
			return Messages.get("Dwusieczna kąta");
		case AngleValue:
			return Messages.get("Kąt wyznaczony przez trzy punkty");
		case TwoLinesDistance:
			return Messages.get("Odległość między prostymi");
		case ThreePointsLocation:
			return Messages.get("Położenie trzech punktów");
		case PointLineLocation:
			return Messages.get("Położenie punktu względem prostej");
		case LineLineLocation:
			return Messages.get("Wzajemne położenie dwóch prostych");
		}
		return null;
	}

	/**
	 * Kinds without a line slot are ignored silently.
	 */
	private void setLine(int index, Construction line) {
		PointKind kind = PointKind.values()[index];
		switch (kind) {
		case BisectorAB:
			this.bisectorAB = line;
			break;
		case PerpendicularLineAB:
			this.perpendicularLine = line;
			break;
		case ParallelLineAB:
			this.parallelLine = line;
			break;
		case LineAB:
			this.lineAB = line;
			break;
		case LineABReflected:
			this.lineABReflected = line;
			break;
		case LineAC:
			this.lineAC = line;
			break;
		case LineAngleBisector:
			this.lineAngleBisector = line;
			break;
		}
	}

	private Construction getLine(int index) {
		PointKind kind = PointKind.values()[index];
		switch (kind) {
		case BisectorAB:
			return this.bisectorAB;
		case PerpendicularLineAB:
			return this.perpendicularLine;
		case ParallelLineAB:
			return this.parallelLine;
		case LineAB:
			return this.lineAB;
		case LineABReflected:
			return this.lineABReflected;
		case LineAC:
			return this.lineAC;
		case LineAngleBisector:
			return this.lineAngleBisector;
		}
		return null;
	}

	private LinearSystemSolver solveSystem(PointKind target, Construction eq1, Construction eq2, boolean logIntro) {
		if (logIntro) {
			// The unknowns are passed as null only because showIntro is true. With showIntro
			// false, describeSystem reads unknownX.ordinal() and unknownY.ordinal() and would
			// throw on null.
			this.describeSystem(target, eq1, eq2, true, null, null);
		}

		// Each equation is passed as its left and right side and solved by elimination. The caller
		// reads the result from the returned solver.
		LinearSystemSolver solver = new LinearSystemSolver(false);
		solver.setVerbose(false);
		solver.setLeftSideEquation1(eq1.getLeft());
		solver.setRightSideEquation1(eq1.getRight());
		solver.setLeftSideEquation2(eq2.getLeft());
		solver.setRightSideEquation2(eq2.getRight());
		solver.solveByElimination();
		return solver;
	}

	private void describeSystem(PointKind target, Construction eq1, Construction eq2, boolean showIntro,
			PointKind unknownX, PointKind unknownY) {
		int index = target.ordinal();
		// Moves everything to one side and checks for "y". The flag passed to the solver is true
		// only when the equation has no y.
		boolean e1 = Equations.containsVariable(Operation.difference(eq1.getLeft(), eq1.getRight()), "y");
		EquationSolver solver1 = EquationSolver.ofEquation(eq1.getLeft(), eq1.getRight(), !e1);
		ArrayList<Solution> sols1 = solver1.getSolutions();
		// Uses the solver's second solution, so the solver must return at least two. Only that one
		// is labelled, highlighted and added to the steps.
		Solution sol1 = sols1.get(1);
		// With an intro the rows read "Równanie I" and "II". Otherwise each row takes the
		// registered name of its unknown.
		if (showIntro) {
			sol1.getRow(0).setLabel(Messages.get("R\u00f3wnanie") + " I");
		} else {
			sol1.getRow(0).setLabel(this.elementNames.get(unknownX.ordinal()));
		}
		Relation linkRel;
		new Construction(new Variable(solver1.getUnknown().getName(), solver1.getUnknown().getAliases()),
				solver1.getResult(), linkRel = Relation.Equal);
		sols1.get(1).getStyle().setHighlighted(true);
		this.stepsOf(index).addSolution(sols1.get(1));

		boolean e2 = Equations.containsVariable(Operation.difference(eq2.getLeft(), eq2.getRight()), "y");
		EquationSolver solver2 = EquationSolver.ofEquation(eq2.getLeft(), eq2.getRight(), !e2);
		ArrayList<Solution> sols2 = solver2.getSolutions();
		Solution sol2 = sols2.get(1);
		if (showIntro) {
			sol2.getRow(0).setLabel(Messages.get("R\u00f3wnanie") + " II");
		} else {
			sol2.getRow(0).setLabel(this.elementNames.get(unknownY.ordinal()));
		}
		new Construction(new Variable(solver2.getUnknown().getName(), solver2.getUnknown().getAliases()),
				solver2.getResult(), linkRel);
		sols2.get(1).getStyle().setHighlighted(true);
		this.stepsOf(index).addSolution(sols2.get(1));
	}

	private Construction solveFor(Expression slope, Variable xVar, Variable yVar) {
		// The resulting construction is xVar = right side of the line built from slope and yVar.
		LineEquation line = new LineEquation(slope, yVar);
		line.update();
		return new Construction(xVar, line.getRightSide(), Relation.Equal);
	}

	private void computeIntercept(int pointKindIndex, LineEquation equation, Expression pointX, Expression pointY,
			PointKind pointKind, PointKind xKind, PointKind yKind) {
		// b is the only unknown in the substituted equation. The solver is pinned to it
		// explicitly.
		Variable bVar = new Variable("b", new String[] { "b" });
		this.addDescription(pointKindIndex,
				new TextBuilder().format(Messages.get("Wstawiamy do r\u00f3wnania wsp\u00f3\u0142rz\u0119dne punktu %s oraz wsp\u00f3\u0142czynnik kierunkowy i obliczamy %s"),
						LabelFormatter.nameOf(yKind.ordinal()), new String[] { bVar.getSymbol() }));
		Buffer bLinearForm = new Buffer();
		bLinearForm.set(0, bVar.toTerm());
		SolverOptions linearEq = new SolverOptions(bLinearForm);
		EquationSolver solver = EquationSolver.ofExpression(this.stepBuilder.substitutePoint(pointKind.ordinal(),
				xKind.ordinal(), equation.getSlope(), bVar, pointX, pointY).f(), linearEq);
		solver.setUnknown(bLinearForm.get(0));
		ArrayList<Solution> sols = solver.getSolutions();
		this.stepsOf(pointKindIndex).addSolution(sols.get(1));
		// The substitution step is recorded even when no b is found. The line is stored and the
		// result step is added only when the solver reports success.
		if (solver.isSolved()) {
			// The intercept is set first, then update and normalize. The right side is read only
			// after them, so the stored line y = ... uses the new b.
			equation.setIntercept(solver.getResult());
			equation.update();
			equation.normalize();
			Construction linkedLine = new Construction(new Variable("y"), equation.getRightSide(), Relation.Equal);
			this.setLine(pointKindIndex, linkedLine);
			this.stepsOf(pointKindIndex).addStep(new Step(
					this.stepBuilder.equation(linkedLine.getLeft().toTerm(), linkedLine.getRight().toTerm()),
					ElementKind.Result));
		}
	}

	private GraphItem getGraphItem(int index) {
		// A point may still carry one null or variable coordinate here, since hasPoint needs just
		// one concrete value.
		if (!hasPoint(index)) {
			return null;
		}
		PointKind kind = PointKind.values()[index];
		switch (kind) {
		case PointA:
			return new GraphItem(this.pointAX, this.pointAY);
		case PointB:
			return new GraphItem(this.pointBX, this.pointBY2);
		case PointC:
			return new GraphItem(this.pointCX, this.pointCY);
		case Midpoint:
			return new GraphItem(this.midpointX, this.midpointY);
		case PointZ:
			return new GraphItem(this.pointZX, this.pointZY);
		default:
			return null;
		}
	}

	@Override
	public String getTitle() {
		return titleOf(this.constructionMode);
	}


  @Override
  public Expression getValue(int expressionIndex) {
    // An index outside PointKind's range throws; kinds without a case return null.
    switch (PointKind.values()[expressionIndex]) {
      case PointAX: return getPointAX();
      case PointAY: return getPointAY();
      case PointBX: return getPointBX();
      case PointBY: return getPointBY();
      case PointCX: return getPointCX();
      case PointCY: return getPointCY();
      case MidpointX: return getMidpointX();
      case MidpointY: return getMidpointY();
      case PointZX: return getPointZX();
      case PointZY: return getPointZY();
      case LengthAB: return getLengthAB();
      case DistanceFromPointZToLineAB: return getDistanceFromPointZToLineAB();
      case DistanceBetweenLines: return getDistanceBetweenLines();
      case DescriptiveCondition: return getDescriptiveCondition();
      case AngleBetweenLines: return getAngleBetweenLines();
      case BisectorAB: return getBisectorAB();
      case PerpendicularLineAB: return getPerpendicularLine();
      case ParallelLineAB: return getParallelLine();
      case LineAB: return getLineAB();
      case LineABReflected: return getLineABReflected();
      case LineAC: return getLineAC();
      case LineAngleBisector: return getLineAngleBisector();
      case VectorUX: return getVectorUX();
      case VectorUY: return getVectorUY();
    }
    return null;
  }

  public void solvePointReflection(PointKind pointA, PointKind pointB, PointKind pointC) {
		Construction line = getLine(pointB.ordinal());
		// Nothing is begun or finished unless the line is valid and the centre's input is
		// complete; the solution is then left untouched.
		if (line != null && line.isValid() && isInputComplete(pointC.ordinal())) {
      Expression pointXC = pointXOf(pointC.ordinal()), pointYC = pointYOf(pointC.ordinal());
      int indexA = pointA.ordinal();
			beginSolution(indexA);
      Solution solution = getSolution(indexA);
      // Works on clones of the sides, so the solver and the subtraction act on copies rather than
      // the stored line's expressions.
      Construction lo = new Construction(line.getLeft().clone(), line.getRight().clone(), line.getRelation());
			Expression difference = Operation.subtract(lo.getLeft(), lo.getRight());
			// The solver's third argument is true only when there is no y.
			boolean containsY = Equations.containsVariable(difference, "y");
			boolean containsX = Equations.containsVariable(difference, "x");
			EquationSolver lineEquationSolver = EquationSolver.solve(lo.getLeft(), lo.getRight(), !containsY);
			ArrayList<Solution> eo = lineEquationSolver.getSteps();
			Construction l = new Construction(new Variable(lineEquationSolver.getVariable().getName(), lineEquationSolver.getVariable().getSubscripts()), lineEquationSolver.getResult(), Relation.Equal);
			// When the centre lies on the line, the reflected line equals the line itself, so the
			// solver's steps and the same equation form the result.
			if (checker.containsPoint(l, pointXC, pointYC)) {
        setDependencies(indexA, new int[]{pointB.ordinal(), pointC.ordinal()});
        // Assumes the solver returned at least two step groups; the first step gets the line's
        // label.
        eo.get(1).getStep(0).setLabel(labelNames.get(pointB.ordinal()));
        solution.addSteps(eo.get(1));
				checkPointOnLine(indexA, pointB, pointC, l, pointXC, pointYC);

        StepDescription desc = new TextBuilder().format(Messages.translate("Punkt symetrii należy do prostej, więc prosta przekształcona ma takie samo równanie jak %s"), LabelFormatter.labelOf(pointB.ordinal()));
				solution.addStep(new Step(stepBuilder.lineEquation(l.getLeft().displayForm(), l.getRight().displayForm()), 0, 0, FontStyle.NormalBold, -1, desc, null, false, ElementKind.Result));
				setLine(indexA, l.clone());
			} else {
				if (containsY) {
					if (containsX) {
            setDependencies(indexA, new int[]{pointB.ordinal(), pointC.ordinal()});
            eo.get(1).getStep(0).setLabel(labelNames.get(pointB.ordinal()));
            solution.addSteps(eo.get(1));

            Variable v2 = new Variable("b", new String[]{"b"});
            String nameA = labelNames.get(pointA.ordinal());
            solution.addStep(new Step(stepBuilder.reflectedLineHeader(indexA, pointC.ordinal(), null, v2), nameA));
            LineEquation eq2 = new LineEquation(l.getRight().clone(), new Variable("x"));
            StepDescription desc = new TextBuilder().format(Messages.translate("Prosta przekształcona w symetrii względem punktu ma ten sam współczynnik kierunkowy co prosta %s"), LabelFormatter.labelOf(pointB.ordinal()));
            solution.addStep(new Step(stepBuilder.slopeEquation(stepBuilder.lineIndex(pointA.ordinal()), eq2.getSlope()), desc));

            // wyszukuje punkt na prostej
            PointKind v0 = PointKind.PointA;
            StepDescription desc2 = new TextBuilder().format(Messages.translate("Wyznaczamy współrzędne dowolnego punktu na prostej %s np. gdy x=%s"), LabelFormatter.labelOf(pointB.ordinal()), new String[]{"0"});
            Constant x2 = new Constant(0L);
            Expression y2;
            // No intercept means no constant term, so the point at x=0 is the origin.
            if (eq2.getIntercept() != null) y2 = eq2.getIntercept().clone();
            else y2 = new Constant(0L);
						// The slope was read above, before this substitution. From here eq2 holds
						// the value at x=0, and this changed eq2 is what computeIntercept
						// receives.
						eq2.setExpression(eq2.getExpression().substitute("x", new Constant(0L)));
            ArrayList<Solution> eo1 = EquationSolver.solve(l.getLeft(), eq2.getExpression().clone(), false).getSteps();
            eo1.get(1).getStep(0).setDescription(desc2);
            solution.addSteps(eo1.get(1));
            solution.addStep(new Step(stepBuilder.pointCoordinates(v0.ordinal(), x2, y2).tokens()));
            PointKind v0b = PointKind.PointB;

            // Passes the chosen point (0, y2) and the centre; the pair's first and second are used
            // as x and y of the point handed to computeIntercept.
            Pair<Expression, Expression> pair = reflectPointThroughCenter(indexA, x2, y2, pointXC, pointYC, pointC, v0, v0b);
            computeIntercept(indexA, eq2, pair.first, pair.second, pointB, pointC, v0b);
          } else {
            Variable v0 = new Variable("y");
            Variable v2 = new Variable("b", new String[]{"b"});
					  setDependencies(indexA, new int[]{pointB.ordinal(), pointC.ordinal()});
            solution.addSteps(eo.get(1));
            addComment(indexA, new TextBuilder().format(Messages.translate("Prosta %s po przekształceniu w symetrii względem punktu %s ma równanie"), new String[]{"y=b"}, LabelFormatter.labelOf(pointC.ordinal())));
            // A horizontal line y=b reflected through a point with y-coordinate s becomes y=2s-b;
            // y=3 through (1,5) gives y=7.
            Operation v1 = new Operation(Operation.multiply(new Constant(2L), new Variable("s", LabelFormatter.labelOf(stepBuilder.pointYIndex(pointC.ordinal())))), Operation.Operator.Addition);
            v1.addOperand(Operation.negate(v2));
            solution.addStep(new Step(stepBuilder.equation(v0.displayForm(), v1)));
            v1.substitute("s", pointYC.clone());
            v1.substitute("b", l.getRight().clone());
            solution.addStep(new Step(stepBuilder.equation(v0.displayForm(), v1)));
            v1.simplify();
            solution.addStep(new Step(stepBuilder.equation(v0.displayForm(), v1), ElementKind.Result));
            setLine(indexA, new Construction(v0, v1, Relation.Equal));
          }
				} else {
					Variable v0 = new Variable("x");
					Variable v2 = new Variable("b", new String[]{"c"});
					setDependencies(indexA, new int[]{pointB.ordinal(), pointC.ordinal()});
          solution.addSteps(eo.get(1));
					addComment(indexA, new TextBuilder().format(Messages.translate("Prosta %s po przekształceniu w symetrii względem punktu %s ma równanie"), new String[]{"x=c"}, LabelFormatter.labelOf(pointC.ordinal())));
					// Vertical case likewise: x=c through a point with x-coordinate s gives
					// x=2s-c; x=1 through (4,0) gives x=7. The variable is named "b" though shown
					// as c, so the substitution below must use "b".
					Operation v1 = new Operation(Operation.multiply(new Constant(2L), new Variable("s", LabelFormatter.labelOf(stepBuilder.pointXIndex(pointC.ordinal())))), Operation.Operator.Addition);
					v1.addOperand(Operation.negate(v2));
					solution.addStep(new Step(stepBuilder.equation(v0.displayForm(), v1)));
					v1.substitute("s", pointXC.clone());
					v1.substitute("b", l.getRight().clone());
					solution.addStep(new Step(stepBuilder.equation(v0.displayForm(), v1)));
					v1.simplify();
					solution.addStep(new Step(stepBuilder.equation(v0.displayForm(), v1), ElementKind.Result));
					setLine(indexA, new Construction(v0, v1, Relation.Equal));
				}
			}
      // Reached in every branch once beginSolution has run, so each begun solution is finished.
      finishSolution(indexA);
		}
	}

  public Expression getPointAX() {
		return pointAX;
	}

	public void setPointZY(Expression pointZY) {
		Expression last = this.pointZY;
		// The field is assigned before notifying, and listeners receive the new and previous
		// values.
		this.pointZY = pointZY;
		notifyValueChanged(PointKind.PointZY.ordinal(), this.pointZY, last);
	}

	public void solveLinesRelation(PointKind pointA, PointKind pointB, PointKind pointC) {
		Construction lineA = getLine(pointB.ordinal());
		Construction lineB = getLine(pointC.ordinal());
		// Returns before beginSolution when either line is undefined, so no solution is left open.
		if (!checker.isDefined(lineA) || !checker.isDefined(lineB)) return;

		int indexA = pointA.ordinal();
		beginSolution(indexA);
		Solution solution = getSolution(indexA);
		int lineIndexB = stepBuilder.lineIndex(pointB.ordinal());
		int lineIndexC = stepBuilder.lineIndex(pointC.ordinal());
		setDependencies(indexA, new int[]{pointB.ordinal(), pointC.ordinal()});
		ArrayList<Solution> eo1, eo2;
		boolean varXIsCoefficient1, varYIsCoefficient1, varXIsCoefficient2, varYIsCoefficient2;
		EquationSolver lineEquationSolver;
		Construction l, lo;
		LineEquation l0, l1;
		Expression difference;

		lo = new Construction(lineA.getLeft().clone(), lineA.getRight().clone(), lineA.getRelation());
		difference = Operation.subtract(lo.getLeft(), lo.getRight());
		varXIsCoefficient1 = Equations.containsVariable(difference, "y");
		varYIsCoefficient1 = Equations.containsVariable(difference, "x");
		lineEquationSolver = EquationSolver.solve(lo.getLeft(), lo.getRight(), !varXIsCoefficient1);
		eo1 = lineEquationSolver.getSteps();
		l = new Construction(new Variable(lineEquationSolver.getVariable().getName(), lineEquationSolver.getVariable().getSubscripts()), lineEquationSolver.getResult(), Relation.Equal);

		lo = new Construction(lineB.getLeft().clone(), lineB.getRight().clone(), lineB.getRelation());
		difference = Operation.subtract(lo.getLeft(), lo.getRight());
		varXIsCoefficient2 = Equations.containsVariable(difference, "y");
		varYIsCoefficient2 = Equations.containsVariable(difference, "x");
		lineEquationSolver = EquationSolver.solve(lo.getLeft(), lo.getRight(), !varXIsCoefficient2);
		eo2 = lineEquationSolver.getSteps();
		Construction l2 = new Construction(new Variable(lineEquationSolver.getVariable().getName(), lineEquationSolver.getVariable().getSubscripts()), lineEquationSolver.getResult(), Relation.Equal);

		if (varXIsCoefficient1) {
			// l0 and l1 exist only for lines containing y; vertical lines leave them null.
			l0 = new LineEquation(l.getRight().clone(), new Variable("x"));
			// A line with y but no x term yields no slope; it is horizontal, so its slope is set
			// to 0 for the comparison.
			if (l0.getSlope() == null) l0.setSlope(new Constant(0L));
		} else l0 = null;

		if (varXIsCoefficient2) {
			l1 = new LineEquation(l2.getRight().clone(), new Variable("x"));
			if (l1.getSlope() == null) l1.setSlope(new Constant(0L));
		} else l1 = null;

		// ustala, czy proste sie pokrywaja, sa rownolegle czy prostopadle
		boolean linesSame = false, linesParallel = false, linesPerpendicular = false;
		// True when at least one line contains y and at least one contains x; otherwise both are
		// x=c or both are y=b.
		if ((varXIsCoefficient1 || varXIsCoefficient2) && (varYIsCoefficient1 || varYIsCoefficient2)) {
			// False only when one line contains just x and the other just y, i.e. one vertical and
			// one horizontal line, which are always perpendicular.
			if ((varXIsCoefficient1 || varYIsCoefficient2) && (varYIsCoefficient1 || varXIsCoefficient2)) {
				// Slopes are compared only when both lines contain both x and y. Any other mix
				// leaves all three flags false and falls to the intersecting branch. Example:
				// slopes 2 and -0.5 multiply to -1, so the lines are perpendicular; slopes 2 and 2
				// with intercepts 1 and 3 give parallel lines.
				if (varYIsCoefficient1 && varXIsCoefficient1 && varYIsCoefficient2 && varXIsCoefficient2 && l0.getSlope() != null && l1.getSlope() != null) {
					if (MathUtil.approximatelyEqual(l0.getSlope().getValue(), l1.getSlope().getValue())) {
						// Both intercepts missing means both lines pass through the origin, so
						// equal slopes make them the same line.
						if ((l0.getIntercept() == null && l1.getIntercept() == null) || (l0.getIntercept() != null && l1.getIntercept() != null && MathUtil.approximatelyEqual(l0.getIntercept().getValue(), l1.getIntercept().getValue())))
							linesSame = true;
						else linesParallel = true;
					} else if (MathUtil.approximatelyEqual(l0.getSlope().getValue() * l1.getSlope().getValue(), -1.0))
						linesPerpendicular = true;
				}
			} else linesPerpendicular = true;
		} else {
			// Both lines have the same form here, so equal constants mean the same line; x=2 and
			// x=5 are parallel.
			if (!MathUtil.approximatelyEqual(l.getRight().getValue(), l2.getRight().getValue())) linesParallel = true;
			else linesSame = true;
		}
		setDependencies(indexA, new int[]{pointB.ordinal(), pointC.ordinal()});
		eo1.get(1).getStep(0).setLabel(labelNames.get(pointB.ordinal()));
		eo1.get(1).getLastStep().setHighlighted(true);
		solution.addSteps(eo1.get(1));

		eo2.get(1).getStep(0).setLabel(labelNames.get(pointC.ordinal()));
		eo2.get(1).getLastStep().setHighlighted(true);
		solution.addSteps(eo2.get(1));

		if (linesSame) {
			addDescription(indexA, new TextBuilder().format(Messages.translate("Proste %s i %s mają takie same równania, więc się pokrywają"), LabelFormatter.labelOf(pointB.ordinal()), LabelFormatter.labelOf(pointC.ordinal())));
			Variable v4 = new Variable("sl", new String[]{Messages.translate("Proste się pokrywają")});
			setConclusion(indexA, v4);
			solution.addStep(new Step(v4.displayForm()));
		} else {
			String value = "y=b";
			// jesli proste sa rownolegle
			if (linesParallel) {
				// Both lines vertical or both horizontal: the forms alone show they are parallel,
				// so no slope condition step is added.
				if ((!varXIsCoefficient1 && !varXIsCoefficient2) || (!varYIsCoefficient1 && !varYIsCoefficient2)) {
					// A first line without y is vertical, hence x=c; otherwise both are
					// horizontal.
					String form = !varXIsCoefficient1 ? "x=c" : value;
					addDescription(indexA, new TextBuilder().format(Messages.translate("Proste %s i %s są w postaci %s, więc są równoległe, ale się nie pokrywają"), LabelFormatter.labelOf(pointB.ordinal()), LabelFormatter.labelOf(pointC.ordinal()), new String[]{form}));
				} else {
					addDescription(indexA, new TextBuilder().format(Messages.translate("Proste %s i %s są równoległe, ponieważ ich współczynniki kierunkowe spełniają zależność"), LabelFormatter.labelOf(pointB.ordinal()), LabelFormatter.labelOf(pointC.ordinal())));
					solution.addStep(new Step(stepBuilder.parallelCondition(lineIndexB, lineIndexC)));
				}
				Variable v4 = new Variable("sl", new String[]{Messages.translate("Proste są równoległe")});
				setConclusion(indexA, v4);
				solution.addStep(new Step(v4.displayForm()));
			// jesli proste sa do siebie prostopadle
			} else if (linesPerpendicular) {
				// One vertical and one horizontal line. The other path into this branch comes from
				// slopes multiplying to -1.
				if ((!varXIsCoefficient1 && !varYIsCoefficient2) || (!varYIsCoefficient1 && !varXIsCoefficient2)) {
					// In this branch a line containing y has no x, so it is shown as y=b.
					String v2 = varXIsCoefficient1 ? "y=b" : "x=c";
					String v3 = varXIsCoefficient2 ? "y=b" : "x=c";
					addDescription(indexA, new TextBuilder().format(Messages.translate("Proste %s i %s są w postaci %s oraz %s, więc są do siebie prostopadłe"), LabelFormatter.labelOf(pointB.ordinal()), LabelFormatter.labelOf(pointC.ordinal()), new String[]{v2}, new String[]{v3}));
				} else {
					addDescription(indexA, new TextBuilder().format(Messages.translate("Proste %s i %s mają różne współczynniki kierunkowe, więc nie są równoległe i przecinają się w jedynm punkcie. Sprawdzamy czy spełniony jest warunek prostopadłości prostych"), LabelFormatter.labelOf(pointB.ordinal()), LabelFormatter.labelOf(pointC.ordinal())));
					Expression v8 = Operation.multiply(new Variable("a", LabelFormatter.subscriptOf(lineIndexB)), new Variable("b", LabelFormatter.subscriptOf(lineIndexC)));
					solution.addStep(new Step(stepBuilder.equation(v8.displayForm(), new Constant(-1L))));
					// Reached only through the slope test, which requires both lines to contain x
					// and y, so l0 and l1 are set here.
					Operation slopes = new Operation(l0.getSlope(), Operation.Operator.Multiplication);
					slopes.addOperand(l1.getSlope());
					solution.addStep(new Step(stepBuilder.equation(slopes.displayForm(), new Constant(-1L))));
					addComment(indexA, new TextBuilder().format(Messages.translate("Warunek prostopadłości prostych jest spełniony")));
				}
				Variable v4 = new Variable("sl", new String[]{Messages.translate("Proste są prostopadłe")});
				setConclusion(indexA, v4);
				solution.addStep(new Step(v4.displayForm()));
			} else {
				addDescription(indexA, new TextBuilder().format(Messages.translate("Proste %s i %s mają różne współczynniki kierunkowe, więc nie są równoległe i przecinają się w jedynm punkcie. Sprawdzamy czy spełniony jest warunek prostopadłości prostych"), LabelFormatter.labelOf(pointB.ordinal()), LabelFormatter.labelOf(pointC.ordinal())));
				// A vertical line has no slope, so the perpendicularity test needs two slanted lines.
				if (l0 != null && l1 != null) {
				Expression v8 = Operation.multiply(new Variable("a", LabelFormatter.subscriptOf(lineIndexB)), new Variable("b", LabelFormatter.subscriptOf(lineIndexC)));
				solution.addStep(new Step(stepBuilder.equation(v8.displayForm(), new Constant(-1L))));
				Operation slopes = new Operation(l0.getSlope(), Operation.Operator.Multiplication);
				slopes.addOperand(l1.getSlope());
				solution.addStep(new Step(stepBuilder.relation(slopes.displayForm(), new Constant(-1L), null, false, Relation.NotEqual)));
				addComment(indexA, new TextBuilder().format(Messages.translate("Warunek prostopadłości prostych nie jest spełniony, więc proste przecinają się pod kątem innym niż 90 stopni")));
				}
				Variable v4 = new Variable("sl", new String[]{Messages.translate("Proste się przecinają")});
				setConclusion(indexA, v4);
				solution.addStep(new Step(v4.displayForm()));
			}
		}
		finishSolution(indexA);
	}

	public Expression getPointAY() {
		return pointAY;
	}

    public void buildTranslatedLine(PointKind startKind, PointKind shiftKind, PointKind targetKind) {
        PlaneVector vector = getVector(targetKind.ordinal());
        Construction currentLine = getLine(shiftKind.ordinal());

        // The method returns without starting a solution when the line or the vector is undefined.
        if (currentLine == null || !currentLine.isDefined())
            return;

        if (vector == null || !vector.isDefined(true))
            return;

        int index = startKind.ordinal();
        startSolution(index);
        Solution solution = getSolution(index);

        // The solver works on clones of both sides rather than on the stored line's own
        // expressions.
        Construction lineClone = new Construction(currentLine.getLeft().clone(), currentLine.getRight().clone(), currentLine.getRelation());

        Expression given = Operation.subtract(lineClone.getLeft(), lineClone.getRight());
        boolean y = Equations.containsVariable(given, "y");
        boolean x = Equations.containsVariable(given, "x");

        // The flag passed is true only when y is absent, which is the x=c case.
        EquationSolver equationSolver = EquationSolver.create(lineClone.getLeft(), lineClone.getRight(), !y);
        ArrayList<Solution> solutions = equationSolver.getSolutions();
        Construction newLine = new Construction(
                new Variable(equationSolver.getVariable().getName(), equationSolver.getVariable().getSubscript()),
                equationSolver.getResult(), Relation.Equal);

        // There are three shapes. With both x and y the line is read as y=f(x) and the image is
        // g(x)=f(x-p)+q. With y only it is y=b and the image is y=b+q. With x only it is x=c and
        // the image is x=c+p. For example, f(x)=2x+1 shifted by (3,-4) gives g(x)=2(x-3)+1-4=2x-9.
        if (y) {
            if (x) {
                solution.add(new Step(stepBuilder.translationTitle(index, targetKind.ordinal())));
                setDependencies(index, new int[]{shiftKind.ordinal(), targetKind.ordinal()});
                // Index 1 of the solver's list is used here and in the other two branches. The
                // list must therefore hold at least two entries. The first step is relabelled with
                // the shifted line's name.
                solutions.get(1).getItem(0).setLabel(elementNames.get(shiftKind.ordinal()));
                solution.append(solutions.get(1));

                solution.add(new Step(stepBuilder.equationLines(new String[]{"f(x)"}, newLine.getRight().toLatex())));

                solution.add(new Step(stepBuilder.translationDescription(index, targetKind.ordinal(), vector.getX(), vector.getY())));
                // A zero x shift skips the substitution of x-p.
                Expression newEquation = vector.getX().isZero() ? newLine.getRight() :
                        newLine.getRight().substitute("x", Operation.subtract(new Variable("x"), vector.getX()));
                // The unsimplified sum is shown first, then simplified and shown again below. With
                // a zero y shift only one g(x) step appears.
                if (!vector.getY().isZero()) {
                    Operation eq = new Operation(newEquation.clone(), Operation.Operator.Addition);
                    eq.addOperand(vector.getY().clone());
                    solution.add(new Step(stepBuilder.equation(new String[]{"g(x)"}, eq)));
                    eq.simplify();
                    newEquation = eq;
                }
                solution.add(new Step(stepBuilder.equation(new String[]{"g(x)"}, newEquation)));

                // The left side stays the variable the solver isolated.
                newLine.setRight(newEquation);

                setLine(index, newLine);

                solution.add(new Step(stepBuilder.equationLines(newLine.getLeft().toLatex(), newLine.getRight().toLatex()), ElementKind.Result));
            } else {
                Variable y1 = new Variable("y");

                setDependencies(index, new int[]{shiftKind.ordinal(), targetKind.ordinal()});
                solution.append(solutions.get(1));

                setHeader(index, new TextBuilder().format(Messages.translate("Równanie obrazu prostej %s przy przesunięciu o wektor %s"), new String[]{
                        "y=b"}, LabelFormatter.format(targetKind.ordinal())));

                Expression eq = Operation.sum(new Variable("b"), new Variable("q", LabelFormatter.format(stepBuilder.vectorYId(targetKind.ordinal()))));
                solution.add(new Step(stepBuilder.equation(y1.toLatex(), eq)));
                // The template b+q is shown first, then with the values substituted. It is
                // simplified in place, and the result step shows the simplified form. For example,
                // y=3 shifted by (2,-5) gives y=-2.
                eq = eq.substitute("b", newLine.getRight().clone()).substitute("q", vector.getY().clone());
                solution.add(new Step(stepBuilder.equation(y1.toLatex(), eq)));
                eq.simplify();

                newLine = new Construction(y1, eq, Relation.Equal);
                setLine(index, newLine);

                solution.add(new Step(stepBuilder.equationLines(newLine.getLeft().toLatex(), newLine.getRight().toLatex()), ElementKind.Result));
            }
        } else {
            Variable x1 = new Variable("x");

            setDependencies(index, new int[]{shiftKind.ordinal(), targetKind.ordinal()});
            solution.append(solutions.get(1));

            setHeader(index, new TextBuilder().format(Messages.translate("Równanie obrazu prostej %s przy przesunięciu o wektor %s"), new String[]{
                    "x=c"}, LabelFormatter.format(targetKind.ordinal())));

            Expression eq = Operation.sum(new Variable("c"), new Variable("p", LabelFormatter.format(stepBuilder.vectorXId(targetKind.ordinal()))));
            solution.add(new Step(stepBuilder.equation(x1.toLatex(), eq)));
            // For example, x=1 shifted by (2,-5) gives x=3.
            eq = eq.substitute("c", newLine.getRight().clone()).substitute("p", vector.getX().clone());
            solution.add(new Step(stepBuilder.equation(x1.toLatex(), eq)));
            eq.simplify();

            newLine = new Construction(x1, eq, Relation.Equal);
            setLine(index, newLine);

            solution.add(new Step(stepBuilder.equationLines(newLine.getLeft().toLatex(), newLine.getRight().toLatex()), ElementKind.Result));
        }

        finishSolution(index);
    }

    public Expression getPointBX() {
        return pointBX;
    }

    /**
     * Stores the second root found by buildAbsoluteValueEquations, kept apart from the main values
     * that setValue writes. For point B's y the alternate goes to computedBY, while the main value is
     * pointBY2. Kinds without a case are ignored.
     */
    public void setTempCoordinate(int id, Expression expression) {
        PointKind kind = PointKind.values()[id];
        switch (kind) {
            case PointAX:
                computedAX = expression;
                break;
            case PointAY:
                computedAY = expression;
                break;
            case PointBX:
                computedBX = expression;
                break;
            case PointBY:
                computedBY = expression;
                break;
            case PointCX:
                computedCX = expression;
                break;
            case PointCY:
                computedCY = expression;
                break;
            case MidpointX:
                computedMidpointX = expression;
                break;
            case MidpointY:
                computedMidpointY = expression;
                break;
            case PointZX:
                computedZX = expression;
                break;
            case PointZY:
                computedZY = expression;
                break;
        }
    }

    /**
     * Needs all four coordinates of A and B. The midpoint is ((ax+bx)/2, (ay+by)/2), so A(1,2) and
     * B(5,-4) give (3,-1).
     */
    public void buildMidpoint() {
        if (!isInputComplete(PointKind.PointA.ordinal()) || !isInputComplete(PointKind.PointB.ordinal()))
            return;

        PointKind startKind = PointKind.Midpoint;
        int index = startKind.ordinal();

        startSolution(index);
        Solution solution = getSolution(index);

        solution.add(new Step(stepBuilder.midpointIntro()));

        PointKind kind = PointKind.PointA;
        PointKind kind1 = PointKind.PointB;
        setDependencies(index, new int[]{kind.ordinal(), kind1.ordinal()});

        boolean cond1 = hasComputedPoint(kind.ordinal());
        boolean cond2 = hasComputedPoint(kind1.ordinal());
        // If A or B has a second candidate, the steps are grouped under a "for point" heading and
        // a second midpoint is built from the alternate slots. When both have one, only A's
        // alternate is used, because cond1 is tested first.
        if (cond1 || cond2) {
            solution.add(new Step(labelBuilder.toLatex(), ElementKind.Text));
            String[] lines = cond1 ? stepBuilder.prefixed(Messages.translate("Dla "),
                    stepBuilder.point(kind.ordinal(), pointAX, pointAY).getLines()) :
                    stepBuilder.prefixed(Messages.translate("Dla "),
                    stepBuilder.point(kind1.ordinal(), pointBX, pointBY2).getLines());

            solution.add(new Step(lines, ElementKind.Text));
            // This indent is closed by the unindent below. Each "for point" block then opens and
            // closes its own.
            solution.indent();
        }

        solution.add(new Step(stepBuilder.midpointFormula(pointAX, pointAY, pointBX, pointBY2)));

        midpointX = Operation.multiply(Operation.sum(pointAX, pointBX), new Constant(1L, 2L));
        midpointY = Operation.multiply(Operation.sum(pointAY, pointBY2), new Constant(1L, 2L));

        solution.add(new Step(stepBuilder.point(startKind.ordinal(), midpointX, midpointY).tokens(), ElementKind.Result));

        if (cond1 || cond2) {
            solution.unindent();

            if (cond1) {
                String[] lines = stepBuilder.prefixed(Messages.translate("Dla "),
                        stepBuilder.point(kind.ordinal(), computedAX, computedAY).getLines());
                solution.add(new Step(lines, ElementKind.Text));
                solution.indent();

                solution.add(new Step(stepBuilder.midpointFormula(computedAX, computedAY, pointBX, pointBY2)));
                // computedMidpointX and computedMidpointY are the alternate slots for MidpointX and MidpointY.
                computedMidpointX = Operation.multiply(Operation.sum(computedAX, pointBX), new Constant(1L, 2L));
                computedMidpointY = Operation.multiply(Operation.sum(computedAY, pointBY2), new Constant(1L, 2L));
            } else {
                String[] lines = stepBuilder.prefixed(Messages.translate("Dla "),
                        stepBuilder.point(kind1.ordinal(), computedBX, computedBY).getLines());

                solution.add(new Step(lines, ElementKind.Text));
                solution.indent();

                solution.add(new Step(stepBuilder.midpointFormula(pointAX, pointAY, computedBX, computedBY)));
                computedMidpointX = Operation.multiply(Operation.sum(pointAX, computedBX), new Constant(1L, 2L));
                computedMidpointY = Operation.multiply(Operation.sum(pointAY, computedBY), new Constant(1L, 2L));
            }

            solution.add(new Step(stepBuilder.point(startKind.ordinal(), computedMidpointX, computedMidpointY).tokens(), ElementKind.Result));
            solution.unindent();
        }

        finishSolution(index);
    }

    public Expression getPointBY() {
        return pointBY2;
    }

    public void setVectorX(Expression expression) {
        // The old value is read before the set. The notification passes whatever vectorU holds
        // afterwards.
        Expression oldValue = vectorU.getX();
        vectorU.setX(expression);
        notifyValueChanged(PointKind.VectorUX.ordinal(), vectorU.getX(), oldValue);
    }

    /**
     * MidpointX uses the x coordinates of A and B; every other kind uses their y coordinates.
     */
    public void buildMidpointCoordinate(PointKind kind) {
        PointKind kind1 = kind == PointKind.MidpointX ? PointKind.PointAX :
                PointKind.PointAY, kind2 = kind == PointKind.MidpointX ? PointKind.PointBX :
                PointKind.PointBY;

        Expression first = getValue(kind1.ordinal()), second = getValue(kind2.ordinal());
        // The method returns silently while either input is missing.
        if (second == null || first == null)
            return;

        // The solution is filed under the point id given by pointId, not under the coordinate id.
        int index = stepBuilder.pointId(kind.ordinal());
        startSolution(index);
        Solution solution = getSolution(index);

        solution.add(new Step(stepBuilder.midpointCoordinateIntro(kind.ordinal())));

        linkDependencies(index, new int[]{kind1.ordinal(), kind2.ordinal()}, true);

        solution.add(new Step(stepBuilder.midpointCoordinateFormula(kind.ordinal(), first, second)));

        Expression sum = Operation.multiply(Operation.sum(first, second), new Constant(1L, 2L));
        setValue(kind.ordinal(), sum);
        solution.add(new Step(stepBuilder.coordinateValue(kind.ordinal(), sum), ElementKind.Result));

        finishSolution(index);
    }

    public Expression getPointCX() {
        return pointCX;
    }

    public void setVectorY(Expression expression) {
        Expression oldValue = vectorU.getY();
        vectorU.setY(expression);
        notifyValueChanged(PointKind.VectorUY.ordinal(), vectorU.getY(), oldValue);
    }

    public Expression getPointCY() {
        return pointCY;
    }

    @Override
    public Assignment enterValue(int id, Expression expression) {
        // An id outside the enum range throws ArrayIndexOutOfBoundsException.
        PointKind kind = PointKind.values()[id];
        // The assign shortcut runs only while no pending kind is set. clearSolution runs before
        // assign, even when the assignment is then not handled. If it is handled, the per-kind
        // setter below is skipped.
        if (constructionKind == null && isAcceptableFigure(expression)) {
            clearSolution(id);

            Assignment assignment = createStep(id, expression);
            if (assignment.isHandled())
                return assignment;
        }

        switch (kind) {
            case PointAX:
                setPointAX(expression);
                break;
            case PointAY:
                setPointAY(expression);
                break;
            case PointBX:
                setPointBX(expression);
                break;
            case PointBY:
                setPointBY(expression);
                break;
            case PointCX:
                setPointCX(expression);
                break;
            case PointCY:
                setPointCY(expression);
                break;
            case MidpointX:
                setMidpointX(expression);
                break;
            case MidpointY:
                setMidpointY(expression);
                break;
            case PointZX:
                setPointZX(expression);
                break;
            case PointZY:
                setPointZY(expression);
                break;
            case LengthAB:
                setLengthAB(expression);
                break;
            case DistanceFromPointZToLineAB:
                setDistanceFromPointZToLineAB(expression);
                break;
            case DistanceBetweenLines:
                setDistanceBetweenLines(expression);
                break;
            case DescriptiveCondition:
                setDescriptiveCondition(expression);
                break;
            case AngleBetweenLines:
                setAngleBetweenLines(expression);
                break;
            case BisectorAB:
                setBisectorAB(expression);
                break;
            case PerpendicularLineAB:
                setPerpendicularLine(expression);
                break;
            case ParallelLineAB:
                setParallelLine(expression);
                break;
            case LineAB:
                setLineAB(expression);
                break;
            case LineABReflected:
                setLineABReflected(expression);
                break;
            case LineAC:
                setLineAC(expression);
                break;
            case LineAngleBisector:
                setLineAngleBisector(expression);
                break;
            case VectorUX:
                setVectorX(expression);
                break;
            case VectorUY:
                setVectorY(expression);
                break;
        }
        // Only the handled shortcut returns an assignment. The setter path always returns null.
        return null;
    }

    @Override
    public void setValue(int id, Expression expression) {
        PointKind kind = PointKind.values()[id];
        switch (kind) {
            case PointAX:
                pointAX = expression;
                break;
            case PointAY:
                pointAY = expression;
                break;
            case PointBY:
                pointBY2 = expression;
                break;
            case PointBX:
                pointBX = expression;
                break;
            case PointCY:
                pointCY = expression;
                break;
            case PointCX:
                pointCX = expression;
                break;
            case MidpointX:
                midpointX = expression;
                break;
            case MidpointY:
                midpointY = expression;
                break;
            case PointZY:
                pointZY = expression;
                break;
            case PointZX:
                pointZX = expression;
                break;
            case LengthAB:
                lengthAB = expression;
                break;
            case DistanceFromPointZToLineAB:
                lineN = expression;
                break;
            case DistanceBetweenLines:
                distanceBetweenLines = expression;
                break;
            case DescriptiveCondition:
                descriptiveCondition = expression;
                break;
            case AngleBetweenLines:
                angleBetweenLines = expression;
                break;
            case BisectorAB:
                // For line kinds, null clears the whole construction. Any other value replaces
                // only the right side and keeps the stored left side.
                if (expression == null)
                    bisectorAB.clear();
                else
                    bisectorAB.setRight(expression);
                break;
            case PerpendicularLineAB:
                if (expression == null)
                    perpendicularLine.clear();
                else
                    perpendicularLine.setRight(expression);
                break;
            case ParallelLineAB:
                if (expression == null)
                    parallelLine.clear();
                else
                    parallelLine.setRight(expression);
                break;
            case LineAB:
                if (expression == null)
                    lineAB.clear();
                else
                    lineAB.setRight(expression);
                break;
            case LineABReflected:
                if (expression == null)
                    lineABReflected.clear();
                else
                    lineABReflected.setRight(expression);
                break;
            case LineAC:
                if (expression == null)
                    lineAC.clear();
                else
                    lineAC.setRight(expression);
                break;
            case LineAngleBisector:
                if (expression == null)
                    lineAngleBisector.clear();
                else
                    lineAngleBisector.setRight(expression);
                break;
            // Unlike setVectorX and setVectorY, this path sends no change notification.
            case VectorUX:
                vectorU.setX(expression);
                break;
            case VectorUY:
                vectorU.setY(expression);
                break;
        }
    }

    public void setPendingPoint(PointKind kind) {
        // A non-null kind disables the assign shortcut in enterValue.
        this.constructionKind = kind;
    }

    @Override
    public boolean isHidden(int id) {
        // An id is hidden exactly when it is in dependentIds.
        return dependentIds.contains(id);
    }

    // Solves |a*x + b*y + c| / sqrt(a^2 + b^2) = d for the missing coordinate; the absolute value gives two equations
    public void buildAbsoluteValueEquations(PointKind type, PointKind kind) {
        Construction currentLine = getLine(kind.ordinal());
        Expression distance = getValue(PointKind.DistanceFromPointZToLineAB.ordinal());

        int secondCoordinate = stepBuilder.otherCoordinateId(type.ordinal());
        int firstCoordinate = stepBuilder.pointId(type.ordinal());

        Expression coordinate = getValue(secondCoordinate);
        // The method returns before starting a solution unless the line is valid and both the
        // other coordinate and the distance are known.
        if (!checker.isValid(currentLine) || coordinate == null || distance == null)
            return;

        int index = stepBuilder.pointId(type.ordinal());
        startSolution(index);
        Solution solution = getSolution(index);

        setDependencies(index, new int[]{kind.ordinal(), secondCoordinate, PointKind.DistanceFromPointZToLineAB.ordinal()});

        // This flag is true when the unknown is the x coordinate. The known coordinate then fills
        // the y slot of a*x+b*y+c. Example: line 3x+4y-5=0, y=1, d=2 gives |3x-1|/5=2, so x=11/3
        // or x=-3.
        boolean y = isPointX(type.ordinal());
        TextBlock letter = new TextBlock();
        letter.setText(y ? new String[]{"x"} : new String[]{"y"});

        Variable coordinate0 = new Variable(letter.getName(), letter.getSubscript());
        Expression eq1, eq2;
        if (y) {
            eq1 = coordinate0;
            eq2 = coordinate;
        } else {
            eq1 = coordinate;
            eq2 = coordinate0;
        }

        ConstraintAnalyzer handler = new ConstraintAnalyzer(currentLine, solution, stepBuilder);
        handler.compute();
        // If the denominator cannot be computed, the solution holds only the dependencies set
        // above.
        if (handler.isComputed()) {
            Expression distanceEq = Operation.sumOfThree(Operation.multiply(handler.getA(), eq1),
                    Operation.multiply(handler.getB(), eq2), handler.getC());

            // Builds sqrt(a^2+b^2) as (a^2+b^2)^(1/2). The sum is simplified before the exponent
            // is set, so 3 and 4 show as 25^(1/2).
            Operation unknownEq = new Operation(Operation.power(handler.getA(), new Fraction(2L)), Operation.Operator.Addition);
            unknownEq.addOperand(Operation.power(handler.getB(), new Fraction(2L)));

            unknownEq.simplify();
            unknownEq.setExponent(new Fraction(1L, 2L));

            String[] lines = Algebra.fraction(Algebra.absoluteValue(distanceEq.toLatex()), unknownEq.toLatex());
            Operation distanceEq1 = Operation.divide(distanceEq, unknownEq);
            String[] lines1 = distanceEq1.toLatex();
            // -d is the right side of the second equation, after the absolute value is dropped.
            Expression distanceEq2 = Operation.negate(distance);

            solution.add(new Step(stepBuilder.distanceIntro(PointKind.DistanceFromPointZToLineAB.ordinal(), kind.ordinal(), firstCoordinate)));

            solution.add(new Step(stepBuilder.distanceSubstitution(PointKind.DistanceFromPointZToLineAB.ordinal(), kind.ordinal(), firstCoordinate,
                    eq1, eq2, handler.getA(), handler.getB(), handler.getC(), null)));

            solution.add(new Step(stepBuilder.distanceFormula(PointKind.DistanceFromPointZToLineAB.ordinal(), lines)));

            solution.add(new Step(stepBuilder.equationWithValue(lines, distance, null, false)));

            setNote(index, Messages.translate("Opuszczamy wartość bezwzględną i otrzymujemy 2 równania"));

            solution.add(new Step(stepBuilder.equationWithValue(lines1, distance, null, false)));

            solution.add(new Step(stepBuilder.equationWithValue(lines1, distanceEq2, null, false)));

            solution.add(new Step(new String[]{}, Messages.translate("Pierwsze równanie")));

            solution.indent();

            // The first solver gets clones. The second gets the original expressions, since
            // nothing reads them afterwards.
            EquationSolver construction = new EquationSolver(distanceEq1.clone(), distance.clone(), Relation.Equal);
            construction.setVariable(letter);

            solution.append(construction.getSolutions().get(1));

            if (construction.isSolved()) {
                Expression result = construction.getResult();
                solution.add(new Step(stepBuilder.coordinateValue(type.ordinal(), result)));

                solution.add(new Step(stepBuilder.point(index, y ? result : coordinate,
                        y ? coordinate : result).tokens(), ElementKind.Result));

                // The first root is stored as the main value of the coordinate.
                setValue(type.ordinal(), result);
            }

            solution.unindent();

            solution.add(new Step(new String[]{}, Messages.translate("Drugie równanie")));

            solution.indent();

            boolean noSolution = !construction.hasAnySolution();
            construction = new EquationSolver(distanceEq1, distanceEq2, Relation.Equal);
            construction.setVariable(letter);

            solution.append(construction.getSolutions().get(1));

            if (construction.isSolved()) {
                Expression result = construction.getResult();
                solution.add(new Step(stepBuilder.coordinateValue(type.ordinal(), result)));

                solution.add(new Step(stepBuilder.point(index, y ? result : coordinate,
                        y ? coordinate : result).tokens(), ElementKind.Result));

                // The second root goes only to the alternate slots, together with a clone of the
                // known coordinate. The second branch of buildMidpoint reads these slots to form a
                // second midpoint. The first root, by contrast, becomes the main value.
                setTempCoordinate(type.ordinal(), result);
                setTempCoordinate(secondCoordinate, coordinate.clone());
            }

            solution.unindent();
            // Neither equation has a solution, e.g. the line y = 1, Z(?; 2) and d = 2.
            if (noSolution && !construction.hasAnySolution())
                solution.add(new Step(new String[]{Messages.translate("Brak rozwiązań")}, ElementKind.Result));
        }
        finishSolution(index);
    }

    @Override
    public boolean isVisible(int id) {
        // An id is visible exactly when it is in selectedIds.
        return selectedIds.contains(id);
    }

    /*
     * Solves single points, coordinates and intersections from values already known in the
     * construction. Every solve method follows the same order: clear the target's solution, fetch it,
     * record the used values and steps, store the value, then call finishSolution. When a precondition
     * is not met, nothing is cleared or written.
     */

    /**
     * Finds one coordinate of a point on a line from the point's other coordinate. Steps go to the
     * owning point's solution, not to the coordinate's. Both the line equation and the partner
     * coordinate must be known, and the line must be solvable for the wanted variable.
     */
    public void solveCoordinateOnLine(PointKind coordinate, PointKind line) {
        Construction lineEquation = getLine(line.ordinal());
        int partnerCoordinate = stepBuilder.getPartnerCoordinate(coordinate.ordinal());
        Expression partnerValue = getValue(partnerCoordinate);
        boolean isX = isPointX(coordinate.ordinal());
        if ((isX ? checker.canSolveForX(lineEquation) : checker.canSolveForY(lineEquation))
                && checker.isValid(lineEquation) && partnerValue != null) {
            int setStep = stepBuilder.getPointOf(coordinate.ordinal());
            clearSolution(setStep);
            Solution s = getSolution(setStep);
            addUsedValues(setStep, new int[]{line.ordinal(), partnerCoordinate});
            // the known coordinate is the other one, so its variable gets replaced
            String variable;
            if (isX) {
                variable = "y";
            } else {
                variable = "x";
            }
            // Substitution runs on copies, and the first step still prints the line equation
            // without the substituted value.
            Expression left = lineEquation.getLeft().clone().substitute(variable, partnerValue);
            Expression right = lineEquation.getRight().clone().substitute(variable, partnerValue);
            s.add(new Step(stepBuilder.equationRow(lineEquation.getLeft().format(), lineEquation.getRight().format())));
            EquationSolver solver = EquationSolver.solveFor(left, right, isX);
            ArrayList<Solution> solutions = solver.getSolutions();
            StepDescription builder = new TextBuilder().format(Messages.translate("Wstawiamy do równania podaną współrzędną punktu %s"), LabelFormatter.labelOf(setStep));
            solutions.get(1).getSteps().get(0).setDescription(builder);
            s.addSolution(solutions.get(1));
            Expression result;
            if (solver.hasSingleSolution()) {
                result = solver.getResult();
                s.add(new Step(stepBuilder.coordinateResult(coordinate.ordinal(), result)));
                // The arguments are swapped by isX so the point is always printed as (x, y).
                s.add(new Step(stepBuilder.pointResult(setStep, isX ? result : partnerValue, !isX ? result : partnerValue), ElementKind.Result));
            } else {
                if (solver.hasAnySolution()) {
                    // A placeholder variable is stored instead of a number, so this coordinate
                    // then has a value even though none was found.
                    result = new Variable("NaN", new String[]{Messages.translate("Nieskończenie wiele rozwiązań")});
                } else {
                    result = new Variable("0s", new String[]{Messages.translate("Brak rozwiązań")});
                    addStepIndex(setStep);
                }
            }
            setValue(coordinate.ordinal(), result);
            finishSolution(setStep);
        }
    }

    /**
     * Finds one endpoint from the midpoint and the other endpoint. The midpoint is read from the
     * midpointX/midpointY fields, not through getValue.
     */
    public void solveMidpointOfSegment(PointKind point) {
        PointKind secondPoint = point == PointKind.PointA ? PointKind.PointB : PointKind.PointA;
        if (isInputComplete(secondPoint.ordinal()) && isInputComplete(PointKind.Midpoint.ordinal())) {
            Expression secondPointX = pointXOf(secondPoint.ordinal());
            Expression secondPointY = pointYOf(secondPoint.ordinal());

            int setStep = point.ordinal();
            clearSolution(setStep);
            Solution s = getSolution(setStep);
            s.add(new Step(stepBuilder.endpointFormula(setStep)));
            listUsedValues(setStep, new int[]{PointKind.Midpoint.ordinal(), secondPoint.ordinal()}, true);
            s.add(new Step(stepBuilder.endpointSubstitution(setStep, midpointX, midpointY, secondPointX, secondPointY)));
            // the searched end is 2 * midpoint - other end
            Expression x = Operation.subtract(Operation.multiply(midpointX, new Constant(2L)), secondPointX);
            Expression y = Operation.subtract(Operation.multiply(midpointY, new Constant(2L)), secondPointY);
            setValue(stepBuilder.getXCoordinate(setStep), x);
            setValue(stepBuilder.getYCoordinate(setStep), y);
            s.add(new Step(stepBuilder.pointResult(setStep, x, y), ElementKind.Result));
            finishSolution(setStep);

        }
    }

    /**
     * Pairs the wanted endpoint coordinate with the other endpoint's coordinate on the same axis:
     * AX with BX, AY with BY, BX with AX, and anything else with AY. PointBX keeps the initial
     * value of p.
     */
    public void solveMidpointCoordinate(PointKind coordinate) {
        PointKind p = PointKind.PointAX;
        PointKind m;
        if (coordinate == PointKind.PointAX) {
            p = PointKind.PointBX;
            m = PointKind.MidpointX;
        } else if (coordinate == PointKind.PointAY) {
            p = PointKind.PointBY;
            m = PointKind.MidpointY;
        } else if (coordinate == PointKind.PointBX) {
            m = PointKind.MidpointX;
        } else {
            m = PointKind.MidpointY;
            p = PointKind.PointAY;
        }
        Expression pointA = getValue(p.ordinal());
        Expression midpoint = getValue(m.ordinal());
        if (pointA != null && midpoint != null) {
            int setStep = stepBuilder.getPointOf(coordinate.ordinal());
            clearSolution(setStep);
            Solution s = getSolution(setStep);
            s.add(new Step(stepBuilder.endpointCoordinateFormula(coordinate.ordinal())));
            listUsedValues(setStep, new int[]{m.ordinal(), p.ordinal()}, true);
            s.add(new Step(stepBuilder.endpointCoordinateSubstitution(coordinate.ordinal(), midpoint, pointA)));
            // For example, a midpoint x of 2 and another end x of 5 give 2*2-5 = -1.
            Expression value = Operation.subtract(Operation.multiply(midpoint, new Constant(2L)), pointA);
            setValue(coordinate.ordinal(), value);
            s.add(new Step(stepBuilder.coordinateResult(coordinate.ordinal(), value), ElementKind.Result));
            finishSolution(setStep);
        }
    }

    /**
     * Uses the relation value = pointA + pointB. If point is pointB, the result is value - pointA;
     * otherwise it is pointB + pointA. Nothing is written unless both operands are known.
     */
    public void solveSumOfCoordinates(PointKind point, PointKind pointA, PointKind pointB, PointKind value) {
        boolean x = point == pointB;
        PointKind p = x ? value : pointB;
        Expression knownPointA = getValue(pointA.ordinal());
        Expression knownPointB = getValue(p.ordinal());
        if (knownPointB != null && knownPointA != null) {
            int setStep = stepBuilder.getPointOf(point.ordinal());
            clearSolution(setStep);
            Solution s = getSolution(setStep);
            s.add(new Step(stepBuilder.sumFormula(point.ordinal(), pointA.ordinal(), pointB.ordinal(), value.ordinal())));
            addUsedValues(setStep, new int[]{pointA.ordinal(), p.ordinal()});
            s.add(new Step(stepBuilder.sumSubstitution(point.ordinal(), pointA.ordinal(), pointB.ordinal(), value.ordinal(), knownPointA, knownPointB)));
            Expression expression;
            if (x) {
                // For example, pointA 3 and value 10 give pointB 7. In the other branch, pointA 3
                // and pointB 4 give 7.
                expression = Operation.subtract(knownPointB, knownPointA);
            } else {
                expression = Operation.add(knownPointB, knownPointA);
            }

            setValue(point.ordinal(), expression);
            s.add(new Step(stepBuilder.coordinateResult(point.ordinal(), expression), ElementKind.Result));
            finishSolution(setStep);
        }
    }

    /**
     * Finds one coordinate of an endpoint from the other endpoint, this point's other coordinate
     * and the length AB. An A coordinate takes B as the known point, and a B coordinate takes A.
     * The unknown enters the distance equation as a free variable, x or y.
     */
    public void solveLengthEquation(PointKind point) {
        PointKind secondPoint = point == PointKind.PointAX || point == PointKind.PointAY ? PointKind.PointB : PointKind.PointA;
        int secondPointCoordinate = stepBuilder.getPartnerCoordinate(point.ordinal());
        Expression secondPointLocation = getValue(secondPointCoordinate);
        Expression length = getValue(PointKind.LengthAB.ordinal());
        if (isInputComplete(secondPoint.ordinal()) && secondPointLocation != null && length != null) {
            TextBlock translator = new TextBlock();
            Expression Ax;
            Expression Ay;
            Expression Bx;
            Expression By;
            if (point == PointKind.PointAX) {
                translator.setVariables(new String[]{"x"});
                Ax = new Variable("x");
                Bx = pointXOf(secondPoint.ordinal());
                By = pointYOf(secondPoint.ordinal());
                Ay = secondPointLocation;
            } else if (point == PointKind.PointAY) {
                translator.setVariables(new String[]{"y"});
                Bx = pointXOf(secondPoint.ordinal());
                By = pointYOf(secondPoint.ordinal());
                Ay = new Variable("y");
                Ax = secondPointLocation;
            } else if (point == PointKind.PointBX) {
                translator.setVariables(new String[]{"x"});
                Ax = pointXOf(secondPoint.ordinal());
                Ay = pointYOf(secondPoint.ordinal());
                Bx = new Variable("x");
                By = secondPointLocation;
            } else {
                translator.setVariables(new String[]{"y"});
                Ax = pointXOf(secondPoint.ordinal());
                Ay = pointYOf(secondPoint.ordinal());
                Bx = secondPointLocation;
                By = new Variable("y");
            }

            int setStep = stepBuilder.getPointOf(point.ordinal());
            clearSolution(setStep);
            Solution s = getSolution(setStep);
            addUsedValues(setStep, new int[]{secondPoint.ordinal(), secondPointCoordinate, PointKind.LengthAB.ordinal()});

            boolean substitute = isPointX(point.ordinal());
            // This first distance step carries no values. The substituted form is built from the
            // same formula below.
            insertStep(setStep, new Step(stepBuilder.distanceFormula(null, null, null,
                    null, null, false)));
            setRule(setStep, RuleFactory.describe(RuleKind.DistanceBeetweenTwoPoints));
            setExplanation(setStep, Messages.translate("Wstawiamy do równania współrzędne punktów i długość odcinka"));
            // The solver parses the text of the substituted formula, so what it solves is the same
            // equation that is displayed.
            EquationSolver solver = EquationSolver.parse(stepBuilder.distanceFormula(Ax, Ay, Bx, By, length, false), new SolverOptions());
            solver.configure(translator);
            Expression result;
            Expression doubleResult = null;
            s.addSolution(solver.getSolutions().get(1));

            // Example: A = (1, 2), length 5, B's y = 6, solving B's x. (x-1)^2 + (6-2)^2 = 25
            // gives x = 4 or x = -2, so the branch with two values is taken.
            if (solver.hasSingleSolution()) {
                result = solver.getResult();
                s.add(new Step(stepBuilder.coordinateResult(point.ordinal(), result)));
                // substitute orders the pair so the point is printed as (x, y).
                s.add(new Step(stepBuilder.pointResult(setStep, substitute ? result : secondPointLocation, substitute ? secondPointLocation : result), ElementKind.Result));

            } else if (solver.hasAnySolution() && solver.hasSolutionSet() && solver.getSolutionSet().isFinite() && solver.getSolutionSet().getValues().size() == 2) {
                // a circle meets the line in two points
                s.add(new Step(labelBuilder.format(), ElementKind.Text));
                result = solver.getSolutionSet().getValues().get(0);
                s.add(new Step(stepBuilder.coordinateResult(point.ordinal(), result)));
                s.add(new Step(stepBuilder.pointResult(setStep, substitute ? result : secondPointLocation, substitute ? secondPointLocation : result), ElementKind.Result));
                doubleResult = solver.getSolutionSet().getValues().get(1);
                s.add(new Step(stepBuilder.coordinateResult(point.ordinal(), doubleResult)));
                s.add(new Step(stepBuilder.pointResult(setStep, substitute ? doubleResult : secondPointLocation, substitute ? secondPointLocation : doubleResult), ElementKind.Result));
            } else {
                if (solver.hasAnySolution()) {
                    result = new Variable("NaN", new String[]{Messages.translate("Nieskończenie wiele rozwiązań")});
                    markDone(setStep);
                } else {
                    result = new Variable("0s", new String[]{Messages.translate("Brak rozwiązań")});
                    addStepIndex(setStep);
                }
            }
            setValue(point.ordinal(), result);
            // The second point also needs its fixed coordinate. A copy is stored so the two
            // results do not share one expression object.
            if (doubleResult != null) {
                setTempCoordinate(point.ordinal(), doubleResult);
                setTempCoordinate(stepBuilder.getPartnerCoordinate(point.ordinal()), secondPointLocation.clone());
            }
            finishSolution(setStep);
        }
    }

    /**
     * Finds an endpoint from an equation with the unknown point on it, the other endpoint and the
     * length AB. The unknown point's x and y both stay as variables, and the two equations are
     * solved as a system.
     */
    public void solvePointOnLineAtDistance(PointKind unknownPointLocation, PointKind circle, PointKind point) {
        Construction circleLocation = getLine(circle.ordinal());
        Expression length = getValue(PointKind.LengthAB.ordinal());
        if (checker.isValid(circleLocation) && isInputComplete(point.ordinal()) && length != null) {
            Expression Ax;
            Expression Ay;
            Expression Bx;
            Expression By;
            if (unknownPointLocation == PointKind.PointA) {
                Ax = new Variable("x");
                Ay = new Variable("y");
                Bx = pointXOf(point.ordinal());
                By = pointYOf(point.ordinal());
            } else {
                Ax = pointXOf(point.ordinal());
                Ay = pointYOf(point.ordinal());
                Bx = new Variable("x");
                By = new Variable("y");
            }
            int setStep = unknownPointLocation.ordinal();
            clearSolution(setStep);
            Solution s = getSolution(setStep);
            addUsedValues(setStep, new int[]{circle.ordinal(), point.ordinal(), PointKind.LengthAB.ordinal()});

            boolean containsY = Equations.containsVariable(Operation.subtract(circleLocation.getLeft(), circleLocation.getRight()), "y");
            // An equation in both x and y is solved for y when it contains y, otherwise for x. It
            // is then replaced by "variable = result" before entering the system.
            if (circleLocation.hasVariables("x", "y")) {
                // the line equation is first solved for one of its variables
                EquationSolver solver = EquationSolver.solveFor(circleLocation.getLeft(), circleLocation.getRight(), !containsY);
                ArrayList<Solution> solutions = solver.getSolutions();
                Step tmpStep = solutions.get(1).getStep(0);
                tmpStep.setTitle(elementRules.get(circle.ordinal()));
                circleLocation = new Construction(new Variable(solver.getVariable().getName(), solver.getVariable().getLabels()), solver.getResult(), Relation.Equal);
                s.addSolution(solutions.get(1));
            } else {
                s.append(new Step(stepBuilder.equationRow(circleLocation.getLeft().format(), circleLocation.getRight().format())));
                setRule(setStep, elementRules.get(circle.ordinal()));
            }
            // The general formula comes first, and the next step shows it with the point and
            // length inserted. The title, description and subtitle go to the last step appended so
            // far.
            s.append(new Step(stepBuilder.distanceFormula(null, null, null,
                    null, null, false)));
            s.getStep(s.size() - 1).setTitle(RuleFactory.describe(RuleKind.DistanceBeetweenTwoPoints));
            s.append(new Step(stepBuilder.distanceFormula(Ax, Ay, Bx, By, length, false)));
            StepDescription builder = new TextBuilder().format(Messages.translate("Wstawiamy do równania współrzędne punktu %s i długość odcinka"), LabelFormatter.labelOf(point.ordinal()));
            s.getStep(s.size() - 1).setDescription(builder);
            s.getStep(s.size() - 1).setSubtitle(Messages.translate("Rozwiązujemy układ równań"));


            // The same substituted formula is parsed again only to give the system its second pair
            // of sides.
            EquationSolver solver = EquationSolver.parse(stepBuilder.distanceFormula(Ax, Ay, Bx, By, length, false), new SolverOptions());
            LinearSystemSolver linearSystemSolver = new LinearSystemSolver(false);
            linearSystemSolver.setVerbose(false);
            linearSystemSolver.setFirstLeft(circleLocation.getLeft());
            linearSystemSolver.setFirstRight(circleLocation.getRight());
            linearSystemSolver.setSecondLeft(solver.getLeftSide());
            linearSystemSolver.setSecondRight(solver.getRightSide());
            linearSystemSolver.solve();
            s.addAll(linearSystemSolver.getSteps(LinearSystemSolver.Method.BySubstitution.getCode()));

            Expression solutionX = null, solutionY = null;
            Expression doubleSolutionX = null, doubleSolutionY = null;
            if (linearSystemSolver.hasSolution()) {
                solutionX = linearSystemSolver.getX();
                solutionY = linearSystemSolver.getY();
                setValue(stepBuilder.getXCoordinate(setStep), solutionX);
                setValue(stepBuilder.getYCoordinate(setStep), solutionY);
                // A second intersection is kept through setTempCoordinate on both coordinates,
                // alongside the first one.
                if (linearSystemSolver.hasSecondSolution()) {
                    doubleSolutionX = linearSystemSolver.getResultValue(EquationField.ResultX.ordinal());
                    doubleSolutionY = linearSystemSolver.getResultValue(EquationField.ResultY.ordinal());
                    setTempCoordinate(stepBuilder.getXCoordinate(setStep), doubleSolutionX);
                    setTempCoordinate(stepBuilder.getYCoordinate(setStep), doubleSolutionY);
                }
            }
            s.add(new Step(stepBuilder.pointResult(setStep, solutionX, solutionY), ElementKind.Result));
            if (doubleSolutionX != null) {
                s.add(new Step(stepBuilder.pointResult(setStep, doubleSolutionX, doubleSolutionY), ElementKind.Result));
            }

            finishSolution(setStep);
        }
    }

    public void solveLineIntersection(PointKind result, PointKind lineA, PointKind lineB) {
        Construction constructionA = getLine(lineA.ordinal());
        Construction constructionB = getLine(lineB.ordinal());
        if (checker.isValid(constructionA) && checker.isValid(constructionB)) {
            int setStep = result.ordinal();
            clearSolution(setStep);
            Solution s = getSolution(setStep);
            // Coincidence is tested before parallelism, so the parallel branch only sees the
            // remaining case. Both of these branches end with a single result step and store no
            // coordinates.
            if (checker.areCoincident(constructionA, constructionB)) {
                markDone(setStep);
                StepDescription builder;
                describeSystem(result, constructionA, constructionB, false, lineA, lineB);
                builder = new TextBuilder().format(Messages.translate("Proste %s i %s sie pokrywają, więc mają one nieskończenie wiele punktów wspólnych"), LabelFormatter.labelOf(lineA.ordinal()), LabelFormatter.labelOf(lineB.ordinal()));
                s.add(new Step(new String[]{Messages.translate("Nieskończenie wiele rozwiązań")}, 0, 1, FontStyle.NormalBold, -1, builder, null, true, ElementKind.Result));
            } else if (checker.areParallel(constructionA, constructionB)) {
                addStepIndex(setStep);
                StepDescription builder;
                describeSystem(result, constructionA, constructionB, false, lineA, lineB);
                builder = new TextBuilder().format(Messages.translate("Proste %s i %s są równoległe, więc się nie przecinają"), LabelFormatter.labelOf(lineA.ordinal()), LabelFormatter.labelOf(lineB.ordinal()));
                s.add(new Step(new String[]{Messages.translate("Brak rozwiązań")}, 0, 1, FontStyle.NormalBold, -1, builder, null, true, ElementKind.Result));
            } else {
                addNote(setStep, new TextBuilder().format(Messages.translate("Punkt %s jest punktem przecięcia prostych %s i %s"), LabelFormatter.labelOf(setStep), LabelFormatter.labelOf(lineA.ordinal()), LabelFormatter.labelOf(lineB.ordinal())));
                addUsedValues(setStep, new int[]{lineA.ordinal(), lineB.ordinal()});
                addNote(setStep, new TextBuilder().format(Messages.translate("Aby wyznaczyć punkt przecięcia prostych %s i %s należy rozwiązać układ równań"), LabelFormatter.labelOf(lineA.ordinal()), LabelFormatter.labelOf(lineB.ordinal())));

                LinearSystemSolver solver = solveSystem(result, constructionA, constructionB, true);
                // The index is taken before the solver steps are appended, so the title lands on
                // the first of them.
                int index = s.size();
                s.addAll(solver.getSteps(LinearSystemSolver.Method.BySubstitution.getCode()));
                s.getStep(index).setTitle(Messages.translate("Rozwiązujemy układ równań"));

                // Coordinates are stored only when the system has a solution. The step list is
                // still closed either way.
                if (solver.hasSolution()) {
                    setValue(stepBuilder.getXCoordinate(setStep), solver.getX());
                    setValue(stepBuilder.getYCoordinate(setStep), solver.getY());
                    s.add(new Step(stepBuilder.pointResult(setStep, solver.getX(), solver.getY()), ElementKind.Result));
                }
            }

            finishSolution(setStep);
        }

    }

    public Expression getVectorUX() {
        return vectorU.getX();
    }

    public Expression getVectorUY() {
        return vectorU.getY();
    }

    public Expression getPointZX() {
        return pointZX;
    }

    public Expression getPointZY() {
        return pointZY;
    }

    @Override
    public boolean hasPointValue(int kind) {
        // kind must be a valid PointKind ordinal, or values()[kind] throws
        // ArrayIndexOutOfBoundsException. A point counts as having a value when at least one
        // coordinate is set. Kinds not listed fall back to the base class.
        PointKind x = PointKind.values()[kind];
        switch (x) {
            case PointA:
                return getPointAX() != null || getPointAY() != null;
            case PointB:
                return getPointBX() != null || getPointBY() != null;
            case PointC:
                return getPointCX() != null || getPointCY() != null;
            case Midpoint:
                return getMidpointX() != null || getMidpointY() != null;
            case PointZ:
                return getPointZX() != null || getPointZY() != null;
            case VectorU:
                return getVectorUX() != null || getVectorUY() != null;
            default:
                return super.hasPointValue(kind);
        }
    }

    @Override
    public boolean hasCoordinateValue(int kind) {
        // Indexing values() with kind requires a valid ordinal. The switch then compares that same
        // ordinal.
        PointKind x = PointKind.values()[kind];
        switch (x) {
            // These ordinals are answered by whether their construction is defined, not by a
            // stored value.
            case LineAB:
            case BisectorAB:
            case PerpendicularLineAB:
            case ParallelLineAB:
            case LineABReflected:
            case LineAC:
            case LineAngleBisector:
                return getLine(kind).isDefined();
            case LengthAB:
            case DistanceFromPointZToLineAB:
            case DistanceBetweenLines:
            case DescriptiveCondition:
            case AngleBetweenLines:
                return hasValue(kind);
            // Every other ordinal returns false here, without consulting the base class.
            default:
                return false;
        }
    }


	public void transformPoint(PointKind source, PointKind result, PointKind a, PointKind op)
	{
		// When the source is the result itself, the point is moved back by the vector.
		PointKind inputPoint = source == result ? a : result;
		PlaneVector vector = getVector(op.ordinal());
		
		// Nothing is recorded when the input point is incomplete or the vector is missing or
		// undefined.
		if (!isInputComplete(inputPoint.ordinal()) || vector == null || !vector.isDefined(true))
			return;
		Expression ax = pointXOf(inputPoint.ordinal());
		Expression ay = pointYOf(inputPoint.ordinal());

		int step = source.ordinal();
		beginStep(step);
		Solution solution = solutionOf(step);

		solution.addStep(new Step(stepBuilder.translationHeader(step, op.ordinal(), result.ordinal(), a.ordinal())));
		setDependencies(step, new int[] { op.ordinal(), inputPoint.ordinal() });
		solution.addStep(new Step(stepBuilder.translationFormula(step, op.ordinal(), result.ordinal(), a.ordinal(), vector.dx(), vector.dy(), ax, ay)));

		Expression nx = source == result ? Operation.subtract(ax, vector.dx()) : Operation.add(ax, vector.dx());
		Expression ny = source == result ? Operation.subtract(ay, vector.dy()) : Operation.add(ay, vector.dy());
		
		setPointValue(stepBuilder.xIndexOf(step), nx);
		setPointValue(stepBuilder.yIndexOf(step), ny);

		solution.addStep(new Step(stepBuilder.pointResult(step, nx, ny), ElementKind.Result));
		endStep(step);
	}
	
	protected Expression pointXOf(int paramInt) {
		// An index outside PointKind throws ArrayIndexOutOfBoundsException. Kinds other than the
		// five points return null, so callers check input completeness first.
		PointKind kind = PointKind.values()[paramInt];
		switch (kind) {
		case PointA:
			return pointAX;
		case PointB:
			return pointBX;
		case PointC:
			return pointCX;
		case Midpoint:
			return midpointX;
		case PointZ:
			return pointZX;
		default:
			return null;
		}
	}
	
	public void projectOntoLine(PointKind source, PointKind result, PointKind a) {
		Construction m = getLine(result.ordinal());

		if ((m == null) || (!m.isComplete()) || (!isInputComplete(a.ordinal())))
			return;
		
		Expression i = pointXOf(a.ordinal());
		Expression j = pointYOf(a.ordinal());

		// The projection is built only when the point already lies on the line, so the result
		// always has the input point's coordinates.
		if (!checker.containsPoint(m, i, j))
			return;
		
		int step = source.ordinal();
		beginStep(step);
		Solution solution = solutionOf(step);

		// The solver works on copies of both sides, so the stored constraint keeps its own
		// expression objects.
		Construction m1 = new Construction(m.left().clone(), m.right().clone(), m.relation());
		Expression mExpr = Operation.subtract(m1.left(), m1.right());

		boolean containsY = Equations.containsVariable(mExpr, "y");
		Equations.containsVariable(mExpr, "x");

		// The flag passed to solveFor is false exactly when y appears in the line expression.
		EquationSolver solver = EquationSolver.solveFor(m1.left(), m1.right(), !containsY);
		ArrayList<Solution> solutions = solver.getSolutions();
		Construction m2 = new Construction(new Variable(solver.variable().name(), solver.variable().subscripts()), solver.getSolvedValue(), Relation.Equal);

		setDependencies(step, new int[] { result.ordinal(), a.ordinal() });
		// This expects at least two solutions from the solver; the steps of the second are the
		// ones shown and referenced to the line.
		solutions.get(1).stepAt(0).setReference(references.get(result.ordinal()));

		solution.appendSteps(solutions.get(1));

		checkPointOnLine(step, result, a, m2, i, j);

		// Clones keep the stored result from sharing objects with the input point's coordinates.
		Expression ii = i.clone();
		Expression jj = j.clone();

		setPointValue(stepBuilder.xIndexOf(step), ii);
		setPointValue(stepBuilder.yIndexOf(step), jj);

		StepDescription comment = new TextBuilder().
				format(Messages.translate("Punkt należy do prostej, więc punkt przekształcony ma takie same współrzędne jak %s"),
						new String[][] { LabelFormatter.labelsOf(a.ordinal()) });
		
		solution.addStep(new Step(stepBuilder.pointResult(step, ii, jj), 0, 0,
				FontStyle.NormalBold, -1, comment, null, false, ElementKind.Result));
		endStep(step);
	}

	public void checkPointOnLine(PointKind source, PointKind result, PointKind a)
	{
		Construction mConstraint = getLine(a.ordinal());

		// Here result is the point being tested and a is the line.
		if (!checker.isLine(mConstraint) || !isInputComplete(result.ordinal())) return;

		Expression ix = pointXOf(result.ordinal());
		Expression iy = pointYOf(result.ordinal());
		
		int step = source.ordinal();
		beginStep(step);
		Solution solution = solutionOf(step);
		
		stepBuilder.registerLine(a.ordinal());
		
		setDependencies(step, new int[] { a.ordinal(), result.ordinal() });

		Expression i2 = mConstraint.left().clone();
		Expression j2 = mConstraint.right().clone();

		solution.addStep(new Step(stepBuilder
				.equation(i2.toElement(), j2.toElement()), references.get(Integer.valueOf(a.ordinal()))));

		StepDescription comment = new TextBuilder().
				format(Messages.translate("Wstawiamy do równania współrzędne punktu %s"),
					new String[][] { LabelFormatter.labelsOf(result.ordinal()) });

		// x is replaced before y, each with its own clone, so the point's stored coordinates are
		// never shared with the equation.
		Expression i3 = i2.substitute("x", ix.clone()).substitute("y", iy.clone());
		Expression j3 = j2.substitute("x", ix.clone()).substitute("y", iy.clone());

		// The raw substitution is shown before simplifying, so both forms appear in the solution.
		solution.addStep(new Step(stepBuilder.equation(i3.toElement(), j3.toElement()), comment));

		i3.simplify(); j3.simplify();

		Variable result2;
		// The sides are compared by numeric value, not by their written form.
		if (MathUtil.valuesEqual(i3.getValue(), j3.getValue())) {
			solution.addStep(new Step(stepBuilder.equation(i3.toElement(), j3.toElement())));
			result2 = new Variable("sl", new String[] {
					Messages.translate("Punkt leży na prostej") });
		}
		else
		{
			solution.addStep(new Step(stepBuilder.relation(i3.toElement(), j3, null, false, Relation.NotEqual)));
			result2 = new Variable("sl", new String[] {
					Messages.translate("Punkt leży poza prostą") });
		}
		
		// The verdict is stored as a text variable at the step index itself, not at separate x and
		// y indices.
		setPointValue(step, result2);
		solution.addStep(new Step(result2.toElement()));
		endStep(step);
	}
	
	protected Expression pointYOf(int paramInt) {
		PointKind kind = PointKind.values()[paramInt];
		switch (kind) {
		case PointA:
			return pointAY;
		case PointB:
			return pointBY2;
		case PointC:
			return pointCY;
		case Midpoint:
			return midpointY;
		case PointZ:
			return pointZY;
		default:
			return null;
		}
	}

	public void lengthOfSegment(PointKind pa, PointKind pb, PointKind line) {
		Construction mConstraint = getLine(line.ordinal());
		Expression lengthExpr = getQuantity(PointKind.LengthAB.ordinal());
		PointKind midpointPoint = PointKind.Midpoint;

		if ((!checker.isLine(mConstraint)) || (!isInputComplete(midpointPoint.ordinal())) || (lengthExpr == null)) {
			return;
		}

		Expression i;
		Expression j;
		Expression k;
		Expression l;
		
		// For PointA the unknown point (x, y) comes first in the distance formula and the midpoint
		// second. Otherwise the order is reversed, which only changes how the formula is shown.
		if (pa == PointKind.PointA) {
			i = new Variable("x");
			j = new Variable("y");
			k = pointXOf(midpointPoint.ordinal());
			l = pointYOf(midpointPoint.ordinal());
		}
		else {
			i = pointXOf(midpointPoint.ordinal());
			j = pointYOf(midpointPoint.ordinal());
			k = new Variable("x");
			l = new Variable("y");
		}

		int step = pa.ordinal();
		beginStep(step);
		Solution solution = solutionOf(step);

		setDependencies(step, new int[] { line.ordinal(), midpointPoint.ordinal(), PointKind.LengthAB.ordinal() });

		Expression mExpr = Operation.subtract(mConstraint.left(), mConstraint.right());
		boolean containsY = Equations.containsVariable(mExpr, "y");

		// A constraint with both x and y is first solved for one variable so it can be
		// substituted. One with a single variable, such as x = 3, is shown and used as it stands.
		if (mConstraint.containsVariables("x", "y")) {
			EquationSolver solver = EquationSolver.solveFor(
					mConstraint.left(), mConstraint.right(), !containsY);
			ArrayList<Solution> solutions = solver.getSolutions();

			solutions.get(1).stepAt(0).setReference(references.get(line.ordinal()));

			mConstraint = new Construction(new Variable(solver.variable().name(), solver
					.variable().subscripts()), solver.getSolvedValue(), Relation.Equal);

			solution.appendSteps(solutions.get(1));
		} else {
			solution.appendStep(new Step(stepBuilder.equation(
					mConstraint.left().toElement(), mConstraint.right().toElement())));

			addReference(step, references.get(line.ordinal()));
		}

		solution.appendStep(new Step(stepBuilder.halfLengthNote()));
		solution.appendStep(new Step(stepBuilder.lengthStatement(lengthExpr)));

		// The midpoint lies at half the segment's length from either end.
		Expression result = Operation.multiply(
				lengthExpr, new Constant(1L, 2L));

		// Example: a segment of length 10 puts the midpoint at distance 5 from each end.
		solution.appendStep(new Step(stepBuilder.quantityValue(
				PointKind.LengthAS.ordinal(), result)));

		solution.appendStep(new Step(stepBuilder.distanceEquation(
				pa.ordinal(), midpointPoint.ordinal(), null, null, null, null, null, false).tokens()));
		
		solution.stepAt(solution.size() - 1).setReference(RuleFactory.create(RuleKind.DistanceBeetweenTwoPoints));
		
		solution.appendStep(new Step(stepBuilder.distanceEquation(
				pa.ordinal(), midpointPoint.ordinal(), i, j, k, l, result, false).tokens()));

		StepDescription comment = new TextBuilder().
				format(Messages.translate("Wstawiamy do równania współrzędne punktu %s i długość odcinka"),
						new String[][] { LabelFormatter.labelsOf(midpointPoint.ordinal()) });

		solution.stepAt(solution.size() - 1).setComment(comment);
		solution.stepAt(solution.size() - 1).setHint(Messages.translate("Rozwiązujemy układ równań"));

		// The line equation and the distance equation form a system solved by substitution. Its
		// first solution goes to pa, and a second one, if any, goes to pb.
		EquationSolver systemSol = EquationSolver.fromEquation(stepBuilder.distanceEquationOf(i, j, k, l, result, false).toExpression(), new SolverOptions());
		LinearSystemSolver sys = new LinearSystemSolver(false);
		sys.setShowSteps(false);
		sys.setLeft1(mConstraint.left());
		sys.setRight1(mConstraint.right());
		sys.setLeft2(systemSol.leftSide());
		sys.setRight2(systemSol.rightSide());

		sys.solve();

		Solution solSys = sys.buildSolution(LinearSystemSolver.Method.BySubstitution.id());

		solution.appendSolution(solSys);

		Expression xx = null;
		Expression yy = null;
		Expression xx2 = null;
		Expression yy2 = null;

		if (sys.hasSolution()) {
			xx = sys.firstX();
			yy = sys.firstY();
			setPointValue(stepBuilder.xIndexOf(step), xx);
			setPointValue(stepBuilder.yIndexOf(step), yy);
			if (sys.hasSecondSolution()) {
				xx2 = sys.resultAt(EquationField.ResultX.ordinal());
				yy2 = sys.resultAt(EquationField.ResultY.ordinal());
				setPointValue(stepBuilder.xIndexOf(pb.ordinal()), xx2);
				setPointValue(stepBuilder.yIndexOf(pb.ordinal()), yy2);
			}
		}

		solution.addStep(new Step(stepBuilder.pointResult(step, xx, yy), ElementKind.Result));
		if (xx2 != null)
			solution.addStep(new Step(stepBuilder.pointResult(pb.ordinal(), xx2, yy2), ElementKind.Result));

		endStep(step);

		// The second point shares the same solution.
		step = pb.ordinal();
		beginStep(step);

		solutionOf(step).appendSolution(solutionOf(pa.ordinal()));
		endStep(step);
	}
	
	public void checkCollinear(PointKind source, PointKind result, PointKind a, PointKind b) {
		if ((!isInputComplete(b.ordinal())) || (!isInputComplete(result.ordinal())) || (!isInputComplete(a.ordinal()))) {
			return;
		}

		Expression ax = pointXOf(result.ordinal());
		Expression ay = pointYOf(result.ordinal());
		Expression riX = pointXOf(a.ordinal());
		Expression riY = pointYOf(a.ordinal());
		Expression piX = pointXOf(b.ordinal());
		Expression piY = pointYOf(b.ordinal());

		int step = source.ordinal();
		beginStep(step);
		Solution solution = solutionOf(step);

		setDependencies(step, new int[] { result.ordinal(), a.ordinal(), b.ordinal() });

		StepDescription comment = new TextBuilder().
				format(Messages.translate("Wyznaczamy równanie prostej przechodzącej przez punkty %s i %s, a następnie wstawiamy do równania współrzędne punktu %s"),
						LabelFormatter.labelsOf(result.ordinal()), LabelFormatter.labelsOf(a.ordinal()), LabelFormatter.labelsOf(b.ordinal()));

		setStepComment(step, comment);

		// The line is built through result and a, and then b is tested against it, as in
		// checkPointOnLine.
		Construction lineObject = lineThroughTwoPoints(step, result.ordinal(), a.ordinal(), ax, ay, riX, riY);
		// Equal first points give no line; the line through the other two then decides, and three
		// equal points lie on any line.
		if (lineObject == null) lineObject = lineThroughTwoPoints(step, result.ordinal(), b.ordinal(), ax, ay, piX, piY);
		if (lineObject == null) lineObject = new Construction(new Variable("x"), ax.clone(), Relation.Equal);

		comment = new TextBuilder().
				format(Messages.translate("Wstawiamy do równania współrzędne punktu %s"),
						new String[][] { LabelFormatter.labelsOf(b.ordinal()) });

		Expression i3 = lineObject.left().clone();
		Expression j3 = lineObject.right().clone();

		Expression i4 = i3.substitute("x", piX.clone()).substitute("y", piY.clone());
		Expression j4 = j3.substitute("x", piX.clone()).substitute("y", piY.clone());

		solution.addStep(new Step(stepBuilder.equation(i4.toElement(), j4.toElement()), comment));

		i4.simplify(); j4.simplify();

		Variable result2;
		// Equal values mean b satisfies the line's equation, so the three points are collinear.
		if (MathUtil.valuesEqual(i4.getValue(), j4.getValue()))
		{
			solution.addStep(new Step(stepBuilder.equation(i4.toElement(), j4.toElement())));
			result2 = new Variable("sl", new String[] {
					Messages.translate("Punkty są współliniowe") });
		}
		else
		{
			solution.addStep(new Step(stepBuilder.relation(i4.toElement(), j4, null, false, Relation.NotEqual)));
			result2 = new Variable("sl", new String[] {
					Messages.translate("Punkty nie są współliniowe") });
		}

		setPointValue(step, result2);
		
		solution.addStep(new Step(result2.toElement()));
		endStep(step);
	}

	public void constructVectorComponent(PointKind source, PointKind result, PointKind a) {
		Expression m1 = getQuantity(result.ordinal());
		Expression m2 = getQuantity(a.ordinal());

		if ((m1 == null) || (m2 == null)) {
			return;
		}

		// The steps are kept under a derived index, while the value is stored under source's own
		// index.
		int step = stepBuilder.vectorOf(source.ordinal());
		beginStep(step);
		Solution solution = solutionOf(step);

		solution.addStep(new Step(stepBuilder.vectorComponentHeader(source.ordinal(), result.ordinal(), a.ordinal()))); 

		linkDependencies(step, new int[] { result.ordinal(), a.ordinal() }, true);

		solution.addStep(new Step(stepBuilder.vectorComponentFormula(source.ordinal(), result.ordinal(), a.ordinal(), m1, m2)));

		// Example: m1 = 3 and m2 = 8 give 5.
		Expression result2 = Operation.subtract(m2, m1);

		setPointValue(source.ordinal(), result2);

		solution.addStep(new Step(stepBuilder.quantityValue(source.ordinal(), result2), ElementKind.Result));

		endStep(step);
	}

	public void constructVectorDifference(PointKind source, PointKind result, PointKind a) {
		if ((!isInputComplete(result.ordinal())) || (!isInputComplete(a.ordinal()))) {
			return;
		}

		Expression ax = pointXOf(result.ordinal());
		Expression ay = pointYOf(result.ordinal());
		Expression bx = pointXOf(a.ordinal());
		Expression by = pointYOf(a.ordinal());

		int step = source.ordinal();
		beginStep(step);
		Solution solution = solutionOf(step);

		solution.addStep(new Step(stepBuilder.vectorHeader(step, result.ordinal(), a.ordinal())));

		setDependencies(step, new int[] { result.ordinal(), a.ordinal() });

		solution.addStep(new Step(stepBuilder.vectorFormula(step, result.ordinal(), a.ordinal(), ax, ay, bx, by)));

		// The vector runs from result to a. For example A(1, 2) and B(4, 6) give [3, 4].
		Expression dx = Operation.subtract(bx, ax);
		Expression dy = Operation.subtract(by, ay);

		setPointValue(stepBuilder.vectorXIndex(step), dx);
		setPointValue(stepBuilder.vectorYIndex(step), dy);

		solution.addStep(new Step(stepBuilder.vectorResult(step, dx, dy), ElementKind.Result));
		endStep(step);
	}

	@Override
	public void setConstraint(int pointIndex, Construction constraint)
	{
		// The constraint is handed to the base class as the start constraint for that point.
		setStartConstraint(pointIndex, constraint);
	}
	
	@Override
	public Assignment updatePointCoordinates(int index,
			Expression x, Expression y)
	{
		if (index == PointKind.VectorU.ordinal()) return handleInput(index, x, y);
		prepareStep(index);
		
		PointKind kind = PointKind.values()[index];
		PointKind xKind;
		PointKind yKind;
		
		switch (kind) {
		case PointA:
			xKind = PointKind.PointAX;
			yKind = PointKind.PointAY;
			break;
		case PointB:
			xKind = PointKind.PointBX;
			yKind = PointKind.PointBY;
			break;
		case PointC:
			xKind = PointKind.PointCX;
			yKind = PointKind.PointCY;
			break;
		case Midpoint:
			xKind = PointKind.MidpointX;
			yKind = PointKind.MidpointY;
			break;
		case PointZ:
			xKind = PointKind.PointZX;
			yKind = PointKind.PointZY;
			break;
		default:
			xKind = null;
			yKind = null;
			break;
		}
		
		// A point counts as complete input only while both coordinates are non-null. Setting
		// either one to null takes it back out, so the guards in the construction methods stop
		// using it.
		if (!inputIndices.contains(index) && x != null && y != null)
			inputIndices.add(Integer.valueOf(index));
		else if ((x == null || y == null) && inputIndices.contains(index))
			inputIndices.remove(Integer.valueOf(index));
		
		// Kinds other than the five points update the input bookkeeping above and then return
		// without an assignment.
		if (xKind == null) return null;
		
		inputIndices.remove(Integer.valueOf(xKind.ordinal())); inputIndices.remove(Integer.valueOf(yKind.ordinal()));

		Assignment assignment = createAssignment(xKind.ordinal(), x);
		// The y coordinate is tried only when x gave no assignment. It is skipped when x is
		// present but y is null, so a half-filled point produces nothing from y.
		if (assignment == null && (y != null || x == null))
		{
			assignment = createAssignment(yKind.ordinal(), y);
		}
		// An assignment from either coordinate is reported under the point's own index, and that
		// point then stops counting as complete input: both coordinates are withdrawn.
		if (assignment != null) {
			assignment.setIndex(index);
			inputIndices.remove(Integer.valueOf(index));
			createAssignment(xKind.ordinal(), null);
			createAssignment(yKind.ordinal(), null);
		}

		return assignment;
	}
	
	@Override
	public Assignment startConstruction(final int id,
			final Expression expressionX,
			final Expression expressionY, final Relation type) {
		final Assignment a = null;
		// The id must be a valid PointKind ordinal; any other value throws
		// ArrayIndexOutOfBoundsException.
		final PointKind kind = PointKind.values()[id];
		// Kinds without a case here return null and leave every construction unchanged.
		switch (kind) {
		case BisectorAB:
			// Each case replaces its construction and then builds the assignment from expressionY
			// alone. If that assignment reports an error, the new construction is cleared and
			// withdrawn, so no half-built value remains and the results are worked out without it.
			// A null assignment leaves the construction in place.
			bisectorAB = new Construction(expressionX, expressionY, type);
			// The companion construction is reset so it cannot keep a value derived from the
			// replaced one.
			bisectorAB2.clear();
			final Assignment newAssignment = createAssignment(id, expressionY);
			if (newAssignment != null && newAssignment.isError()) { bisectorAB.clear(); createAssignment(id, null); }
			return newAssignment;
		case PerpendicularLineAB:
			perpendicularLine = new Construction(expressionX, expressionY, type);
			final Assignment newAssignment2 = createAssignment(id, expressionY);
			if (newAssignment2 != null && newAssignment2.isError()) { perpendicularLine.clear(); createAssignment(id, null); }
			return newAssignment2;
		case ParallelLineAB:
			parallelLine = new Construction(expressionX, expressionY, type);
			final Assignment newAssignment3 = createAssignment(id, expressionY);
			if (newAssignment3 != null && newAssignment3.isError()) { parallelLine.clear(); createAssignment(id, null); }
			return newAssignment3;
		case LineAB:
			lineAB = new Construction(expressionX, expressionY, type);
			lineAB2.clear();
			final Assignment newAssignment4 = createAssignment(id, expressionY);
			if (newAssignment4 != null && newAssignment4.isError()) { lineAB.clear(); createAssignment(id, null); }
			return newAssignment4;
		case LineABReflected:
			lineABReflected = new Construction(expressionX, expressionY, type);
			final Assignment newAssignment5 = createAssignment(id, expressionY);
			if (newAssignment5 != null && newAssignment5.isError()) { lineABReflected.clear(); createAssignment(id, null); }
			return newAssignment5;
		case LineAC:
			lineAC = new Construction(expressionX, expressionY, type);
			// Starting line AC also resets currentConstruction.
			currentConstruction.clear();
			final Assignment newAssignment6 = createAssignment(id, expressionY);
			if (newAssignment6 != null && newAssignment6.isError()) { lineAC.clear(); createAssignment(id, null); }
			return newAssignment6;
		case LineAngleBisector:
			lineAngleBisector = new Construction(expressionX, expressionY, type);
			angleBisectorLine.clear();
			final Assignment newAssignment7 = createAssignment(id, expressionY);
			if (newAssignment7 != null && newAssignment7.isError()) { lineAngleBisector.clear(); createAssignment(id, null); }
			return newAssignment7;
		}
		return a;
	}
	protected boolean isInputComplete(final int id) {
		// The id must be a valid PointKind ordinal.
		final PointKind kind = PointKind.values()[id];
		switch (kind) {
		case PointA:
			// A point counts as complete only when both coordinates are set and neither is still
			// an unknown variable. Kinds without a case report false.
			return pointAX != null && pointAY != null 
					&& !Variable.isUnknown(pointAX) 
					&& !Variable.isUnknown(pointAY) ? true : false;
		case PointB:
			// Point B's y coordinate is held in pointBY2.
			return pointBX != null && pointBY2 != null 
					&& !Variable.isUnknown(pointBX) 
					&& !Variable.isUnknown(pointBY2) ? true : false;
		case PointC:
			return pointCX != null && pointCY != null 
					&& !Variable.isUnknown(pointCX) 
					&& !Variable.isUnknown(pointCY) ? true : false;
		case Midpoint:
			return midpointX != null && midpointY != null 
					&& !Variable.isUnknown(midpointX) 
					&& !Variable.isUnknown(midpointY) ? true : false;
		case PointZ:
			return pointZX != null && pointZY != null 
					&& !Variable.isUnknown(pointZX) 
					&& !Variable.isUnknown(pointZY) ? true : false;

		default:
			return false;
		}
	}
	@Override
	public void clear() {
		//Reset the input:
		pointAX = null;
		pointAY = null;
		
		pointBX = null;
		pointBY2 = null;
		
		pointCX = null;
		pointCY = null;
		
		midpointX = null;
		midpointY = null;
		
		pointZX = null;
		pointZY = null;
		
		lengthAB = null;
		lineN = null;
		distanceBetweenLines = null;
		descriptiveCondition = null;
		
		//Clear the constructions:
		bisectorAB.clear();
		parallelLine.clear();
		perpendicularLine.clear();
		lineAB.clear();
		lineABReflected.clear();
		lineAC.clear();
		lineAngleBisector.clear();
		
		//Clear vectors:
		vectorU.clear();
		
		angleBetweenLines = null;
		constructionKind = null;
		selectedIds.clear();
		dependentIds.clear();
		// Derived values are cleared before the base state is reset.
		clearDerived();
		super.clear();
	}
	public Expression getAngleBetweenLines() {
		return angleBetweenLines;
	}
	public Expression getBisectorAB() {
		// Returns null rather than an empty value while the construction holds nothing.
		return bisectorAB.hasValue() ? bisectorAB.getValue() : null;
	}
	public Assignment handleInput(final int id, final Expression expressionX,
			final Expression expressionY) {
		Assignment a = null;
		// The id must be a valid PointKind ordinal.
		final PointKind kind = PointKind.values()[id];
		PointKind xId = null, yId = null;
		switch (kind) {
		case VectorU:
			// An existing vector is reset in place; otherwise one is created with all parts null.
			if (vectorU != null) vectorU.clear();
			else vectorU = new PlaneVector(null, null, null);
			xId = PointKind.VectorUX;
			yId = PointKind.VectorUY;
			break;
		
		}
		// The id is recorded as given before the coordinates are checked. For kinds without a case
		// it stays recorded and the method returns null.
		if (!givenIds.contains(id)) givenIds.add(id);
		if (xId != null) {
			a = createAssignment(xId.ordinal(), expressionX);
			// The y coordinate is tried only when the x coordinate produced no assignment, so at
			// most one assignment is returned.
			if (a == null) a = createAssignment(yId.ordinal(), expressionY);
			if (a != null) {
				// A returned assignment is re-tagged with the vector's id and withdraws the vector
				// from the given ids. The vector is also withdrawn when either coordinate is
				// missing.
				a.setIndex(id);
				givenIds.remove((Integer) id);
			} else if (expressionX == null || expressionY == null) 
				givenIds.remove((Integer) id);
			return a;
		}
		return null;
	}
	@Override
	protected void collectDependents() {
		clearDeduced();
		// The known ids start as the given ids plus those already deduced. The loop adds newly
		// deduced ids to them after each pass.
		final ArrayList<Integer> knownIds = (ArrayList<Integer>) givenIds.clone();
		knownIds.addAll(((ArrayList<Integer>) deducedIds.clone()));
		//Repeat until no further value can be deduced from the known ones.
		while (true) {
			boolean flag = false;
			if (constructionKind != null) if (tryDeduceFact(constructionKind, knownIds)) {
				markDeduced(constructionKind.ordinal());
				flag = true;
			}
			// Once the construction's own kind is deduced, the loop ends without trying the
			// individual points.
			if (flag) break;
			PointKind point = PointKind.PointA;
			if (tryDeduceFact(point, knownIds)) {
				// Deducing a whole point also marks both of its coordinates as deduced.
				deducedIds.add(point.ordinal());
				deducedIds.add(PointKind.PointAX.ordinal());
				deducedIds.add(PointKind.PointAY.ordinal());
				flag = true;
			}
			point = PointKind.PointAX;
			if (tryDeduceFact(point, knownIds)) {
				// Deducing one coordinate marks the whole point only if the other coordinate was
				// given. A coordinate that was itself deduced does not count.
				if (givenIds.contains(PointKind.PointAY.ordinal())) deducedIds.add(PointKind.PointA.ordinal());
				deducedIds.add(point.ordinal());
				flag = true;
			}
			point = PointKind.PointAY;
			if (tryDeduceFact(point, knownIds)) {
				if (givenIds.contains(PointKind.PointAX.ordinal())) deducedIds.add(PointKind.PointA.ordinal());
				deducedIds.add(point.ordinal());
				flag = true;
			}
			point = PointKind.PointB;
			if (tryDeduceFact(point, knownIds)) {
				deducedIds.add(point.ordinal());
				deducedIds.add(PointKind.PointBX.ordinal());
				deducedIds.add(PointKind.PointBY.ordinal());
				flag = true;
			}
			point = PointKind.PointBX;
			if (tryDeduceFact(point, knownIds)) {
				if (givenIds.contains(PointKind.PointBY.ordinal())) deducedIds.add(PointKind.PointB.ordinal());
				deducedIds.add(point.ordinal());
				flag = true;
			}
			point = PointKind.PointBY;
			if (tryDeduceFact(point, knownIds)) {
				if (givenIds.contains(PointKind.PointBX.ordinal())) deducedIds.add(PointKind.PointB.ordinal());
				deducedIds.add(point.ordinal());
				flag = true;
			}
			// The midpoint is not deduced while reflecting a line about a point.
			if (constructionMode != Session.ReflectLineAboutPoint) {
				point = PointKind.Midpoint;
				if (tryDeduceFact(point, knownIds)) {
					deducedIds.add(point.ordinal());
					deducedIds.add(PointKind.MidpointX.ordinal());
					deducedIds.add(PointKind.MidpointY.ordinal());
					flag = true;
				}
				point = PointKind.MidpointX;
				if (tryDeduceFact(point, knownIds)) {
					if (givenIds.contains(PointKind.MidpointY.ordinal())) deducedIds.add(PointKind.Midpoint.ordinal());
					deducedIds.add(point.ordinal());
					flag = true;
				}
				point = PointKind.MidpointY;
				if (tryDeduceFact(point, knownIds)) {
					if (givenIds.contains(PointKind.MidpointX.ordinal())) deducedIds.add(PointKind.Midpoint.ordinal());
					deducedIds.add(point.ordinal());
					flag = true;
				}
			}
			point = PointKind.PointZ;
			if (tryDeduceFact(point, knownIds)) {
				deducedIds.add(point.ordinal());
				deducedIds.add(PointKind.PointZX.ordinal());
				deducedIds.add(PointKind.PointZY.ordinal());
				flag = true;
			}
			point = PointKind.PointZX;
			if (tryDeduceFact(point, knownIds)) {
				if (givenIds.contains(PointKind.PointZY.ordinal())) deducedIds.add(PointKind.PointZ.ordinal());
				deducedIds.add(point.ordinal());
				flag = true;
			}
			point = PointKind.PointZY;
			if (tryDeduceFact(point, knownIds)) {
				if (givenIds.contains(PointKind.PointZX.ordinal())) deducedIds.add(PointKind.PointZ.ordinal());
				deducedIds.add(point.ordinal());
				flag = true;
			}
			// The segment length is deduced only in segment mode.
			if (constructionMode == Session.Segment) {
				point = PointKind.LengthAB;
				if (tryDeduceFact(point, knownIds)) {
					deducedIds.add(point.ordinal());
					flag = true;
				}
			}
			point = PointKind.LineAB;
			if (tryDeduceFact(point, knownIds)) {
				deducedIds.add(point.ordinal());
				flag = true;
			}
			point = PointKind.BisectorAB;
			if (tryDeduceFact(point, knownIds)) {
				deducedIds.add(point.ordinal());
				flag = true;
			}
			point = PointKind.PerpendicularLineAB;
			// Kinds marked as excluded are never deduced, even when the known ids would allow it.
			if (!isExcluded(point.ordinal())) if (tryDeduceFact(point, knownIds)) {
				deducedIds.add(point.ordinal());
				flag = true;
			}
			point = PointKind.ParallelLineAB;
			if (!isExcluded(point.ordinal())) if (tryDeduceFact(point, knownIds)) {
				deducedIds.add(point.ordinal());
				flag = true;
			}
			// The reflected line is deduced only in the reflection and translation modes.
			if (constructionMode == Session.ReflectLineAboutPoint ||
				constructionMode == Session.ReflectLineAboutLine ||
				constructionMode == Session.TranslateLineByVector) {
				point = PointKind.LineABReflected;
				if (tryDeduceFact(point, knownIds)) {
					deducedIds.add(point.ordinal());
					flag = true;
				}
			}
			point = PointKind.LineAC;
			if (tryDeduceFact(point, knownIds)) {
				deducedIds.add(point.ordinal());
				flag = true;
			}
			if (constructionMode == Session.TwoLines ||
				constructionMode == Session.AngleValue) {
				point = PointKind.AngleBetweenLines;
				if (tryDeduceFact(point, knownIds)) {
					deducedIds.add(point.ordinal());
					flag = true;
				}
			}
			if (constructionMode == Session.AngleBisectorOfTwoLines ||
				constructionMode == Session.AngleBisector) {
				point = PointKind.LineAngleBisector;
				if (tryDeduceFact(point, knownIds)) {
					deducedIds.add(point.ordinal());
					flag = true;
				}
			}
			point = PointKind.DistanceFromPointZToLineAB;
			if (!isExcluded(point.ordinal())) if (tryDeduceFact(point, knownIds)) {
				deducedIds.add(point.ordinal());
				flag = true;
			}
			if (constructionMode == Session.TwoLinesDistance) {
				point = PointKind.DistanceBetweenLines;
				if (!isExcluded(point.ordinal())) if (tryDeduceFact(point, knownIds)) {
					deducedIds.add(point.ordinal());
					flag = true;
				}
			}
			if (constructionMode == Session.LineLineLocation ||
				constructionMode == Session.PointLineLocation ||
				constructionMode == Session.ThreePointsLocation) {
				point = PointKind.DescriptiveCondition;
				if (!isExcluded(point.ordinal())) if (tryDeduceFact(point, knownIds)) {
					deducedIds.add(point.ordinal());
					flag = true;
				}
			}
			
			//Vector:
			point = PointKind.VectorU;
			if (!isExcluded(point.ordinal())) if (tryDeduceFact(point, knownIds)) {
				deducedIds.add(point.ordinal());
				deducedIds.add(PointKind.VectorUX.ordinal());
				deducedIds.add(PointKind.VectorUY.ordinal());
				flag = true;
			}
			// The vector's single coordinates are skipped whenever the whole vector is excluded.
			if (!isExcluded(PointKind.VectorU.ordinal())) {
				point = PointKind.VectorUX;
				if (tryDeduceFact(point, knownIds)) {
					if (givenIds.contains(PointKind.VectorUY.ordinal())) deducedIds.add(PointKind.VectorU.ordinal());
					deducedIds.add(point.ordinal());
					flag = true;
				}
			}
			if (!isExcluded(PointKind.VectorU.ordinal())) {
				point = PointKind.VectorUY;
				if (tryDeduceFact(point, knownIds)) {
					if (givenIds.contains(PointKind.VectorUX.ordinal())) deducedIds.add(PointKind.VectorU.ordinal());
					deducedIds.add(point.ordinal());
					flag = true;
				}
			}
			
			// The loop stops after a pass that deduces nothing new, so it ends once no further
			// value follows.
			if (!flag) break;
			knownIds.addAll(((ArrayList<Integer>) deducedIds.clone()));
		}
		// A and A' of a point reflected in a line are worked out through the line AA' and the
		// point S, which have no cell: the solution of each takes their steps first.
		for (PointKind end : new PointKind[] { PointKind.PointA, PointKind.PointB })
			if (constructionMode == Session.ReflectPointAboutLine && deducedIds.contains(end.ordinal())) completeSolution(end.ordinal());
		// Dependents are refreshed once, after the loop has finished.
		refreshDependents();
	}
	public Expression getDescriptiveCondition() {
		return descriptiveCondition;
	}
	public Expression getDistanceBetweenLines() {
		return distanceBetweenLines;
	}
	public Expression getDistanceFromPointZToLineAB() {
		// The distance from Z to line AB is held in lineN.
		return lineN;
	}
	public Expression getLengthAB() {
		return lengthAB;
	}
	// Builds sqrt((bx - ax)^2 + (by - ay)^2).
	public Expression distance(Expression ax, final Expression ay,
			final Expression bx, final Expression by) {
		// The ax parameter is reused to hold bx - ax.
		ax = Operation.sum(bx, Operation.negate(ax));
		final Expression by2 = Operation.sum(by, Operation.negate(ay));
		final Operation o = new Operation(Operation.power(ax, new Fraction(2L)), Operation.Operator.Addition);
		o.addOperand(Operation.power(by2, new Fraction(2L)));
		o.wrap();
		// The exponent 1/2 on the grouped sum turns it into a square root. For A(1, 2) and B(4, 6)
		// the result is (3^2 + 4^2)^(1/2) = 25^(1/2) = 5.
		o.setExponent(new Fraction(1L, 2L));
		return o;
	}
	public void setAngleBetweenLines(final Expression angleBetweenLines) {
		// The previous value is kept so listeners get both the new and the old value.
		final Expression old = this.angleBetweenLines;
		this.angleBetweenLines = angleBetweenLines;
		// Only the angle is marked when set, and a null angle is left unmarked.
		if (angleBetweenLines != null) this.angleBetweenLines.setMarked(true);
		notifyChanged(PointKind.AngleBetweenLines.ordinal(), this.angleBetweenLines, old);
	}
	public void setBisectorAB(final Expression bisectorAB) {
		// The old value is read before it is overwritten so the change notice carries it.
		final Expression old = this.bisectorAB.getValue();
		this.bisectorAB.setValue(bisectorAB);
		notifyChanged(PointKind.BisectorAB.ordinal(), this.bisectorAB.getValue(), old);
	}
	public void setDescriptiveCondition(final Expression descriptiveCondition) {
		final Expression old = this.descriptiveCondition;
		this.descriptiveCondition = descriptiveCondition;
		notifyChanged(PointKind.DescriptiveCondition.ordinal(), this.descriptiveCondition, old);
	}
	public void setDistanceBetweenLines(final Expression distanceBetweenLines) {
		final Expression old = this.distanceBetweenLines;
		this.distanceBetweenLines = distanceBetweenLines;
		notifyChanged(PointKind.DistanceBetweenLines.ordinal(), this.distanceBetweenLines, old);
	}
	public void setDistanceFromPointZToLineAB(final Expression distanceFromPointZToLineAB) {
		final Expression old = this.lineN;
		this.lineN = distanceFromPointZToLineAB;
		// Listeners are notified under the distance's id even though the value is held in lineN.
		notifyChanged(PointKind.DistanceFromPointZToLineAB.ordinal(), this.lineN, old);
	}
	public void setLengthAB(final Expression lengthAB) {
		final Expression old = this.lengthAB;
		this.lengthAB = lengthAB;
		notifyChanged(PointKind.LengthAB.ordinal(), this.lengthAB, old);
	}
	public void setLineAB(final Expression lineAB) {
		final Expression old = this.lineAB.getValue();
		this.lineAB.setValue(lineAB);
		notifyChanged(PointKind.LineAB.ordinal(), this.lineAB.getValue(), old);
	}

    /*
     * Builds the steps, hints and menu solutions for one geometry construction. Most of the behaviour
     * branches on constructionMode, which is final, so the set of hints a step can receive is fixed
     * for the object's lifetime.
     */

    @Override
    /////////////////////////////////////////////////////////////////////
    // build the assignment of the given step: report an invalid value,
    // otherwise add hints about the related points and lines
    protected Assignment createStep(int step,
                                    Expression expression
    )
    {

        // step must be a valid PointKind ordinal, because values() is indexed directly and any
        // other value throws. Steps are identified by ordinal throughout this class.
        PointKind index = PointKind.values()[step];
        Assignment newStep = new Assignment(step, labelFormatter.format(step));
        // The bounds start from the expression's current value. Only the LengthAB,
        // AngleBetweenLines and DistanceBetweenLines cases can leave setBounds true and have these
        // bounds applied.
        Bounds constraint = new Bounds(expression.getValue());
        // Non-numeric steps skip value validation entirely and go straight to the hints below.
        if (!isNonNumeric(step)) {
            // A value with a variable gets at most an error message and returns here, so it never
            // receives point or line hints or bounds.
            if (Operation.containsVariable(expression)) {
                if (!Equations.isValid(expression)) newStep.add(new ErrorMessage(ErrorMessage.MessageLevel.Error, Messages.text("Niepoprawna wartość")));
                return newStep;
            }
            // A non-constant expression whose value is not a valid number is reported and also
            // returns early, before any hints.
            if (MathUtil.isInvalidNumber(constraint.getValue())) {
                newStep.add(new ErrorMessage(ErrorMessage.MessageLevel.Error, Messages.text("Niepoprawna wartość")));
                return newStep;
            }
        }

        boolean setBounds = true;
        switch(index) {

            // Each coordinate case passes the edited expression in its own slot and the stored
            // partner coordinate in the other slot. Swapping the x/y order in these calls would
            // pair the wrong coordinates.
            case PointAX:
                if (constructionMode == Session.TwoPoints || constructionMode == Session.Segment) {
                    // The midpoint is tried only when matching against point B fails, because
                    // tryPoint's result decides the fallback.
                    if (!helper.tryPoint(newStep,expression,pointAY,pointBX,pointBY2))
                        helper.tryPoint(newStep,expression,pointAY,midpointX,midpointY);
                }
                else if (constructionMode == Session.AngleBisector || constructionMode == Session.AngleValue) {
                    if (!helper.tryPoint(newStep,expression,pointAY,pointBX,pointBY2))
                        helper.tryPoint(newStep, expression, pointAY, pointCX, pointCY);
                    // addAngle takes A, B, C as six coordinates. The edited coordinate replaces
                    // its own slot; the other five come from the fields.
                    helper.addAngle(newStep,expression,pointAY,pointBX,pointBY2,pointCX,pointCY);

                }
                helper.addLabel(newStep,expression,pointAY, lineAB);
                // In ReflectPointAboutLine mode the parallel line and bisector hints are left out
                // for point coordinates.
                if (constructionMode != Session.ReflectPointAboutLine)
                    helper.addLabelAlt(newStep,expression,pointAY, parallelLine, bisectorAB);
                setBounds = false;
                break;

            case PointAY:
                if (constructionMode == Session.TwoPoints || constructionMode == Session.Segment) {
                    if (!helper.tryPoint(newStep,pointAX,expression,pointBX,pointBY2))
                        helper.tryPoint(newStep, pointAX,expression,midpointX,midpointY);
                }
                else if (constructionMode == Session.AngleBisector || constructionMode == Session.AngleValue) {
                    if (!helper.tryPoint(newStep,pointAX,expression,pointBX,pointBY2))
                        helper.tryPoint(newStep,pointAX,expression,pointCX,pointCY);
                    helper.addAngle(newStep,pointAX,expression,pointBX,pointBY2,pointCX,pointCY);
                }
                helper.addLabel(newStep,pointAX,expression, lineAB);
                if (constructionMode != Session.ReflectPointAboutLine)
                    helper.addLabelAlt(newStep,pointAX,expression, parallelLine, bisectorAB);
                setBounds = false;
                break;

            case PointBX:
                if (constructionMode == Session.TwoPoints || constructionMode == Session.Segment) {
                    if (!helper.tryPoint(newStep,expression,pointBY2,pointAX,pointAY))
                        helper.tryPoint(newStep, expression, pointBY2,midpointX,midpointY);
                }
                else if (constructionMode == Session.AngleBisector || constructionMode == Session.AngleValue) {
                    if (!helper.tryPoint(newStep,expression,pointBY2,pointAX,pointAY))
                        helper.tryPoint(newStep,expression,pointBY2,pointCX,pointCY);
                    // Here the edited value is B's x, so it goes in the third argument slot rather
                    // than the first.
                    helper.addAngle(newStep,pointAX,pointAY,expression,pointBY2,pointCX,pointCY);
                }
                helper.addLabel(newStep,expression,pointBY2, lineAB);
                if (constructionMode != Session.ReflectPointAboutLine)
                    helper.addLabelAlt(newStep, expression, pointBY2, parallelLine, bisectorAB);
                setBounds = false;
                break;

            case PointBY:
                if (constructionMode == Session.TwoPoints || constructionMode == Session.Segment) {
                    if (!helper.tryPoint(newStep,pointBX,expression,pointAX,pointAY))
                        helper.tryPoint(newStep,pointBX,expression, midpointX, midpointY);
                }
                else if (constructionMode == Session.AngleBisector || constructionMode == Session.AngleValue) {
                    if (!helper.tryPoint(newStep,pointBX,expression,pointAX,pointAY))
                        helper.tryPoint(newStep,pointBX,expression,pointCX,pointCY);
                    helper.addAngle(newStep,pointAX,pointAY,pointBX,expression,pointCX,pointCY);
                }
                helper.addLabel(newStep,pointBX,expression, lineAB);
                if (constructionMode != Session.ReflectPointAboutLine)
                    helper.addLabelAlt(newStep, pointBX,expression, parallelLine,bisectorAB);
                setBounds = false;
                break;

            case PointCX:
                if (constructionMode == Session.AngleBisector || constructionMode == Session.AngleValue) {
                    if (!helper.tryPoint(newStep,expression,pointCY,pointAX,pointAY))
                        helper.tryPoint(newStep,expression,pointCY,pointBX,pointBY2);
                    helper.addAngle(newStep,pointAX,pointAY,pointBX,pointBY2,expression,pointCY);
                }
                setBounds = false;
                break;

            case PointCY:
                if (constructionMode == Session.AngleBisector || constructionMode == Session.AngleValue) {
                    if (!helper.tryPoint(newStep,pointCX,expression,pointAX,pointAY))
                        helper.tryPoint(newStep,pointCX,expression,pointBX,pointBY2);
                    helper.addAngle(newStep, pointAX, pointAY, pointBX, pointBY2, pointCX, expression);
                }
                setBounds = false;
                break;

            // The nested ifs bind to the mode check. The label hints below still run in every mode
            // except ReflectLineAboutPoint.
            case MidpointX:
                if (constructionMode == Session.TwoPoints || constructionMode == Session.Segment)
                    if (!helper.tryPoint(newStep,expression,midpointY,pointAX,pointAY))
                        helper.tryPoint(newStep, expression, midpointY,pointBX,pointBY2);
                if (constructionMode != Session.ReflectLineAboutPoint) {
                    helper.addLabel(newStep, expression, midpointY, lineAB, bisectorAB);
                    helper.addLabelAlt(newStep, expression, midpointY,parallelLine);
                }
                setBounds = false;
                break;

            case MidpointY:
                if (constructionMode == Session.TwoPoints || constructionMode == Session.Segment)
                    if (!helper.tryPoint(newStep,midpointX,expression,pointAX,pointAY))
                        helper.tryPoint(newStep, midpointX,expression,pointBX,pointBY2);
                if (constructionMode != Session.ReflectLineAboutPoint) {
                    helper.addLabel(newStep, midpointX,expression, lineAB, bisectorAB);
                    helper.addLabelAlt(newStep, midpointX,expression,parallelLine);
                }
                setBounds = false;
                break;

            // setBounds stays true unless the length is fixed by the known points. In that case
            // the default bounds built from the value are applied.
            case LengthAB:
                    if (helper.isLengthFixed(constraint,pointAX,pointAY,pointBX,pointBY2,midpointX,midpointY))
                        setBounds = false;
                break;

            case PointZX:
                helper.addLabel(newStep,expression, pointZY,parallelLine,perpendicularLine);
                helper.addDistanceLabel(newStep, lineN, expression, pointZY, lineAB);
                setBounds = false;
                break;

            case PointZY:
                helper.addLabel(newStep,pointZX,expression,parallelLine,perpendicularLine);
                helper.addDistanceLabel(newStep, lineN, pointZX, expression, lineAB);
                setBounds = false;
                break;

            case LineAB:
                // Point indices and related lines are added only when the line is defined. Lines
                // AC, the reflected line and the angle bisector call isLineDefined without using
                // its result.
                if (helper.isLineDefined(newStep, lineAB)) {
                    if (constructionMode != Session.ReflectLineAboutPoint)
                        helper.addPointIndices(newStep,lineAB,
                                PointKind.PointA.ordinal(),PointKind.PointB.ordinal(),PointKind.Midpoint.ordinal());
                    // The line relation hint is omitted in ReflectLineAboutLine mode.
                    if (constructionMode != Session.ReflectLineAboutLine)
                        helper.addLineRelation(newStep, lineAB, bisectorAB,perpendicularLine);
                    helper.addLineRef(newStep, lineAB,parallelLine);
                    helper.addDistanceLabel(newStep, lineN, pointZX,pointZY,lineAB);
                    if (constructionMode == Session.AngleBisectorOfTwoLines)
                        helper.addBisectorRef(newStep,lineAB,lineAC);
                    else if (constructionMode == Session.TwoLinesDistance)
                        helper.addLineRef(newStep,lineAB,lineAC);
                }
                setBounds = false;
                break;

            case LineABReflected:
                helper.isLineDefined(newStep, lineABReflected);
                setBounds = false;
                break;

            case AngleBetweenLines:
                // When the entered angle equals 90, the maximum is set to 90 and made exclusive,
                // so the applied bounds exclude the right angle itself. Any other value gets no
                // bounds.
                if (MathUtil.isRightAngle(constraint.getValue(), 90)) {
                    constraint.setMaximum(90);
                    constraint.setMaximumInclusive(false);
                    setBounds = true;
                }
                else
                    setBounds = false;
                break;

            case DistanceBetweenLines:
                // When the distance equals 0, the minimum is set to 0 and made exclusive, so the
                // applied bounds require a positive distance. Any other value gets no bounds.
                if (MathUtil.equalTo(constraint.getValue(),0)) {
                    constraint.setMinimum(0);
                    constraint.setMinimumInclusive(false);
                    setBounds = true;
                }
                else
                    setBounds = false;
                break;

            case DistanceFromPointZToLineAB:
                helper.addDistanceLabel(newStep, expression, pointZX,pointZY,lineAB);
                setBounds = false;
                break;

            case PerpendicularLineAB:
                if (helper.isLineDefined(newStep,perpendicularLine)) {
                    helper.addPointIndices(newStep,perpendicularLine,
                            PointKind.PointZ.ordinal());
                    helper.addLineRelation(newStep, perpendicularLine, lineAB,parallelLine);
                    helper.addLineRef(newStep, perpendicularLine,bisectorAB);
                }
                setBounds = false;
                break;

            case BisectorAB:
                if (helper.isLineDefined(newStep, bisectorAB)) {
                    if (constructionMode != Session.ReflectPointAboutLine) {
                        helper.addPointIndices(newStep, bisectorAB, PointKind.Midpoint.ordinal());
                        helper.addPointPair(newStep, bisectorAB, PointKind.PointA.ordinal(), PointKind.PointB.ordinal());
                    }
                    if (constructionMode != Session.ReflectLineAboutLine)
                        helper.addLineRelation(newStep, bisectorAB, lineAB,parallelLine);
                    helper.addLineRef(newStep, bisectorAB,perpendicularLine);
                }
                setBounds = false;
                break;

            case ParallelLineAB:
                if (helper.isLineDefined(newStep,parallelLine)) {
                    helper.addPointIndices(newStep,parallelLine,
                            PointKind.PointZ.ordinal());
                    helper.addLineRelation(newStep, parallelLine, bisectorAB,perpendicularLine);
                    helper.addLineRef(newStep, parallelLine,lineAB);
                }
                setBounds = false;
                break;

            case LineAC:
                helper.isLineDefined(newStep, lineAC);
                // These references are added whether or not the isLineDefined call above found
                // line AC defined.
                if (constructionMode == Session.AngleBisectorOfTwoLines)
                    helper.addBisectorRef(newStep,lineAC,lineAB);
                else if (constructionMode == Session.TwoLinesDistance)
                    helper.addLineRef(newStep,lineAC,lineAB);
                setBounds = false;
                break;

            case LineAngleBisector:
                helper.isLineDefined(newStep, lineAngleBisector);
                setBounds = false;
                break;
            default:
                setBounds = false;
        }
        if (setBounds)
            applyBounds(newStep,constraint.getMinimum(),constraint.isMinimumInclusive(),constraint.getMaximum(),constraint.isMaximumInclusive());
        return newStep;
    }

    //////////////////////////////////////////////////////////////////////////////////////
    // return expression holding equation of line AB, or null if it is not set
    public Expression getLineAB()
    {
        // Returns null rather than an unset expression; callers must check for it.
        return lineAB.isSet() ? lineAB.getExpression() : null;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    public void setLineABReflected(Expression expression)
    {
        // The old value is read before set() so fireChange can report both values. The new value
        // is read back from the construction, not taken from the argument.
        Expression oldValue = lineABReflected.getExpression();
        lineABReflected.set(expression);
        fireChange(PointKind.LineABReflected.ordinal(), lineABReflected.getExpression(), oldValue);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // return expression holding equation of the reflected line AB, or null if it is not set
    public Expression getLineABReflected()
    {
        return lineABReflected.isSet() ? lineABReflected.getExpression() : null;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    public void setLineAC(Expression expression)
    {
        Expression oldValue = lineAC.getExpression();
        lineAC.set(expression);
        fireChange(PointKind.LineAC.ordinal(), lineAC.getExpression(), oldValue);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // return construction of the given step
    @Override
    public Construction getStepData(int step)
    {
        return getLine(step);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // return expression holding equation of line AC, or null if it is not set
    public Expression getLineAC()
    {
        return lineAC.isSet() ? lineAC.getExpression() : null;
    }


    /////////////////////////////////////////////////////////////////////////////////////////////
    public void setLineAngleBisector(Expression expression)
    {
        Expression oldValue = lineAngleBisector.getExpression();
        lineAngleBisector.set(expression);
        fireChange(PointKind.LineAngleBisector.ordinal(), lineAngleBisector.getExpression(),oldValue);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // return expression holding equation of the angle bisector, or null if it is not set
    public Expression getLineAngleBisector()
    {
        return lineAngleBisector.isSet() ? lineAngleBisector.getExpression() : null;
    }

    // The theory pages of the exercise screen are the menu items.
    @Override public ArrayList<Solution> buildStepList() { return getMenuItems(); }

    ////////////////////////////////////////////////////////////////////
    // return the set of items storing hints calculation
    // items are displayed in a menu
    public ArrayList<Solution> getMenuItems()
    {
        // A new list is built on each call, and the order items are added here is the order they
        // appear in the menu.
        ArrayList<Solution> data = new ArrayList<>();
        Solution item = new Solution();
        Variable fulLineDefinition = new Variable("b");
        fulLineDefinition.setValues(new String[]{"b", Algebra.SUBSCRIPT_START, "1", Algebra.SUBSCRIPT_END});
        Variable independentVariableX = new Variable("b");
        independentVariableX.setValues(new String[]{"b"});
        Variable independentVariableY = new Variable("x");
        independentVariableY.setValues(new String[]{"x"});
        Variable dependentVariableX = new Variable("y");
        dependentVariableX.setValues(new String[]{"y"});

        item.setTitle(Messages.text("Prosta"));

        item.addStep(new Step(stepBuilder.lineEquation(PointKind.LineAB.ordinal(), PointKind.PointZ.ordinal(),
                null, independentVariableX,independentVariableY,dependentVariableX).tokens(), Messages.text("Postać kierunkowa")));
        item.addStep(new Step(stepBuilder.perpendicularEquation(PointKind.LineAB.ordinal(), PointKind.PointZ.ordinal(),
                null, fulLineDefinition,independentVariableY,dependentVariableX), Messages.text("Prosta prostopadła")));
        item.addStep(new Step(stepBuilder.parallelEquation(PointKind.LineAB.ordinal(), PointKind.PointZ.ordinal(),
                null, fulLineDefinition,independentVariableY,dependentVariableX), Messages.text("Prosta równoległa")));

        data.add(item);
        item = new Solution();
        item.setTitle(Messages.text("Odległość punktu od prostej"));
        item.addStep(new Step(stepBuilder.distanceToLine(PointKind.DistanceFromPointZToLineAB.ordinal(),
                PointKind.LineAB.ordinal(),PointKind.PointZ.ordinal())));
        data.add(item);

        item = new Solution();
        item.setTitle(Messages.text("Odległość między dwoma punktami"));
        item.addStep(new Step(stepBuilder.distanceBetweenPoints()));
        data.add(item);

        item = new Solution();
        item.setTitle(Messages.text("Równanie prostej przechodzącej przez 2 punkty"));
        item.addStep(new Step(stepBuilder.lineThroughPoints(PointKind.PointA.ordinal(), PointKind.PointB.ordinal())));
        data.add(item);

        // The angle-between-lines item is left out only in AngleValue mode.
        if (constructionMode != Session.AngleValue) {
            item = new Solution();
            item.setTitle(Messages.text("Kąt między prostymi"));
            item.addStep(new Step(stepBuilder.angleBetweenLinesExpr(PointKind.AngleBetweenLines.ordinal(), PointKind.LineABCoefficientA.ordinal(), PointKind.LineACCoefficientA.ordinal())));
            data.add(item);
        }

        item = new Solution();
        item.setTitle(Messages.text("Środek odcinka"));
        item.addStep(new Step(stepBuilder.midpointStep(),1) );
        item.addStep(new Step(stepBuilder.pointReference(PointKind.PointA.ordinal())));
        item.addStep(new Step(stepBuilder.pointReference(PointKind.PointB.ordinal())));
        data.add(item);


        item = new Solution();
        item.setTitle(Messages.text("Przesunięcie o wektor"));
        item.addStep(new Step(stepBuilder.vectorTranslation(PointKind.LineAB.ordinal(), PointKind.VectorU.ordinal())));
        item.addStep(new Step(stepBuilder.vectorDefinition(PointKind.VectorU.ordinal(), PointKind.PointA.ordinal(), PointKind.PointB.ordinal())));
        data.add(item);

        return data;
    }

    //////////////////////////////////////////////////////////////////////////////////
    // for a non-vertical line return the y value at the given x,
    // for a vertical line return the x value of the line
    @Override
    public Pair<Double, Double> solveLineAt(int step, double x)
    {
        // The construction is cloned so the analyzer's solve() works on a copy of the stored step.
        Construction stepConstruction = getLine(step).clone();
        ConstraintAnalyzer analyzer = new ConstraintAnalyzer(stepConstruction,null,stepBuilder);
        analyzer.solve();
        double xValue = Double.NaN;
        double yValue;
        // The line is taken as A·x + B·y + C = 0. When B is nonzero, y = -(A·x + C)/B. For
        // example, A=2, B=1, C=-4 at x=1 gives y=2, and the pair is (null, 2).
        if (!analyzer.getB().isZero()) {
            yValue = -(analyzer.getA().getValue() * x + analyzer.getC().getValue()) / analyzer.getB().getValue();
        }
        else
        {
            // When B is zero the line is vertical and x = -C/A, independent of the argument. For
            // example, A=2, C=-6 gives (3, null). When A is zero too, both elements are null.
            if (!analyzer.getA().isZero()) {
                xValue = -analyzer.getC().getValue() / analyzer.getA().getValue();
            }
            yValue = Double.NaN;
        }
        // NaN is mapped to null, so the first element is set only for a vertical line and the
        // second only for a non-vertical one.
        return new Pair<Double, Double>(!Double.isNaN(xValue) ? Double.valueOf(xValue) : null,
                !Double.isNaN(yValue) ? Double.valueOf(yValue) : null);
    }

    // insert the steps which show how to calculate the angle BAC
    // from the cosine of the angle between vectors AB and AC
    public void addCosineAngleSteps(PointKind angle, PointKind A, PointKind B, PointKind C)
    {
        // Returns before startStep when any of the three points is incomplete, so startStep and
        // finishStep are always paired.
        if (!isInputComplete(A.ordinal()) ||
                 !isInputComplete(B.ordinal()) ||
                 !isInputComplete(C.ordinal()))
            return;

        Expression Bx = pointXOf(B.ordinal());
        Expression By = pointYOf(B.ordinal());
        Expression Cx = pointXOf(C.ordinal());
        Expression Cy = pointYOf(C.ordinal());
        Expression Ax = pointXOf(A.ordinal());
        Expression Ay = pointYOf(A.ordinal());
        int step = angle.ordinal();
        startStep(step);

        Solution solution = getSolution(step);
        StepDescription description = new TextBuilder().build(Messages.text("Wykorzystamy wzór na cosinus kąta między wektorami. " +
                "W tym celu wyznaczamy wektory z punktu %s do punktu %s oraz z punktu %s do %s"),
                    labelFormatter.format(A.ordinal()), labelFormatter.format(B.ordinal()),labelFormatter.format(A.ordinal()), labelFormatter.format(C.ordinal()));
        addDescription(step, description);
        // add all point indices to description
        addInputs(step, new int[]{A.ordinal(), B.ordinal(), C.ordinal()});

        description = new TextBuilder().build(Messages.text("Wyznaczamy wektor z punktu %s do punktu %s. Oznaczmy go jako %s"),
                labelFormatter.format(A.ordinal()), labelFormatter.format(B.ordinal()),labelFormatter.format(PointKind.VectorU.ordinal()));
        solution.add(new Step(stepBuilder.vectorDefinition(PointKind.VectorU.ordinal(),A.ordinal(),B.ordinal()),description));
        solution.add(new Step(stepBuilder.vectorCoordinates(PointKind.VectorU.ordinal(),A.ordinal(),B.ordinal(),Ax,Ay,Bx,By)));

        // Vector U runs from A to B, i.e. B - A, and V runs from A to C. For example, A=(1,1),
        // B=(4,1), C=(1,3) gives U=(3,0), V=(0,2); the dot product is 0, so the cosine is 0 and
        // the angle is 90°.
        Expression UX = Operation.difference(Bx,Ax);
        Expression UY = Operation.difference(By,Ay);

        solution.add(new Step(stepBuilder.vectorLength(PointKind.VectorU.ordinal(),UX,UY)));

        description = new TextBuilder().build(Messages.text("Wyznaczamy wektor z punktu %s do punktu %s. Oznaczmy go jako %s"),
                labelFormatter.format(A.ordinal()), labelFormatter.format(C.ordinal()),labelFormatter.format(PointKind.VectorV.ordinal()));
        solution.add(new Step(stepBuilder.vectorDefinition(PointKind.VectorV.ordinal(),A.ordinal(),C.ordinal()),description));
        solution.add(new Step(stepBuilder.vectorCoordinates(PointKind.VectorV.ordinal(),A.ordinal(),C.ordinal(),Ax,Ay,Cx,Cy)));

        Expression VX = Operation.difference(Cx,Ax);
        Expression VY = Operation.difference(Cy,Ay);
        solution.add(new Step(stepBuilder.vectorLength(PointKind.VectorV.ordinal(),VX,VY)));

        VectorAngleCalculator builder = createAngleBetweenVectors();
        // The calculator is disabled while the first three coordinates are set and enabled before
        // the last one. Only the final setValue runs with it enabled, after all four coordinates
        // are in place.
        builder.setEnabled(false);
        builder.setValue(CoordinateKey.UxCoordinate.ordinal(), UX);
        builder.setValue(CoordinateKey.UyCoordinate.ordinal(), UY);
        builder.setValue(CoordinateKey.VxCoordinate.ordinal(), VX);
        builder.setEnabled(true);
        builder.setValue(CoordinateKey.VyCoordinate.ordinal(), VY);
        // The value and the extra input are added only when the calculator produced an angle.
        // finishStep runs either way.
        if (builder.getValue(CoordinateKey.AngleBetweenUAndV.ordinal()) != null) {
            setStepValue(step, builder.getValue(CoordinateKey.AngleBetweenUAndV.ordinal()));
            builder.clearValue(CoordinateKey.AngleBetweenUAndV.ordinal());
            StepDescription expression = new TextBuilder().build(Messages.text("Wzór na cosinus kąta między wektorami"));
            // The index is taken before appendInput, so getStep(index) addresses the first step
            // appended after the existing ones.
            int index = solution.size();
            appendInput(step, builder.getStepInput(CoordinateKey.AngleBetweenUAndV.ordinal()), 0, true);

            solution.getStep(index).setDescription(expression);
        }
        finishStep(step);
    }

  /*
   * Builds the step-by-step solutions for the angle between two lines, for a line through two points
   * sharing a coordinate, and for a line through two points. It also reports midpoint changes to
   * listeners.
   */

  public void solveAngle(PointKind resultPoint, PointKind line1, PointKind line2) {
    Construction constructionL1 = getLine(line1.ordinal());
    Construction constructionL2 = getLine(line2.ordinal());

    // If either line's construction fails the check, nothing is produced: no step is begun and no
    // result is set.
    if(checker.isValid(constructionL1) && checker.isValid(constructionL2)) {
      int stepIndex = resultPoint.ordinal();

      // The step is begun before stepAt reads it, and every branch below falls through to the
      // single endStep at the end.
      beginStep(stepIndex);
      Solution solution = stepAt(stepIndex);

      int index1 = stepBuilder.slopeIndexOf(line1.ordinal());
      int index2 = stepBuilder.slopeIndexOf(line2.ordinal());

      // The solver and the later steps work on this copy built from cloned sides, not on the
      // stored construction of the line.
      Construction equationL1 = new Construction(constructionL1.getLeft().clone(), constructionL1.getRight().clone(), constructionL1.getRelation());

      Expression expressionL1 = Operation.difference(equationL1.getLeft(), equationL1.getRight());
      // These two flags drive everything below. A line with no y is vertical (x = c), and a line
      // with no x is horizontal (y = c).
      boolean isYOnLeft1 = Equations.containsVariable(expressionL1, "y");
      boolean isXOnLeft1 = Equations.containsVariable(expressionL1, "x");

      EquationSolver solver1 = EquationSolver.solveLinear(equationL1.getLeft(), equationL1.getRight(), !isYOnLeft1);
      ArrayList<Solution> steps1 = solver1.getSteps();

      // The equation is replaced by its solved form, variable = solution. When the line has y,
      // getRight() is then the slope-intercept side used for the LineEquation.
      equationL1 = new Construction(new Variable(solver1.getSolvedVariable().getName(), solver1.getSolvedVariable().getLabel()), solver1.getSolution(), Relation.Equal);

      Construction equationL2 = new Construction(constructionL2.getLeft().clone(), constructionL2.getRight().clone(), constructionL2.getRelation());

      Expression expressionL2 = Operation.difference(equationL2.getLeft(), equationL2.getRight());
      boolean isYOnLeft2 = Equations.containsVariable(expressionL2, "y");
      boolean isXOnLeft2 = Equations.containsVariable(expressionL2, "x");

      EquationSolver solver2 = EquationSolver.solveLinear(equationL2.getLeft(), equationL2.getRight(), !isYOnLeft2);
      ArrayList<Solution> steps2 = solver2.getSteps();

      equationL2 = new Construction(new Variable(solver2.getSolvedVariable().getName(), solver2.getSolvedVariable().getLabel()), solver2.getSolution(), Relation.Equal);

      boolean parallel = false;
      boolean perpendicular = false;

      // A LineEquation exists only for lines that contain y. Later slope reads are guarded by the
      // same flags, so a null here is never dereferenced.
      LineEquation equation1 = isYOnLeft1 ? new LineEquation(equationL1.getRight().clone(), new Variable("x")) : null;
      LineEquation equation2 = isYOnLeft2 ? new LineEquation(equationL2.getRight().clone(), new Variable("x")) : null;

      // A line like y = 3 has no x term and so no slope. It gets slope 0 so it can go through the
      // tangent formula like any other line.
      if(isYOnLeft1 && equation1.getSlope() == null) equation1.setSlope(new Constant(0L));
      if(isYOnLeft2 && equation2.getSlope() == null) equation2.setSlope(new Constant(0L));

      // Both lines vertical, or both horizontal, means parallel. One vertical and the other
      // horizontal means perpendicular. Only when both lines contain x and y are the slopes
      // compared. The same axis tests tell these cases apart in the branches below.
      if(!(isYOnLeft1 || isYOnLeft2) || !(isXOnLeft1 || isXOnLeft2)) {
        parallel = true;
      }
      else
        if(!(isYOnLeft1 || isXOnLeft2) || !(isXOnLeft1 || isYOnLeft2)) {
          perpendicular = true;
        }
        else
        if(isXOnLeft1 && isYOnLeft1 && isXOnLeft2 && isYOnLeft2) {
          if(equation1.getSlope() != null && equation2.getSlope() != null) {
            if(MathUtil.equal(equation1.getSlope().getValue(), equation2.getSlope().getValue())) {
              parallel = true;
            }
            else if(MathUtil.equal(equation1.getSlope().getValue() * equation2.getSlope().getValue(), -1)) {
              perpendicular = true;
            }
          }
        }
      
      if(!parallel && !perpendicular) {

        // General case, with both lines non-vertical: tg α = |(a1 - a2) / (1 + a1·a2)|. For a1 = 0
        // and a2 = 1 the fraction is -1, the absolute value is 1, and α = 45°.
        if(isYOnLeft1 && isYOnLeft2) {

          Variable b1 = new Variable("b");
          b1.setSymbol(new String[] {"b", Algebra.SUBSCRIPT_START, "1", Algebra.SUBSCRIPT_END});

          Variable a1 = new Variable("a");
          a1.setSymbol(new String[] {"a", Algebra.SUBSCRIPT_START, "1", Algebra.SUBSCRIPT_END});

          Variable b2 = new Variable("b");
          b2.setSymbol(new String[] {"b", Algebra.SUBSCRIPT_START, "2", Algebra.SUBSCRIPT_END});

          Variable a2 = new Variable("a");
          a2.setSymbol(new String[] {"a", Algebra.SUBSCRIPT_START, "2", Algebra.SUBSCRIPT_END});

          Variable x = new Variable("x");
          x.setSymbol(new String[] {"x"});

          Variable y = new Variable("y");
          y.setSymbol(new String[] {"y"});

          String[] l1 = stepBuilder.lineEquation(line1.ordinal(), PointKind.PointZ.ordinal(), a1, b1, x, y).toTextLines();
          String[] l2 = stepBuilder.lineEquation(line2.ordinal(), PointKind.PointZ.ordinal(), a2, b2, x, y).toTextLines();

          StepDescription description = new TextBuilder().format(Messages.get("Jeżeli proste %s i %s nie są prostopadłe, to tangens kąta ostrego %s między prostymi wyznaczamy ze wzoru"), l1, l2, LabelFormatter.nameOf(stepIndex));
          setDescription(stepIndex, description);

          solution.addStep(new Step(stepBuilder.tangentFormula(stepIndex, index1, index2)));

          setDependencies(stepIndex, new int[] {line1.ordinal(), line2.ordinal()});

          // Krok 1 -->
          steps1.get(1).getStep(0).setLabel(labels.get(line1.ordinal()));
          // Each solver's second solution entry is relabelled with the line's name and has its
          // final line highlighted before it is embedded. Every branch does this once per line.
          steps1.get(1).getLast().setHighlighted(true);
          solution.addSubSolution(steps1.get(1));
          String label = labels.get(index1);
          solution.addStep(new Step(stepBuilder.labelEquals(index1, equation1.getSlope()), label));
          // <--

          // Krok 2 -->
          steps2.get(1).getStep(0).setLabel(labels.get(line2.ordinal()));
          steps2.get(1).getLast().setHighlighted(true);
          solution.addSubSolution(steps2.get(1));
          label = labels.get(index2);
          solution.addStep(new Step(stepBuilder.labelEquals(index2, equation2.getSlope()), label));
          // <--

          // Krok 3 -->
          solution.addStep(new Step(stepBuilder.tangentSubstitution(stepIndex, index1, index2, equation1.getSlope(), equation2.getSlope())));
          // <--

          // Krok 4 -->
          Operation fraction = new Operation(Operation.difference(equation1.getSlope(), equation2.getSlope()), Operation.Operator.Division);
          // result starts as the same object as fraction. simplify() then works on it, and Krok 6
          // may replace it with its negation.
          Expression result = fraction;
          fraction.append(Operation.sum(new Constant(1L), Operation.product(equation1.getSlope(), equation2.getSlope())));

          Trig tg = new Trig(Trig.TrigKind.Tg, new Variable("a", LabelFormatter.symbolOf(stepIndex)));

          solution.addStep(new Step(stepBuilder.equation(tg.toStrings(), Algebra.abs(result.toStrings()))));
          // <--

          // Krok 5 -->
          result.simplify();
          solution.addStep(new Step(stepBuilder.equation(tg.toStrings(), Algebra.abs(result.toStrings()))));
          // <--

          // Krok 6 -->
          if(MathUtil.less(result.getValue(), 0)) result = Operation.negate(result);

          solution.addStep(new Step(stepBuilder.equation(tg.toStrings(), result.toStrings())));
          // <--

          // Krok 7 -->
          Expression angle = Constant.of(MathUtil.toDegrees(Math.atan(result.getValue())));
          angle.setDegrees(true);

          solution.addStep(new Step(stepBuilder.labelEquals(stepIndex, angle), 0, 0, FontStyle.NormalBold, -1, null, null, true, ElementKind.Result));

          setResultValue(stepIndex, angle);
          // <--

        }
        else {          

          // wzór: tg(90 - alfa) = cotg(alfa) = 1 / tg(alfa)

          Operation operation = new Operation(new Constant(90L), Operation.Operator.Addition);
          operation.append(Operation.negate(new Variable("a", LabelFormatter.symbolOf(stepIndex))));

          Trig tg = new Trig(Trig.TrigKind.Tg, operation);
          Trig ctg = new Trig(Trig.TrigKind.Ctg, new Variable("a", LabelFormatter.symbolOf(stepIndex)));

          // This is the slope index of the non-vertical line, the only one with a slope.
          int index = isYOnLeft1 ? index1 : index2;

          // Krok 1
          setDependencies(stepIndex, new int[] {line1.ordinal(), line2.ordinal()});

          // Krok 2 -->
          steps1.get(1).getStep(0).setLabel(labels.get(line1.ordinal()));
          steps1.get(1).getLast().setHighlighted(true);
          solution.addSubSolution(steps1.get(1));

          Expression value = null;
          String label = null;

          // Only the non-vertical line's slope is listed. value ends up holding that slope
          // whichever line it belongs to.
          if(isYOnLeft1) {
            value = equation1.getSlope();

            label = labels.get(index1);
            solution.addStep(new Step(stepBuilder.labelEquals(index1, value), label));
          }
          // <--

          // Krok 3 -->

          steps2.get(1).getStep(0).setLabel(labels.get(line2.ordinal()));
          steps2.get(1).getLast().setHighlighted(true);
          solution.addSubSolution(steps2.get(1));

          if(isYOnLeft2) {
            value = equation2.getSlope();

            label = labels.get(index2);
            solution.addStep(new Step(stepBuilder.labelEquals(index2, value), label));
          }
          // <--

          // Krok 3.1 -->
          String l;
          // The subscript follows the non-vertical line, so the formula in the description matches
          // it.
          if(isYOnLeft1) l = "1";
          else l = "2";

          Variable b = new Variable("b");
          b.setSymbol(new String[] {"b", Algebra.SUBSCRIPT_START, l, Algebra.SUBSCRIPT_END});

          Variable a = new Variable("a");
          a.setSymbol(new String[] {"a", Algebra.SUBSCRIPT_START, l, Algebra.SUBSCRIPT_END});

          Variable x = new Variable("x");
          x.setSymbol(new String[] {"x"});

          Variable y = new Variable("y");
          y.setSymbol(new String[] {"y"});

          String[] l1 = stepBuilder.lineEquation(PointKind.LineAB.ordinal(), PointKind.PointZ.ordinal(), a, b, x, y).toTextLines();

          String[] l2 = new String[] {"x=c"};

          // This description is shown with the first formula step (Krok 4) rather than being set
          // for the whole step.
          StepDescription description = new TextBuilder().format(Messages.get("Kąt ostry między prostą %s i prostą w postaci %s możemy wyznaczyć ze wzoru"), l1, l2);
          // <--

          // Krok 4 -->
          solution.addStep(new Step(stepBuilder.equation(tg.toStrings(), Algebra.abs(LabelFormatter.symbolOf(index))), description));
          // <--

          // Krok 5 -->
          solution.addStep(new Step(stepBuilder.equation(tg.toStrings(), Algebra.abs(value.toStrings()))));
          // <--

          // Krok 6 -->
          if(MathUtil.less(value.getValue(), 0)) value = Operation.negate(value);
          solution.addStep(new Step(stepBuilder.equationOf(tg.toStrings(), value, null, false)));
          // <--

          // Krok 7 -->
          description = new TextBuilder().format(Messages.get("Z własności funkcji trygonometrycznych wynika, że"));
          solution.addStep(new Step(stepBuilder.equationOf(tg.toStrings(), ctg, null, false), description));
          // <--

          // Krok 8 -->
          solution.addStep(new Step(stepBuilder.equationOf(ctg.toStrings(), value, null, false)));
          // <--

          // Krok 9 -->
          Expression angle = Constant.of(MathUtil.toDegrees(Math.atan(1 / value.getValue())));
          angle.setDegrees(true);

          solution.addStep(new Step(stepBuilder.labelEquals(stepIndex, angle), 0, 0, FontStyle.NormalBold, -1, null, null, true, ElementKind.Result));

          setResultValue(stepIndex, angle);
          // <--
        }

      }
      else {

        setDependencies(stepIndex, new int[] {line1.ordinal(), line2.ordinal()});

        // Krok 2 -->
        steps1.get(1).getStep(0).setLabel(labels.get(line1.ordinal()));
        steps1.get(1).getLast().setHighlighted(true);
        solution.addSubSolution(steps1.get(1));
        // <--

        // Krok 3 -->
        steps2.get(1).getStep(0).setLabel(labels.get(line2.ordinal()));
        steps2.get(1).getLast().setHighlighted(true);
        solution.addSubSolution(steps2.get(1));

        if(parallel) {

          // Krok 3.1 i dalsze
          Constant result;
          StepDescription description = null;

          // Both lines have the same axis-aligned orientation, so each solved right side is the
          // line's constant. Equal constants mean the lines coincide.
          if(!(isYOnLeft1 || isYOnLeft2) || !(isXOnLeft1 || isXOnLeft2)) {

            if(MathUtil.equal(equationL1.getRight().getValue(), equationL2.getRight().getValue())) {

              description = new TextBuilder().format(Messages.get("Proste %s i %s sie pokrywają, więc kąt między nimi wynosi 0"), LabelFormatter.nameOf(line1.ordinal()), LabelFormatter.nameOf(line2.ordinal()));

              result = new Constant(0L);
              result.setDegrees(true);
            }
            else {
              description = new TextBuilder().format(Messages.get("Proste %s i %s są równoległe, więc się nie przecinają"), LabelFormatter.nameOf(line1.ordinal()), LabelFormatter.nameOf(line2.ordinal()));
              result = null;
            }
          }
          else {

            // A missing intercept means the line passes through the origin, so it counts as 0 in
            // the comparison.
            Expression coeffL1 = equation1.getIntercept() != null ? equation1.getIntercept().clone() : new Constant(0L);
            Expression coeffL2 = equation2.getIntercept() != null ? equation2.getIntercept().clone() : new Constant(0L);

            if(MathUtil.equal(coeffL1.getValue(), coeffL2.getValue())) {

              description = new TextBuilder().format(Messages.get("Proste %s i %s sie pokrywają, więc kąt między nimi wynosi 0"), LabelFormatter.nameOf(line1.ordinal()), LabelFormatter.nameOf(line2.ordinal()));

              result = new Constant(0L);
              result.setDegrees(true);
            }
            else {
              // Krok 4
              String label = labels.get(index1);
              solution.addStep(new Step(stepBuilder.labelEquals(index1, equation1.getSlope()), label));

              // Krok 5
              label = labels.get(index2);
              solution.addStep(new Step(stepBuilder.labelEquals(index2, equation2.getSlope()), label));

              // Krok 6
              description = new TextBuilder().format(Messages.get("Proste %s i %s są równoległe, ponieważ ich współczynniki kierunkowe spełniają zależność"), LabelFormatter.nameOf(line1.ordinal()), LabelFormatter.nameOf(line2.ordinal()));

              solution.addStep(new Step(stepBuilder.parallelCondition(index1, index2), description));

              description = new TextBuilder().format(Messages.get("Proste %s i %s są równoległe, więc się nie przecinają"), LabelFormatter.nameOf(line1.ordinal()), LabelFormatter.nameOf(line2.ordinal()));
              result = null;
            }
          }          

          // A null result means the parallel lines never meet. In that case a "no solution" answer
          // is stored and shown instead of an angle.
          if(result != null) {

            solution.addStep(new Step(stepBuilder.labelEquals(stepIndex, result), 0, 0, FontStyle.NormalBold, -1, description, null, true, ElementKind.Result));
        
            setResultValue(stepIndex, result);
          }
          else {
            setResultValue(stepIndex, new Variable("0s", new String[] {Messages.get("Brak rozwiązań")}));

            addStepIndex(stepIndex);

            Answers answer = Answers.getInstance();

            solution.addStep(new Step(answer.noSolution(LabelFormatter.symbolOf(stepIndex)), 0, 0, FontStyle.NormalBold, -1, description, null, true, ElementKind.Result));
          }
          // <--
        }
        else if(perpendicular) {

          // Krok 3.1 i dalsze -->
          StepDescription description = null;

          // Axis-aligned perpendicular lines need no slope check. Otherwise the product of the
          // slopes, -1, is shown as the reason.
          if(!(isYOnLeft1 || isXOnLeft2) || !(isXOnLeft1 || isYOnLeft2)) {
            description = new TextBuilder().format(Messages.get("Proste %s i %s są prostopadłe, więc przecinają się pod kątem prostym"), LabelFormatter.nameOf(line1.ordinal()), LabelFormatter.nameOf(line2.ordinal()));
          }
          else {

            // Krok 4
            String label = labels.get(index1);
            solution.addStep(new Step(stepBuilder.labelEquals(index1, equation1.getSlope()), label));

            // Krok 5
            label = labels.get(index2);
            solution.addStep(new Step(stepBuilder.labelEquals(index2, equation2.getSlope()), label));

            Variable variable1 = new Variable("a", LabelFormatter.symbolOf(index1));
            Variable variable2 = new Variable("b", LabelFormatter.symbolOf(index2));

            // Krok 6
            description = new TextBuilder().format(Messages.get("Proste %s i %s są prostopadłe, ponieważ ich współczynniki kierunkowe spełniają zależność"), LabelFormatter.nameOf(line1.ordinal()), LabelFormatter.nameOf(line2.ordinal()));

            Expression expression = Operation.product(variable1, variable2);
            solution.addStep(new Step(stepBuilder.equalsValue(expression.toStrings(), new Constant(-1L)), description));

            description = new TextBuilder().format(Messages.get("Proste %s i %s są prostopadłe, więc przecinają się pod kątem prostym"), LabelFormatter.nameOf(line1.ordinal()), LabelFormatter.nameOf(line2.ordinal()));
          }

          Constant angle = new Constant(90L);
          angle.setDegrees(true);

          solution.addStep(new Step(stepBuilder.labelEquals(stepIndex, angle), 0, 0, FontStyle.NormalBold, -1, description, null, true, ElementKind.Result));

          setResultValue(stepIndex, angle);
          // <--

        }
      }

      endStep(stepIndex);
    }

  }

  public void setMidpointX(Expression midpointX) {
    // The old value is kept so listeners receive both new and previous values. The field is
    // assigned first, so a listener reading it sees the new value.
    Expression expression = this.midpointX;

    this.midpointX = midpointX;
    notifyValueChanged(PointKind.MidpointX.ordinal(), this.midpointX, expression);
  }

  public void solveSameCoordinateLine(PointKind resultLine, PointKind line1, PointKind line2) {
    Expression value1 = getResultValue(line1.ordinal());
    Expression value2 = getResultValue(line2.ordinal());

    // A line is built only when both coordinates are already solved and equal within MathUtil's
    // comparison. Otherwise no step is begun.
    if(value1 != null && value2 != null && MathUtil.equal(value1.getValue(), value2.getValue())) {

      int stepIndex = resultLine.ordinal();
      beginStep(stepIndex);
      Solution solution = stepAt(stepIndex);

      // The equation uses whichever coordinate line1 was solved for. Both points share it, so the
      // line is that variable = common value.
      String field = isPointX(line1.ordinal()) ? "x" : "y";
      Variable variable = new Variable(field);

      setDependencies(stepIndex, new int[] {line1.ordinal(), line2.ordinal()});

      // Krok 2 -->
      StepDescription description = new TextBuilder().format(Messages.get("Równanie prostej przechodzącej przez punkty o tej samej współrzędnej %s "), new String[][] {variable.toStrings()});
      solution.addStep(new Step(stepBuilder.coordinateLine(variable.toStrings(), line1.ordinal()), description));
      // <--

      // Krok 3 -->
      Construction line = new Construction(variable, value1.clone(), Relation.Equal);
      setLine(stepIndex, line);

      solution.addStep(new Step(stepBuilder.equation(line.getLeft().toStrings(), line.getRight().toStrings()), null, true, ElementKind.Result));
      // <--

      endStep(stepIndex);
    }
  }

  /**
   * This expects the step for lineA to be already begun by the caller. It returns null when the
   * solver cannot solve the two-point equation, so callers must handle that case.
   */
  public Construction lineThroughTwoPoints(int lineA, int pointA, int pointB, Expression x1, Expression y1, Expression x2, Expression y2) {
      
    Solution solution = stepAt(lineA);

    solution.addStep(new Step(stepBuilder.twoPointFormula(pointA, pointB), Messages.get("Równanie prostej przechodzącej przez 2 punkty")));

    String[] equation = stepBuilder.twoPointEquation(pointA, pointB, x1, y1, x2, y2).toTextLines();

    EquationSolver solver = EquationSolver.parse(equation, new SolverOptions());
    // The two-point form divides by x2 - x1, so equal x coordinates are flagged as a vertical
    // line. For (2, 1) and (2, 5) the line is x = 2.
    solver.setVertical(MathUtil.equal(x1.getValue(), x2.getValue()));

    // The solver's working is shown even when it ends unsolved.
    solution.addSubSolution(solver.getSteps().get(1));

    if(solver.isSolved()) {
      Construction construction = solveFor(solver.getSolution(), new Variable(solver.getSolvedVariable().getName(), solver.getSolvedVariable().getLabel()), new Variable(solver.getOtherVariable().getName(), solver.getOtherVariable().getLabel()));

      solution.addStep(new Step(stepBuilder.equation(construction.getLeft().toStrings(), construction.getRight().toStrings()), ElementKind.Result));

      return construction;
    }
    else return null;
    
  }

  public void setMidpointY(Expression midpointY) {
    // Same order as setMidpointX: keep the old value, assign, then notify.
    Expression expression = this.midpointY;

    this.midpointY = midpointY;
    notifyValueChanged(PointKind.MidpointY.ordinal(), this.midpointY, expression);
  }

    /*
     * Builds the step-by-step solutions for point, segment and line constructions: point-to-line
     * distance, angle bisector, length of AB and distance between two lines. Each build method opens a
     * step under an element id, adds formula, substitution and result steps, and closes it.
     */

    /**
     * Returns without opening a step when the line is undefined or the point's input is
     * incomplete. If the analyzer rejects the line, the step keeps only the formula and closes
     * with no result.
     */
    public void buildPointLineDistance(PointKind element, PointKind pointOBJ, PointKind lineAB) {
        Construction c = getLine(lineAB.ordinal());

        if (!checker.isDefined(c))
            return;

        if (!isInputComplete(pointOBJ.ordinal()))
            return;

        Expression pointX = pointXOf(pointOBJ.ordinal());
        Expression pointY = pointYOf(pointOBJ.ordinal());

        int id = element.ordinal();
        beginStep(id);
        Solution solution = currentSolution(id);

        addDescription(id, new TextBuilder().build(Messages.translate("Wzór na odległość punktu %s od prostej %s"),
                format.nameParts(pointOBJ.ordinal()), format.nameParts(lineAB.ordinal())));

        solution.addStep(new Step(stepBuilder.pointLineDistanceFormula(id, lineAB.ordinal(), pointOBJ.ordinal())));
        setUsedVariables(id, new int[] { pointOBJ.ordinal(), lineAB.ordinal() } );

        ConstraintAnalyzer analyzer = new ConstraintAnalyzer(c, solution, stepBuilder, lineAB.ordinal());
        analyzer.analyze();

        if (analyzer.isValid()) {
            final StepDescription description1 = new TextBuilder().build(Messages.translate("Podstawiamy do wzoru"));
            solution.addStep(new Step(stepBuilder.pointLineDistanceSubstitution(id, lineAB.ordinal(), pointOBJ.ordinal(), pointX, pointY,
                    analyzer.getA(), analyzer.getB(), analyzer.getC(), null), description1));

            // The distance is recorded as a step before simplify() is called, and the result step
            // comes after it.
            Expression distance = checker.pointLineDistance(pointX, pointY, analyzer.getA(), analyzer.getB(), analyzer.getC());
            solution.addStep(new Step(stepBuilder.assignment(id, distance)));
            distance.simplify();

            setResult(id, distance);
            solution.addStep(new Step(stepBuilder.assignment(id, distance), ElementKind.Result));
        }
        endStep(id);
    }

    public void setPointAX(Expression value) {
        Expression oldValue = pointAX;
        pointAX = value;
        notifyChanged(PointKind.PointAX.ordinal(), pointAX, oldValue);
    }

    public Expression getMidpointX() {
        return midpointX;
    }

    /**
     * Keeps the vertex-to-arm1 segment as one side of an isosceles triangle. It then places a
     * point Z on the arm2 side at the same distance from the vertex, and builds the perpendicular
     * bisector of the base.
     */
    public void buildAngleBisector(PointKind result, PointKind vertexPoint, PointKind arm1, PointKind arm2) {
        if (!isInputComplete(vertexPoint.ordinal()) || !isInputComplete(arm1.ordinal()) || !isInputComplete(arm2.ordinal()))
            return;

        Expression pointC1X = pointXOf(arm1.ordinal());
        Expression pointC1Y = pointYOf(arm1.ordinal());
        Expression pointC2X = pointXOf(arm2.ordinal());
        Expression pointC2Y = pointYOf(arm2.ordinal());
        Expression vertexX = pointXOf(vertexPoint.ordinal());
        Expression vertexY = pointYOf(vertexPoint.ordinal());

        // Z always uses the PointZ id, whatever result is requested. All steps and descriptions go
        // under the result's id.
        int id = PointKind.PointZ.ordinal();
        int newId = result.ordinal();
        beginStep(newId);
        Solution solution = currentSolution(newId);

        addDescription(newId, new TextBuilder().build(Messages.translate("Na ramionach kąta budujemy trójkąt równoramienny. Szukana dwusieczna jest symetralną " +
                "odcinka będącego podstawą tego trójkąta. Przyjmijmy, że odcinek %s%s jest jednym z ramion trójkąta, a drugi zostanie obliczony"),
                format.nameParts(vertexPoint.ordinal()), format.nameParts(arm1.ordinal())));

        setUsedVariables(newId, new int[] { vertexPoint.ordinal(), arm1.ordinal(), arm2.ordinal() } );

        // Length of the first arm
        StepDescription description1 = new TextBuilder().build(Messages.translate("Wyznaczamy długość odcinka |%s%s|"),
                format.nameParts(vertexPoint.ordinal()), format.nameParts(arm1.ordinal()));
        solution.addStep(new Step(stepBuilder.segmentLength(vertexPoint.ordinal(), arm1.ordinal(), null, null, null, null, null, true), description1));

        solution.addStep(new Step(stepBuilder.segmentLength(vertexPoint.ordinal(), arm1.ordinal(), vertexX, vertexY, pointC1X, pointC1Y, null, true)));

        Expression distAB = distance(vertexX, vertexY, pointC1X, pointC1Y);

        solution.addStep(new Step(stepBuilder.namedValue(format.name(stepBuilder.segmentOf(vertexPoint.ordinal(), arm1.ordinal())), distAB)));

        // Length of the second arm
        StepDescription description2 = new TextBuilder().build(Messages.translate("Wyznaczamy długość odcinka |%s%s|"),
                format.nameParts(vertexPoint.ordinal()), format.nameParts(arm2.ordinal()));
        solution.addStep(new Step(stepBuilder.segmentLength(vertexPoint.ordinal(), arm2.ordinal(), null, null, null, null, null, true), description2));

        solution.addStep(new Step(stepBuilder.segmentLength(vertexPoint.ordinal(), arm2.ordinal(), vertexX, vertexY, pointC2X, pointC2Y, null, true)));

        Expression distAC = distance(vertexX, vertexY, pointC2X, pointC2Y);

        solution.addStep(new Step(stepBuilder.namedValue(format.name(stepBuilder.segmentOf(vertexPoint.ordinal(), arm2.ordinal())), distAC)));

        // Tolerance comparison, not exact equality. Nearly equal arms skip the Z construction and
        // bisect arm1–arm2 directly.
        if (MathUtil.approximatelyEqual(distAB.getValue(), distAC.getValue())) {
            addDescription(newId, new TextBuilder().build(Messages.translate("Odcinki są takiej samej długości, więc " +
                    "trójkąt %s%s%s jest już równoramienny. Symetralna odcinka %s%s będzie szukaną dwusieczną kąta"),
                    format.nameParts(arm1.ordinal()), format.nameParts(vertexPoint.ordinal()), format.nameParts(arm2.ordinal()),
                    format.nameParts(arm1.ordinal()), format.nameParts(arm2.ordinal())));
            constructPerpendicularBisector(result, arm1, arm2);
        } else {
            StepDescription description4 = new TextBuilder().build(Messages.translate("Wyznaczamy stosunek długości odcinka |%s%s| do |%s%s|"),
                    format.nameParts(vertexPoint.ordinal()), format.nameParts(arm1.ordinal()),
                    format.nameParts(vertexPoint.ordinal()), format.nameParts(arm2.ordinal()));

            Operation operation1 = Operation.fraction(
                    new Variable("x", format.name(stepBuilder.segmentOf(vertexPoint.ordinal(), arm1.ordinal()))),
                    new Variable("y", format.name(stepBuilder.segmentOf(vertexPoint.ordinal(), arm2.ordinal()))));
            // Ratio of the arm1 value to the arm2 value. Scaling the vertex-to-arm2 vector U by it
            // gives V, with the same direction as arm2 and the length of arm1. Example: vertex
            // (0,0), arm1 (3,4) length 5, arm2 (10,0) length 10. Ratio 1/2, U = (10,0), V = (5,0),
            // Z = (5,0).
            Operation operation2 = Operation.fraction(distAB, distAC);
            solution.addStep(new Step(stepBuilder.ratioEquation(operation1.copy(), operation2, null, false), description4));
            // The first ratio step shows the fraction as built. Simplifying between the two steps
            // lets the second one show the reduced form.
            operation2.simplify();
            solution.addStep(new Step(stepBuilder.ratioEquation(operation1.copy(), operation2, null, false)));

            // Vector U
            StepDescription description5 = new TextBuilder().build(Messages.translate("Wyznaczamy wektor z punktu %s do punktu %s. Oznaczmy go jako %s"),
                    format.nameParts(vertexPoint.ordinal()), format.nameParts(arm2.ordinal()), format.nameParts(PointKind.VectorU.ordinal()));
            solution.addStep(new Step(stepBuilder.vectorFormula(PointKind.VectorU.ordinal(), vertexPoint.ordinal(), arm2.ordinal()), description5));
            solution.addStep(new Step(stepBuilder.vectorSubstitution(PointKind.VectorU.ordinal(), vertexPoint.ordinal(), arm2.ordinal(),
                    vertexX, vertexY, pointC2X, pointC2Y)));

            Expression vectorUX = Operation.subtract(pointC2X, vertexX);
            Expression vectorUY = Operation.subtract(pointC2Y, vertexY);

            solution.addStep(new Step(stepBuilder.vectorCoordinates(PointKind.VectorU.ordinal(), vectorUX, vectorUY)));

            // Vector V
            final StepDescription description6 = new TextBuilder().build(Messages.translate("Wyznaczamy wektor o długości odcinka |%s%s| na drugim ramieniu kąta"),
                    format.nameParts(vertexPoint.ordinal()), format.nameParts(arm1.ordinal()));
            // Symbolic form "ratio · u" for the displayed assignment. The numeric coordinates are
            // computed separately below.
            Operation operation3 = new Operation(operation2, Operation.Operator.Multiplication);
            operation3.addOperand(new Variable("u", format.name(PointKind.VectorU.ordinal())));
            solution.addStep(new Step(stepBuilder.assignment(PointKind.VectorV.ordinal(), operation3), description6));

            Expression vectorVX = Operation.multiply(operation2, vectorUX);
            Expression vectorVY = Operation.multiply(operation2, vectorUY);
            solution.addStep(new Step(stepBuilder.vectorCoordinates(PointKind.VectorV.ordinal(), vectorVX, vectorVY)));

            // Point Z
            final StepDescription description7 = new TextBuilder().build(Messages.translate("Wyznaczamy na drugim ramieniu kąta punkt %s, równooddalony od wierzchołka %s jak punkt %s " +
                    "i otrzymujemy trójkąt równoramienny %s%s%s"), format.nameParts(id), format.nameParts(vertexPoint.ordinal()), format.nameParts(arm1.ordinal()),
                    format.nameParts(arm1.ordinal()), format.nameParts(vertexPoint.ordinal()), format.nameParts(id));
            solution.addStep(new Step(stepBuilder.translatedPointFormula(id, PointKind.VectorV.ordinal(), vertexPoint.ordinal(), id), description7));

            solution.addStep(new Step(stepBuilder.translatedPointSubstitution(id, PointKind.VectorV.ordinal(), vertexPoint.ordinal(), id,
                    vectorVX, vectorVY, vertexX, vertexY)));

            Expression pointZX = Operation.add(vertexX, vectorVX);
            Expression pointZY2 = Operation.add(vertexY, vectorVY);
            solution.addStep(new Step(stepBuilder.pointCoordinates(id, pointZX, pointZY2).tokens()));

            addDescription(newId, new TextBuilder().build(Messages.translate("Wyznaczamy symetralną odcinka %s%s będącego podstawą trójkąta równoramiennego %s%s%s. " +
                    "Symetralna będzie szukaną dwusieczną kąta"), format.nameParts(arm1.ordinal()), format.nameParts(id),
                    format.nameParts(arm1.ordinal()), format.nameParts(vertexPoint.ordinal()), format.nameParts(id)));

            // Z is set as a result only around the call below and cleared right after it, so it is
            // not left behind as a result once this step ends.
            setResult(stepBuilder.xCoordinateOf(id), pointZX);
            setResult(stepBuilder.yCoordinateOf(id), pointZY2);

            constructPerpendicularBisector(result, arm1, PointKind.values()[id]);

            // Reset point Z
            setResult(stepBuilder.xCoordinateOf(id), null);
            setResult(stepBuilder.yCoordinateOf(id), null);
        }

        endStep(newId);
    }

    public void setPointAY(Expression value) {
        Expression oldValue = pointAY;
        pointAY = value;
        notifyChanged(PointKind.PointAY.ordinal(), pointAY, oldValue);
    }

    public Expression getMidpointY() {
        return midpointY;
    }

    /**
     * parallelLine must already be set. Only its right-hand side is replaced, and listeners get
     * both the new and the old value.
     */
    public void setParallelLine(Expression value) {
        Expression oldValue = parallelLine.getRight();
        parallelLine.setRight(value);
        notifyChanged(PointKind.ParallelLineAB.ordinal(), parallelLine.getRight(), oldValue);
    }

    /**
     * perpendicularLine must already be set. Only its right-hand side is replaced, and listeners
     * get both the new and the old value.
     */
    public void setPerpendicularLine(Expression value) {
        Expression oldValue = perpendicularLine.getRight();
        perpendicularLine.setRight(value);
        notifyChanged(PointKind.PerpendicularLineAB.ordinal(), perpendicularLine.getRight(), oldValue);
    }

    /**
     * All four coordinates of A and B must be non-null. Otherwise nothing is recorded.
     */
    public void buildLengthAB() {
        if (pointAX == null || pointAY == null || pointBX == null || pointBY2 == null)
            return;

        int id = PointKind.LengthAB.ordinal();
        beginStep(id);

        Solution solution = currentSolution(id);
        solution.addStep(new Step(stepBuilder.lengthFormula()));
        setUsedVariables(id, new int[] { PointKind.PointA.ordinal(), PointKind.PointB.ordinal() });

        solution.addStep(new Step(stepBuilder.lengthSubstitution(pointAX, pointAY, pointBX, pointBY2)));

        Expression result = distance(pointAX, pointAY, pointBX, pointBY2);
        result.simplify();

        setResult(id, result);
        solution.addStep(new Step(stepBuilder.assignment(id, result), ElementKind.Result));
        endStep(id);
    }

    public void buildDistanceBetweenLines(PointKind element, PointKind line1, PointKind line2) {
        Construction c1 = getLine(line1.ordinal());
        Construction c2 = getLine(line2.ordinal());

        if (!checker.isDefined(c1) || !checker.isDefined(c2))
            return;

        int id = element.ordinal();
        beginStep(id);
        Solution solution = currentSolution(id);

        // Coincident lines get the result 0 directly, with no formula steps.
        if (checker.areCoincident(c1, c2)) {
            addDescription(id, new TextBuilder().build(Messages.translate("Proste %s i %s się pokrywają"),
                    format.nameParts(line1.ordinal()), format.nameParts(line2.ordinal())));
            Constant result = new Constant(0L);
            setResult(id, result);
            solution.addStep(new Step(stepBuilder.assignment(id, result), ElementKind.Result));
        } else if (!checker.areParallel(c1, c2)) {
            // Lines that cross have points in common, so their distance is 0.
            addDescription(id, new TextBuilder().build(Messages.translate("Proste %s i %s przecinają się, więc odległość między nimi wynosi 0"),
                    format.nameParts(line1.ordinal()), format.nameParts(line2.ordinal())));
            Constant result = new Constant(0L);
            setResult(id, result);
            solution.addStep(new Step(stepBuilder.assignment(id, result), ElementKind.Result));
        } else {
            // First comparison uses coefficients normalized with both flags false, and records no
            // steps, since solution and builder are null.
            ConstraintAnalyzer analyzer1 = new ConstraintAnalyzer(c1, null, null);
            analyzer1.normalize(false, false);
            ConstraintAnalyzer analyzer2 = new ConstraintAnalyzer(c2, null, null);
            analyzer2.normalize(false, false);
            if (analyzer1.isValid() && analyzer2.isValid()) {
                boolean sameDirection = MathUtil.approximatelyEqual(analyzer1.getA().getValue(), analyzer2.getA().getValue()) &&
                        MathUtil.approximatelyEqual(analyzer1.getB().getValue(), analyzer2.getB().getValue());
                boolean oppositeDirection = false;
                boolean normalized = false;

                if (!sameDirection) {
                    // Opposite direction means A and B are both negated, e.g. x+2y+1=0 and
                    // -x-2y+5=0.
                    oppositeDirection = MathUtil.approximatelyEqual(analyzer1.getA().getValue(), analyzer2.getA().getValue() * (-1)) &&
                            MathUtil.approximatelyEqual(analyzer1.getB().getValue(), analyzer2.getB().getValue() * (-1));

                    if (!oppositeDirection) {
                        // Compare the coefficients again after normalizing them
                        analyzer1 = new ConstraintAnalyzer(c1, null, null);
                        // Lines like 2x+4y+1=0 and x+2y+3=0 fail the raw comparison, so the
                        // coefficients are compared again after normalize(true, ...). The
                        // normalized flag records which form matched, so the displayed
                        // normalization below uses the same one.
                        analyzer1.normalize(true, false);
                        analyzer2 = new ConstraintAnalyzer(c2, null, null);
                        analyzer2.normalize(true, false);
                        sameDirection = MathUtil.approximatelyEqual(analyzer1.getA().getValue(), analyzer2.getA().getValue()) &&
                                MathUtil.approximatelyEqual(analyzer1.getB().getValue(), analyzer2.getB().getValue());

                        if (!sameDirection) {
                            oppositeDirection = MathUtil.approximatelyEqual(analyzer1.getA().getValue(), analyzer2.getA().getValue() * (-1)) &&
                                    MathUtil.approximatelyEqual(analyzer1.getB().getValue(), analyzer2.getB().getValue() * (-1));
                        }
                        normalized = true;
                    }
                }

                if (!sameDirection && !oppositeDirection) {
                    // Take an arbitrary point on one line and measure its distance to the other line
                    PointKind pointLine;
                    PointKind otherLine;
                    Construction source = c1;
                    // c2 is the source of the point only when both of its sides have non-zero
                    // values. Otherwise c1 is used.
                    if (!MathUtil.approximatelyEqual(c2.getRight().getValue(), 0.0) && !MathUtil.approximatelyEqual(c2.getLeft().getValue(), 0.0)) {
                        otherLine = line1;
                        source = c2;
                        pointLine = line2;
                    } else {
                        pointLine = line1;
                        otherLine = line2;
                    }

                    Construction line = new Construction(source.getLeft().clone(), source.getRight().clone(), source.getRelation());
                    Expression difference = Operation.subtract(line.getLeft(), line.getRight());
                    boolean containsY = Equations.containsVariable(difference, "y");
                    Equations.containsVariable(difference, "x");

                    // Solves the line for one variable. When the line contains y, the other
                    // variable is later set to 0, and the reverse.
                    EquationSolver solver = EquationSolver.solve(line.getLeft(), line.getRight(), !containsY);
                    ArrayList<Solution> solutions = solver.getSolutions();
                    Construction solvedLine = new Construction(new Variable(solver.getVariable().getName(),
                            solver.getVariable().getLabel()), solver.getResult(),
                            Relation.Equal);

                    addDescription(id, new TextBuilder().build(Messages.translate("Wyznaczymy dowolny punkt na prostej %s i " +
                                    "obliczymy odległość tego punktu od prostej %s"),
                            format.nameParts(pointLine.ordinal()), format.nameParts(otherLine.ordinal())));

                    setUsedVariables(id, new int[] { line1.ordinal(), line2.ordinal() });

                    // Index 1 is read without a size check, so the solver must return at least two
                    // solutions here.
                    solutions.get(1).getStep(0).setLabel(labels.get(pointLine.ordinal()));
                    solutions.get(1).getSettings().setExpanded(true);
                    solution.addSolution(solutions.get(1));

                    final StepDescription description = new TextBuilder().build(Messages.translate("Wyznaczamy współrzędne dowolnego " +
                                    "punktu %s na prostej %s np. gdy %s=%s"), format.nameParts(PointKind.PointA.ordinal()),
                            format.nameParts(pointLine.ordinal()), new String[] { containsY ? "x" : "y" }, new String[] { Integer.toString(0) });

                    // Substitutes 0 for the free variable and solves again. Example: y = 2x + 3
                    // with x = 0 gives y = 3, so A = (0,3).
                    solver = EquationSolver.solve(solvedLine.getLeft().clone()
                            .substitute(containsY ? "x" : "y", new Constant(0L)),
                            solvedLine.getRight().clone()
                            .substitute(containsY ? "x" : "y", new Constant(0L)),
                            !containsY);
                    solutions = solver.getSolutions();
                    // Same precondition as above: the second solver must also return at least two
                    // solutions.
                    solutions.get(1).getStep(0).setDescription(description);
                    solution.addSolution(solutions.get(1));

                    if (!solver.isSolved())
                        { endStep(id); return; }

                    // The 0 goes to whichever coordinate was substituted; the solved value fills
                    // the other.
                    Expression pointALH = containsY ? new Constant(0L) : solver.getResult();
                    Expression pointBLH = containsY ? solver.getResult() : new Constant(0L);

                    solution.addStep(new Step(stepBuilder.pointCoordinates(PointKind.PointA.ordinal(), pointALH, pointBLH).tokens()));

                    // Point A exists as a result only while the point-to-line distance is built
                    // under the same element id. It is cleared right after.
                    setResult(stepBuilder.xCoordinateOf(PointKind.PointA.ordinal()), pointALH);
                    setResult(stepBuilder.yCoordinateOf(PointKind.PointA.ordinal()), pointBLH);

                    buildPointLineDistance(element, PointKind.PointA, otherLine);

                    // Reset the point A
                    setResult(stepBuilder.xCoordinateOf(PointKind.PointA.ordinal()), null);
                    setResult(stepBuilder.yCoordinateOf(PointKind.PointA.ordinal()), null);
                } else {
                    // Parallel branch, taken for either the same or the opposite direction.
                    addDescription(id, new TextBuilder().build(Messages.translate("Wzór na odległość między prostymi równoległymi " +
                            "podanymi w postaci ogólnej")));
                    solution.addStep(new Step(stepBuilder.parallelLinesDistanceFormula(id, line1.ordinal(), line2.ordinal())));
                    setUsedVariables(id, new int[] { line1.ordinal(), line2.ordinal() });

                    addDescription(id, new TextBuilder().build(labels.get(line1.ordinal())));
                    ConstraintAnalyzer analyzerA = new ConstraintAnalyzer(c1, solution, stepBuilder, line1.ordinal());
                    analyzerA.normalize(normalized, false);
                    addDescription(id, new TextBuilder().build(labels.get(line2.ordinal())));
                    ConstraintAnalyzer analyzerB = new ConstraintAnalyzer(c2, solution, stepBuilder, line2.ordinal());
                    // oppositeDirection goes only to the second line's normalization. The formula
                    // then takes A and B from the first line and only C from the second.
                    analyzerB.normalize(normalized, oppositeDirection);

                    final StepDescription description8 = new TextBuilder().build(Messages.translate("Podstawiamy do wzoru"));
                    solution.addStep(new Step(stepBuilder.parallelLinesDistanceSubstitution(id, line1.ordinal(), line2.ordinal(), analyzerA.getA(),
                            analyzerA.getB(), analyzerA.getC(), analyzerB.getC()), description8));

                    // Like the point-to-line distance, the value is recorded before simplify() and
                    // the result step follows it.
                    Expression result = checker.parallelLinesDistance(analyzerA.getA(), analyzerA.getB(), analyzerA.getC(), analyzerB.getC());

                    solution.addStep(new Step(stepBuilder.assignment(id, result)));
                    result.simplify();
                    setResult(id, result);
                    solution.addStep(new Step(stepBuilder.assignment(id, result), ElementKind.Result));
                }
            }
        }

        endStep(id);
    }

    @Override
    public ArrayList<Sign> getAvailableSigns() {
        ArrayList<Sign> signs = new ArrayList<>();
        signs.add(Sign.VariableX);
        signs.add(Sign.VariableY);
        signs.add(Sign.SignEqual);
        signs.add(Sign.QuestionMark);
        return signs;
    }

    /*
     * Builds the steps that find the angle bisectors of two lines and supplies the graphics for pairs,
     * lines, functions and points.
     */

    public void setPointBX(Expression newB) {
        Expression oldB = this.pointBX;
        this.pointBX = newB;
        // The field is assigned before notifying, so listeners that read pointBX see the new value;
        // the old value is passed alongside.
        notifyPointChanged(PointKind.PointBX.ordinal(), this.pointBX, oldB);
    }

    public void solveBisector(PointKind pointZ, PointKind lineAB, PointKind lineOP) {
        Construction bisectorPZX = getLine(lineAB.ordinal());
        Construction bisectorOZY = getLine(lineOP.ordinal());
        // Nothing happens unless both lines exist and are valid; no step is begun, so beginStep
        // and endStep always come in pairs.
        if (bisectorPZX != null && bisectorPZX.isValid() && bisectorOZY != null && bisectorOZY.isValid()) {
            int id = pointZ.ordinal();
            beginStep(id);
            Solution solution = getSolution(id);
            Variable x = new Variable("x"), y = new Variable("y");
            addDescription(id, new TextBuilder().append(Messages.translate("Wszystkie punkty dwusiecznej kąta mają taką samą odległość od prostych %s i %s. W związku z tym stosujemy wzór na odległość punktu od prostej i tworzymy równanie"), Format.label(lineAB.ordinal()), Format.label(lineOP.ordinal())));
            ArrayList<String> step1L = stepBuilder.toLines(stepBuilder.buildDistanceFormula(PointKind.DistanceFromPointZToLineAB.ordinal(), lineAB.ordinal(),
                    PointKind.PointZ.ordinal(), x, y, null, null, null, null).getTerms());
            ArrayList<String> step1R = stepBuilder.toLines(stepBuilder.buildDistanceFormula(PointKind.DistanceFromPointZToLineAB.ordinal(), lineOP.ordinal(),
                    PointKind.PointZ.ordinal(), x, y, null, null, null, null).getTerms());
            addProofLine(id, new Step(stepBuilder.buildEquation(step1L, step1R)));
            addDependencies(id, new int[]{lineAB.ordinal(), lineOP.ordinal()});

            addDescription(id, new TextBuilder().append(titles.get(lineAB.ordinal())));
            ConstraintAnalyzer analyzerA = new ConstraintAnalyzer(bisectorPZX, solution, stepBuilder, lineAB.ordinal());
            analyzerA.analyze();
            addDescription(id, new TextBuilder().append(titles.get(lineOP.ordinal())));
            ConstraintAnalyzer analyzerB = new ConstraintAnalyzer(bisectorOZY, solution, stepBuilder, lineOP.ordinal());
            analyzerB.analyze();
            if (analyzerA.isSolved() && analyzerB.isSolved()) {
                // Distance from a point to a line: |Ax + By + C| / sqrt(A^2 + B^2)
                Expression base1L = Operation.sum(Operation.times(analyzerA.getA(), x),
                        Operation.times(analyzerA.getB(), y), analyzerA.getC());

                // A^2 + B^2 is simplified before the 1/2 exponent is set, so the root applies to
                // the summed value, e.g. A = 3, B = 4 gives 25^(1/2) = 5.
                Operation insample1R = new Operation(Operation.power(analyzerA.getA(), new Fraction(2L)), Operation.Operator.Addition);
                insample1R.addOperand(Operation.power(analyzerA.getB(), new Fraction(2L)));
                insample1R.simplify();
                insample1R.setExponent(new Fraction(1L, 2L));
                // The displayed form keeps the absolute value, |Ax + By + C| / root, while
                // sample1R below drops it for solving.
                String[] base1R = Algebra.fraction(Algebra.absolute(base1L.render()), insample1R.render());
                Operation sample1R = Operation.divide(base1L, insample1R);
                // A root that evaluates to about 1 is folded away, e.g. A = 0.6, B = 0.8 gives
                // 1^(1/2) = 1.
                if (MathUtil.approximatelyEqual(insample1R.getValue(), 1.0)) sample1R.simplify();

                Expression base2L = Operation.sum(Operation.times(analyzerB.getA(), x),
                        Operation.times(analyzerB.getB(), y), analyzerB.getC());

                Operation insample2R = new Operation(Operation.power(analyzerB.getA(), new Fraction(2L)), Operation.Operator.Addition);
                insample2R.addOperand(Operation.power(analyzerB.getB(), new Fraction(2L)));
                insample2R.simplify();
                insample2R.setExponent(new Fraction(1L, 2L));
                String[] base2R = Algebra.fraction(Algebra.absolute(base2L.render()), insample2R.render());
                Operation sample2R = Operation.divide(base2L, insample2R);
                if (MathUtil.approximatelyEqual(insample2R.getValue(), 1.0)) sample2R.simplify();
                // The second side negated as a whole: a side that simplify() turned into a sum
                // (root 1) would otherwise lose the sign of its other terms
                Operation sample2R_1 = new Operation(sample2R.clone());
                // |L1|/n1 = |L2|/n2 splits into L1/n1 = L2/n2 and L1/n1 = -L2/n2; sample2R_1 is
                // the right side of the second case.
                Operation minus1 = new Operation(new Constant(-1L), Operation.Operator.Multiplication);
                minus1.addOperand(sample2R_1.getOperand(0));
                sample2R_1.getOperands().set(0, minus1);

                StepDescription description1 = new TextBuilder().append(Messages.translate( "Wstawiamy do równania wyznaczone współczynniki prostych %s i %s"),
                        Format.label(lineAB.ordinal()), Format.label(lineOP.ordinal()));
                ArrayList<String> step2L = stepBuilder.toLines(stepBuilder.buildDistanceFormula(PointKind.DistanceFromPointZToLineAB.ordinal(), lineAB.ordinal(),
                        PointKind.PointZ.ordinal(), x, y, analyzerA.getA(), analyzerA.getB(), analyzerA.getC(), null).getTerms());
                ArrayList<String> step2R = stepBuilder.toLines(stepBuilder.buildDistanceFormula(PointKind.DistanceFromPointZToLineAB.ordinal(), lineOP.ordinal(),
                        PointKind.PointZ.ordinal(), x, y, analyzerB.getA(), analyzerB.getB(), analyzerB.getC(), null).getTerms());
                addProofLine(id, new Step(stepBuilder.buildEquation(step2L, step2R), description1));

                StepDescription description2 = new TextBuilder().append(Messages.translate( "Wykonanie działań"));
                solution.addLine(new Step(stepBuilder.equation(base1R, base2R), description2));
                addNote(id, Messages.translate( "Opuszczamy wartość bezwzględną i otrzymujemy 2 równania"));
                String[] comm = sample1R.render();
                solution.addLine(new Step(stepBuilder.expressionEquation(comm, sample2R, null, false)));
                solution.addLine(new Step(stepBuilder.expressionEquation(comm, sample2R_1, null, false)));

                solution.addLine(new Step(new String[]{}, Messages.translate( "Pierwsze równanie")));
                solution.openSection();
                TextBlock block1 = new TextBlock();
                TextBlock block2 = new TextBlock();
                String variableName;
                // Solve for y when y survives in the difference of the sides, otherwise for x, as
                // when a bisector is vertical (x = c).
                if (Operation.containsVariable(Operation.subtract(sample1R, sample2R), y)) {
                    block1.setNames(new String[]{"y"});
                    block2.setNames(new String[]{"x"});
                    variableName = "y";
                } else {
                    block1.setNames(new String[]{"x"});
                    block2.setNames(new String[]{"y"});
                    variableName = "x";
                }
                // The first solver gets clones, so sample1R reaches the second solver in the same
                // form; the second solver gets the originals because nothing uses them afterwards.
                EquationSolver equationSolver1 = new EquationSolver(sample1R.clone(), sample2R.clone(), Relation.Equal);
                equationSolver1.setSolveFor(block1);
                equationSolver1.setParameters(block2);
                // Index 1 requires the solver to return at least two solutions; otherwise get
                // throws.
                solution.appendSolution(equationSolver1.getSolutions().get(1));
                if (equationSolver1.isSolved()) {
                    // When the solver fails, no line is stored, but the section is still closed so
                    // opens and closes stay balanced.
                    Construction firstLine = solveFor(equationSolver1.getResult(), new Variable(variableName), x);
                    setLine(id, firstLine);
                    solution.addLine(new Step(stepBuilder.equation(firstLine.getLeft().render(), firstLine.getRight().render()), ElementKind.Result));
                }
                solution.closeSection();
                solution.addLine(new Step(new String[]{}, Messages.translate( "Drugie równanie")));
                solution.openSection();
                // The same TextBlocks are reused, so their names must be set again here before the
                // second solver reads them.
                if (Operation.containsVariable(Operation.subtract(sample1R, sample2R_1), y)) {
                    block1.setNames(new String[]{"y"});
                    block2.setNames(new String[]{"x"});
                    variableName = "y";
                } else {
                    block1.setNames(new String[]{"x"});
                    block2.setNames(new String[]{"y"});
                    variableName = "x";
                }
                EquationSolver equationSolver2 = new EquationSolver(sample1R, sample2R_1, Relation.Equal);
                equationSolver2.setSolveFor(block1);
                equationSolver2.setParameters(block2);
                solution.appendSolution(equationSolver2.getSolutions().get(1));
                if (equationSolver2.isSolved()) {
                    Construction secondLine = solveFor(equationSolver2.getResult(), new Variable(variableName), x);
                    // The second bisector goes through storeLine, not setLine, so the
                    // two results are kept apart.
                    storeLine(id, secondLine);
                    solution.addLine(new Step(stepBuilder.equation(secondLine.getLeft().render(), secondLine.getRight().render()), ElementKind.Result));
                }
                solution.closeSection();
            }
            endStep(id);
        }
    }

    @Override
    public Graphic createGraphic(int dataId, boolean axis) {
        // The order of checks decides which kind wins if an id matches more than one; anything
        // unmatched falls through to the superclass.
        if (isPair(dataId)) {
            if (isVisible(dataId)) {
                return new EmptyGraphic();
            }
            if (isHidden(dataId)) {
                return new BlankGraphic();
            }
            // Null is returned when there is no first item; a second item alone is never drawn.
            GraphItem item1 = getGraphItem(dataId);
            if (item1 != null) {
                LineGraphic g1 = new LineGraphic(item1,
                        toScreen(stepBuilder.getPairStart(dataId)),
                        toScreen(stepBuilder.getPairEnd(dataId)));
                GraphItem item2 = getComputedPoint(dataId);
                if (item2 != null) {
                    // Both segments use the same start and end, taken from the stepBuilder for
                    // this id.
                    LineGraphic g2 = new LineGraphic(item2,
                            toScreen(stepBuilder.getPairStart(dataId)),
                            toScreen(stepBuilder.getPairEnd(dataId)));
                    return new PairGraphic<>(g1, g2);
                }
                return g1;
            }
            return null;
        }
        if (isLine(dataId)) {
            Construction construction = getStepData(dataId);
            // The second equation is drawn only together with a valid first one; a valid second
            // line alone gives null.
            if (construction != null && construction.isValid()) {
                EquationGraphic equationGraphic = new EquationGraphic(construction);
                construction = getComputedLine(dataId);
                if (construction != null && construction.isValid()) {
                    EquationGraphic equationGraphic2 = new EquationGraphic(construction);
                    return new PairGraphic<EquationGraphic>(equationGraphic, equationGraphic2);
                }
                return equationGraphic;
            }
            return null;
        }
        if (isVector(dataId)) {
            PlaneVector function = getVector(dataId);
            // Functions that are not drawable give null rather than an empty graphic.
            if (function != null && function.isDrawable(true)) {
                return new FunctionGraphic(function, toScreen(stepBuilder.getFunctionStart(dataId)), toScreen(stepBuilder.getFunctionEnd(dataId)));
            }
            return null;
        }
        if (isPoint(dataId)) {
            Expression value = getValue(dataId);
            if (value != null) {
                return new PointGraphic(value);
            }
            return null;
        }
        return super.createGraphic(dataId, axis);
    }

    /*
     * Builds the step-by-step solutions for line constructions: a line through a
     * point at a given angle to another line, and lines parallel to a given line
     * at a given distance.
     */

    /**
     * Builds the line through the point given by pointKind4 at the angle from pointKind2 to the
     * line from pointKind3, and stores up to two results under pointKind.
     */
    public void solveLineAtAngle(PointKind pointKind, PointKind pointKind2, PointKind pointKind3, PointKind pointKind4) {
        Construction construction = this.getLine(pointKind3.ordinal());
        Expression angle = this.getInputValue(pointKind2.ordinal());
        // Nothing is produced unless the referenced construction is a line, the angle is given and
        // the point's input is complete.
        if (this.checker.isLine(construction) && angle != null && this.isInputComplete(pointKind4.ordinal())) {
            double angleValue = angle.getValue();
            // At exactly 90° the tangent is undefined. The perpendicular case is therefore
            // delegated, and no step is opened here.
            if (MathUtil.approxEquals(angleValue, 90.0)) {
                this.buildPerpendicularLine(pointKind, pointKind3, pointKind4);
            } else {
                Expression pointX = this.pointXOf(pointKind4.ordinal());
                Expression pointY = this.pointYOf(pointKind4.ordinal());
                int ordinal = pointKind.ordinal();
                this.beginStep(ordinal);
                Solution solution = this.getSolution(ordinal);
                int givenSlopeIndex = this.stepBuilder.slopeIndexOf(pointKind3.ordinal());
                int slopeIndex = this.stepBuilder.slopeIndexOf(ordinal);
                // The given line is copied so that solving it for y or x works on the copy and
                // leaves the stored construction as it is.
                Construction construction2 = new Construction(construction.getLeft().clone(), construction.getRight().clone(), construction.getRelation());
                Expression difference = Operation.difference(construction2.getLeft(), construction2.getRight());
                boolean hasY = Equations.containsVariable(difference, "y");
                Equations.containsVariable(difference, "x");
                EquationSolver solver = EquationSolver.of(construction2.getLeft(), construction2.getRight(), !hasY);
                ArrayList<Solution> steps = solver.getSolutions();
                Relation relation;
                // The solved form of the given line, with the equality relation that every later
                // equation here reuses.
                Construction solved = new Construction(new Variable(solver.getUnknown().getName(), solver.getUnknown().getIndex()), solver.getResult(), relation = Relation.Equal);
                // An angle of 0 means the sought line is the given line. Its solved form is stored
                // as the result, and no slope equations are built.
                if (MathUtil.approxEquals(angleValue, 0.0)) {
                    this.addNote(ordinal, new TextBuilder().format(Messages.translate("K\u0105t %s=0, wi\u0119c prosta %s ma takie samo r\u00f3wnanie jak %s"), Format.label(pointKind2.ordinal()), Format.label(ordinal), Format.label(pointKind3.ordinal())));
                    this.addDependencies(ordinal, new int[]{pointKind3.ordinal(), pointKind4.ordinal()});
                    // Index 1 of the solver's solutions holds the steps that are shown. Its first
                    // step is labelled with the given line's label.
                    steps.get(1).stepAt(0).setLabel(this.labels.get(pointKind3.ordinal()));
                    solution.append(steps.get(1));
                    solution.addStep(new Step(this.stepBuilder.equation(solved.getLeft().toTokens(), solved.getRight().toTokens()), 0, 0, FontStyle.NormalBold, -1, null, null, false, ElementKind.Result));
                    this.setLine(ordinal, solved.clone());
                } else {
                    Variable soughtSlope = new Variable(Format.symbol(slopeIndex).getName(), Format.index(slopeIndex));
                    String[] absTokens;
                    String[] fractionTokens;
                    Expression tangent;
                    Expression numerator;
                    Expression negatedTangent;
                    Operation denominator;
                    LineEquation lineEquation;
                    if (hasY) {
                        lineEquation = new LineEquation(solved.getRight().clone(), new Variable("x"));
                        // A horizontal line y=c has no x term, so no slope is found. It is treated
                        // as slope 0 so that the tangent formula still applies.
                        if (lineEquation.getSlope() == null) {
                            lineEquation.setSlope(new Constant(0L));
                        }
                        this.addNote(ordinal, new TextBuilder().format(Messages.translate("Wz\u00f3r na tangens k\u0105ta ostrego %s, z kt\u00f3rego wyznaczymy wsp\u00f3\u0142czynnik kierunkowy %s szukanej prostej %s"), Format.label(pointKind2.ordinal()), Format.label(slopeIndex), Format.label(ordinal)));
                        solution.addStep(new Step(this.stepBuilder.tangentFormula(pointKind2.ordinal(), givenSlopeIndex, slopeIndex)));
                        this.addDependencies(ordinal, new int[]{pointKind3.ordinal(), pointKind4.ordinal(), pointKind2.ordinal()});
                        steps.get(1).stepAt(0).setLabel(this.labels.get(pointKind3.ordinal()));
                        solution.append(steps.get(1));
                        String label = this.labels.get(givenSlopeIndex);
                        solution.addStep(new Step(this.stepBuilder.slopeEquation(givenSlopeIndex, lineEquation.getSlope()), label));
                        solution.addStep(new Step(this.stepBuilder.tangentSubstitution(pointKind2.ordinal(), givenSlopeIndex, slopeIndex, lineEquation.getSlope(), null, angle)));
                        // tan = |(a1 - a2) / (1 + a1 * a2)|
                        numerator = Operation.sum(lineEquation.getSlope(), Operation.negate(soughtSlope));
                        // This builds the denominator 1+a1*a2, where a1 is the given slope and a2
                        // is the sought one.
                        denominator = new Operation(new Constant(1L), Operation.Operator.Addition);
                        denominator.addOperand(Operation.product(lineEquation.getSlope(), soughtSlope));
                        denominator.simplify();
                        absTokens = Algebra.abs(Algebra.fraction(numerator.toTokens(), denominator.toTokens()));
                        Expression quotient = Operation.quotient(numerator, denominator);
                        Operation argument = Trig.argumentOf(angle.clone());
                        argument.setGrouped(true);
                        Trig trig = new Trig(Trig.TrigKind.Tg, argument);
                        tangent = trig;
                        // An exact value, such as for a standard angle, replaces tg(...) when one
                        // exists. Otherwise the symbolic tangent is kept through the rest of the
                        // steps.
                        Expression exact = trig.exactValue();
                        if (exact != null) {
                            tangent = exact;
                        }
                        negatedTangent = Operation.negate(tangent);
                        solution.addStep(new Step(this.stepBuilder.equation(tangent.toTokens(), absTokens)));
                        // When the given slope is 0, the denominator 1+a1*a2 reduces to 1. In that
                        // case the fraction is dropped, and the following steps work with |a1-a2|
                        // and the numerator alone. The equation just above still shows the full
                        // fraction.
                        if (MathUtil.approxEquals(denominator.getValue(), 1.0)) {
                            absTokens = Algebra.abs(numerator.toTokens());
                            quotient = numerator;
                        }
                        fractionTokens = quotient.toTokens();
                    } else {
                        // The given line is vertical, so the angle is measured from x=c
                        Operation.Operator addition;
                        Operation complement = new Operation(new Constant(90L), addition = Operation.Operator.Addition);
                        complement.addOperand(Operation.negate(new Variable("al", Format.index(pointKind2.ordinal()))));
                        Trig.TrigKind tg;
                        Trig trig = new Trig(tg = Trig.TrigKind.Tg, complement);
                        absTokens = Algebra.abs(soughtSlope.toTokens());
                        Variable bVariable = new Variable("b");
                        bVariable.setTokens(new String[]{"b"});
                        Variable aVariable = new Variable("a");
                        aVariable.setTokens(new String[]{"a"});
                        Variable xVariable = new Variable("x");
                        xVariable.setTokens(new String[]{"x"});
                        Variable yVariable = new Variable("y");
                        yVariable.setTokens(new String[]{"y"});
                        String[] lineTokens = this.stepBuilder.lineFormula(PointKind.LineAB.ordinal(), PointKind.PointZ.ordinal(), aVariable, bVariable, xVariable, yVariable);
                        StepDescription description = new TextBuilder().format(Messages.translate("Wz\u00f3r na k\u0105t ostry mi\u0119dzy prost\u0105 %s i prost\u0105 w postaci %s"), lineTokens, new String[]{"x=c"});
                        solution.addStep(new Step(this.stepBuilder.equation(trig.toTokens(), absTokens), description));
                        // The formula is shown three times: first with the symbol al, then with
                        // the given angle substituted, and then with the difference simplified.
                        Operation complement2 = new Operation(new Constant(90L), addition);
                        complement2.addOperand(Operation.negate(angle));
                        Trig trig2 = new Trig(tg, complement2);
                        solution.addStep(new Step(this.stepBuilder.equation(trig2.toTokens(), absTokens)));
                        complement2.simplify();
                        Trig trig3 = new Trig(tg, complement2);
                        solution.addStep(new Step(this.stepBuilder.equation(absTokens, trig3.toTokens())));
                        Operation argument = Trig.argumentOf(complement2.clone());
                        argument.setGrouped(true);
                        Trig trig4 = new Trig(tg, argument);
                        tangent = trig4;
                        Expression exact = trig4.exactValue();
                        if (exact != null) {
                            tangent = exact;
                        }
                        negatedTangent = Operation.negate(tangent);
                        denominator = new Operation(new Constant(1L), addition);
                        fractionTokens = soughtSlope.toTokens();
                        // There is no slope yet. It is set from the solved equation before the
                        // line is built.
                        lineEquation = new LineEquation(null, new Variable("x"));
                        // The fraction is just the slope itself, over the constant denominator 1.
                        numerator = soughtSlope;
                    }
                    solution.addStep(new Step(this.stepBuilder.valueEquation(absTokens, tangent, null, false)));
                    // |f|=t splits into f=t and f=-t. Each one is solved below in its own group,
                    // and each can yield one line.
                    this.addText(ordinal, Messages.translate("Opuszczamy warto\u015b\u0107 bezwzgl\u0119dn\u0105 i otrzymujemy 2 r\u00f3wnania"));
                    solution.addStep(new Step(this.stepBuilder.valueEquation(fractionTokens, tangent, null, false)));
                    solution.addStep(new Step(this.stepBuilder.valueEquation(fractionTokens, negatedTangent, null, false)));
                    solution.addStep(new Step(new String[0], Messages.translate("Pierwsze r\u00f3wnanie")));
                    solution.beginGroup();
                    // The numerator is cloned so that the second equation starts from the same
                    // expression even if this solver changes it. The second equation is the last
                    // use, so it takes the original.
                    EquationSolver firstSolver = new EquationSolver(numerator.clone(), Operation.product(tangent, denominator), relation);
                    firstSolver.setUnknown(Format.symbol(slopeIndex));
                    // The step of multiplying both sides by the denominator is only shown when the
                    // denominator is not 1. In the vertical-line branch it is always the constant
                    // 1, so that step never appears there.
                    if (!MathUtil.approxEquals(denominator.getValue(), 1.0)) {
                        solution.addStep(new Step(firstSolver.getStepBuilder().multiplyBothSides(numerator, tangent, relation, denominator, Operation.Operator.Multiplication)));
                    }
                    solution.append(firstSolver.getSolutions().get(1));
                    Variable bVariable = new Variable("b");
                    bVariable.setTokens(new String[]{"b"});
                    Variable xVariable = new Variable("x");
                    xVariable.setTokens(new String[]{"x"});
                    Variable yVariable = new Variable("y");
                    yVariable.setTokens(new String[]{"y"});
                    // When this equation has no solution for the slope, the line must be vertical
                    // and is written as x equal to the point's x. For example, take a given slope
                    // a1=1 and an angle of 45°. The equation (1-a2)/(1+a2)=1 gives a2=0. The
                    // equation (1-a2)/(1+a2)=-1 reduces to 1=-1 and has no solution, which is the
                    // vertical line.
                    if (firstSolver.isSolved()) {
                        Expression firstSlope = firstSolver.getResult();
                        solution.addStep(new Step(this.stepBuilder.slopeEquation(slopeIndex, firstSlope)));
                        TextBuilder textBuilder = new TextBuilder();
                        String format = Messages.translate("R\u00f3wnanie prostej %s z uwzgl\u0119dnieniem wyliczonego wsp\u00f3\u0142czynnika kierunkowego");
                        String[][] labelArgs = new String[1][];
                        labelArgs[0] = Format.label(ordinal);
                        StepDescription description = textBuilder.format(format, labelArgs);
                        solution.addStep(new Step(this.stepBuilder.lineFormula(ordinal, pointKind4.ordinal(), firstSlope, bVariable, xVariable, yVariable), description));
                        this.addSubstitution(ordinal, new TextBuilder().format(Messages.translate("Wstawiamy do r\u00f3wnania wsp\u00f3\u0142rz\u0119dne punktu %s i obliczamy %s"), Format.label(pointKind4.ordinal()), new String[]{bVariable.getName()}));
                        Buffer symbols = new Buffer();
                        symbols.set(0, bVariable.toTokens());
                        // The sought line must pass through the point, so y0 = a*x0 + b is solved
                        // for b.
                        EquationSolver interceptSolver = new EquationSolver(pointY.clone(), Operation.sum(Operation.product(firstSlope, pointX), bVariable), relation);
                        interceptSolver.setUnknown(symbols.symbolAt(0));
                        solution.append(interceptSolver.getSolutions().get(1));
                        if (interceptSolver.isSolved()) {
                            lineEquation.setSlope(firstSlope);
                            lineEquation.setIntercept(interceptSolver.getResult());
                            lineEquation.simplify();
                            // Zero terms are dropped only when the intercept or the slope comes
                            // out as 0, so y=2x+0 is shown as y=2x and y=0x+3 as y=3.
                            if (MathUtil.approxEquals(lineEquation.getIntercept().getValue(), 0.0) || MathUtil.approxEquals(lineEquation.getSlope().getValue(), 0.0)) {
                                lineEquation.dropZeroTerms();
                            }
                            Construction line = new Construction(new Variable("y"), lineEquation.getExpression(), relation);
                            // The first solution is always stored through setLine and the
                            // second through storeLine. The same holds in solveParallelLine, so
                            // the two answers keep fixed slots under one ordinal.
                            this.setLine(ordinal, line);
                            solution.addStep(new Step(this.stepBuilder.equation(line.getLeft().toTokens(), line.getRight().toTokens()), ElementKind.Result));
                        }
                    } else {
                        // With no slope solution, the line is vertical through the point.
                        Construction line = new Construction(new Variable("x"), pointX.clone(), relation);
                        this.setLine(ordinal, line);
                        StepDescription description = new TextBuilder().format(Messages.translate("Brak wsp\u00f3\u0142czynnika kierunkowego oznacza, \u017ce r\u00f3wnanie prostej wyznaczamy ze wzoru x=%s"), new String[][]{Format.label(this.stepBuilder.xCoordinateIndexOf(pointKind4.ordinal()))});
                        solution.addStep(new Step(this.stepBuilder.equation(line.getLeft().toTokens(), line.getRight().toTokens()), ElementKind.Result));
                        this.addConclusion(ordinal, description);
                    }
                    solution.endGroup();
                    solution.addStep(new Step(new String[0], Messages.translate("Drugie r\u00f3wnanie")));
                    solution.beginGroup();
                    EquationSolver secondSolver = new EquationSolver(numerator, Operation.product(negatedTangent, denominator), relation);
                    secondSolver.setUnknown(Format.symbol(slopeIndex));
                    if (!MathUtil.approxEquals(denominator.getValue(), 1.0)) {
                        solution.addStep(new Step(secondSolver.getStepBuilder().multiplyBothSides(numerator, negatedTangent, relation, denominator, Operation.Operator.Multiplication)));
                    }
                    solution.append(secondSolver.getSolutions().get(1));
                    if (secondSolver.isSolved()) {
                        Expression secondSlope = secondSolver.getResult();
                        solution.addStep(new Step(this.stepBuilder.slopeEquation(slopeIndex, secondSlope)));
                        StepDescription description = new TextBuilder().format(Messages.translate("R\u00f3wnanie prostej %s z uwzgl\u0119dnieniem wyliczonego wsp\u00f3\u0142czynnika kierunkowego"), new String[][]{Format.label(ordinal)});
                        solution.addStep(new Step(this.stepBuilder.lineFormula(ordinal, pointKind4.ordinal(), secondSlope, bVariable, xVariable, yVariable), description));
                        this.addSubstitution(ordinal, new TextBuilder().format(Messages.translate("Wstawiamy do r\u00f3wnania wsp\u00f3\u0142rz\u0119dne punktu %s i obliczamy %s"), Format.label(pointKind4.ordinal()), new String[]{bVariable.getName()}));
                        Buffer symbols = new Buffer();
                        symbols.set(0, bVariable.toTokens());
                        EquationSolver interceptSolver = new EquationSolver(pointY.clone(), Operation.sum(Operation.product(secondSlope, pointX), bVariable), relation);
                        interceptSolver.setUnknown(symbols.symbolAt(0));
                        solution.append(interceptSolver.getSolutions().get(1));
                        if (interceptSolver.isSolved()) {
                            lineEquation.setSlope(secondSlope);
                            lineEquation.setIntercept(interceptSolver.getResult());
                            lineEquation.simplify();
                            if (MathUtil.approxEquals(lineEquation.getIntercept().getValue(), 0.0) || MathUtil.approxEquals(lineEquation.getSlope().getValue(), 0.0)) {
                                lineEquation.dropZeroTerms();
                            }
                            Construction line = new Construction(new Variable("y"), lineEquation.getExpression(), relation);
                            this.storeLine(ordinal, line);
                            solution.addStep(new Step(this.stepBuilder.equation(line.getLeft().toTokens(), line.getRight().toTokens()), ElementKind.Result));
                        }
                    } else {
                        Construction line = new Construction(new Variable("x"), pointX.clone(), relation);
                        this.storeLine(ordinal, line);
                        StepDescription description = new TextBuilder().format(Messages.translate("Brak wsp\u00f3\u0142czynnika kierunkowego oznacza, \u017ce r\u00f3wnanie prostej wyznaczamy ze wzoru x=%s"), new String[][]{Format.label(this.stepBuilder.xCoordinateIndexOf(pointKind4.ordinal()))});
                        solution.addStep(new Step(this.stepBuilder.equation(line.getLeft().toTokens(), line.getRight().toTokens()), ElementKind.Result));
                        this.addConclusion(ordinal, description);
                    }
                    solution.endGroup();
                }
                this.endStep(ordinal);
            }
        }
    }

    /**
     * Returns only the right side of the current line, or null while that line is not defined.
     */
    public Expression getParallelLine() {
        return this.parallelLine.isDefined() ? this.parallelLine.getRight() : null;
    }

    /**
     * The new value is assigned before listeners are notified, so they read the new value, and the
     * old value is passed along for comparison.
     */
    public void setPointBY(Expression pointBY2) {
        Expression oldValue = this.pointBY2;
        this.pointBY2 = pointBY2;
        this.notifyPointChanged(PointKind.PointBY.ordinal(), this.pointBY2, oldValue);
    }

    /**
     * Builds the lines parallel to the line from pointKind2 at the distance from pointKind3. There
     * are two lines, or one when the distance is 0.
     */
    public void solveParallelLine(PointKind pointKind, PointKind pointKind2, PointKind pointKind3) {
        Construction construction = this.getLine(pointKind2.ordinal());
        Expression distance = this.getInputValue(pointKind3.ordinal());
        if (this.checker.isLine(construction) && distance != null) {
            int ordinal = pointKind.ordinal();
            this.beginStep(ordinal);
            Solution solution = this.getSolution(ordinal);
            this.addDependencies(ordinal, new int[]{pointKind2.ordinal(), pointKind3.ordinal()});
            // A distance of 0 means the lines coincide, so a copy of the given line is the answer
            // and no formula is shown.
            if (MathUtil.approxEquals(distance.getValue(), 0.0)) {
                this.addNote(ordinal, new TextBuilder().format(Messages.translate("Proste %s i %s si\u0119 pokrywaj\u0105"), Format.label(ordinal), Format.label(pointKind2.ordinal())));
                Construction line = new Construction(construction.getLeft().clone(), construction.getRight().clone(), Relation.Equal);
                this.setLine(ordinal, line);
                solution.addStep(new Step(this.stepBuilder.equation(line.getLeft().toTokens(), line.getRight().toTokens()), ElementKind.Result));
            } else {
                this.addNote(ordinal, new TextBuilder().format(Messages.translate("Proste %s i %s s\u0105 r\u00f3wnoleg\u0142e, wi\u0119c przyjmujemy, \u017ce w postaci og\u00f3lnej ich wsp\u00f3\u0142czynniki A i B s\u0105 r\u00f3wne, a wsp\u00f3\u0142czynnik C szukanej prostej wyznaczymy ze wzoru"), Format.label(ordinal), Format.label(pointKind2.ordinal())));
                solution.addStep(new Step(this.stepBuilder.parallelDistanceFormula(pointKind3.ordinal(), ordinal, pointKind2.ordinal())));
                ConstraintAnalyzer analyzer = new ConstraintAnalyzer(construction, solution, this.stepBuilder, pointKind2.ordinal());
                analyzer.analyze();
                // If the given line cannot be brought to A, B and C, only the note and the formula
                // remain in the solution, and no line is stored.
                if (analyzer.isSuccessful()) {
                    TextBlock freeTerm = new TextBlock();
                    freeTerm.setIndex(Format.index(this.stepBuilder.freeTermIndexOf(ordinal)));
                    Variable freeTermVariable = new Variable(freeTerm.getName(), freeTerm.getIndex());
                    Variable xVariable = new Variable("x");
                    Variable yVariable = new Variable("y");
                    // distance = |C' - C| / sqrt(A^2 + B^2)
                    Expression termDifference = Operation.difference(freeTermVariable, analyzer.getC());
                    Operation norm = new Operation(Operation.power(analyzer.getA(), new Fraction(2L)), Operation.Operator.Addition);
                    norm.addOperand(Operation.power(analyzer.getB(), new Fraction(2L)));
                    norm.simplify();
                    // The exponent 1/2 is applied after simplify, so A²+B² is combined first and
                    // then shown under the root.
                    norm.setExponent(new Fraction(1L, 2L));
                    String[] absTokens = Algebra.fraction(Algebra.abs(termDifference.toTokens()), norm.toTokens());
                    Operation quotient = Operation.quotient(termDifference, norm);
                    String[] fractionTokens = quotient.toTokens();
                    Expression negatedDistance = Operation.negate(distance);
                    StepDescription description = new TextBuilder().format(Messages.translate("Podstawiamy do wzoru"));
                    solution.addStep(new Step(this.stepBuilder.parallelDistanceSubstitution(pointKind3.ordinal(), ordinal, pointKind2.ordinal(), analyzer.getA(), analyzer.getB(), null, analyzer.getC()), description));
                    solution.addStep(new Step(this.stepBuilder.distanceEquation(pointKind3.ordinal(), absTokens)));
                    solution.addStep(new Step(this.stepBuilder.valueEquation(absTokens, distance, null, false)));
                    this.addText(ordinal, Messages.translate("Opuszczamy warto\u015b\u0107 bezwzgl\u0119dn\u0105 i otrzymujemy 2 r\u00f3wnania"));
                    solution.addStep(new Step(this.stepBuilder.valueEquation(fractionTokens, distance, null, false)));
                    solution.addStep(new Step(this.stepBuilder.valueEquation(fractionTokens, negatedDistance, null, false)));
                    solution.addStep(new Step(new String[0], Messages.translate("Pierwsze r\u00f3wnanie")));
                    solution.beginGroup();
                    Relation relation;
                    // The quotient and distance are cloned here, and A and B are cloned for the
                    // first general form. This keeps the second equation's inputs the same as the
                    // first's, whatever the first solve does to them.
                    EquationSolver firstSolver = new EquationSolver(quotient.clone(), distance.clone(), relation = Relation.Equal);
                    firstSolver.setUnknown(freeTerm);
                    solution.append(firstSolver.getSolutions().get(1));
                    if (firstSolver.isSolved()) {
                        Expression firstTerm = firstSolver.getResult();
                        // The result is stored in general form, Ax+By+C'=0, with 0 on the right
                        // side.
                        GeneralLineForm generalForm = new GeneralLineForm(analyzer.getA().clone(), analyzer.getB().clone(), firstTerm, xVariable.clone(), yVariable.clone());
                        Construction line = new Construction(generalForm.getExpression(), new Constant(0L), relation);
                        this.setLine(ordinal, line);
                        StepDescription conclusion = new TextBuilder().format(Messages.translate("R\u00f3wnanie prostej w postaci og\u00f3lnej"));
                        solution.addStep(new Step(this.stepBuilder.equation(line.getLeft().toTokens(), line.getRight().toTokens()), ElementKind.Result));
                        this.addConclusion(ordinal, conclusion);
                    }
                    solution.endGroup();
                    solution.addStep(new Step(new String[0], Messages.translate("Drugie r\u00f3wnanie")));
                    solution.beginGroup();
                    EquationSolver secondSolver = new EquationSolver(quotient, negatedDistance, relation);
                    secondSolver.setUnknown(freeTerm);
                    solution.append(secondSolver.getSolutions().get(1));
                    if (secondSolver.isSolved()) {
                        Expression secondTerm = secondSolver.getResult();
                        GeneralLineForm generalForm = new GeneralLineForm(analyzer.getA(), analyzer.getB(), secondTerm, xVariable, yVariable);
                        Construction line = new Construction(generalForm.getExpression(), new Constant(0L), relation);
                        this.storeLine(ordinal, line);
                        StepDescription conclusion = new TextBuilder().format(Messages.translate("R\u00f3wnanie prostej w postaci og\u00f3lnej"));
                        solution.addStep(new Step(this.stepBuilder.equation(line.getLeft().toTokens(), line.getRight().toTokens()), ElementKind.Result));
                        this.addConclusion(ordinal, conclusion);
                    }
                    solution.endGroup();
                }
            }
            this.endStep(ordinal);
        }
    }


    /**
     * The new value is stored before onValueChanged, which receives both the new and the old
     * value.
     */
    public void setPointCX(Expression pc_x) {
        Expression oldValueX = pointCX;
        pointCX = pc_x;
        onValueChanged(PointKind.PointCX.ordinal(), pointCX, oldValueX);
    }

    /**
     * Clears each element's value and any result, then the line result and the id lists.
     * super.reset() runs last.
     */
    @Override
    public void reset() {
        for (int id : elementIds) {
            setElementValue(id, null);
            if (getPoint(id) != null) {
                setTempCoordinate(id, null);
            }
        }
        clearLineResult();
        selectedIds.clear();
        dependentIds.clear();
        super.reset();
    }



    /**
     * Builds the line through points a and b into outputLine. Does nothing unless both points have
     * complete input.
     */
    public void constructLineThroughPoints(PointKind outputLine, PointKind a, PointKind b) {
        if (!isInputComplete(a.ordinal()) || !isInputComplete(b.ordinal())) return;

        Expression axC = pointXOf(a.ordinal());
        Expression ayC = pointYOf(a.ordinal());
        Expression bxC = pointXOf(b.ordinal());
        Expression byC = pointYOf(b.ordinal());

        int oid = outputLine.ordinal();
        // Clear before starting the solution so the old line and its steps don't survive into the
        // new construction.
        clearElement(oid);
        startSolution(oid);

        setDependencies(oid, new int[]{a.ordinal(), b.ordinal()});
        Construction line = lineThroughTwoPoints(oid,
                a.ordinal(), b.ordinal(),
                axC, ayC, bxC, byC);

        if (line != null) setLine(oid, line);
        finishElement(oid);

    }

    /**
     * Returns only the right-hand side of perpendicularLine, and null while it is not defined.
     */
    public Expression getPerpendicularLine() {
        if (perpendicularLine.isDefined()) {
            return perpendicularLine.getRight();
        }
        return null;
    }

    public void setPointCY(Expression pc_y) {
        Expression oldValueY = pointCY;
        pointCY = pc_y;
        onValueChanged(PointKind.PointCY.ordinal(), pointCY, oldValueY);
    }

    /**
     * Maps a PointKind ordinal to the stored field. Kinds without a field give null, and an index
     * outside PointKind.values() throws.
     */
    @Override
    public Expression getPoint(int pointIndex) {
        PointKind point = PointKind.values()[pointIndex];
        switch (point) {
            case PointAX:
                return computedAX;
            case PointAY:
                return computedAY;
            case PointBX:
                return computedBX;
            case PointBY:
                return computedBY;
            case PointCX:
                return computedCX;
            case PointCY:
                return computedCY;
            case MidpointX:
                return computedMidpointX;
            case MidpointY:
                return computedMidpointY;
            case PointZX:
                return computedZX;
            case PointZY:
                return computedZY;
            default:
                return null;
        }
    }

    /**
     * Builds the image of line a reflected in line b. Returns without output if either line is
     * missing or undefined.
     */
    public void constructReflectedLine(PointKind output, PointKind a, PointKind b) {
        Construction lineA = getLine(a.ordinal());
        Construction lineB = getLine(b.ordinal());
        if (lineA == null || !lineA.isDefined() || lineB == null || !lineB.isDefined())
            return;

        final int oid = output.ordinal();
        clearElement(oid);
        Solution sol_output = startSolution(oid);

        // Solves on copies, not on the stored sides of line a.
        Construction line1 = new Construction(lineA.getLeft().clone(), lineA.getRight().clone(), lineA.getRelation());
        Expression line1Solved = Operation.subtract(line1.getLeft(), line1.getRight());
        // A line "uses" x or y when that variable is left in left minus right. Example: x = 3 has
        // no y and is vertical.
        boolean line1IsY = Equations.containsVariable(line1Solved, "y");
        boolean line1IsX = Equations.containsVariable(line1Solved, "x");

        // The flag is true when the line has no y, so a vertical line is handled as x = value, and
        // any other line as y = expression.
        EquationSolver line1EqSolver = EquationSolver.create(line1.getLeft(), line1.getRight(), !line1IsY);
        ArrayList<Solution> line1BSolutions = line1EqSolver.getSolutions();
        Construction line1Result = new Construction(new Variable(line1EqSolver.getVariable().getSymbol(), line1EqSolver.getVariable().getLabel()),
                line1EqSolver.getResult(), Relation.Equal);

        Construction line2 = new Construction(lineB.getLeft().clone(), lineB.getRight().clone(), lineB.getRelation());
        Expression line2Solved = Operation.subtract(line2.getLeft(), line2.getRight());

        boolean line2IsY = Equations.containsVariable(line2Solved, "y");
        boolean line2IsX = Equations.containsVariable(line2Solved, "x");

        EquationSolver line2EqSolver = EquationSolver.create(line2.getLeft(), line2.getRight(), !line2IsY);
        ArrayList<Solution> line2BSolutions = line2EqSolver.getSolutions();
        Construction line2Result = new Construction(new Variable(line2EqSolver.getVariable().getSymbol(), line2EqSolver.getVariable().getLabel()),
                line2EqSolver.getResult(), Relation.Equal);

        setDependencies(oid, new int[]{a.ordinal(), b.ordinal()});

        // Relies on the solver's list having an entry at index 1. That entry is the one shown to
        // the user.
        line1BSolutions.get(1).getStep(0).setTitle(elementNames.get(a.ordinal()));
        line1BSolutions.get(1).getLastStep().setHighlighted(true);
        sol_output.addSolution(line1BSolutions.get(1));
        line2BSolutions.get(1).getStep(0).setTitle(elementNames.get(b.ordinal()));
        line2BSolutions.get(1).getLastStep().setHighlighted(true);
        sol_output.addSolution(line2BSolutions.get(1));

        // Lines lacking the same variable are parallel, lines lacking opposite variables are perpendicular;
        // when both lines use x and y, their slopes decide.
        boolean paralleahd = !line1IsY && !line2IsY || !line1IsX && !line2IsX;
        // A line without y and a line without x are perpendicular, unless they were already
        // counted as parallel.
        boolean prostK = !paralleahd && (!line1IsY && !line2IsX || !line1IsX && !line2IsY);
        // Only lines that use both x and y are compared by slope. If either slope is null, both
        // flags stay false and the general branch runs.
        boolean same = line1IsX && line1IsY && line2IsX && line2IsY;
        if (same) {
            LineEquation line1Model = new LineEquation(line1Result.getRight(), new Variable("x"));
            LineEquation line2Model = new LineEquation(line2Result.getRight(), new Variable("x"));
            if (line1Model.getSlope() != null && line2Model.getSlope() != null) {
                paralleahd = MathUtil.approxEquals(line1Model.getSlope().getValue(), line2Model.getSlope().getValue());
                // Slopes count as perpendicular when their product is about -1. Example: 2 and
                // -0.5.
                prostK = !paralleahd && MathUtil.approxEquals(line1Model.getSlope().getValue() * line2Model.getSlope().getValue(), -1.0);
            }
        }
        // General case: find the intersection Z, take a point A on line a, reflect A in line b to
        // get B, then build the line through Z and B.
        if (!paralleahd && !prostK) {
            LinearSystemSolver solver_step = solveSystem(output, line1Result, line2Result, false);
            // Remember where the solver steps begin, so the first of them can be given a title
            // after they are appended.
            int iStep = sol_output.getStepCount();
            sol_output.addSteps(solver_step.getSteps(LinearSystemSolver.Method.BySubstitution.getId()));
            String ss = Messages.translate("Wyznaczamy punkt przecięcia prostych. W tym celu rozwiązujemy układ równań");
            sol_output.getStep(iStep).setTitle(ss);
            // With no solution the element is finished and the method returns.
            if (!solver_step.hasSolution()) {
                finishElement(oid); return;
            }
            Expression variableValueCompX = solver_step.getX();
            Expression variableValueCompY = solver_step.getY();
            String sd_list = Messages.translate("Punkt przecięcia prostych ma współrzędne");
            sol_output.addStep(new Step(stepBuilder.pointEquation(PointKind.PointZ.ordinal(), solver_step.getX(), solver_step.getY()), sd_list));
            boolean value1Editable;
            String parameterName = "y";
            // The free coordinate is x when line a is solved for y, and y otherwise. It is set to
            // 1 when Z has 0 in that coordinate, and to 0 in every other case. This keeps A apart
            // from Z. Example: Z = (0, 3) on y = x + 3 gives x = 1, A = (1, 4). If A were Z, B
            // would also be Z and no line through them would exist.
            if (line1IsY) {
                parameterName = "x";
                value1Editable = variableValueCompX.isZero();
            } else {
                value1Editable = variableValueCompY.isZero();
            }
            StepDescription sd_list1 = new TextBuilder()
                    .format(Messages.translate("Wyznaczamy współrzędne dowolnego punktu %s na prostej %s np. gdy %s=%s"),
                            labelFormatter.displayName(PointKind.PointA.ordinal()), labelFormatter.displayName(a.ordinal()),
                            new String[]{parameterName}, new String[]{Integer.toString(value1Editable ? 1 : 0)});
            // The chosen value is put into both sides, so the solver is left with only the other
            // coordinate.
            EquationSolver solver_step1 = EquationSolver.create(line1Result.getLeft().clone().substitute(parameterName, new Constant(value1Editable ? 1L : 0L)),
                    line1Result.getRight().clone().substitute(parameterName, new Constant(value1Editable ? 1L : 0L)), !line1IsY);
            ArrayList<Solution> solns_step1 = solver_step1.getSolutions();
            solns_step1.get(1).getStep(0).setDescription(sd_list1);

            sol_output.addSolution(solns_step1.get(1));
            if (!solver_step1.isSolved())
                { finishElement(oid); return; }

            // The fixed coordinate is the substituted constant. The other comes from the solver.
            Expression value1X = line1IsY ? new Constant(value1Editable ? 1L : 0L) : solver_step1.getResult();
            Expression value1Y = line1IsY ? solver_step1.getResult() : new Constant(value1Editable ? 1L : 0L);
            sol_output.addStep(new Step(stepBuilder.pointEquation(PointKind.PointA.ordinal(), value1X, value1Y)));

            // A null result means the reflection of A could not be built. The method then stops
            // after finishElement.
            Pair<Expression, Expression> pointDXYExp = reflectPointOverLine(oid, line2Result, value1X, value1Y, b, PointKind.PointA);
            if (pointDXYExp == null) { finishElement(oid); return; }

            StepDescription sd_list2 = new TextBuilder()
                    .format(Messages.translate("Wyznaczamy równanie prostej %s na podstawie punktów %s i %s"),
                            labelFormatter.displayName(oid), labelFormatter.displayName(PointKind.PointZ.ordinal()), labelFormatter.displayName(PointKind.PointB.ordinal()));

            sol_output.addStep(new Step(stepBuilder.lineThrough(PointKind.PointZ.ordinal(), PointKind.PointB.ordinal()), sd_list2));

            EquationSolver solver2_step = EquationSolver.fromFormula(
                    stepBuilder.twoPointEquation(PointKind.PointZ.ordinal(), PointKind.PointB.ordinal(), variableValueCompX, variableValueCompY,
                            pointDXYExp.first, pointDXYExp.second).build(), new SolverOptions());

            // The line ZB is treated as vertical when Z and B have about the same x.
            solver2_step.setVertical(MathUtil.approxEquals(variableValueCompX.getValue(), pointDXYExp.first.getValue()));
            Solution solvedResult = solver2_step.getSolutions().get(1);


            sol_output.addSolution(solvedResult);
            if (!solver2_step.isSolved())
                { finishElement(oid); return; }

            // The line through Z and the image of A is the result of this branch.
            setLine(oid, new Construction(new Variable(solver2_step.getVariable().getSymbol(), solver2_step.getVariable().getLabel()),
                    solver2_step.getResult(), Relation.Equal));
            sol_output.getLastStep().setKind(ElementKind.Result);

        } else {
            // Both lines are vertical, x = constant.
            if (paralleahd) {
                if (line1IsX && line2IsX && !line1IsY && !line2IsY) {
                    // Equal constants mean line a lies on the axis, so it maps onto itself.
                    boolean prostAreEq = MathUtil.approxEquals(line1Result.getRight().getValue(), line2Result.getRight().getValue());
                    if (prostAreEq) {
                        StepDescription sd_list2 = new TextBuilder()
                                .format(Messages.translate("Proste %s i %s sie pokrywają, więc prosta przekształcona również ma ten sam wzór"),
                                        labelFormatter.displayName(a.ordinal()), labelFormatter.displayName(b.ordinal()));
                        setLine(oid, line1Result);
                        sol_output.addStep(new Step(stepBuilder.lineEquation(line1Result.getLeft().duplicate(), line1Result.getRight().duplicate()),
                                0, 0, FontStyle.NormalBold, -1, sd_list2, null,
                                true, ElementKind.Result));
                    } else {
                        // The image of x = c in the axis x = s is x = 2s - c. Example: x = 1 in x
                        // = 3 gives x = 5. First the symbolic form is shown, then the substituted
                        // form, then the simplified form.
                        Variable var_y = new Variable("x");
                        Variable var_c = new Variable("b", new String[]{"c"});
                        setElementDescription(oid, new TextBuilder()
                                .format(Messages.translate("Prosta %s po przekształceniu w symetrii względem prostej %s ma równanie"),
                                        new String[]{"x=c"},
                                        labelFormatter.displayName(b.ordinal())));
                        Operation resultExpr = new Operation(
                                Operation.multiply(new Constant(2L),
                                        new Variable("s", new String[]{"x", Algebra.SUBSCRIPT_START, "k'", Algebra.SUBSCRIPT_END})),
                                Operation.Operator.Addition);
                        resultExpr.addOperand(Operation.negate(var_c));
                        sol_output.addStep(new Step(stepBuilder.equation(var_y.duplicate(), resultExpr)));
                        // "s" takes the axis constant and "b" takes line a's constant. Each
                        // substituted value is cloned.
                        resultExpr.substitute("s", line2Result.getRight().clone());
                        resultExpr.substitute("b", line1Result.getRight().clone());
                        sol_output.addStep(new Step(stepBuilder.equation(var_y.duplicate(), resultExpr)));
                        resultExpr.simplify();
                        sol_output.addStep(new Step(stepBuilder.equation(var_y.duplicate(), resultExpr), ElementKind.Result));
                        setLine(oid, new Construction(var_y,
                                resultExpr, Relation.Equal));


                    }
                } else if (!line1IsX && !line2IsX && line1IsY && line2IsY) {
                    boolean prostAreEq = MathUtil.approxEquals(line1Result.getRight().getValue(), line2Result.getRight().getValue());
                    if (prostAreEq) {
                        StepDescription sd_list2 = new TextBuilder()
                                .format(Messages.translate("Proste %s i %s sie pokrywają, więc prosta przekształcona również ma ten sam wzór"),
                                        labelFormatter.displayName(a.ordinal()), labelFormatter.displayName(b.ordinal()));
                        setLine(oid, line1Result);
                        sol_output.addStep(new Step(stepBuilder.lineEquation(line1Result.getLeft().duplicate(), line1Result.getRight().duplicate()),
                                0, 0, FontStyle.NormalBold, -1, sd_list2, null,
                                true, ElementKind.Result));

                    } else {
                        // The image of y = b in the axis y = s is y = 2s - b. Example: y = 2 in y
                        // = 5 gives y = 8.
                        Variable var_b2 = new Variable("y");
                        Variable var_c = new Variable("b", new String[]{"b"});

                        setElementDescription(oid, new TextBuilder()
                                .format(Messages.translate("Prosta %s po przekształceniu w symetrii względem prostej %s ma równanie"),
                                        new String[]{"y=b"},
                                        labelFormatter.displayName(b.ordinal())));
                        Operation resultExpr = new Operation(
                                Operation.multiply(new Constant(2L),
                                        new Variable("s", new String[]{"y", Algebra.SUBSCRIPT_START, "k'", Algebra.SUBSCRIPT_END})),
                                Operation.Operator.Addition);
                        resultExpr.addOperand(Operation.negate(var_c));
                        sol_output.addStep(new Step(stepBuilder.equation(var_b2.duplicate(), resultExpr)));
                        resultExpr.substitute("s", line2Result.getRight().clone());
                        resultExpr.substitute("b", line1Result.getRight().clone());
                        sol_output.addStep(new Step(stepBuilder.equation(var_b2.duplicate(), resultExpr)));
                        resultExpr.simplify();
                        sol_output.addStep(new Step(stepBuilder.equation(var_b2.duplicate(), resultExpr), ElementKind.Result));
                        setLine(oid, new Construction(var_b2,
                                resultExpr, Relation.Equal));
                    }
                } else {
                    // Slanted lines with equal slopes. A missing intercept is taken as 0.
                    LineEquation line1Model = new LineEquation(line1Result.getRight(), new Variable("x"));
                    LineEquation line2Model = new LineEquation(line2Result.getRight(), new Variable("x"));
                    Expression b1 = line1Model.getIntercept() != null ? line1Model.getIntercept().clone() : new Constant(0L);
                    Expression b2 = line2Model.getIntercept() != null ? line2Model.getIntercept().clone() : new Constant(0L);
                    // Equal intercepts mean the lines coincide.
                    boolean eq_b = MathUtil.approxEquals(b1.getValue(), b2.getValue());
                    if (eq_b) {
                        StepDescription sd_list2 = new TextBuilder()
                                .format(Messages.translate("Proste %s i %s sie pokrywają, więc prosta przekształcona również ma ten sam wzór"),
                                        labelFormatter.displayName(a.ordinal()), labelFormatter.displayName(b.ordinal()));
                        setLine(oid, line1Result);
                        sol_output.addStep(new Step(stepBuilder.lineEquation(line1Result.getLeft().duplicate(), line1Result.getRight().duplicate()),
                                0, 0, FontStyle.NormalBold, -1, sd_list2, null,
                                true, ElementKind.Result));
                    } else {
                        // The image keeps the slope and gets intercept 2·b_k' - b_k, where b_k' is
                        // the axis intercept. Example: y = 2x + 1 in y = 2x + 4 gives y = 2x + 7.
                        Variable var_a = new Variable("b", new String[]{"b"});
                        Variable var_c = new Variable("c", new String[]{"b", Algebra.SUBSCRIPT_START, "k'", Algebra.SUBSCRIPT_END});
                        Variable var_d = new Variable("d", new String[]{"b", Algebra.SUBSCRIPT_START, "k", Algebra.SUBSCRIPT_END});
                        StepDescription sd_list2 = new TextBuilder()
                                .format(Messages.translate("Proste %s i %s są równoległe, więc prosta przekształcona ma ten sam współczynnik kierunkowy, " +
                                                "a wyraz wolny b obliczamy ze wzoru"),
                                        labelFormatter.displayName(a.ordinal()), labelFormatter.displayName(b.ordinal()));
                        Expression valueAtDX = Operation.subtract(Operation.multiply(new Constant(2L), var_c), var_d);
                        sol_output.addStep(new Step(stepBuilder.equation(var_a.duplicate(), valueAtDX), sd_list2));
                        // "c" (shown as b_k') takes the axis intercept b2, and "d" (shown as b_k)
                        // takes line a's intercept b1.
                        Expression result = valueAtDX.substitute(var_c.getName(), b2)
                                .substitute(var_d.getName(), b1);

                        sol_output.addStep(new Step(stepBuilder.equation(var_a.duplicate(), result)));
                        result.simplify();
                        sol_output.addStep(new Step(stepBuilder.equation(var_a.duplicate(), result)));
                        // line1Model keeps its slope, and only the intercept is replaced before
                        // the equation is rebuilt.
                        line1Model.setIntercept(result);
                        line1Model.recompute();
                        line1Model.normalize();
                        Construction symmetricLine = new Construction(new Variable("y"), line1Model.toExpression(), Relation.Equal);

                        setLine(oid, symmetricLine);
                        sol_output.addStep(new Step(stepBuilder.lineEquation(symmetricLine.getLeft().duplicate(), symmetricLine.getRight().duplicate()),
                                ElementKind.Result));
                    }
                }
            } else if (!line1IsY && !line2IsX || !line1IsX && !line2IsY) {
                StepDescription sd_list2 = new TextBuilder()
                        .format(Messages.translate("Proste %s i %s są prostopadłe, więc prosta przekształcona ma ten sam wzór co %s"),
                                labelFormatter.displayName(a.ordinal()), labelFormatter.displayName(b.ordinal()), labelFormatter.displayName(a.ordinal()));
                setLine(oid, line1Result);
                sol_output.addStep(new Step(stepBuilder.lineEquation(line1Result.getLeft().duplicate(), line1Result.getRight().duplicate()),
                        0, 0, FontStyle.NormalBold, -1, sd_list2, null,
                        true, ElementKind.Result));
            } else {
                // Slanted perpendicular lines. The slopes are shown with their product -1, and
                // then line a is reused as its own image.
                LineEquation line1Model = new LineEquation(line1Result.getRight(), new Variable("x"));
                LineEquation line2Model = new LineEquation(line2Result.getRight(), new Variable("x"));
                String slope1Name = elementNames.get(stepBuilder.slopeIndexOf(a.ordinal()));
                sol_output.addStep(new Step(stepBuilder.valueEquation(stepBuilder.slopeIndexOf(a.ordinal()), line1Model.getSlope()), slope1Name));
                String slope2Name = elementNames.get(stepBuilder.slopeIndexOf(b.ordinal()));
                sol_output.addStep(new Step(stepBuilder.valueEquation(stepBuilder.slopeIndexOf(b.ordinal()), line2Model.getSlope()), slope2Name));
                Variable var_a = new Variable("a", labelFormatter.displaySymbol(stepBuilder.slopeIndexOf(a.ordinal())));
                Variable var_b = new Variable("b", labelFormatter.displaySymbol(stepBuilder.slopeIndexOf(b.ordinal())));
                StepDescription sd_list2 = new TextBuilder()
                        .format(Messages.translate("Proste %s i %s są prostopadłe, ponieważ ich współczynniki kierunkowe spełniają zależność"),
                                labelFormatter.displayName(a.ordinal()), labelFormatter.displayName(b.ordinal()));
                Expression slopeProduct = Operation.multiply(var_a, var_b);
                sol_output.addStep(new Step(stepBuilder.equation(slopeProduct.duplicate(), new Constant(-1L)), sd_list2));
                StepDescription sd_list3 = new TextBuilder()
                        .format(Messages.translate("W związku z tym prosta przekształcona ma ten sam wzór co %s"),
                                labelFormatter.displayName(a.ordinal()), labelFormatter.displayName(b.ordinal()), labelFormatter.displayName(a.ordinal()));
                setLine(oid, line1Result);
                sol_output.addStep(new Step(stepBuilder.lineEquation(line1Result.getLeft().duplicate(), line1Result.getRight().duplicate()),
                        0, 0, FontStyle.NormalBold, -1, sd_list3, null,
                        true, ElementKind.Result));
            }
        }

        finishElement(oid);
    }

    public void setPointZX(Expression pd_x) {
        Expression oldValueX = pointZX;
        pointZX = pd_x;
        onValueChanged(PointKind.PointZX.ordinal(), pointZX, oldValueX);
    }


    /**
     * Never locked, whatever the mode.
     */
    @Override
    public boolean isLocked() {
        return false;
    }

    /**
     * Any non-null expression is accepted. Null is the only rejected input.
     */
    @Override
    protected boolean isAcceptableFigure(Expression expression) {
        return expression != null;
    }

    /**
     * Reported finished unconditionally, whatever the mode or selection.
     */
    @Override
    public boolean isFinished() {
        return true;
    }

    /**
     * Reported solvable unconditionally, for every mode.
     */
    @Override
    public boolean isSolvable() {
        return true;
    }

    /**
     * Never randomized. The mode and the caller's data fully decide what is shown.
     */
    @Override
    public boolean isRandomized() {
        return false;
    }

    // How the document works its results out: the calculated values are cleared by reset, then
    // deduced again from the known ones by collectDependents.

    @Override
    public void clearResults() {
        reset();
    }

    @Override
    protected void buildSolutions() {
        collectDependents();
    }

    /**
     * A fact is known when its slot has a value.
     */
    private boolean isKnown(PointKind kind) {
        return hasValue(kind.ordinal());
    }

    /**
     * The slots of this exercise: those its mode keeps.
     */
    @Override
    public ArrayList<Integer> getFields() {
        ArrayList<Integer> fields = new ArrayList<>();
        for (PointKind kind : PointKind.values())
            if (!isExcluded(kind.ordinal()))
                fields.add(kind.ordinal());
        return fields;
    }

    /**
     * A value entered into a slot, checked by createStep and stored by enterValue.
     */
    @Override
    public Assignment assign(int index, Expression expression) {
        return createAssignment(index, expression);
    }

    /**
     * The value of a slot as a cell shows it: simplified, e.g. 3 for (1 + 5)·1/2.
     */
    @Override
    public Expression getExpression(int index) {
        Expression value = getValue(index);
        return value == null ? null : value.clone().simplify();
    }
}
