/*
 * Colours the suite's HTML summary table. Row 0 is bold and uses the suite's own state; row 1 gets
 * no colour. Each later row takes the state of one child test case: done is green (0, 153, 0),
 * failed and preparation-failed are red, and anything else is black. When TestCase.controlFlag is
 * set, those rows always come out black.
 */
package com.velbelix.opensphere.testengine;

import com.velbelix.opensphere.ExecutionStates;
import com.velbelix.web.element.AbstractHtmlTableCellRenderer;
import com.velbelix.web.element.HtmlHelper;
import com.velbelix.web.element.HtmlTable;

import java.awt.Color;

class TestSuite$4 extends AbstractHtmlTableCellRenderer {
   final TestSuite testSuite;

   TestSuite$4(TestSuite ts) {
      this.testSuite = ts;
   }

   public boolean isBold(HtmlTable table, int rowIndex, int columnIndex) {
      return rowIndex == 0;
   }

   public String getTextColor(HtmlTable table, int rowIndex, int columnIndex) {
      boolean flag = TestCase.controlFlag;
      int state;
      resolve: {
         if(rowIndex == 0) {
            state = this.testSuite.getState();
            if(!flag) {
               break resolve;
            }
         }

         if(rowIndex == 1) {
            return null;
         }

         // Row r reads child r - 2, so row 2 reads the first child, at index 0. Each child is cast
         // to TestCase.
         state = ((TestCase)this.testSuite.getChildAt(rowIndex - 2)).getState();
      }

      Color color;
      if(state == ExecutionStates.DONE) {
         color = new Color(0, 153, 0);
         if(!flag) {
            return HtmlHelper.getColorHtmlHexString(color);
         }
      }

      if(state != ExecutionStates.FAILED && state != ExecutionStates.PREPARATION_FAILED) {
         color = Color.black;
      } else {
         color = Color.red;
         if(flag) {
            color = Color.black;
         }
      }

      return HtmlHelper.getColorHtmlHexString(color);
   }
}
