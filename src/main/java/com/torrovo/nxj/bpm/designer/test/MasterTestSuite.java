/*
 * JUnit 3 suite that gathers test classes by simple name from the designer test package, wrapping
 * each in its own TestSuite. Running main with class names limits the run to those classes.
 */
package com.torrovo.nxj.bpm.designer.test;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestResult;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class MasterTestSuite extends TestSuite {


  protected static final String DESIGNER =
      "com.torrovo.nxj.bpm.designer.test" + ".";

  protected static String[] testClasses = {
    "ProcessMediationTest"
  };


  public MasterTestSuite() {
    loadTests(testClasses);
  }

  public MasterTestSuite(String[] classNames) {
    loadTests(classNames);
  }

  public static Test suite() {
     return new MasterTestSuite();
  }


  /**
   * Each name is prefixed with DESIGNER, so "ProcessMediationTest" loads the class of that name in
   * this package. A name that cannot be loaded adds a placeholder TestCase named after it instead
   * of a suite, and loading continues with the remaining names.
   */
  protected void loadTests(String[] classNames) {
    for (int i=0; i < classNames.length; i++) {
      try {
          addTest(
            new TestSuite(
                Class.forName(DESIGNER+classNames[i])));
      }
      catch (ClassNotFoundException err) {
        addTest(new TestCase(classNames[i]) {
          public TestResult run() {
            fail("Class not found");
            return null;
          }
        });
      }
    }
  }


  public static void main(String[] args) {
      if (args.length>0)
          TestRunner.run(new MasterTestSuite(args));
      else
          TestRunner.run(new MasterTestSuite(testClasses));
  }
}
