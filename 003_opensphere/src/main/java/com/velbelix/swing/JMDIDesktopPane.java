package com.velbelix.swing;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;

import javax.swing.ButtonGroup;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * A desktop for internal frames: a frame added gets a given share of the desktop's size and is
 * selected, {@link #tileFramesVertically()} lays the open frames side by side, and
 * {@link #getMenuWindow()} is a menu that lists the frames for selection and offers tiling and
 * cascading.
 */
@SuppressWarnings("serial")
public class JMDIDesktopPane extends JDesktopPane {

	private static final int CASCADE_OFFSET = 24;

	private float sizeFactor = 1f;
	private final JMenu menuWindow = new JMenu("Window");

	public JMDIDesktopPane() {
		// Outline drag draws only a frame outline while dragging.
		setDragMode(JDesktopPane.OUTLINE_DRAG_MODE);
		menuWindow.setMnemonic('W');
		menuWindow.addMenuListener(new MenuListener() {
			public void menuSelected(MenuEvent e) {
				// Rebuilt each time the menu opens, so it lists the frames present then.
				buildMenuWindow();
			}

			public void menuDeselected(MenuEvent e) {
			}

			public void menuCanceled(MenuEvent e) {
			}
		});
	}

	/** The share (0..1) of the desktop's width and height that a newly added frame takes. */
	public void setSizeFactorInternalFrame(float factor) {
		this.sizeFactor = factor;
	}

	@Override
	protected void addImpl(Component comp, Object constraints, int index) {
		// Added first, so getAllFrames counts the new frame and n is the number of the others.
		super.addImpl(comp, constraints, index);
		if (comp instanceof JInternalFrame) {
			JInternalFrame frame = (JInternalFrame) comp;
			Dimension size = getSize();
			// Only a frame without a size is placed, and only once the desktop has a size; other
			// frames keep their bounds.
			if (size.width > 0 && size.height > 0 && frame.getWidth() == 0 && frame.getHeight() == 0) {
				int n = getAllFrames().length - 1;
				// Offsets wrap within a quarter of the desktop. At 800 wide the quarter is 200, so
				// n=8 gives x=192 and n=9 gives 216 % 200 = 16. Math.max(1) avoids a modulo by
				// zero on a desktop under 4 pixels.
				frame.setBounds((n * CASCADE_OFFSET) % Math.max(1, size.width / 4),
						(n * CASCADE_OFFSET) % Math.max(1, size.height / 4),
						(int) (size.width * sizeFactor), (int) (size.height * sizeFactor));
			}
		}
	}

	@Override
	public void setSelectedFrame(JInternalFrame frame) {
		super.setSelectedFrame(frame);
		if (frame == null)
			return;
		try {
			// An iconified frame is restored first so the selection shows it.
			if (frame.isIcon())
				frame.setIcon(false);
			frame.setSelected(true);
		} catch (PropertyVetoException e) {
			// the frame refused; leave it
		}
		frame.moveToFront();
	}

	/** Lays the frames that are not iconified side by side, each over the full height. */
	public void tileFramesVertically() {
		JInternalFrame[] frames = openFrames();
		if (frames.length == 0)
			return;
		// Integer division: 1000 pixels over 3 frames gives 333 each, and the last pixel column
		// stays empty.
		int width = getWidth() / frames.length;
		for (int i = 0; i < frames.length; i++) {
			// A frame that refuses to leave its maximized state still gets the new bounds.
			restore(frames[i]);
			frames[i].setBounds(i * width, 0, width, getHeight());
		}
	}

	private void cascadeFrames() {
		JInternalFrame[] frames = openFrames();
		int w = (int) (getWidth() * sizeFactor);
		int h = (int) (getHeight() * sizeFactor);
		for (int i = 0; i < frames.length; i++) {
			// Walks the list backwards, moving each frame to the front, so the first frame ends on
			// top at the largest offset.
			restore(frames[frames.length - 1 - i]);
			frames[frames.length - 1 - i].setBounds(i * CASCADE_OFFSET, i * CASCADE_OFFSET, w, h);
			frames[frames.length - 1 - i].moveToFront();
		}
	}

	private JInternalFrame[] openFrames() {
		java.util.List<JInternalFrame> list = new java.util.ArrayList<JInternalFrame>();
		// Iconified and hidden frames take no part in tiling or cascading.
		for (JInternalFrame f : getAllFrames())
			if (!f.isIcon() && f.isVisible())
				list.add(f);
		return list.toArray(new JInternalFrame[list.size()]);
	}

	private static void restore(JInternalFrame frame) {
		try {
			if (frame.isMaximum())
				frame.setMaximum(false);
		} catch (PropertyVetoException e) {
			// the frame refused; leave it
		}
	}

	/** A menu listing the frames (the selected one checked) plus tile and cascade items. */
	public JMenu getMenuWindow() {
		return menuWindow;
	}

	private void buildMenuWindow() {
		menuWindow.removeAll();
		JMenuItem tile = new JMenuItem("Tile");
		tile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tileFramesVertically();
			}
		});
		JMenuItem cascade = new JMenuItem("Cascade");
		cascade.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cascadeFrames();
			}
		});
		menuWindow.add(tile);
		menuWindow.add(cascade);
		JInternalFrame[] frames = getAllFrames();
		// The separator appears only when frames follow it.
		if (frames.length > 0)
			menuWindow.addSeparator();
		ButtonGroup group = new ButtonGroup();
		for (int i = 0; i < frames.length; i++) {
			final JInternalFrame frame = frames[i];
			// Items are numbered from 1. The button group keeps at most one item checked.
			JRadioButtonMenuItem item = new JRadioButtonMenuItem((i + 1) + " " + frame.getTitle(), frame.isSelected());
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setSelectedFrame(frame);
				}
			});
			group.add(item);
			menuWindow.add(item);
		}
	}
}
