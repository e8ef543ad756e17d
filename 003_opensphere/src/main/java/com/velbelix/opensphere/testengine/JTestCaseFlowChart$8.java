/*
 * Listener that passes the graph's current selection, which may be empty, to the flow chart's
 * groupCells.
 */
package com.velbelix.opensphere.testengine;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JTestCaseFlowChart$8
        implements ActionListener {

    final JTestCaseFlowChart flowChart;

    JTestCaseFlowChart$8(JTestCaseFlowChart chart) {
        flowChart = chart;
    }

    public void actionPerformed(ActionEvent event) {
        flowChart.groupCells(flowChart.graph.getSelectionCells());
    }
}
