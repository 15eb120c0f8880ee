package engine.core.panel;

import engine.core.tool.ToolView;

/**
 * The figure view of an exercise's document.
 */
public interface ToolPanelView extends ToolView {
}
