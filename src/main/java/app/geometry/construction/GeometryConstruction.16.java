package app.geometry.construction;

import app.core.Buffer;
import app.core.ConstructionBase;
import app.core.ConstructionListener;
import app.core.ObjectKind;
import app.core.math.Algebra;
import app.core.math.Expression;
import app.core.math.Variable;
import app.circle.Construction;
import app.circle.DefaultOptions;
import app.circle.Factory2;
import app.text.Messages;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Configures one geometry construction for a single Session mode. Every slot is keyed by a
 * PointKind ordinal, and that same number addresses the object kind, the enabled and derived
 * flags, the label in texts and the symbol in buffer. All of these must therefore come from the
 * same PointKind constant, and reordering that enum moves every key at once.
 */
public class GeometryConstruction extends ConstructionBase implements ConstructionListener {

    private final ConstructionChecker checker = new ConstructionChecker();
    private final Session constructionMode;
    private final ExpressionBuilder stepBuilder;
    private final Variable labelBuilder;
    private final Labels helper;
    private final ArrayList<Integer> selectedIds;
    private final ArrayList<Integer> dependentIds;
    private Expression figure, pointZY;
    private Factory2 vectorU;
    private Construction lineAB;
    private Construction lineAB2;
    private Construction bisectorAB;
    private Construction bisectorAB2;
    private Construction perpendicularLine;
    private Construction parallelLine;
    private Construction lineABReflected;
    private Construction lineAC;
    private Construction currentConstruction;
    private Construction lineAngleBisector;
    private Construction angleBisectorLine;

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
        vectorU = new Factory2();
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
                setEnabled(PointKind.PointB.ordinal(), true);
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
}
