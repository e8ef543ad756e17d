/*
 * Edge view for the flow chart's graph that replaces the standard edge handle with a
 * CustomEdgeHandle. The handle is created as an inner-class instance through flowGraph.new, so
 * each handle is bound to the owning graph.
 */
package com.velbelix.opensphere.testengine;

import org.jgraph.graph.CellHandle;
import org.jgraph.graph.EdgeView;
import org.jgraph.graph.GraphContext;

class JTestCaseFlowChart$JTestCaseGraph$1 extends EdgeView {

    final JTestCaseFlowChart.JTestCaseGraph flowGraph;

    JTestCaseFlowChart$JTestCaseGraph$1(JTestCaseFlowChart.JTestCaseGraph graph, Object cell) {
        super(cell);
        flowGraph = graph;
    }

    public CellHandle getHandle(GraphContext context) {
        return flowGraph.new CustomEdgeHandle(this, context);
    }
}
