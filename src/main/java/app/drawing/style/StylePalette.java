/*
 * Maps each PaintKey to a Paint produced by a ScaleUtil factory method. Instances come only from
 * createDefault, which fills the map, and getPaint then looks the paints up by key.
 */
package app.drawing.style;

import android.graphics.Paint;

import java.util.HashMap;

import app.core.ScaleUtil;

public class StylePalette {

	public static StylePalette createDefault() {
		StylePalette ret = new StylePalette();
		ret.paints = new HashMap<PaintKey, Paint>();
		// Each key calls its own ScaleUtil method, except the point keys below.
		ret.paints.put(PaintKey.AngleText, ScaleUtil.angleTextPaint());
		ret.paints.put(PaintKey.AngleTextSolution, ScaleUtil.angleTextSolutionPaint());
		ret.paints.put(PaintKey.Exterior, ScaleUtil.exteriorPaint());
		ret.paints.put(PaintKey.Interior, ScaleUtil.interiorPaint());
		ret.paints.put(PaintKey.InteriorPath, ScaleUtil.interiorPathPaint());
		ret.paints.put(PaintKey.SelectedInternal, ScaleUtil.selectedInternalPaint());
		ret.paints.put(PaintKey.Text, ScaleUtil.textPaint());
		ret.paints.put(PaintKey.LineText, ScaleUtil.lineTextPaint());
		ret.paints.put(PaintKey.SubLineText, ScaleUtil.subLineTextPaint());
		ret.paints.put(PaintKey.VectorText, ScaleUtil.vectorTextPaint());
		ret.paints.put(PaintKey.SubVectorText, ScaleUtil.subVectorTextPaint());
		ret.paints.put(PaintKey.Vector, ScaleUtil.vectorPaint());
		ret.paints.put(PaintKey.SelectedVector, ScaleUtil.selectedVectorPaint());
		ret.paints.put(PaintKey.Pointer, ScaleUtil.pointerPaint());
		ret.paints.put(PaintKey.SelectedPointer, ScaleUtil.selectedPointerPaint());
		ret.paints.put(PaintKey.SelectedInterior, ScaleUtil.selectedInteriorPaint());
		ret.paints.put(PaintKey.DashedSecond, ScaleUtil.dashedSecondPaint());
		ret.paints.put(PaintKey.DashedThird, ScaleUtil.dashedThirdPaint());
		ret.paints.put(PaintKey.Dashed, ScaleUtil.dashedPaint());
		ret.paints.put(PaintKey.SelectedDashed, ScaleUtil.selectedDashedPaint());
		ret.paints.put(PaintKey.LinearSecond, ScaleUtil.linearSecondPaint());
		ret.paints.put(PaintKey.LinearThird, ScaleUtil.linearThirdPaint());
		ret.paints.put(PaintKey.Linear, ScaleUtil.linearPaint());
		ret.paints.put(PaintKey.SelectedLinear, ScaleUtil.selectedLinearPaint());
		ret.paints.put(PaintKey.Segment, ScaleUtil.segmentPaint());
		ret.paints.put(PaintKey.SelectedSegment, ScaleUtil.selectedSegmentPaint());
		// Points use segmentPaint and selectedSegmentPaint, the same methods that Segment and
		// SelectedSegment use, so points are painted like segments.
		ret.paints.put(PaintKey.Point, ScaleUtil.segmentPaint());
		ret.paints.put(PaintKey.SelectedPoint, ScaleUtil.selectedSegmentPaint());
		ret.paints.put(PaintKey.AlternativePoint, ScaleUtil.alternativePointPaint());
		ret.paints.put(PaintKey.Alternative2Point, ScaleUtil.alternative2PointPaint());
		ret.paints.put(PaintKey.Arc, ScaleUtil.arcPaint());
		ret.paints.put(PaintKey.ArcSelected, ScaleUtil.arcSelectedPaint());
		ret.paints.put(PaintKey.ArcText, ScaleUtil.arcTextPaint());


		return ret;
	}

	/**
	 * Returns null for a key that has no entry in the map.
	 */
	public Paint getPaint(PaintKey key) {
		if (paints.containsKey(key)) {
			return paints.get(key);
		} else {
			return null;
		}
	}



	private HashMap<PaintKey, Paint> paints;
	@SuppressWarnings("unused")
	private final float baseSize = ScaleUtil.baseSize;
	private float strokeWidth;

	private StylePalette() {
		// Field initialisers run before this body, so baseSize is already set here. The stroke
		// width is three times it, so a base size of 2 gives 6.
		this.strokeWidth = baseSize * 3;
	}

}
