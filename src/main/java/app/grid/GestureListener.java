package app.grid;

import android.view.GestureDetector;

/**
 * Gestures on the grid itself; none is consumed, so the rows get their clicks.
 */
class GestureListener extends GestureDetector.SimpleOnGestureListener {
}
