package app.grid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.text.Html;
import android.view.View;

import NaN.ExpressionPresentation.ExpressionPresentationView;

import app.circle.CircleExercise;
import app.circle.FontWeight;
import app.circle.GraphItem;
import app.circle.LinearSystemSolver;
import app.core.ConstructionBase;
import app.core.ScaleUtil;
import app.core.ThemeColors;
import app.core.math.Constant;
import app.core.math.Expression;
import app.core.math.MathUtil;
import app.geometry.circle.analysis.ConstraintAnalyzer;
import app.geometry.circle.graphics.EquationGraphic;
import app.geometry.circle.graphics.FunctionGraphic;
import app.geometry.circle.graphics.Graphic;
import app.geometry.circle.graphics.LineGraphic;
import app.geometry.circle.graphics.PairGraphic;
import app.geometry.circle.graphics.PointGraphic;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * The coordinate plane of an exercise that no tool draws: the axes through (0;0) with a mark at 1,
 * scaled so that what is drawn fits, each element in a colour of its own with its name where the
 * document gives one. It draws what the document gives: the two lines of a linear system, a
 * circle with its point and tangents, or the graphic of each slot of a geometry exercise.
 */
class PlaneView extends View {

    static final int AXES = Color.rgb(97, 97, 97);
    static final int[] COLOURS = {Color.rgb(21, 101, 192), Color.rgb(198, 40, 40), Color.rgb(46, 125, 50),
            Color.rgb(123, 31, 162), Color.rgb(239, 108, 0), Color.rgb(0, 131, 143)};

    // An element in the plane's units: a point (x, y), a line (a, b, c) for ax + by + c = 0, a
    // circle (x, y, r), an arrow or a dashed segment (x1, y1, x2, y2), a text at (x, y), or a value
    // (no numbers) written in the corner.
    private enum Kind { Point, Line, Circle, Arrow, Dashed, Text, Value }

    private static class Element {
        final Kind kind;
        final int colour;
        final String name;
        final double[] numbers;

        Element(Kind kind, int colour, String name, double... numbers) {
            this.kind = kind;
            this.colour = colour;
            this.name = name;
            this.numbers = numbers;
        }
    }

    private final ConstructionBase document;
    private final ArrayList<Element> elements = new ArrayList<>();
    private final Paint paint = new Paint();
    // The point of the plane at the centre of the view, and pixels per unit.
    private double centreX;
    private double centreY;
    private double scale;

    PlaneView(Context context, ConstructionBase document) {
        super(context);
        this.document = document;
        this.paint.setTextSize(ScaleUtil.dpToPx(ThemeColors.gridTextSize));
    }

    // The elements the document gives for its values as they are now.
    private void collect() {
        this.elements.clear();
        if (this.document instanceof LinearSystemSolver) {
            LinearSystemSolver system = (LinearSystemSolver) this.document;
            if (system.canDrawGraph()) {
                this.addSlopeLine(system.computeXRatio(), system.computeXFromFirst(), COLOURS[0]);
                this.addSlopeLine(system.computeYRatio(), system.computeYFromSecond(), COLOURS[1]);
            }
        } else if (this.document instanceof CircleExercise) {
            CircleExercise circle = (CircleExercise) this.document;
            if (circle.isDrawable()) {
                this.add(Kind.Circle, COLOURS[0], null, circle.getCoefficientAValue(), circle.getCoefficientBValue(), circle.getRadiusValue());
                if (circle.getMode() == CircleExercise.Form.Tangent) {
                    this.add(Kind.Point, COLOURS[1], "A", circle.getPointAXValue(), circle.getPointAYValue());
                    this.addTangent(circle.getFirstSolver(), COLOURS[2]);
                    this.addTangent(circle.getSecondSolver(), COLOURS[3]);
                }
            }
        } else {
            // A vector starts at a point, so it is drawn once every point is known.
            ArrayList<Runnable> vectors = new ArrayList<>();
            int slot = 0;
            for (int field : this.document.getFields()) {
                int colour = COLOURS[slot++ % COLOURS.length];
                String name = text(this.document.getBuffer().getSymbols(field));
                Graphic graphic = this.document.createGraphic(field, true);
                if (graphic instanceof FunctionGraphic) {
                    vectors.add(() -> this.addVector((FunctionGraphic) graphic, colour, name));
                } else {
                    this.addGraphic(graphic, colour, name);
                }
            }
            vectors.forEach(Runnable::run);
        }
    }

    // y = slope·x + value, or the vertical line x = value where there is no slope.
    private void addSlopeLine(double slope, double value, int colour) {
        this.add(Kind.Line, colour, null, Double.isNaN(slope) ? new double[]{1, 0, -value} : new double[]{slope, -1, value});
    }

    // A tangent y = ax + b by its slope, else by its general form Ax + By + C = 0.
    private void addTangent(FontWeight line, int colour) {
        if (line == null) {
            return;
        }
        if (line.getSlope() != null) {
            this.add(Kind.Line, colour, null, line.getSlope().getValue(), -1,
                    line.getFunction().substitute("x", new Constant(0L)).getValue());
        } else {
            this.add(Kind.Line, colour, null, line.getGeneralA().getValue(), line.getGeneralB().getValue(), line.getGeneralC().getValue());
        }
    }

    private void addGraphic(Graphic graphic, int colour, String name) {
        if (graphic instanceof PairGraphic) {
            // Two answers of one slot.
            this.addGraphic(((PairGraphic<?>) graphic).first, colour, name);
            this.addGraphic(((PairGraphic<?>) graphic).second, colour, name);
        } else if (graphic instanceof LineGraphic) {
            // A point with the labels of its coordinates at the ends of its projections on the axes.
            LineGraphic point = (LineGraphic) graphic;
            double x = value(point.item.x);
            double y = value(point.item.y);
            if (this.add(Kind.Point, colour, name, x, y)) {
                this.add(Kind.Dashed, colour, null, x, y, x, 0);
                this.add(Kind.Dashed, colour, null, x, y, 0, y);
                this.add(Kind.Text, colour, text(point.start), x, 0);
                this.add(Kind.Text, colour, text(point.end), 0, y);
            }
        } else if (graphic instanceof EquationGraphic) {
            ConstraintAnalyzer line = new ConstraintAnalyzer(((EquationGraphic) graphic).equation, null, null);
            line.analyze();
            if (line.isValid()) {
                this.add(Kind.Line, colour, name, line.getA().getValue(), line.getB().getValue(), line.getC().getValue());
            }
        } else if (graphic instanceof PointGraphic) {
            this.elements.add(new Element(Kind.Value, colour, name + "=" + text(((PointGraphic) graphic).value.toStrings())));
        }
    }

    // The vector as an arrow from the point its start names.
    private void addVector(FunctionGraphic vector, int colour, String name) {
        for (Element point : this.elements) {
            if (point.kind == Kind.Point && text(vector.start).equals(point.name)) {
                double[] from = point.numbers;
                this.add(Kind.Arrow, colour, name, from[0], from[1],
                        from[0] + value(vector.vector.getX()), from[1] + value(vector.vector.getY()));
                return;
            }
        }
    }

    // Adds the element when all its numbers are known.
    private boolean add(Kind kind, int colour, String name, double... numbers) {
        for (double number : numbers) {
            if (MathUtil.isInvalid(number)) {
                return false;
            }
        }
        this.elements.add(new Element(kind, colour, name, numbers));
        return true;
    }

    private static double value(Expression expression) {
        return expression == null ? Double.NaN : expression.getValue();
    }

    private static String text(String[] tokens) {
        return Html.fromHtml(ExpressionPresentationView.toHtml(tokens)).toString();
    }

    // The centre and scale that fit the origin, the mark at 1 and every element, with a margin.
    private void fit() {
        double[] box = {0, 0, 1, 1};
        ArrayList<double[]> lines = new ArrayList<>();
        for (Element element : this.elements) {
            double[] n = element.numbers;
            if (element.kind == Kind.Line) {
                lines.add(n);
                // Where the line crosses the axes.
                extend(box, MathUtil.isEqual(n[0], 0.0) ? 0 : -n[2] / n[0], 0);
                extend(box, 0, MathUtil.isEqual(n[1], 0.0) ? 0 : -n[2] / n[1]);
            } else if (element.kind == Kind.Circle) {
                extend(box, n[0] - n[2], n[1] - n[2]);
                extend(box, n[0] + n[2], n[1] + n[2]);
            } else {
                for (int i = 0; i + 1 < n.length; i += 2) {
                    extend(box, n[i], n[i + 1]);
                }
            }
        }
        // Where two lines cross.
        for (int i = 0; i < lines.size(); i++) {
            for (int j = i + 1; j < lines.size(); j++) {
                double[] k = lines.get(i);
                double[] l = lines.get(j);
                double det = k[0] * l[1] - l[0] * k[1];
                if (!MathUtil.isEqual(det, 0.0)) {
                    extend(box, (k[1] * l[2] - l[1] * k[2]) / det, (l[0] * k[2] - k[0] * l[2]) / det);
                }
            }
        }
        double margin = Math.max(box[2] - box[0], box[3] - box[1]) * 0.15;
        this.centreX = (box[0] + box[2]) / 2;
        this.centreY = (box[1] + box[3]) / 2;
        this.scale = Math.min(this.getWidth() / (box[2] - box[0] + 2 * margin), this.getHeight() / (box[3] - box[1] + 2 * margin));
    }

    private static void extend(double[] box, double x, double y) {
        box[0] = Math.min(box[0], x);
        box[1] = Math.min(box[1], y);
        box[2] = Math.max(box[2], x);
        box[3] = Math.max(box[3], y);
    }

    // The pixel of a point of the plane.
    float x(double x) {
        return (float) (this.getWidth() / 2.0 + (x - this.centreX) * this.scale);
    }

    float y(double y) {
        return (float) (this.getHeight() / 2.0 - (y - this.centreY) * this.scale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        this.collect();
        this.fit();
        // Points go on top of the lines through them.
        this.elements.sort(Comparator.comparing(element -> element.kind == Kind.Point));
        int width = this.getWidth();
        int height = this.getHeight();
        int mark = ScaleUtil.dpToPx(4);
        this.paint.setStrokeWidth(1);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setColor(AXES);
        canvas.drawLine(0, this.y(0), width, this.y(0), this.paint);
        canvas.drawLine(this.x(0), 0, this.x(0), height, this.paint);
        canvas.drawLine(this.x(1), this.y(0) - mark, this.x(1), this.y(0) + mark, this.paint);
        canvas.drawLine(this.x(0) - mark, this.y(1), this.x(0) + mark, this.y(1), this.paint);
        this.paint.setStyle(Paint.Style.FILL);
        canvas.drawText("1", this.x(1) + mark, this.y(0) + 3 * mark, this.paint);
        canvas.drawText("1", this.x(0) + mark, this.y(1) - mark, this.paint);
        canvas.drawText("x", width - 3 * mark, this.y(0) - mark, this.paint);
        canvas.drawText("y", this.x(0) + mark, 3 * mark, this.paint);

        int values = 0;
        for (Element element : this.elements) {
            double[] n = element.numbers;
            this.paint.setColor(element.colour);
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setStrokeWidth(ScaleUtil.dpToPx(2));
            this.paint.setPathEffect(null);
            // Where its name goes.
            float nameX = 0;
            float nameY = 0;
            switch (element.kind) {
                case Point:
                    this.paint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(this.x(n[0]), this.y(n[1]), mark, this.paint);
                    nameX = this.x(n[0]) + mark;
                    nameY = this.y(n[1]) - mark;
                    break;
                case Line: {
                    // Two far points of the line, along the axis it is less steep to.
                    double reach = Math.max(width, height) / this.scale;
                    boolean byX = Math.abs(n[1]) > Math.abs(n[0]);
                    double[] ends = byX ? new double[]{this.centreX - reach, this.centreX + reach}
                            : new double[]{this.centreY - reach, this.centreY + reach};
                    double[] points = new double[4];
                    for (int i = 0; i < 2; i++) {
                        points[2 * i] = byX ? ends[i] : -(n[1] * ends[i] + n[2]) / n[0];
                        points[2 * i + 1] = byX ? -(n[0] * ends[i] + n[2]) / n[1] : ends[i];
                    }
                    canvas.drawLine(this.x(points[0]), this.y(points[1]), this.x(points[2]), this.y(points[3]), this.paint);
                    // The point of the line nearest the centre of the view.
                    double off = (n[0] * this.centreX + n[1] * this.centreY + n[2]) / (n[0] * n[0] + n[1] * n[1]);
                    nameX = this.x(this.centreX - off * n[0]) + mark;
                    nameY = this.y(this.centreY - off * n[1]) - mark;
                    break;
                }
                case Circle:
                    canvas.drawCircle(this.x(n[0]), this.y(n[1]), (float) (n[2] * this.scale), this.paint);
                    break;
                case Arrow: {
                    canvas.drawLine(this.x(n[0]), this.y(n[1]), this.x(n[2]), this.y(n[3]), this.paint);
                    double angle = Math.atan2(this.y(n[3]) - this.y(n[1]), this.x(n[2]) - this.x(n[0]));
                    for (double side : new double[]{-0.4, 0.4}) {
                        canvas.drawLine(this.x(n[2]), this.y(n[3]), (float) (this.x(n[2]) - 3 * mark * Math.cos(angle + side)),
                                (float) (this.y(n[3]) - 3 * mark * Math.sin(angle + side)), this.paint);
                    }
                    nameX = (this.x(n[0]) + this.x(n[2])) / 2 + mark;
                    nameY = (this.y(n[1]) + this.y(n[3])) / 2 - mark;
                    break;
                }
                case Dashed:
                    this.paint.setStrokeWidth(1);
                    this.paint.setPathEffect(new DashPathEffect(new float[]{mark, mark}, 0));
                    canvas.drawLine(this.x(n[0]), this.y(n[1]), this.x(n[2]), this.y(n[3]), this.paint);
                    break;
                case Text:
                    nameX = this.x(n[0]) + mark;
                    nameY = this.y(n[1]) + 3 * mark;
                    break;
                case Value:
                    nameX = mark;
                    nameY = (++values) * 4 * mark;
                    break;
            }
            if (element.name != null) {
                this.paint.setStyle(Paint.Style.FILL);
                this.paint.setPathEffect(null);
                canvas.drawText(element.name, nameX, nameY, this.paint);
            }
        }
    }
}
