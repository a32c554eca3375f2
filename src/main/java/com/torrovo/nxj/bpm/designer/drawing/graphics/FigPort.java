/*
 * Lets a figure set and get its net port, or one by index.
 */
package com.torrovo.nxj.bpm.designer.drawing.graphics;

import org.tigris.gef.graph.presentation.NetPort;

public interface FigPort
{

  void setPort(NetPort port);

  NetPort getPort();

  NetPort getPort(int index);
}
