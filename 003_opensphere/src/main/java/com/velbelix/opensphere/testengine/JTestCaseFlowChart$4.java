/*
 * Listener that deletes the selected cells and their descendants from the flow chart's model
 * unless the test case's first step is among them. The scan checks the TestStep of each selected
 * DefaultGraphCell and returns before removing anything on a match. When TestCase.active is true,
 * the scan stops after the first cell.
 */
package com.velbelix.opensphere.testengine;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.jgraph.graph.DefaultGraphCell;

class JTestCaseFlowChart$4
        implements ActionListener {

    final JTestCaseFlowChart flowChart;

    JTestCaseFlowChart$4(JTestCaseFlowChart chart) {
        flowChart = chart;
    }

    public void actionPerformed(ActionEvent event) {
        boolean active = TestCase.active;
        if (!flowChart.graph.isSelectionEmpty()) {
            Object cells[] = flowChart.graph.getSelectionCells();
            Object excludedCell = null;
            int i = 0;
            do {
                if (i >= cells.length)
                    break;
                if (cells[i] instanceof DefaultGraphCell) {
                    DefaultGraphCell cell = (DefaultGraphCell) cells[i];
                    TestStep step = (TestStep) cell.getUserObject();
                    // nothing is removed while this step is part of the selection
                    if (flowChart.testCase.getFirstStep().equals(step)) {
                        return;
                    }
                }
                i++;
                if (active)
                    break;
            } while (true);
            if (excludedCell != null) {
                Object allCells[] = cells;
                cells = new Object[allCells.length - 1];
                int index = 0;
                int target = 0;
                do {
                    if (index >= allCells.length)
                        break;
                    cells[target++] = allCells[index];
                    index++;
                    if (active)
                        break;
                } while (true);
            }
            // getDescendants gathers the selected cells together with all their children, so a
            // single model call removes a group and its members.
            Object descendants[] = flowChart.graph.getDescendants(cells);
            flowChart.model.remove(descendants);
        }
    }
}
