package com.torrovo.nxj.bpm.util;

import java.security.SecureRandom;

/**
 * Generator of globally unique ids.
 * <p>
 * An id has four hexadecimal fields separated by ':' (for example
 * <code>ff808081:56f631:f5ec307de5:-7f19</code>): a random node number drawn once
 * per virtual machine, a second random number of this virtual machine, the time in
 * milliseconds and a counter. The ':' matters: objects whose id contains none are
 * taken to be not yet stored.
 */
public class UniqueId
{
	private static final String prefix;
	private static long lastTime = System.currentTimeMillis();
	private static short count = Short.MIN_VALUE;

	static
	{
		SecureRandom random = new SecureRandom();
		prefix = Integer.toHexString(random.nextInt()) + ":"
			+ Integer.toHexString(random.nextInt() & 0xffffff) + ":";
	}

	private UniqueId()
	{
	}

	/**
	 * @return a new id, different from every other id given out
	 */
	public static synchronized String getId()
	{
		if (count == Short.MAX_VALUE)
		{
			// counter used up for this millisecond: wait for the next one
			long now = System.currentTimeMillis();
			while (now <= lastTime)
			{
				try
				{
					Thread.sleep(1);
				}
				catch (InterruptedException e)
				{
				}
				now = System.currentTimeMillis();
			}
			lastTime = now;
			count = Short.MIN_VALUE;
		}
		else
			count++;
		return prefix + Long.toHexString(lastTime) + ":" + Integer.toString(count, 16);
	}
}
