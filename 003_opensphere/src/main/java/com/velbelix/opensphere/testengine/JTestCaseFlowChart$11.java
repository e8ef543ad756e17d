/*
 * Listener that sends the selected cells of the flow chart's graph to the back and does nothing
 * when no cell is selected.
 */
package com.velbelix.opensphere.testengine;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JTestCaseFlowChart$11
        implements ActionListener {

    final JTestCaseFlowChart flowChart;

    JTestCaseFlowChart$11(JTestCaseFlowChart chart) {
        flowChart = chart;
    }

    public void actionPerformed(ActionEvent event) {
        if (!flowChart.graph.isSelectionEmpty()) {
            flowChart.toBack(flowChart.graph.getSelectionCells());
        }
    }
}
