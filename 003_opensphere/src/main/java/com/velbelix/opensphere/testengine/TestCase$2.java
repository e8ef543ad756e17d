/*
 * Background SwingWorker whose construct never returns. Every 300 ms it checks the owning
 * TestCase's repaintNeeded flag. When the flag is set, it clears it and schedules a repaint of the
 * case's view, keeping the main frame's split-pane divider where it was. Any exception thrown
 * inside the polling loop is logged with two texts unmasked by the static initializer, and polling
 * then resumes.
 */
package com.velbelix.opensphere.testengine;

import com.velbelix.opensphere.JMainFrame;
import com.velbelix.swing.process.SwingWorker;
import javax.swing.SwingUtilities;

class TestCase$2 extends SwingWorker {
   final TestCase testCase;
   /**
    * Slot 0 is the warning message. Slot 1 is the method name passed to logger.throwing.
    */
   private static final String[] logTexts;

   TestCase$2(TestCase tc) {
      this.testCase = tc;
   }

   public Object construct() {
      // The outer loop restarts polling after a logged exception, so construct has no exit and
      // yields no result.
      while(true) {
         try {
            while(true) {
               if(this.testCase.repaintNeeded) {
                  // The flag is cleared before the repaint is scheduled. Several requests raised
                  // within one 300 ms window therefore collapse into a single repaint.
                  this.testCase.repaintNeeded = false;
                  // the split pane belongs to the event thread
                  SwingUtilities.invokeLater(() -> {
                     // The divider location is read just before the repaint and written back just
                     // after it.
                     int dividerLocation = JMainFrame.getInstance().getSplitPane().getDividerLocation();
                     this.testCase.view.getComponent().repaint();
                     JMainFrame.getInstance().getSplitPane().setDividerLocation(dividerLocation);
                  });
               }

               try {
                  // An interrupt is swallowed, so it neither ends the loop nor skips the next flag
                  // check.
                  Thread.sleep(300L);
               } catch (InterruptedException e) {
               }
            }
         } catch (Exception e) {
            TestCase.logger.warning(logTexts[0]);
            TestCase.logger.throwing(TestCase.class.getName(), logTexts[1], e);
         }
      }
   }

   // Decodes the XOR-masked log texts.
   static {
      // Same masking scheme as the other classes, with a five-key cycle of 72, 38, 28, 105, 64.
      // For example, position 3 uses 105 and position 5 wraps back to 72.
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
                  key = 72;
                  break;
               case 1:
                  key = 38;
                  break;
               case 2:
                  key = 28;
                  break;
               case 3:
                  key = 105;
                  break;
               default:
                  key = 64;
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
               // Only two slots: next -1 fills slot 0 and switches to 0; next 0 fills slot 1 and
               // ends decoding.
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

      logTexts = temp;
   }
}
