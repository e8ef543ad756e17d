/*
 * Listener that passes the pressed button's action command to the flow chart's test case; the
 * event source must be a JButton for the cast to succeed.
 */
package com.velbelix.opensphere.testengine;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

class JTestCaseFlowChart$12
        implements ActionListener {

    final JTestCaseFlowChart flowChart;

    JTestCaseFlowChart$12(JTestCaseFlowChart chart) {
        flowChart = chart;
    }

    public void actionPerformed(ActionEvent event) {
        JButton button = (JButton) event.getSource();
        flowChart.testCase.handleCommand(button.getActionCommand());
    }
}
