/*
 * Listener that passes the graph's current selection, which may be empty, to the flow chart's
 * ungroupCells.
 */
package com.velbelix.opensphere.testengine;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JTestCaseFlowChart$9
        implements ActionListener {

    final JTestCaseFlowChart flowChart;

    JTestCaseFlowChart$9(JTestCaseFlowChart chart) {
        flowChart = chart;
    }

    public void actionPerformed(ActionEvent event) {
        flowChart.ungroupCells(flowChart.graph.getSelectionCells());
    }
}
