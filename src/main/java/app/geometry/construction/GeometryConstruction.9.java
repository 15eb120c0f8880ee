package app.geometry.construction;

import app.circle.Construction;
import app.circle.Factory2;
import app.core.Assignment;
import app.geometry.InputHandler;
import app.geometry.InputModel;
import app.geometry.InputType;
import app.core.math.Expression;
import app.core.math.Fraction;
import app.core.math.Operation;
import app.core.math.Variable;

import java.util.ArrayList;

public class GeometryConstruction extends InputModel implements InputHandler {
	private Expression applyInput, 
		lineN, 
		lengthAB, 
		angleBetweenLines,
		distanceBetweenLines, 
		descriptiveCondition;
	private PointKind constructionKind;
	//Coordinates of the points:
	private Expression pointAX, pointAY, pointBX, pointBY2, 
		pointCX, pointCY, 
		midpointX, midpointY, 
		pointZX, pointZY;
	
	private final Session constructionMode;
	
	private final ArrayList<Integer> selectedIds;
	private final ArrayList<Integer> dependentIds;
	
	private Factory2 vectorU; 
	private Construction bisectorAB,
		bisectorAB2, 
		perpendicularLine, 
		parallelLine,
		lineAB, 
		lineAB2, 
		lineABReflected, 
		lineAC,
		currentConstruction, 
		lineAngleBisector, 
		angleBisectorLine;
	
	@Override
	public Assignment startConstruction(final int id,
			final Expression expressionX,
			final Expression expressionY, final InputType type) {
		final Assignment a = null;
		// The id must be a valid PointKind ordinal; any other value throws
		// ArrayIndexOutOfBoundsException.
		final PointKind kind = PointKind.values()[id];
		// Kinds without a case here return null and leave every construction unchanged.
		switch (kind) {
		case BisectorAB:
			// Each case replaces its construction and then builds the assignment from expressionY
			// alone. If that assignment reports an error, the new construction is cleared so no
			// half-built value remains. A null assignment leaves the construction in place.
			bisectorAB = new Construction(expressionX, expressionY, type);
			// The companion construction is reset so it cannot keep a value derived from the
			// replaced one.
			bisectorAB2.clear();
			final Assignment newAssignment = createAssignment(id, expressionY);
			if (newAssignment != null && newAssignment.isError()) bisectorAB.clear();
			return newAssignment;
		case PerpendicularLineAB:
			perpendicularLine = new Construction(expressionX, expressionY, type);
			final Assignment newAssignment2 = createAssignment(id, expressionY);
			if (newAssignment2 != null && newAssignment2.isError()) perpendicularLine.clear();
			return newAssignment2;
		case ParallelLineAB:
			parallelLine = new Construction(expressionX, expressionY, type);
			final Assignment newAssignment3 = createAssignment(id, expressionY);
			if (newAssignment3 != null && newAssignment3.isError()) parallelLine.clear();
			return newAssignment3;
		case LineAB:
			lineAB = new Construction(expressionX, expressionY, type);
			lineAB2.clear();
			final Assignment newAssignment4 = createAssignment(id, expressionY);
			if (newAssignment4 != null && newAssignment4.isError()) lineAB.clear();
			return newAssignment4;
		case LineABReflected:
			lineABReflected = new Construction(expressionX, expressionY, type);
			final Assignment newAssignment5 = createAssignment(id, expressionY);
			if (newAssignment5 != null && newAssignment5.isError()) lineABReflected.clear();
			return newAssignment5;
		case LineAC:
			lineAC = new Construction(expressionX, expressionY, type);
			// Starting line AC also resets currentConstruction.
			currentConstruction.clear();
			final Assignment newAssignment6 = createAssignment(id, expressionY);
			if (newAssignment6 != null && newAssignment6.isError()) lineAC.clear();
			return newAssignment6;
		case LineAngleBisector:
			lineAngleBisector = new Construction(expressionX, expressionY, type);
			angleBisectorLine.clear();
			final Assignment newAssignment7 = createAssignment(id, expressionY);
			if (newAssignment7 != null && newAssignment7.isError()) lineAngleBisector.clear();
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
	@Override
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
			else vectorU = new Factory2(null, null, null);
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
}
