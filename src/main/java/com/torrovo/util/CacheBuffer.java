package com.torrovo.util;

import java.awt.Component;

/**
 * Start-up of the BPM client cache buffer.
 * <p>
 * The clients keep no data in a cache buffer of their own yet; starting it only
 * makes sure that the splash window given to it is shown while the application
 * goes on loading.
 */
public class CacheBuffer
{
	private CacheBuffer()
	{
	}

	/**
	 * Starts the cache buffer.
	 * @param splash the splash window showing during start-up (a <code>Component</code>), or null
	 * @param showSplash whether the splash window is to be shown meanwhile
	 */
	public static void BPMCacheBuffer(Object splash, boolean showSplash)
	{
		if (showSplash && splash instanceof Component)
			((Component) splash).setVisible(true);
	}
}
