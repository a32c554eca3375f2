package com.torrovo.nxj.bpm.designer.drawing.ports;

import static com.torrovo.nxj.bpm.designer.drawing.DrawingKit.*;

import com.torrovo.nxj.bpm.designer.drawing.cmd.DesignerCmdCreateNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.ActivityNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.DesignerNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.StartNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.StopNode;
import com.torrovo.nxj.bpm.designer.drawing.nodes.TimerToolNode;
import com.torrovo.nxj.bpm.designer.graphics.DrawingPanel;

import org.tigris.gef.graph.MutableGraphModel;

import junit.framework.TestCase;

/**
 * The port rules a connection rests on, asked through the drawing's graph model as the connection
 * mode does: the source port decides which destination it accepts.
 */
public class PortRulesTest extends TestCase {

	public void testSourcePortDecidesWhichConnectionsAreAllowed() throws Exception {
		final DrawingPanel panel = newDrawing();
		try {
			onEdt(() -> {
				MutableGraphModel gm = (MutableGraphModel) panel.getGraphModel();
				// The start node is made directly, not through DesignerCmdCreateNode like the
				// others.
				DesignerNode start = new StartNode();
				DesignerNode a = node(ActivityNode.class), b = node(ActivityNode.class);
				DesignerNode stop = node(StopNode.class), timer = node(TimerToolNode.class);

				// canConnect is asked from source port to destination port, so the order of the
				// two arguments matters.
				assertTrue(gm.canConnect(port(a), port(b)));
				assertTrue(gm.canConnect(port(start), port(a)));   // start's logic port into an activity
				assertTrue(gm.canConnect(port(a), port(stop)));
				assertFalse(gm.canConnect(port(a), port(start)));  // nothing goes into the start node
				assertFalse(gm.canConnect(port(stop), port(a)));   // nothing leaves a stop node
				assertFalse(gm.canConnect(port(start), port(stop)));
				assertFalse(gm.canConnect(port(a), port(timer)));
				// The second port of the same node: a connection between two ports of one node is
				// refused.
				assertFalse(gm.canConnect(port(a), a.getNetPorts()[1])); // not to itself
			});
		} finally {
			close(panel);
		}
	}

	private static DesignerNode node(Class type) {
		return (DesignerNode) new DesignerCmdCreateNode(type, false, "node").makeNode();
	}

	private static Object port(DesignerNode node) {
		// Each node is connected through its first net port. The port rules above rest on index 0.
		return node.getNetPorts()[0];
	}
}
