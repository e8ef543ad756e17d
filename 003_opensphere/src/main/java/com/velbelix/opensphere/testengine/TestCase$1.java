/*
 * Turns a TestCase into a work tab. The tab shows the case's notice panel, takes its title from
 * the case's toString and uses the shared TestCase.tabIcon as its icon. Before closing the tab,
 * the host calls workTabWillBeRemoved, which refuses removal by throwing while the case is
 * prepared, ready or running. The refusal message joins four text pieces that the static
 * initializer unmasks once, when the class loads.
 */
package com.velbelix.opensphere.testengine;

import com.velbelix.opensphere.ExecutionStates;
import com.velbelix.swing.WorkTabProvider;

import javax.swing.Icon;
import javax.swing.JComponent;

class TestCase$1 implements WorkTabProvider {
   /**
    * Filled by the static initializer in slot order 0, 1, 2, 3. Joined in that same order around
    * the case name and the state name.
    */
   private static final String[] messageParts;
   final TestCase testCase;
   TestCase$1(TestCase tc) {
      this.testCase = tc;
   }

   public JComponent getComponent() {
      return this.testCase.noticePanel;
   }

   public String getTitle() {
      return this.testCase.toString();
   }

   public Icon getIcon() {
      return TestCase.tabIcon;
   }

   /**
    * Throwing is the only way this method refuses the close. Any other state, such as done or
    * failed, returns normally and the tab closes.
    */
   public void workTabWillBeRemoved() throws Exception {
      // The state is read once, so the three comparisons and the state name in the message all
      // refer to the same value, even if the case changes state meanwhile.
      int s = this.testCase.getState();
      if(s == ExecutionStates.PREPARED || s == ExecutionStates.READY || s == ExecutionStates.RUNNING) {
         throw new Exception(messageParts[0] + this.testCase.toString() + messageParts[1] + ExecutionStates.getName(s) + messageParts[2] + messageParts[3]);
      }
   }

   public void workTabWasRemoved() {
   }

   // Decodes the XOR-masked message texts.
   static {
      // Each char is XOR-ed with a key taken from a five-key cycle by its position modulo 5. For
      // example, position 7 gives 7 % 5 = 2, so key 60; position 10 wraps back to key 111.
      String[] temp = new String[4];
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
      // A text of length 0 or 1 starts directly in mode 0. A longer one starts in mode 1, which
      // the inner loop turns into mode 0 before the first char, so both paths begin decoding at
      // position 0.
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
                  key = 111;
                  break;
               case 1:
                  key = 83;
                  break;
               case 2:
                  key = 60;
                  break;
               case 3:
                  key = 20;
                  break;
               default:
                  key = 108;
               }

               buffer[position] = (char)(c ^ key);
               ++position;
               if(limit == 0) {
                  buffer = chars;
                  mode = position;
                  continue;
               }

               // With mode 1, the next pass skips decoding, finds the text unfinished and sets
               // mode back to 0. Chars are therefore handled one per two passes until position
               // reaches limit.
               mode = 1;
               continue;
            }

            // When position reaches limit, the text is complete. The value of next then picks the
            // slot: -1 fills slot 0, 0 fills slot 1, 1 fills slot 2, and 2 fills slot 3 and leaves
            // the outer loop. The other cases load the next masked text and reset position, mode
            // and limit.
            if(limit <= position) {
               String decoded = (new String(buffer)).intern();
               switch(next) {
               case 0:
                  target[index] = decoded;
                  target = temp;
                  index = 2;
                  encoded = "";
                  next = 1;
                  break;
               case 1:
                  target[index] = decoded;
                  target = temp;
                  index = 3;
                  encoded = "";
                  next = 2;
                  break;
               case 2:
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

      // The field is assigned only after all four slots are filled.
      messageParts = temp;
   }
}
