/*
 * Background thread that checks every three seconds whether the designer's main frame is showing,
 * then hides and disposes the splash window and ends.
 */
package com.torrovo.nxj.bpm.designer.graphics;

import com.torrovo.nxj.bpm.designer.Designer;

import javax.swing.JWindow;

public class SplashThread extends Thread {
	
	private JWindow window;
	private boolean isFinished = false;
	
	public SplashThread () {
		super("SplashThread");
	}

	public SplashThread (String threadName, JWindow window) {
		super(threadName);
		this.window = window;
	}
	
	/**
	 * Ends the loop only after the current three-second sleep finishes.
	 */
	public void stopNow()  {
		isFinished = true;
	}

	public void run() {
		try { 			
			while (!isFinished) {
				this.sleep(3000);
				// close the splash window once the main frame is up
				if (Designer.isMainFrameShowing()) {
					window.setVisible(false);
					window.dispose();
					isFinished = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
