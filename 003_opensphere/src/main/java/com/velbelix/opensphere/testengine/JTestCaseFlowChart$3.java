/*
 * Listener that toggles port visibility on the flow chart's graph and updates the ports button's
 * icon and tooltip to match. The icon and tooltip are chosen from the state read back after the
 * toggle, and the tooltip strings come from a table built once in the static block.
 */
package com.velbelix.opensphere.testengine;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class JTestCaseFlowChart$3
        implements ActionListener {

    final JTestCaseFlowChart flowChart;
    private static final String[] strings;
    static {
        String[] encoded = new String[] {"", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            while (position < chars.length) {
                int key;
                switch (position % 5) {
                case 0:
                    key = 4;
                    break;

                case 1:
                    key = 112;
                    break;

                case 2:
                    key = 108;
                    break;

                case 3:
                    key = 49;
                    break;

                default:
                    key = 67;
                    break;
                }
                chars[position] = (char) (chars[position] ^ key);
                position++;
            }
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }

    JTestCaseFlowChart$3(JTestCaseFlowChart chart) {
        flowChart = chart;
    }

    public void actionPerformed(ActionEvent event) {
        flowChart.graph.setPortsVisible(!flowChart.graph.isPortsVisible());
        // Ports are now visible. If TestCase.active is false, the button gets the visible icon and
        // strings[1] and the method returns. If it is true, execution falls through, and the
        // hidden icon and strings[0] below replace them.
        if (flowChart.graph.isPortsVisible()) {
            flowChart.portsButton.setIcon(JTestCaseFlowChart.portsVisibleIcon);
            flowChart.portsButton.setToolTipText(strings[1]);
            if (!TestCase.active) {
                return;
            }
        }
        flowChart.portsButton.setIcon(JTestCaseFlowChart.portsHiddenIcon);
        flowChart.portsButton.setToolTipText(strings[0]);
    }

}
