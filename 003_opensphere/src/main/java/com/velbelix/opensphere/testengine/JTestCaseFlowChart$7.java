/*
 * Listener that zooms the flow chart's graph out by dividing its scale by 1.3, undoing one zoom-in
 * step: 1.69 becomes 1.3.
 */
package com.velbelix.opensphere.testengine;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JTestCaseFlowChart$7
        implements ActionListener {

    final JTestCaseFlowChart flowChart;

    JTestCaseFlowChart$7(JTestCaseFlowChart chart) {
        flowChart = chart;
    }

    public void actionPerformed(ActionEvent event) {
        flowChart.graph.setScale(flowChart.graph.getScale() / 1.3D);
    }
}
