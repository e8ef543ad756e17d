/*
 * Listener that brings the selected cells of the flow chart's graph to the front and does nothing
 * when no cell is selected.
 */
package com.velbelix.opensphere.testengine;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JTestCaseFlowChart$10
        implements ActionListener {

    final JTestCaseFlowChart flowChart;

    JTestCaseFlowChart$10(JTestCaseFlowChart chart) {
        flowChart = chart;
    }

    public void actionPerformed(ActionEvent event) {
        if (!flowChart.graph.isSelectionEmpty()) {
            flowChart.toFront(flowChart.graph.getSelectionCells());
        }
    }
}
