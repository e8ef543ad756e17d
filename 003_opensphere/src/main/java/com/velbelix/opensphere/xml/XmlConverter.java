/*
 * Converts between tabular data and dom4j XML, and derives comparison criteria from either form.
 * resultSetToXml and tableToXml build a document that starts with a comment holding product info
 * and a timestamp from the shared dateFormat. After it comes one element per row, with one child
 * per column. The validate methods test names by parsing them. The toComparisons overloads turn
 * each cell of a table, or each grandchild element of a document, into a Criterion whose variable
 * and alternate value embed the 1-based row number and the column name. All fixed text comes from
 * STRINGS, decoded in the static block at class load.
 */
package com.velbelix.opensphere.xml;

import com.velbelix.opensphere.RuntimeEnv;
import com.velbelix.opensphere.xml.comparison.Criterion;
import com.velbelix.opensphere.xml.comparison.function.ComparisonFunction;

import java.io.StringReader;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import javax.swing.table.TableModel;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class XmlConverter
{
	public static final String defaultTableName;
	public static final String defaultRootName;
	public static final String defaultRowName;
	/**
	 * Shared formatter for the header-comment timestamps; its pattern is STRINGS[26], and it uses
	 * English month and day names.
	 */
	public static SimpleDateFormat dateFormat;
	private static final String[] STRINGS;

	// Strings are stored encoded and decoded when the class is loaded.
	static
	{
		defaultTableName = decode("");
		defaultRootName = decode("");
		defaultRowName = decode("");
		String[] encoded = {
				"", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", ""
		};
		String[] decoded = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++)
		{
			decoded[i] = decode(encoded[i]);
		}
		STRINGS = decoded;
		// This must come after the decoding loop, because the pattern is read from STRINGS.
		dateFormat = new SimpleDateFormat(
				STRINGS[26],
				Locale.ENGLISH);
	}

	/**
	 * Each character is XOR-ed with one of five keys chosen by its position modulo 5; applying the
	 * same keys again restores the input, since XOR with a key cancels itself.
	 */
	private static String decode(String s)
	{
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 10;
					break;
				case 1:
					key = 5;
					break;
				case 2:
					key = 114;
					break;
				case 3:
					key = 7;
					break;
				default:
					key = 36;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	public static Document resultSetToXml(ResultSet resultSet)
			throws SQLException
	{
		Document document = DocumentHelper.createDocument();
		String k2 = STRINGS[10] + RuntimeEnv.getInstance().getProductInfo()
				+ STRINGS[8]
				+ dateFormat.format(new Date())
				+ " ";
		document.addComment
				(
						k2
				);
		Element root = document.addElement(STRINGS[7]);
		ResultSetMetaData metaData = resultSet.getMetaData();
		// JDBC column indexes are 1-based, hence i + 1 when filling this 0-based array.
		String[] columnNames = new String[metaData.getColumnCount()];
		for (int i = 0; i < columnNames.length; i++)
		{
			columnNames[i] = metaData.getColumnName(i + 1);
		}
		while (resultSet.next())
		{
			Element row = root.addElement(STRINGS[9]);
			for (int i = 0; i < columnNames.length; i++)
			{
				Element column = row.addElement(columnNames[i]);
				// Values are read by column name, and SQL NULL becomes empty text, so every row
				// element holds one child for each column.
				String value = resultSet.getString(columnNames[i]);
				column.setText(value == null ? "" : value);
			}
		}
		return document;
	}

	public static boolean isValidXmlName(String name)
	{
		try
		{
			SAXReader reader = new SAXReader();
			reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			// A name counts as valid when a small document built from it, followed by a fixed
			// suffix, parses; any exception means invalid, and DOCTYPE declarations are refused by
			// the feature set above.
			reader.read(new StringReader("" + name + STRINGS[19]));
		} catch (Exception e)
		{
			return false;
		}
		return true;
	}

	public static void validateXmlNames(String[] names)
			throws IllegalArgumentException
	{
		// A null array passes; the first invalid name stops the check with an exception that
		// includes that name.
		if (names != null)
		{
			for (int i = 0; i < names.length; i++)
			{
				if (!isValidXmlName(names[i]))
				{
					throw new IllegalArgumentException(
							STRINGS[16]
									+ names[i] + STRINGS[17]
									+ STRINGS[18]
					);
				}
			}
		}
	}

	public static void validateColumnNames(TableModel table)
			throws IllegalArgumentException
	{
		// Columns are checked in model order and the first bad name throws, so the table must not
		// be null.
		for (int i = 0; i < table.getColumnCount(); i++)
		{
			if (!isValidXmlName(table.getColumnName(i)))
			{
				throw new IllegalArgumentException(
						STRINGS[0]
								+ table.getColumnName(i) + STRINGS[1]
								+ STRINGS[2]
				);
			}
		}
	}

	public static Document tableToXml(TableModel table)
	{
		return tableToXml(table
				, (String) null
				, (String) null);
	}


	public static Document tableToXml(
			TableModel table
			, String rootName
			, String rowName)
	{
		Document document = DocumentHelper.createDocument();
		try
		{
			String k1 = STRINGS[3] + RuntimeEnv.getInstance().getProductInfo()
					+ STRINGS[6]
					+ dateFormat.format(new Date()) + " ";
			document
					.addComment
							(
									k1
							);
		} catch (IllegalArgumentException ex)
		{
			throw ex;
		}
		// Null root or row names fall back to the defaults decoded at class load.
		String ROOT_NAME = rootName == null ? defaultRootName : rootName;
		Element root = document.addElement(ROOT_NAME);
		if (table != null)
		{
			try
			{
				// With no rows, one placeholder row carrying a fixed attribute and one empty child
				// per column still records the column layout.
				if (table.getRowCount() == 0)
				{
					String ROW_NAME = rowName == null ? defaultRowName : rowName;
					Element row = root.addElement(ROW_NAME);
					row.addAttribute(STRINGS[5]
							, STRINGS[4]);

					for (int col = 0; col < table.getColumnCount(); col++)
					{
						// Spaces become underscores, so a column named "Unit Price" yields element
						// Unit_Price; other characters pass through unchanged.
						row.addElement
								(
										table.getColumnName(col).replace(' ', '_')
								);
					}
					return document;
				}
			} catch (IllegalArgumentException ex)
			{
				throw ex;
			}
			for (int row = 0; row < table.getRowCount(); row++)
			{
				try
				{
					String ROW_NAME = rowName == null ? defaultRowName : rowName;
					Element element = root.addElement(ROW_NAME);
					for (int col = 0; col < table.getColumnCount(); col++)
					{
						// Each cell value is cast to String, so the model must hold only Strings
						// or nulls.
						element.addElement
								(
										table.getColumnName(col).replace(' ', '_')).setText((String) table.getValueAt(row, col)
								);
					}
				} catch (IllegalArgumentException ex)
				{
					throw ex;
				}
			}
		}
		return document;
	}

	public static Criterion[] toComparisons(TableModel table
			, ComparisonFunction function)
	{
		return toComparisons(table, (String[]) null, function);
	}

	public static Criterion[] toComparisons(
			TableModel table,
			int[] selectedColumns,
			ComparisonFunction f)
	{
		String[] names = null;
		if (selectedColumns != null)
		{
			names = new String[selectedColumns.length];
			for (int i = 0; i < selectedColumns.length; i++)
			{
				// Selected columns are numbered from 1, so selection 3 names model column 2.
				String columnName = table.getColumnName(selectedColumns[i] - 1);
				if (columnName == null)
				{
					try
					{
						throw new IllegalArgumentException(
								STRINGS[20] + selectedColumns[i]
						);
					} catch (IllegalArgumentException ex)
					{
						throw ex;
					}
				}
				names[i] = columnName;
			}
		}
		return toComparisons(table, names, f);
	}

	public static Criterion[] toComparisons(TableModel table
			, String[] columnNames
			, ComparisonFunction function)
	{
		try
		{
			// A null or empty table yields null, not an empty array.
			if (table == null || table.getRowCount() == 0)
			{
				return null;
			}
		} catch (IllegalArgumentException ex)
		{
			throw ex;
		}
		if (columnNames != null)
		{
			// Every requested name must exactly match some column name, case included, or the
			// exception names the missing one.
			for (String columnName : columnNames)
			{
				boolean contains = false;
				for (int col = 0; col < table.getColumnCount(); col++)
				{
					try
					{
						if (table.getColumnName(col).equals(columnName))
						{
							contains = true;
							break;
						}
					} catch (IllegalArgumentException ex)
					{
						throw ex;
					}
				}
				try
				{
					if (!contains)
					{
						throw new IllegalArgumentException(
								STRINGS[14]
										+ columnName + ""
						);
					}
				} catch (IllegalArgumentException ex)
				{
					throw ex;
				}
			}
		}
		Vector<Criterion> comparisonVector = new Vector<Criterion>();
		String VAR_BASE = STRINGS[12];
		// Rows are numbered from 1 in the variables; the loop reads only the row count and column
		// names, never cell values.
		for (int row = 1; table != null && row <= table.getRowCount(); row++)
		{
			for (int col = 0; col < table.getColumnCount(); col++)
			{
				String columnName = table.getColumnName(col);
				try
				{
					// Columns are walked in table order, so criteria follow model order whatever
					// the order of columnNames, and duplicates there add nothing.
					if (columnNames != null && !containsString(columnNames
							, columnName))
					{
						continue;
					}
				} catch (IllegalArgumentException ex)
				{
					throw ex;
				}
				// The pointer uses the column name with spaces replaced by underscores, while the
				// alternate value keeps the raw name; for row 2 and column "Last Name", they embed
				// 2 with Last_Name and with Last Name.
				String VAR_POINTER
						= VAR_BASE + row + STRINGS[15]
						+ columnName.replace(' ', '_');
				Criterion visionComparison
						= new Criterion(VAR_POINTER
						, function
						, false);

				String VAR_VALUE = STRINGS[11] + row + STRINGS[13]
						+ columnName;
				visionComparison.setAltValue(VAR_VALUE);
				comparisonVector.add(visionComparison);
			}
		}
		return comparisonVector.toArray
				(
						new Criterion[comparisonVector.size()]
				);
	}

	private static boolean containsString(String[] names
			, String s)
	{
		// Linear, exact, case-sensitive membership test.
		for (String name : names)
		{
			try
			{
				if (name.equals(s))
				{
					return true;
				}
			} catch (IllegalArgumentException ex)
			{
				throw ex;
			}
		}
		return false;
	}

	public static Criterion[] toComparisons(Document document
			, ComparisonFunction f)
	{
		try
		{
			// A null document, or one without a root, yields null.
			if (document == null || document.getRootElement() == null)
			{
				return null;
			}
		} catch (IllegalArgumentException ex)
		{
			throw ex;
		}
		Element root = document.getRootElement();
		Vector<Criterion> comparisonVector = new Vector<Criterion>();
		String VAR_BASE = STRINGS[21];
		int row = 1;
		// Each child element of the root is one row, and each of its child elements is one column;
		// text nodes and attributes are skipped.
		for (final Iterator it_R = root.elementIterator(); it_R.hasNext(); )
		{
			Element rowEle = (Element) it_R.next();
			for (final Iterator it_C = rowEle.elementIterator();
					it_C
							.hasNext(); )
			{
				Element currentEle = (Element) it_C.next();
				String var = VAR_BASE + row + STRINGS[24] +
						currentEle.getName().replace(' ', '_') +
						STRINGS[22];
				Criterion comparison = new Criterion(var, f, false);
				String name = STRINGS[25] + row + STRINGS[23]
						+ currentEle.getName();
				comparison.setAltValue(name);
				comparisonVector.add(comparison);

			}
			// The counter advances for every row element, even one with no children, so row
			// numbers match element positions.
			row++;
		}
		return comparisonVector.toArray(
				new Criterion[comparisonVector.size()]);
	}
}
