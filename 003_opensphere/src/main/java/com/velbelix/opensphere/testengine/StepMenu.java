/*
 * Context menu of one test step, with four items that all report to this node. The constructor
 * registers this node as the listener of each item and adds them in menu order, with a separator
 * after "Run step". actionPerformed finds the clicked item by comparing the event source, and
 * calls the matching step method. setItemState enables the items from the step's current state.
 */
package com.velbelix.opensphere.testengine;

import com.velbelix.opensphere.RuntimeEnv;
import com.velbelix.swing.JOptionDialog;
import com.velbelix.swing.tree.MenuDynamicTreeNode;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;

/**
 * Context menu of a test step: run it, edit its properties, remove it.
 */
public class StepMenu extends MenuDynamicTreeNode {
	private static final long serialVersionUID = 1L;

	private final TestStep step;
	private final JMenuItem runItem = new JMenuItem("Run step");
	private final JMenuItem propertiesItem = new JMenuItem("Properties...");
	private final JMenuItem editItem = new JMenuItem("Edit program...");
	private final JMenuItem removeItem = new JMenuItem("Remove step");

	public StepMenu(TestStep step) {
		super(step);
		this.step = step;
		runItem.addActionListener(this);
		add(runItem);
		addSeparator();
		propertiesItem.addActionListener(this);
		add(propertiesItem);
		editItem.addActionListener(this);
		add(editItem);
		removeItem.addActionListener(this);
		add(removeItem);
		// Sets the enabled flags now, so the menu already matches the step's state when it is
		// first shown.
		setItemState();
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		super.actionPerformed(event);
		Object source = event.getSource();
		// Any exception from a step action is shown in a dialog titled with the step's name and
		// not passed on.
		try {
			if (source == runItem) {
				step.execute();
			} else if (source == propertiesItem) {
				step.showProperties();
			} else if (source == editItem) {
				// The item is enabled only when onFinish() returns a program, so this call has a
				// program to refresh.
				step.onFinish().refresh();
				RuntimeEnv.getInstance().setProjectModified();
			} else if (source == removeItem) {
				step.remove(true);
			}
		} catch (Exception e) {
			JOptionDialog.showException(step.toString(), e);
		}
	}

	@Override
	public void setItemState() {
		super.setItemState();
		// When no step is held, the items keep whatever state the superclass gave them.
		if (step == null)
			return;
		// The start step can never be run or removed from here, and a step that is done cannot be
		// run again.
		runItem.setEnabled(!step.isFirstStep() && !step.isDone());
		removeItem.setEnabled(!step.isFirstStep());
		editItem.setEnabled(step.onFinish() != null);
	}
}
