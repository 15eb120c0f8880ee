/*
 * Keys for the paints in a StylePalette. createDefault puts an entry in the map for every key
 * listed here.
 */
package app.drawing.style;

public enum PaintKey {

	AngleText,
	AngleTextSolution,
	Exterior,
	Interior,
	InteriorPath,
	SelectedInternal,
	Text,
	LineText,
	SubLineText,
	SelectedInterior,

	Dashed,
	SelectedDashed,
	Point,
	SelectedPoint,
	AlternativePoint,
	Alternative2Point,
	Segment,
	SelectedSegment,
	VectorText,
	SubVectorText,
	Vector,
	SelectedVector,
	Pointer,
	SelectedPointer,
	DashedSecond,
	DashedThird,
	Arc,
	ArcSelected,
	ArcText,
	Linear,
	LinearSecond,
	LinearThird,
	SelectedLinear

}
