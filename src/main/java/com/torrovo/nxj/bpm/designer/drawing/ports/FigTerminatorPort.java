package com.torrovo.nxj.bpm.designer.drawing.ports;

import org.tigris.gef.graph.GraphModel;
import org.tigris.gef.graph.presentation.NetNode;
import org.tigris.gef.graph.presentation.NetPort;

/**
 * FigTerminatorPort is a special port.  It does not allow any connections.
 */
public class FigTerminatorPort extends NetPort
{
    /** Constructor
     * @param parent parent
     */
    public FigTerminatorPort(NetNode parent)
    {
        super(parent);
        setHighlight(true);
    }
    
    /**
    * Returns the class of edge to create: always ConnectionEdge.
    * @param other other netport
    * @return edge class
    */
   @Override
   protected Class defaultEdgeClass(NetPort other)
   {
       try
       {
           // Uses the same edge class as ConnectionPort, although this port never accepts a
           // connection.
           return Class.forName("com.torrovo.nxj.bpm.designer.drawing.base.ConnectionEdge");
       }
       catch (ClassNotFoundException ignore)
       {
           return null;
       }
   }
   
    /**
     * @return false.  This port doesn't allow connections
     * @param gm graph model
     * @param anotherPort another port
     */
    @Override
    public boolean canConnectTo(GraphModel gm, Object anotherPort)
    {
        // Refused for every other port whatever its type, so no edge is ever drawn from this port.
        return false;
    }

}
