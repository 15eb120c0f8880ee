/*
 * Builds the ToolView for a session by passing a ToolStateStore and a spec from ToolSpecFactory,
 * both made from the same session and context, to ToolViewImpl.
 */
package app.tools;

import android.content.Context;

import app.geometry.ToolSpecFactory;
import app.tools.view.ToolStateStore;
import app.tools.view.ToolViewImpl;
import app.geometry.construction.Session;
import engine.core.tool.ToolStore;
import engine.core.tool.ToolView;
import engine.core.tool.Validity;

public class ToolCreator {

    private ToolStore createStore(Session session, Context context) {
        return new ToolStateStore(session, context);
    }

    private Validity createSpec(Session session, Context context) {
        return ToolSpecFactory.create(session, context);
    }

    /**
     * Each call constructs a new ToolStateStore.
     */
    public ToolView create(Session session, Context context) {

        var stateStore = createStore(session, context);
        var spec = createSpec(session, context);
        return new ToolViewImpl(spec, stateStore, context);
    }

}
