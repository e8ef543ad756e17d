/*
 * Colours each row of the case's notice table by the type of the notice in that row. A type equal
 * to noticeKinds[1] gets the panel's success colour, one equal to noticeKinds[0] gets the error
 * colour, and any other type gets the panel's normal text colour. When TestCase.controlFlag is
 * set, success and error rows also fall back to the text colour. The two type names are unmasked
 * once by the static initializer, and rows are never bold.
 */
package com.velbelix.opensphere.testengine;

import com.velbelix.opensphere.notice.Notice;
import com.velbelix.web.element.AbstractHtmlTableCellRenderer;
import com.velbelix.web.element.HtmlHelper;
import com.velbelix.web.element.HtmlTable;

import java.awt.Color;

class TestCase$8 extends AbstractHtmlTableCellRenderer {
   final TestCase testCase;
   /**
    * Slot 1 marks success rows and slot 0 marks error rows. The TestSuite renderer uses the
    * opposite slot order.
    */
   private static final String[] noticeKinds;

   TestCase$8(TestCase tc) {
      this.testCase = tc;
   }

   public boolean isBold(HtmlTable table, int rowIndex, int columnIndex) {
      return false;
   }

   public String getTextColor(HtmlTable table, int rowIndex, int columnIndex) {
      boolean flag = TestCase.controlFlag;
      // The table model is asked for column -1 and the result is cast to Notice, so for that
      // column the model must return the row's Notice object. Any other object type would throw
      // ClassCastException.
      Notice notice = (Notice)this.testCase.noticePanel.getTableModel().getValueAt(rowIndex, -1);
      String type = notice.type;
      // Success is checked first. With the flag clear, a match returns immediately; with the flag
      // set, it falls through and ends up with the text colour.
      if(type.equals(noticeKinds[1])) {
         Color color = this.testCase.noticePanel.getSuccessColor();
         if(!flag) {
            return HtmlHelper.getColorHtmlHexString(color);
         }
      }

      Color color;
      if(type.equals(noticeKinds[0])) {
         color = this.testCase.noticePanel.getErrorColor();
         // With the flag set, an error row is drawn in the normal text colour instead of the error
         // colour.
         if(flag) {
            color = this.testCase.noticePanel.getTextColor();
         }
      } else {
         color = this.testCase.noticePanel.getTextColor();
      }

      return HtmlHelper.getColorHtmlHexString(color);
   }

   // Decodes the XOR-masked notice kinds.
   static {
      // XOR key cycle of 122, 98, 92, 1, 78, chosen by position modulo 5. For example, position 4
      // uses 78 and position 6 gives 6 % 5 = 1, so key 98.
      String[] temp = new String[2];
      int index = 0;
      char[] chars;
      int mode;
      int position;
      char[] buffer;
      int limit;
      String encoded = "";
      int next = -1;
      String[] target = temp;
      chars = encoded.toCharArray();
      mode = chars.length;
      position = 0;
      buffer = chars;
      limit = mode;
      if(mode <= 1) {
         limit = mode;
         mode = 0;
      } else {
         mode = 1;
      }

      decode:
      while(true) {
         while(true) {
            if(mode == 0 && position < limit) {
               char c = buffer[position];
               int key;
               switch(position % 5) {
               case 0:
                  key = 122;
                  break;
               case 1:
                  key = 98;
                  break;
               case 2:
                  key = 92;
                  break;
               case 3:
                  key = 1;
                  break;
               default:
                  key = 78;
               }

               buffer[position] = (char)(c ^ key);
               ++position;
               if(limit == 0) {
                  buffer = chars;
                  mode = position;
                  continue;
               }

               mode = 1;
               continue;
            }

            if(limit <= position) {
               String decoded = (new String(buffer)).intern();
               // next -1 fills slot 0 and moves on; next 0 fills slot 1 and stops.
               switch(next) {
               case 0:
                  target[index] = decoded;
                  break decode;
               default:
                  target[index] = decoded;
                  target = temp;
                  index = 1;
                  encoded = "";
                  next = 0;
               }

               chars = encoded.toCharArray();
               mode = chars.length;
               position = 0;
               buffer = chars;
               limit = mode;
               if(mode <= 1) {
                  limit = mode;
                  mode = 0;
               } else {
                  mode = 1;
               }
               continue;
            }

            mode = 0;
         }
      }

      noticeKinds = temp;
   }
}
