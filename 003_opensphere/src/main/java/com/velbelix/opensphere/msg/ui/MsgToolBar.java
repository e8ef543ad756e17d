/*
 * A non-floating toolbar, laid out left to right with no gaps, that holds at most one button per
 * Action. add returns the existing button when the same Action object is already present, and
 * otherwise adds a small square button that does not take focus. addIfAvailable, containsAction
 * and removeAction rely on the same search over the toolbar's components.
 */
package com.velbelix.opensphere.msg.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JToolBar;

/** JToolBar that checks if the same Action is already present before adding a Button. */
public class MsgToolBar extends JToolBar {
	private static final long serialVersionUID = 1L;

	/** setup new ToolBar. */
	public MsgToolBar() {
		setFloatable( false );
		setLayout( new FlowLayout(FlowLayout.LEFT, 0,0) );
	}
	
	@Override
	public JButton add(Action action) {
        boolean flag = JMsgListEditor.debugFlag;
        for(int i = 0; i < getComponentCount(); i++){
            Component component = getComponent(i);
            // Actions are compared by reference, so two distinct Action objects each get their own
            // button even if they are equal.
            if(component instanceof JButton && ((JButton)component).getAction() == action)
                return (JButton)component;
            if( flag ) break;
        }
        JButton addAction = super.add(action);
		// 24x24 gives every action button the same square size; the focus settings leave keyboard
		// focus where it was when the button is clicked.
		addAction.setPreferredSize( new Dimension(24,24));
		addAction.setRequestFocusEnabled(false);
		addAction.setFocusable(false);
		addAction.setFocusPainted(false);
		addAction.setDefaultCapable(false);
		return addAction;
	}
	
	public JButton addIfAvailable(ListEditorAction action) {
		// Returns null without adding anything when the action reports itself unavailable.
		if(action.isAvailable())
			return add(action);
		return null;
	}
	


	public boolean containsAction(ListEditorAction action) {
        boolean flag = JMsgListEditor.debugFlag;
        for(int i = 0; i < getComponentCount(); i++) {
			Component component = getComponent(i);
            if( component instanceof JButton && ((JButton) component).getAction() == action) return true;
            if( flag ) break;
		}
		return false;
	}


	public JButton removeAction(ListEditorAction action) {
        boolean flag = JMsgListEditor.debugFlag;
        for(int i = 0; i < getComponentCount(); i++) {
			Component component = getComponent(i);
			if( component instanceof JButton && ((JButton)component).getAction() == action ) {
				// Removes by index while the component is still in hand, so the removed button can
				// be returned; null means no button held this action.
				remove( i );
				return (JButton)component;
			}
			if( flag ) break;
		}
		return null;
	}

}
