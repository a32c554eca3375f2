package org.tigris.gef.graph.presentation;

import java.awt.Point;
import java.util.Hashtable;

import junit.framework.TestCase;

import org.tigris.gef.base.Layer;
import org.tigris.gef.base.LayerPerspective;
import org.tigris.gef.graph.GraphModel;
import org.tigris.gef.presentation.FigEdge;
import org.tigris.gef.presentation.FigEdgePoly;
import org.tigris.gef.presentation.FigNode;
import org.tigris.gef.presentation.FigRect;

/** Placing nodes, connecting their ports and moving a node, through the GEF stand-in (J23/J24). */
public class ConnectAndRouteTest extends TestCase {

	/** A port that refuses ports of its own node and makes TestEdges. */
	static class TestPort extends NetPort {
		TestPort(NetNode parent) {
			super(parent);
		}

		public boolean canConnectTo(GraphModel gm, Object anotherPort) {
			return ((NetPort) anotherPort).getParent() != getParent();
		}

		protected Class defaultEdgeClass(NetPort other) {
			return TestEdge.class;
		}
	}

	public static class TestEdge extends NetEdge {
		private FigEdgePoly line = new FigEdgePoly();

		public String getId() {
			return "edge";
		}

		public FigEdge makePresentation(Layer lay) {
			return line;
		}
	}

	/** A 40x20 box with one 10x10 port Fig in its middle. */
	static class TestNode extends NetNode {
		FigNode fig;
		TestPort port;

		public void initialize(Hashtable args) {
			port = new TestPort(this);
			addPort(port);
			fig = new FigNode();
			fig.addFig(new FigRect(0, 0, 40, 20));
			FigRect portFig = new FigRect(15, 5, 10, 10);
			fig.addFig(portFig);
			fig.setOwner(this);
			fig.bindPort(port, portFig);
		}

		public String getId() {
			return "node";
		}

		public FigNode makePresentation(Layer lay) {
			return fig;
		}
	}

	public void testConnectAddsEdgeAndMovingNodeReroutesIt() {
		DefaultGraphModel gm = new DefaultGraphModel();
		LayerPerspective lay = new LayerPerspective("diagram", gm);
		TestNode a = new TestNode();
		TestNode b = new TestNode();
		a.initialize(null);
		b.initialize(null);
		b.fig.setLocation(200, 0);
		// the designer adds the Fig first, then the node
		lay.add(a.fig);
		gm.addNode(a);
		lay.add(b.fig);
		gm.addNode(b);
		assertEquals(2, lay.getContents().size());

		assertNull("a port may not connect to its own node", gm.connect(a.port, a.port));
		Object edge = gm.connect(a.port, b.port);
		assertTrue(gm.getEdges().contains(edge));
		assertTrue(a.port.getEdges().contains(edge));
		FigEdge fe = (FigEdge) lay.presentationFor(edge);
		assertNotNull("edge shown in the layer", fe);
		assertSame(b.fig, fe.getDestFigNode());
		assertEquals(new Point(20, 10), fe.getFirstPoint());
		assertEquals(new Point(220, 10), fe.getLastPoint());

		b.fig.translate(0, 100);
		assertEquals(new Point(220, 110), fe.getLastPoint());
		assertEquals(new Point(20, 10), fe.getFirstPoint());
	}
}
