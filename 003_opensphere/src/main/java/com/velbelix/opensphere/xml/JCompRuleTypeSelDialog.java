package com.velbelix.opensphere.xml;

import com.velbelix.swing.JOkCancelDialog;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Asks which nodes below a selected element get (or lose) rules: its attributes or its text, of the
 * element alone or of the element and all elements below it.
 */
public class JCompRuleTypeSelDialog extends JOkCancelDialog
{
	private static final long serialVersionUID = 1L;

	/** Answers of {@link #selectRuleType(boolean)}. */
	public static final int ATTRIBUTES = 10, TEXT = 11, ATTRIBUTES_DEEP = 12, TEXT_DEEP = 13;

	private final JRadioButton[] choices = { new JRadioButton( "Attributes of the element", true),
			new JRadioButton( "Text of the element"), new JRadioButton( "Attributes of the element and its descendants"),
			new JRadioButton( "Texts of the element and its descendants") };

	public JCompRuleTypeSelDialog()
	{
		super( "Rules");
		JPanel panel = new JPanel( new GridLayout( choices.length, 1));
		panel.setBorder( BorderFactory.createEmptyBorder( 8, 8, 8, 8));
		ButtonGroup group = new ButtonGroup();
		for( JRadioButton choice : choices)
		{
			group.add( choice);
			panel.add( choice);
		}
		getCustomPanel().add( panel);
		pack();
	}

	/**
	 * Shows the dialog (modal).
	 *
	 * @param add whether rules are added (else removed)
	 * @return ATTRIBUTES, TEXT, ATTRIBUTES_DEEP or TEXT_DEEP; -1 when cancelled
	 */
	public int selectRuleType(boolean add)
	{
		// The same dialog serves adding and removing; only the title differs, and the last choice
		// stays selected.
		setTitle( add ? "Add rules to" : "Remove rules from");
		// Modal: blocks until the dialog is closed.
		setVisible( true);
		if( wasClosedWith() != BUT_OK)
			return -1;
		for( int i = 0; i < choices.length; i++)
		{
			if( choices[i].isSelected())
				return ATTRIBUTES + i;
		}
		// Reached only when no choice is selected.
		return -1;
	}
}
