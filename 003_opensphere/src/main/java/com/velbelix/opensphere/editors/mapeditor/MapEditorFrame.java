/*
 * Stand-alone window that hosts a JMapEditorPane. The pane gets the simple type names as one array
 * and the simple plus array type names as another. The frame is then packed, centred, shown and
 * its first row focused.
 */
package com.velbelix.opensphere.editors.mapeditor;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JFrame;
import javax.swing.UIManager;

public class MapEditorFrame extends JFrame {
    private static final long serialVersionUID = 1L;

    public MapEditorFrame() {
        List<String> menuTypes = new ArrayList<String>(SettingValue.simpleTypeNames);
        menuTypes.addAll(SettingValue.arrayTypeNames);
        JMapEditorPane mapEditorPane = new JMapEditorPane(true, SettingValue.simpleTypeNames.toArray(new String[SettingValue.simpleTypeNames.size()]),
                menuTypes.toArray(new String[menuTypes.size()]), null);
        this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        this.setContentPane(mapEditorPane);
        // pack must run first, so that centerOnScreen works from the frame's real size.
        this.pack();
        this.centerOnScreen();
        this.setVisible(true);
        // Focus is requested only after the frame is visible.
        mapEditorPane.focusFirstRow();
    }

    public void centerOnScreen() {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        int frameWidth = this.getSize().width;
        int frameHeight = this.getSize().height;

        // Example: a 1920 by 1080 screen and an 800 by 600 frame put the top-left corner at 560,
        // 240.
        this.setBounds((screenSize.width - frameWidth) / 2, (screenSize.height - frameHeight) / 2, frameWidth, frameHeight);
        this.validate();
    }

    public static void main(String[] args) {
        try {
            Locale.setDefault(Locale.ENGLISH);
            // Locale and look and feel are set before any component is created, so the frame uses
            // them. Any failure is printed and no window is shown.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            new MapEditorFrame();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
