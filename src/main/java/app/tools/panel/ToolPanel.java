package app.tools.panel;

import android.content.Context;

import java.util.List;

import app.core.ConstructionBase;
import app.tools.view.ToolStateStore;
import app.tools.view.ToolViewImpl;
import engine.core.entry.ToolEntry;
import engine.core.panel.ToolPanelView;
import engine.core.tool.Validity;

/**
 * The figure of a document's exercise: starts with the element layerIndex selected and tells the
 * entries of each touched element. The screen feeds it the document's values through setInput.
 */
public class ToolPanel extends ToolViewImpl implements ToolPanelView {

    public ToolPanel(ConstructionBase document, Validity spec, int layerIndex, List<ToolEntry> entries,
                     Context context) {
        super(spec, new ToolStateStore(null, context), context);
        this.entries.addAll(entries);
        select(layerIndex);
    }
}
