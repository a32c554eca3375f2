package com.torrovo.nxj.bpm.designer.test;

import junit.framework.Test;

/** Runs the first commit's JUnit 3 suite with the other tests. */
public class MasterTestSuiteRunTest {

	/**
	 * JUnit 3 runners find the suite through this static suite() method.
	 */
	public static Test suite() {
		return MasterTestSuite.suite();
	}
}
