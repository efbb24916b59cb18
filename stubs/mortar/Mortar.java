/*
 * Stand-in: the older Mortar API's Mortar.inject, which no served Mortar version has. Written from
 * its callers; it hands on to Mortar 0.19's MortarScope, where each scope keeps its Dagger
 * ObjectGraph as a service under OBJECT_GRAPH.
 */
package mortar;

import android.content.Context;

import dagger.ObjectGraph;

public final class Mortar {
    public static final String OBJECT_GRAPH = ObjectGraph.class.getName();

    private Mortar() {
    }

    /**
     * Injects the object from the object graph of the context's Mortar scope.
     */
    public static void inject(Context context, Object object) {
        ObjectGraph graph = MortarScope.getScope(context).getService(OBJECT_GRAPH);
        graph.inject(object);
    }
}
