/*
 * Shows a JPanelCsvOptions panel inside an OK/Cancel dialog. The constructor puts that panel and a
 * blank panel into the dialog's custom area, then sizes and centres the window. The titles and
 * keys it uses come from a string table that is filled once when the class is initialised.
 */
package com.velbelix.opensphere.database;

import com.velbelix.swing.JOkCancelDialog;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

class CsvOptionsDialog extends JOkCancelDialog {

    private static final long serialVersionUID = 1L;
    /**
     * Left package-private, so other classes in this package can reach the options panel directly.
     */
    JPanelCsvOptions csvOptions = new JPanelCsvOptions();

    CsvOptionsDialog() {
        // The strings table is already filled here, because the static block runs at class
        // initialisation, before any constructor.
        super(strings[0]);
        csvOptions.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        getCustomPanel().add(csvOptions, strings[1]);
        getCustomPanel().add(new JPanel(), strings[2]);
        // Packing first gives the dialog its final size before it is centred.
        pack();
        centerDialog();
    }

    private static final String[] strings;

    // decodes the string table
    static {
        String[] encrypted = {
                // 0
                "",
                // 1
                "",
                // 2
                ""};
        String[] decrypted = new String[encrypted.length];
        // Each entry is rebuilt char by char with a mask that cycles by position: index 7 gives 7
        // % 5 = 2, which is mask 90, and index 5 wraps back to 54. Interning means equal entries
        // share one instance.
        for (int strKey = 0; strKey < encrypted.length; strKey++) {
            int key = 0;
        	String decStr = "";
            for (char encChar : encrypted[strKey].toCharArray()) {
                key = key % 5;
                int bitMask;
                switch (key) {
                case 0:
                    bitMask = 54;
                    break;
                case 1:
                    bitMask = 38;
                    break;
                case 2:
                    bitMask = 90;
                    break;
                case 3:
                    bitMask = 24;
                    break;
                default:
                    bitMask = 74;
                    break;
                }
                key++;
                decStr += (char) (encChar ^ bitMask);
            }
            decrypted[strKey] = decStr.intern();
        }
        strings = decrypted;
    }
}
