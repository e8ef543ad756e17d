package com.velbelix.opensphere;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.SystemColor;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * Glass pane used to render a disabled main frame.  
 */
public class DisabledGlassPane extends JComponent implements KeyListener {
	private static final long serialVersionUID = 1L;

	private static final Border border = new EmptyBorder(10, 10, 10, 10);

	private JLabel label = new JLabel();

	private JDummyDialog dummyDialog = new JDummyDialog();

	private static final String COLOR_KEY = "";
	
	public DisabledGlassPane() {
		setOpaque(false);

		// set the background color with transparency
		Color backgroundColor = null;
		if (com.sun.jna.Platform.isWindows() || com.sun.jna.Platform.isMac())
			backgroundColor = UIManager.getColor(COLOR_KEY);
		else if (com.sun.jna.Platform.isX11())
			backgroundColor = SystemColor.inactiveCaptionBorder;
		setBackground(new Color(backgroundColor.getRed(), backgroundColor.getGreen(), backgroundColor.getBlue(), 128));
		setLayout(new GridBagLayout());
		add(label, new GridBagConstraints());
		
		// set the label properties
		label.setOpaque(true);
		label.setBorder(border);

		// these listeners intercept any events and prevent them from reaching the main application frame
		
		addMouseListener(new MouseAdapter() {
		});
		
		addMouseMotionListener(new MouseMotionAdapter() {
		});

		addKeyListener(this);
		
		setFocusTraversalKeysEnabled(false);
	}


	/*
	 * Fills the whole component with the (translucent) background color.
	 */
	@Override
	protected void paintComponent(Graphics g) {
		g.setColor(getBackground());
		g.fillRect(0, 0, getSize().width, getSize().height);
	}


	/*
	 * Sets the background color, including that of the internal label.
	 */
	@Override
	public void setBackground(Color color) {
		super.setBackground(color);
		
		Color labelColor = new Color(color.getRGB());
		label.setBackground(labelColor);
	}
	

	/*
	 * Ignore keyboard events
	 */
	public void keyPressed(KeyEvent e) {
		e.consume();
	}


	public void keyTyped(KeyEvent e) {
	}


	public void keyReleased(KeyEvent e) {
		e.consume();
	}


	/*
	 * Shows the glass pane with the specified message and a wait cursor.
	 */
	public void showMessage(String message) {
		if (message != null && message.length() > 0) {
			label.setVisible(true);
			label.setText(message);
			
			label.setForeground(getForeground());
			if(IconLoader.mode != 0)label.setVisible(false);
		} else {
			label.setVisible(false);
		}

		setVisible(true);
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		dummyDialog.setVisible(true);

		requestFocusInWindow();
	}


	/*
	 * Hides the glass pane and resets the cursor.
	 */
	public void hideMessage() {
		this.setCursor(null);
		setVisible(false);
		
		dummyDialog.setVisible(true);
	}
}
