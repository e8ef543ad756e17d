/*
 * Extends SQLProcessor into a viewer for query results. After the base constructor runs, it
 * renames the node, swaps the icon, replaces the request with a new SqlRequest(100), and creates
 * the result panel that execute needs for query rows.
 */
package com.velbelix.opensphere.database;

import com.velbelix.opensphere.IconLoader;

public class SQLSelectViewer extends SQLProcessor {

    public SQLSelectViewer() {
        super();
        setName(strings[1]);
        icon = IconLoader.loadIcon(strings[0]);
        // This replaces the SqlRequest that the base constructor just built, so this construction
        // argument is the one in effect.
        statements = new SqlRequest(100);
        // With the panel set, query statements load their rows instead of failing in execute, and
        // createComponent returns a real component.
        resultPanel = new JQueryResultPanel();
    }

    private static final String[] strings;

    // decodes the string table
    static {
        String[] encrypted = {
                // 0
                "",
                // 1
                ""};
        String[] decrypted = new String[encrypted.length];
        // Decoded with its own five-mask cycle: index 2 uses mask 117, and index 5 wraps back to
        // 25.
        for (int strKey = 0; strKey < encrypted.length; strKey++) {
            int key = 0;
        	String decStr = "";
            for (char encChar : encrypted[strKey].toCharArray()) {
                key = key % 5;
                int bitMask;
                switch (key) {
                case 0:
                    bitMask = 25;
                    break;
                case 1:
                    bitMask = 107;
                    break;
                case 2:
                    bitMask = 117;
                    break;
                case 3:
                    bitMask = 98;
                    break;
                default:
                    bitMask = 5;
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
