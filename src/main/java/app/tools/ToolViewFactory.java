package app.tools;

import android.content.Context;

import app.geometry.ToolSpecFactory;
import app.tools.panel.ToolPanel;
import app.core.ConstructionBase;
import app.geometry.construction.Session;
import engine.core.entry.ToolEntry;
import engine.core.panel.ToolPanelView;
import engine.core.tool.Validity;

import java.util.List;

public class ToolViewFactory {

    private Validity createSpec(Session session, Context context, ConstructionBase document) {
        return ToolSpecFactory.create(session, context);
    }

    public ToolPanelView createView(int sessionIndex, ConstructionBase document, Context context,
                                    int layerIndex, List<ToolEntry> toolEntries) {

        // The session index is used as an index into Session.values(), so it must lie in
        // 0..count-1 or an ArrayIndexOutOfBoundsException is thrown.
        var session = Session.values()[sessionIndex];
        var spec = createSpec(session, context, document);
        // The spec depends only on the session, while the document, layer index and entries go
        // straight to the panel.
        return new ToolPanel(document, spec, layerIndex, toolEntries, context);
    }
}
