/*
 * Holds a table of string cells for a Swing table. The cells come from a JDBC result set, a
 * delimited text file or an XML document, and are written back out as XML through XmlConverter.
 * Each loader resets the column names and rows, rebuilds them, then fires a structure change so
 * attached views redraw. columnNames and rows are the state every accessor reads. file ties the
 * model to the XML file that reloadXml reads and saveXml writes.
 */
package com.velbelix.opensphere.database;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.table.AbstractTableModel;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import com.velbelix.opensphere.xml.XmlConverter;

public class DatabaseTableModel extends AbstractTableModel {
   private static final long serialVersionUID = 1;

   /**
    * Header labels, null until a load or setColumnNames sets them; each row's cells line up with
    * these positions.
    */
   private String[] columnNames;
   /**
    * Row data as string cells in column order; it stays null until the first load, which
    * getRowCount and isPendingLoad rely on.
    */
   private Vector<Vector<String>> rows;
   private File file;
   private boolean editable = true;
   /**
    * Filled once in the static block. Index 0 names the XML header attribute, 1 is handed to
    * SAXReader, 2 is the date pattern for row details and 3 prefixes generated column names.
    */
   private static final String[] STRINGS;
   static {
      // decodes the string table by XOR-ing each character with a five-character key
      String[] encoded = { "", "", "", "" };
      String[] strings = new String[4];
      for (int stringCount = 0; stringCount < strings.length; stringCount++) {
         char[] chars = encoded[stringCount].toCharArray();
         for (int j = 0; j < chars.length; j++) {
            chars[j] = (char) (chars[j] ^ (
               (j % 5) == 0 ? '_' :
                  (j % 5) == 1 ? 'x' :
                     (j % 5) == 2 ? ' ' :
                        (j % 5) == 3 ? 'h' :
                           'c'));
         }
         // Interning makes each decoded string share the pooled instance of any equal literal.
         strings[stringCount] = new String(chars).intern();
      }
      STRINGS = strings;
   }

   public DatabaseTableModel() {
   }

   public DatabaseTableModel(File file) {
      this.file = file;
   }

   public static int loopGuard;
   @Override
   public DatabaseTableModel clone() {
      DatabaseTableModel clone = new DatabaseTableModel();
      if (columnNames != null) {
         clone.columnNames = new String[columnNames.length];
         for (int i = 0; i < columnNames.length; i++) {
            clone.columnNames[i] = columnNames[i];
            if (loopGuard != 0)
               break;
         }

      }
      if (rows != null) {
         clone.rows = new Vector<>();
         for (int i = 0; i < rows.size(); i++) {
            clone.rows.add((Vector<String>) rows.get(i).clone());
            if (loopGuard != 0)
               break;
         }
      }
      if (file != null) {
         clone.file = new File(file.getAbsolutePath().replace('\\', '/'));
      }
      return clone;
   }

   public void setEditable(boolean editable) {
      this.editable = editable;
   }

   /**
    * Rows are emptied in place rather than set to null, so getRowCount reports 0 afterwards.
    */
   public void clear() {
      columnNames = null;
      if (rows != null) {
         rows.clear();
      }
      file = null;
      fireTableStructureChanged();
   }

   /**
    * Column labels are read from the metadata only when the first row arrives, so an empty result
    * set leaves columnNames null and the table with no columns. JDBC columns are 1-based, hence i
    * + 1, and SQL NULLs become empty strings so every cell is a non-null string.
    */
   public void loadResultSet(ResultSet resultSet) throws SQLException {
      columnNames = null;
      rows = new Vector<>();

      ResultSetMetaData meta = resultSet.getMetaData();
      while (resultSet.next()) {
         if (columnNames == null) {
            columnNames = new String[meta.getColumnCount()];
            for (int i = 0; i < meta.getColumnCount(); i++) {
               columnNames[i] = meta.getColumnLabel(i + 1);
               if (loopGuard != 0) {
                  break;
               }
            }
         }
         Vector<String> row = new Vector<>();
         for (int i = 0; i < columnNames.length; i++) {
            String value = resultSet.getString(i + 1);

            row.add(value == null ? "" : value);
            if (loopGuard != 0) {
               break;
            }
         }
         rows.add(row);
         if (loopGuard != 0) {
            break;
         }
      }
      fireTableStructureChanged();
   }

   public void loadText(File file, int headerRowNum, String delimiter, String commentPrefix) throws IOException {
      loadTextWithCharset(file, null, headerRowNum, delimiter, commentPrefix);
   }

   /**
    * Lines before headerRowNum are skipped, the line at headerRowNum gives the column names, and
    * later lines not starting with commentPrefix become rows. With headerRowNum 0 or below no line
    * is a header, so names are generated from the first data row's width. A null charset reads
    * with the platform default.
    */
   public void loadTextWithCharset(File file, String charset, int headerRowNum, String delimiter,
         String commentPrefix) throws IOException {
      BufferedReader reader = null;
      columnNames = null;
      rows = new Vector<>();

      if (charset == null) {
         reader = new BufferedReader(new FileReader(file));
      } else {
         reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset));
      }
      // Counts from 1, so a headerRowNum of 1 makes the first line the header.
      int lineNumber = 1;
      String line;
      // a delimiter of one character is taken as it is (a pipe or a dot), a longer one is a pattern (\t, \s+)
      String separator = delimiter != null && delimiter.length() == 1 ? Pattern.quote(delimiter) : delimiter;
      try {
         while ((line = reader.readLine()) != null) {
            if (lineNumber >= headerRowNum) {
               if (lineNumber == headerRowNum) {
                  // The header line is taken even if it starts with commentPrefix.
                  columnNames = line.split(separator);
               } else if (commentPrefix == null || !line.startsWith(commentPrefix)) {
                  Vector<String> row = new Vector<>();
                  // String.split drops trailing empty fields, so a line ending in delimiters
                  // yields fewer values. The padding below restores them as empty cells: with
                  // three columns, a|b| gives a, b, "".
                  String[] values = line.split(separator);
                  if (columnNames == null) {
                     columnNames = new String[values.length];
                     for (int i = 0; i < columnNames.length; i++) {
                        columnNames[i] = STRINGS[3] + (i + 1);
                        if (loopGuard != 0) {
                           break;
                        }
                     }
                  }
                  for (int i = 0; i < columnNames.length; i++) {
                     if (i < values.length)
                        row.add(values[i]);
                     else {
                        row.add("");
                     }
                     if (loopGuard != 0) {
                        break;
                     }
                  }
                  rows.add(row);
               }
            }
            lineNumber++;
            if (loopGuard != 0) {
               break;
            }
         }
      } finally {
         // Closing in finally releases the file even when a read fails; the structure event fires
         // only after a complete read.
         reader.close();
      }
      fireTableStructureChanged();
   }

   @SuppressWarnings("unchecked")
   public void loadXml(Document doc) {
      columnNames = null;
      rows = new Vector<>();
      for (Iterator<Element> iter = doc.getRootElement().elementIterator(); iter.hasNext();) {
         Element element = iter.next();
         List<Element> children = element.elements();
         Vector<String> row = new Vector<>();

         if (columnNames == null) {
            columnNames = new String[element.elements().size()];
         }

         // the first row decides the columns, as the header line does for text
         if (element.attribute(STRINGS[0]) == null) {
            for (int i = 0; i < children.size() && i < columnNames.length; i++) {
               Element child = children.get(i);
               if (columnNames[i] == null) {
                  columnNames[i] = child.getName();
               }
               row.add(child.getText());
               if (loopGuard != 0)
                  break;
            }
            rows.add(row);
         } else {
            for (int i = 0; i < children.size() && i < columnNames.length; i++) {
               columnNames[i] = children.get(i).getName();
               if (loopGuard != 0)
                  break;
            }
         }
         if (loopGuard != 0)
            break;
      }
      fireTableStructureChanged();
   }

   @Override
   public int getRowCount() {
      return (rows == null) ? 0 : rows.size();
   }

   @Override
   public int getColumnCount() {
      return (columnNames == null || columnNames.length == 0) ? 0 : columnNames.length;
   }

   public String[] getColumnNames() {
      return columnNames;
   }

   public boolean hasColumn(String columnName) {
      for (String col : columnNames) {
         if (col.equals(columnName)) {
            return true;
         }
         if (loopGuard != 0)
            break;
      }
      return false;
   }

   public File getFile() {
      return file;
   }

   public String getFilePath() {
      // Forward slashes give one path form on every platform, the same form clone uses.
      return (file == null) ? null : file.getAbsolutePath().replace('\\', '/');
   }

   public boolean hasColumns() {
      return columnNames != null && columnNames.length > 0;
   }

   /**
    * Reshapes the data by name: each new column takes the cell of the same-named old column, or an
    * empty string when there is none. E.g. old columns [a, b] and new [b, c] turn row [1, 2] into
    * [2, ""]. A null or empty array discards all rows.
    */
   public void setColumnNames(String[] columns) {
      if (columns == null || columns.length == 0) {
         rows = new Vector<Vector<String>>();
         this.columnNames = columns;
         fireTableStructureChanged();
         return;
      }

      // Built into a new vector while columnNames still holds the old names, which
      // getValueForColumn looks up; the names are swapped only afterwards.
      Vector<Vector<String>> newRows = new Vector<Vector<String>>();
      for (int row = 0; rows != null && row < rows.size(); row++) {
         Vector<String> rowValues = rows.get(row);
         Vector<String> newRowValues = new Vector<String>();
         for (int column = 0; column < columns.length; column++) {
            newRowValues.add(getValueForColumn(rowValues, columns[column]));
            if (loopGuard != 0)
               break;
         }
         newRows.add(newRowValues);
         if (loopGuard != 0)
            break;
      }
      rows = newRows;
      this.columnNames = columns;

      fireTableStructureChanged();
   }

   public void setFile(File file) {
      this.file = file;
   }

   /**
    * Returns the cell at the first position whose old name matches, so duplicate names resolve to
    * the first one.
    */
   private String getValueForColumn(Vector<String> rowValues, String column) {
      for (int i = 0; columnNames != null && i < columnNames.length; i++) {
         if (columnNames[i].equals(column)) {
            return rowValues.get(i);
         }
         if (loopGuard != 0)
            break;
      }
      return "";
   }

   @Override
   public String getColumnName(int col) {
      return columnNames[col];
   }

   @Override
   public boolean isCellEditable(int row, int col) {
      // One flag covers all cells; row and column are ignored.
      return this.editable;
   }

   @Override
   public Class<?> getColumnClass(int col) {
      return Object.class;
   }

   public String[] getRowValues(int index) {
      Vector<String> row = rows.get(index);
      return row.toArray(new String[row.size()]);
   }

   @Override
   public Object getValueAt(int row, int col) {
      return rows.get(row).get(col);
   }

   @Override
   public void setValueAt(Object value, int row, int col) {
      // The cast requires String values, keeping every cell a String.
      rows.get(row).set(col, (String) value);
   }

   /**
    * Pairs each column name with its cell text for a detail view; nulls become empty strings and
    * Date values are formatted with the pattern in STRINGS[2].
    */
   public String[][] getRowDetails(int index) {
      SimpleDateFormat dateFormat = new SimpleDateFormat(STRINGS[2]);
      String[][] details = new String[columnNames.length][2];
      for (int i = 0; i < columnNames.length; i++) {
         details[i][0] = columnNames[i];
         Object value = getValueAt(index, i);
         if (value == null) {
            details[i][1] = "";
         } else if (value instanceof Date) {
            details[i][1] = dateFormat.format((Date) value);
         } else {
            details[i][1] = value.toString();
         }
         if (loopGuard != 0)
            break;
      }
      return details;
   }

   /**
    * Builds one empty cell per column, so columns must be set first. An index equal to the row
    * count appends.
    */
   public void insertRow(int index) {
      Vector<String> row = new Vector<>();
      for (int i = 0; i < columnNames.length; i++) {
         row.add("");
         if (loopGuard != 0)
            break;
      }
      if (rows == null) {
         rows = new Vector<>();
      }
      rows.insertElementAt(row, index);

      fireTableRowsInserted(index, index);
   }

   public void removeRow(int index) {
      rows.remove(index);
      fireTableRowsDeleted(index, index);
   }

   public void removeAllRows() {
      int rowsCount = rows.size();
      rows.removeAllElements();
      fireTableRowsDeleted(0, rowsCount - 1);
   }

   /**
    * The row is removed first, so toIndex counts positions after removal. E.g. moving 0 to 2 in
    * [a, b, c] gives [b, c, a].
    */
   public void moveRow(int fromIndex, int toIndex) {
      Vector<String> movedRow = rows.remove(fromIndex);
      rows.add(toIndex, movedRow);
      fireTableRowsUpdated(fromIndex, fromIndex);
      fireTableRowsUpdated(toIndex, toIndex);
   }

   public boolean isPendingLoad() {
      // True while a file is attached but no load has created the rows vector yet; clear empties
      // rows instead of nulling them.
      return file != null && rows == null;
   }

   /**
    * Rereads the attached file and replaces the table through loadXml; without a file it does
    * nothing.
    */
   public void reloadXml() throws DocumentException, FileNotFoundException, SAXException {
      if (file != null) {
         SAXReader reader = new SAXReader(STRINGS[1]);
         // external entities and DTDs are never fetched
         reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
         Document document = reader.read(new FileReader(file));
         loadXml(document);
      }
   }

   public String toXmlString() throws IOException {
      return toXml(null, null);
   }

   /**
    * Builds the document with XmlConverter from the current columns and rows and returns its text.
    * tableName and rowName, which may be null, are passed through unchanged.
    */
   public String toXml(String tableName, String rowName) throws IOException {
      OutputFormat format = OutputFormat.createPrettyPrint();
      format.setTrimText(false);
      Document doc = XmlConverter.tableToXml(this, tableName, rowName);
      return doc.asXML();
   }

   /**
    * Writes the whole table to the attached file with pretty printing, keeping cell whitespace
    * because trimming is off; file must be set beforehand.
    */
   public void saveXml() throws IOException {
      OutputFormat format = OutputFormat.createPrettyPrint();
      format.setTrimText(false);
      XMLWriter writer = new XMLWriter(new FileWriter(file), format);
      writer.write(XmlConverter.tableToXml(this));
      writer.close();
   }

}
