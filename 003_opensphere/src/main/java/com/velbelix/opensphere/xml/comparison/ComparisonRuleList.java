package com.velbelix.opensphere.xml.comparison;

import com.velbelix.opensphere.xml.comparison.function.ComparisonFunction;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The comparison rules of a document or message, as a table: every cell of a row holds the row's
 * {@link Criterion}. Columns: node, function, value, alternative value and, for strict lists, the
 * compound flag.
 */
public class ComparisonRuleList extends AbstractTableModel
{
	private static final long serialVersionUID = 1L;

	public static final int NAME_COLUMN = 0;
	public static final int FUNCTION_COLUMN = 1;
	public static final int VALUE_COLUMN = 2;
	public static final int ALT_VALUE_COLUMN = 3;
	public static final int COMPOUND_COLUMN = 4;

	private static final String[] columnNames = { "Node", "Function", "Value", "Alternative value", "Compound" };

	private final List<Criterion> rules = new ArrayList<Criterion>();

	/**
	 * Strict lists have the compound column as a fifth column; COMPOUND_COLUMN is valid only for
	 * them.
	 */
	private final boolean strict;

	private Criterion lastRemoved;

	/**
	 * @param strict
	 *            true for the lists of messages, whose rules can be switched to compound
	 */
	public ComparisonRuleList(boolean strict)
	{
		this.strict = strict;
	}

	public int getRowCount()
	{
		return rules.size();
	}

	public int getColumnCount()
	{
		return strict ? 5 : 4;
	}

	@Override
	public String getColumnName(int column)
	{
		return columnNames[column];
	}

	/**
	 * Every column returns the whole rule; renderers and editors pick its field.
	 */
	public Criterion getValueAt(int row, int column)
	{
		return rules.get( row);
	}

	@Override
	public boolean isCellEditable(int row, int column)
	{
		// The value cell is editable only when the function takes a value; all other cells always
		// are.
		return column != VALUE_COLUMN || rules.get( row).getFunction().needsValue();
	}

	@Override
	public void setValueAt(Object value, int row, int column)
	{
		Criterion rule = rules.get( row);
		switch( column)
		{
		case NAME_COLUMN:
			rule.setName( (String) value);
			break;
		case FUNCTION_COLUMN:
			rule.setFunction( (ComparisonFunction) value);
			break;
		case VALUE_COLUMN:
			rule.setValue( (String) value);
			break;
		case ALT_VALUE_COLUMN:
			String alt = (String) value;
			// A blank alternative is stored as null, others trimmed: "  x " becomes "x".
			rule.setAltValue( alt == null || alt.trim().isEmpty() ? null : alt.trim());
			break;
		case COMPOUND_COLUMN:
			// Anything but Boolean.TRUE clears the flag.
			rule.setCompound( Boolean.TRUE.equals( value));
			break;
		default:
			// Unknown columns change nothing and fire no event.
			return;
		}
		fireTableCellUpdated( row, column);
	}

	/** Appends a rule and returns its row. */
	public int addRule(Criterion rule)
	{
		rules.add( rule);
		int row = rules.size() - 1;
		fireTableRowsInserted( row, row);
		return row;
	}

	public Criterion getRule(int row)
	{
		return rules.get( row);
	}

	/** The rule removed last, for listeners of the deletion event. */
	public Criterion getLastRemoved()
	{
		return lastRemoved;
	}

	public void removeRuleAt(int row)
	{
		// Set before the event so listeners of the deletion can read it.
		lastRemoved = rules.remove( row);
		fireTableRowsDeleted( row, row);
	}

	public void removeRuleByName(String name, boolean caseSensitive)
	{
		int row = indexOfRule( name, caseSensitive);
		if( row >= 0)
			removeRuleAt( row);
	}

	/** Row of the first rule on the named node, or -1. */
	public int indexOfRule(String name, boolean caseSensitive)
	{
		for( int i = 0; i < rules.size(); i++)
		{
			String ruleName = rules.get( i).getName();
			// Null names never match; only the first matching rule counts.
			if( ruleName != null && name != null
					&& (caseSensitive ? ruleName.equals( name) : ruleName.equalsIgnoreCase( name)))
				return i;
		}
		return -1;
	}

	public boolean containsRule(String name, boolean caseSensitive)
	{
		return indexOfRule( name, caseSensitive) >= 0;
	}

	/** The first rule whose effective value (resolved) or value is the given text, or null. */
	public Criterion findRule(String value, boolean resolved)
	{
		for( Criterion c : rules)
			if( value != null && value.equals( resolved ? c.getEffectiveValue() : c.getValue()))
				return c;
		return null;
	}

	public void moveRule(int from, int to)
	{
		// The target index counts after the removal. Moving 0 to 2 in [a, b, c, d] gives [b, c, a,
		// d].
		rules.add( to, rules.remove( from));
		fireTableDataChanged();
	}

	public void clear()
	{
		int count = rules.size();
		if( count > 0)
		{
			rules.clear();
			// One event covers all rows; lastRemoved is left unchanged.
			fireTableRowsDeleted( 0, count - 1);
		}
	}

	/** Deep copies of the rules. */
	public List<Criterion> copyRules()
	{
		List<Criterion> copy = new ArrayList<Criterion>();
		for( Criterion rule : rules)
			copy.add( rule.copy());
		return copy;
	}

	/** The rules, or null when there are none. */
	public Criterion[] toArray()
	{
		// Null rather than an empty array.
		return rules.isEmpty() ? null : rules.toArray( new Criterion[rules.size()]);
	}

	/** Replaces the rules; null clears them. */
	public void setRules(List<Criterion> newRules)
	{
		rules.clear();
		if( newRules != null)
			rules.addAll( newRules);
		fireTableDataChanged();
	}
}
