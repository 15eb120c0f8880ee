/*
 * Keeps shapes in insertion order and creates its list only on the first add; register does the
 * same as add. Until that first add, getShapes returns null, size reports 0, and remove and clear
 * do nothing.
 */
package app.drawing.style;

import app.drawing.shape.Shape;

import java.util.ArrayList;
import java.util.List;

public class ShapeList {

	public void add(Shape shape) {
		if (shapes == null) {
			shapes = new ArrayList<Shape>();
		}
		shapes.add(shape);
	}

	public void register(Shape shape) {
		add(shape);
	}

	public void removeShape(Shape shape) {
		if (shapes != null) {
			shapes.remove(shape);
		}
	}

	public List<Shape> getShapes() {
		return shapes;
	}

	public int size() {
		return shapes != null ? shapes.size() : 0;
	}

	public void clear() {
		if (shapes != null) {
			shapes.clear();
		}
	}

	private List<Shape> shapes;

}
