/*
 * Shows query results in a read-only, single-selection table in the top half of a split pane.
 * Selecting a row fills a detail view, which is attached to the bottom half the first time a row
 * is selected. A toolbar export button is enabled only while the model holds rows. When pressed,
 * it validates the column names, asks for a target file, and has the model write itself as XML.
 * One file chooser is shared by every instance; it is created on the first export and reused
 * afterwards. All labels and layout constraints come from the table s, built in the static
 * initializer.
 */
package com.velbelix.opensphere.database;

import com.velbelix.opensphere.IconLoader;
import com.velbelix.opensphere.JMainFrame;
import com.velbelix.opensphere.RuntimeEnv;
import com.velbelix.opensphere.xml.XmlConverter;
import com.velbelix.swing.CustomFileFilter;
import com.velbelix.swing.JCustomFileChooser;
import com.velbelix.swing.JOptionDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class JQueryResultPanel extends JPanel
{
   private static final long serialVersionUID = 1L;
   private static final String s[];

   /**
    * The field is static, so all panels share one chooser and its last directory and filter
    * persist between exports.
    */
   private static JFileChooser fileChooser;
   private DatabaseTableModel resultModel = new DatabaseTableModel();
   private JTable resultTable;
   private JSplitPane splitPane;
   private ResultDetailView detailView;
   private JButton exportButton;

   public JQueryResultPanel()
   {
      resultModel.setEditable(false);
      resultTable = new JTable(resultModel);
      // With single selection, getSelectedRow in updateDetailView names the one row to show.
      resultTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      resultTable.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
      resultTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
         {
            public void valueChanged(ListSelectionEvent e)
            {
               // Intermediate events fired while the selection is being dragged are skipped, so
               // only the final selection refreshes the detail view.
               if(!e.getValueIsAdjusting())
                  updateDetailView();
            }
         });

      JScrollPane scroll = new JScrollPane();
      // SIMPLE_SCROLL_MODE repaints the whole viewport on every scroll instead of blitting.
      scroll.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
      scroll.getViewport().setBackground(Color.white);
      scroll.getViewport().add(resultTable);

      splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
      splitPane.setTopComponent(scroll);
      splitPane.setDividerSize(6);
      splitPane.setOneTouchExpandable(true);

      detailView = new ResultDetailView();
      detailView.setBorder(BorderFactory.createTitledBorder(s[3]));

      ImageIcon icon = IconLoader.loadIcon(s[4]);
      exportButton = new JButton(icon);
      exportButton.setFocusPainted(false);
      // The button starts disabled and is switched on only by the model listener below.
      exportButton.setEnabled(false);
      exportButton.setToolTipText(s[2]);
      exportButton.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               exportResults();
            }
         });
      resultModel.addTableModelListener(new TableModelListener()
         {
            public void tableChanged(TableModelEvent e)
            {
               // This runs after every model change, so clearing the results (zero rows) disables
               // export again.
               exportButton.setEnabled(resultModel.getRowCount() > 0);
            }
         });

      JToolBar toolBar = new JToolBar(JToolBar.HORIZONTAL);
      toolBar.setFloatable(false);
      toolBar.add(exportButton);

      JPanel panel2 = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
      panel2.add(toolBar);

      setLayout(new BorderLayout());
      setName(s[1]);
      // The BorderLayout constraints for the toolbar panel and the split pane come from the string
      // table.
      add(panel2, s[5]);
      add(splitPane, s[0]);
   }

   public DatabaseTableModel getResultModel()
   {
      return resultModel;
   }

   public void exportResults()
   {
      try
      {
         // Column names are checked before any dialog opens. On failure, a warning that includes
         // the exception message is shown and the method returns without asking for a file.
         XmlConverter.validateColumnNames(resultModel);
      }
      catch(IllegalArgumentException ex)
      {
         String msg = s[10] + ex.getMessage() + s[8] + s[16] + s[11];
         JOptionPane.showMessageDialog(detailView, msg, s[9],
            JOptionPane.WARNING_MESSAGE);
         return;
      }

      // The chooser is built only on the first export; later calls keep its filter and current
      // directory.
      if(fileChooser == null)
      {
         fileChooser = new JCustomFileChooser();
         fileChooser.setDialogTitle(s[13]);
         fileChooser.setMultiSelectionEnabled(false);
         fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
         fileChooser.addChoosableFileFilter(new CustomFileFilter(s[15], s[17]));
         fileChooser.setCurrentDirectory(new File(RuntimeEnv.getInstance().getDefaultDirectory()));
      }

      try
      {
         int option = fileChooser.showSaveDialog(JMainFrame.getMainFrame());
         if(option == JFileChooser.APPROVE_OPTION)
         {
            File selectedFile = fileChooser.getSelectedFile();
            String name = selectedFile.getName();

            // An existing file needs explicit confirmation. Any answer other than Yes, including
            // closing the dialog, returns without writing.
            if(selectedFile.exists())
            {
               option = JOptionPane.showConfirmDialog(
                     this,
                     s[20]
                        + selectedFile.getAbsolutePath() + s[18] + s[19],
                     s[14],
                     JOptionPane.YES_NO_OPTION,
                     JOptionPane.WARNING_MESSAGE);
               if(option != JOptionPane.YES_OPTION)
                  return;
            }
            // a new file gets a suffix appended if its name lacks it
            // and a custom file filter is selected
            else if(!name.contains("") && !name.toLowerCase().endsWith(s[12])
               && fileChooser.getFileFilter() instanceof CustomFileFilter)
            {
               name += s[6];
               selectedFile = new File(selectedFile.getParentFile(), name);
            }

            // The model is pointed at the target file and then writes it. Any exception from the
            // dialogs or the write is shown through showException below.
            resultModel.setFile(selectedFile);
            resultModel.saveXml();
         }
      }
      catch(Exception ex)
      {
         String title = s[21];
         String msg = s[7];
         JOptionDialog.showException(title, msg, ex);
      }
   }

   public void updateDetailView()
   {
      int row = resultTable.getSelectedRow();
      // The detail pane is attached only once, on the first real selection, with the divider at
      // half height. It stays attached after that, even when the selection is cleared.
      if(splitPane.getBottomComponent() == null && row >= 0)
      {
         splitPane.setBottomComponent(new JScrollPane(detailView));
         splitPane.setDividerLocation(.5);
      }
      // getSelectedRow returns -1 with no selection. The view is then cleared and getRowDetails is
      // never called with a negative index.
      if(row < 0)
      {
         detailView.setText("");
         return;
      }
      // The view row is passed straight to the model; no row sorter is installed here, so view and
      // model indices match.
      String details[][] = resultModel.getRowDetails(row);
      detailView.setDetails(details);
   }

   // XOR-decodes the string table
   static
   {
      // The table has 22 entries. Keys cycle by index mod 5 through 65, 33, 124, 126 and 36. For
      // example, character index 7 gives 7 % 5 = 2, so its key is 124.
      String encoded[] = { "", "", "", "", "", "", "", "", "", "", "",
         "", "", "", "", "", "", "", "", "", "", "" };
      String as[] = new String[encoded.length];
      for(int j = 0; j < encoded.length; j++)
      {
         char ac[] = encoded[j].toCharArray();
         int k = 0;
         while (k < ac.length)
         {
            int key;
            switch(k % 5)
            {
            case 0:
               key = 65;
               break;
            case 1:
               key = 33;
               break;
            case 2:
               key = 124;
               break;
            case 3:
               key = 126;
               break;
            default:
               key = 36;
               break;
            }
            ac[k] = (char)(ac[k] ^ key);
            k++;
         }
         as[j] = (new String(ac)).intern();
      }
      s = as;
   }
}
