/*
 * Action that reports on the step behind the single selected graph cell. For an exportable step it
 * opens the step's properties view; when TestCase.active is false it stops there. Otherwise, and
 * for any step that is not exportable, a message dialog shows the step and its text. Both dialog
 * strings come from a table built once in the static block.
 */
package com.velbelix.opensphere.testengine;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import org.jgraph.graph.DefaultGraphCell;

class JTestCaseFlowChart$2 extends AbstractAction {

    final JTestCaseFlowChart flowChart;
    private static final String[] strings;
    static {
        String[] encoded = new String[] {"", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            // Each char is XORed with a key chosen by its position modulo 5, so the keys repeat
            // every five chars.
            while (position < chars.length) {
                int key;
                switch (position % 5) {
                case 0:
                    key = 117;
                    break;

                case 1:
                    key = 78;
                    break;

                case 2:
                    key = 110;
                    break;

                case 3:
                    key = 96;
                    break;

                default:
                    key = 125;
                    break;
                }
                chars[position] = (char) (chars[position] ^ key);
                position++;
            }
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }

    JTestCaseFlowChart$2(JTestCaseFlowChart chart, String name) {
        super(name);
        flowChart = chart;
    }

    public void actionPerformed(ActionEvent event) {
        // Requires the selection to be a DefaultGraphCell whose user object is a TestStep; either
        // cast throws otherwise.
        DefaultGraphCell cell = (DefaultGraphCell) flowChart.graph.getSelectionCell();
        TestStep step = (TestStep) cell.getUserObject();
        if (step.isExportable()) {
            step.showProperties();
            if (!TestCase.active) {
                return;
            }
        }
        JOptionPane.showMessageDialog(flowChart.graph, strings[1] + step + "\n" + step.getText(), strings[0],
                JOptionPane.INFORMATION_MESSAGE);
    }

}
