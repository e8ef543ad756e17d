/*
 * Listener that resets the zoom of the flow chart's graph to 100 percent by setting its scale to
 * 1.0.
 */
package com.velbelix.opensphere.testengine;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JTestCaseFlowChart$5
        implements ActionListener {

    final JTestCaseFlowChart flowChart;

    JTestCaseFlowChart$5(JTestCaseFlowChart chart) {
        flowChart = chart;
    }

    public void actionPerformed(ActionEvent event) {
        flowChart.graph.setScale(1.0D);
    }
}
