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

    private ToolStore createStore(Session type, Context context) {
        return new ToolStateStore(type, context);
    }

    private Validity createSpec(Session type, Context context) {
        // The factory result is cast, so anything that is not a Validity fails here with a
        // ClassCastException.
        return (Validity) ToolSpecFactory.create(type, context);
    }

    /**
     * Builds a ToolView for the session; the state store and the spec are both created from the
     * same session and context before the view wraps them.
     */
    public ToolView create(Session type, Context context) {

        var stateStore = createStore(type, context);
        var spec = createSpec(type, context);
        return new ToolViewImpl(spec, stateStore, context);
    }

}
