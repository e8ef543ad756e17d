/*
 * Worker whose construct step runs the owning suite's tests and returns runTests' result as the
 * worker's value.
 */
package com.velbelix.opensphere.testengine;

import com.velbelix.swing.process.SwingWorker;

class TestSuite$3 extends SwingWorker {
   final TestSuite testSuite;

   TestSuite$3(TestSuite ts) {
      this.testSuite = ts;
   }

   public Object construct() {
      return this.testSuite.runTests();
   }
}
