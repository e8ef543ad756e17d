/*
 * Swing action with a display name; each time it is triggered it calls executeAction on the owning
 * flow chart.
 */
package com.velbelix.opensphere.testengine;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class JTestCaseFlowChart$1 extends AbstractAction {

    final JTestCaseFlowChart flowChart;

    JTestCaseFlowChart$1(JTestCaseFlowChart chart, String name) {
        super(name);
        flowChart = chart;
    }

    public void actionPerformed(ActionEvent event) {
        flowChart.executeAction();
    }
}
