/*
 * Runs the given suites one at a time. Each selected suite is started and then polled every 500 ms
 * until it stops running; unselected suites are skipped. The loop ends after the last index, when
 * the array is null, when TestSuite.stopRequested is set before the next suite, or after the first
 * index if TestCase.controlFlag is set.
 */
package com.velbelix.opensphere.testengine;

final class TestSuite$6 extends Thread {
   final TestSuite[] testSuites;

   TestSuite$6(TestSuite[] suites) {
      this.testSuites = suites;
   }

   @Override
   public void run() {
      try {
         boolean flag = TestCase.controlFlag;
         int index = 0;

         // stopRequested is checked only between suites, so a suite that is already running is
         // waited out before the stop takes effect.
         while(!TestSuite.stopRequested) {
            if(this.testSuites == null) {
               return;
            }

            if(index < this.testSuites.length) {
               if(this.testSuites[index].isSelected()) {
                  this.testSuites[index].startExecution();

                  // Waits until the started suite has finished.
                  do {
                     try {
                        Thread.sleep(500L);
                     } catch (InterruptedException e) {
                     }
                  } while(this.testSuites[index].isRunning());
               }

               ++index;
            } else {
               return;
            }

            if(flag) {
               break;
            }
         }
      } catch (Throwable thrown) {
         // Rethrows any throwable from the loop unchanged instead of wrapping it.
         throw sneakyThrow(thrown);
      }
   }

   // Rethrows any throwable without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The unchecked cast to T lets a checked throwable leave without a throws clause. Declaring
      // a RuntimeException return type lets callers write throw at the call site.
      throw (T) thrown;
   }
}
