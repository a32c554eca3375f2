/*
 * Draws and manages a swimlane on a process-designer canvas. It is a group figure with a rounded
 * body, a fixed-height header band with a centred label, four port squares, and a companion node
 * that is created and bound when the figure is built. Constructors clamp the requested size, and
 * initFig then builds the sub-figures and assigns a unique id. The figure keeps three things: a
 * table of contained activities keyed by id string, an ACE list whose first entry is the lane's
 * ACE, and an optional policy. Removing, copying and XML loading pass these through
 * SwimLaneManager and the XML drawing helpers. setBounds and superTranslate refuse any bounds that
 * overlap another swimlane in the current editor, and paint refits the body and header to the
 * handle box on every repaint.
 */
package com.torrovo.nxj.bpm.designer.drawing.graphics;

import com.torrovo.nxj.bpm.designer.DrawingMediator;
import com.torrovo.nxj.bpm.designer.ResourceLoader;
import com.torrovo.nxj.bpm.designer.Utils;
import com.torrovo.nxj.bpm.designer.XMLDrawingManager;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerEditor;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.drawing.cmd.CmdShowSwimLaneMenu;
import com.torrovo.nxj.bpm.designer.drawing.nodes.SwimLaneNode;
import com.torrovo.nxj.bpm.designer.drawing.util.SwimLaneManager;
import com.torrovo.nxj.bpm.designer.graphics.DrawingPanel;
import com.torrovo.nxj.bpm.designer.graphics.PSGr;
import com.torrovo.nxj.bpm.designer.graphics.ProcessTree;
import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;
import com.torrovo.nxj.bpm.designer.listeners.SwimlaneDialogAdapter;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerPolicy;
import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.processMediation.ACE;
import com.torrovo.nxj.bpm.i18n.Localizer;
import com.torrovo.nxj.bpm.util.UniqueId;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.jdom.Element;
import org.tigris.gef.base.Editor;
import org.tigris.gef.base.SelectionManager;
import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigRRect;
import org.tigris.gef.presentation.FigRect;
import org.tigris.gef.presentation.FigText;

public class SwimLaneFig extends DesignerBaseFig
{
	/**
	 * Body rectangle, which paint stretches to the full handle box on every repaint.
	 */
	private FigRRect baseFig ;
	/**
	 * Header band: same width as the body but always LABELBOX_HEIGHT tall, with the label centred
	 * on it.
	 */
	private FigRRect blackFig ;
	private FigText text ;
	private final int LABELBOX_HEIGHT = 30 ;
	/**
	 * Despite the name, MIN_WIDTH and MIN_HEIGHT hold the starting size chosen by a constructor,
	 * already clamped to the TRUE_ minimums. initFig reads them, so they must be set before it
	 * runs. The no-argument constructor uses the initial 200 by 100.
	 */
	private int MIN_WIDTH = 200 ;
	private int MIN_HEIGHT = 100 ;
	/**
	 * Hard lower bounds, applied by the sizing constructors and by setBounds, and reported by
	 * getMinimumSize.
	 */
	private static final int TRUE_MIN_WIDTH = 100 ;
	private static final int TRUE_MIN_HEIGHT = 50 ;
	private SwimLaneNode swimlaneNode ;
	public final static String STR_PRE_SWIMLANE_DESCRIPTION = "SwimLanePolicy for " ;

	private Point _selectAnchor = new Point( 0, 0 ) ;

	private Rectangle _selectRect = new Rectangle( 0, 0, 0, 0 ) ;

	/**
	 * Only element 0 is ever read, by getACE. setAce keeps at most one entry, but addACE appends
	 * without limit.
	 */
	private Vector aces = new Vector() ;
	private Object id ;
	private DesignerPolicy policy ;
	/**
	 * Maps id.toString() to the ProcessFig. Every lookup and removal must use the same string
	 * form.
	 */
	private Hashtable activities = new Hashtable() ;
	private int iwidth ;
	private int iheight ;
	/**
	 * copy() carries the policy over only when this flag is true.
	 */
	private boolean usePolicy = false ;
	private String rootLabelPath ;

	public static final String DEFAULT_NAME = "SwimLane" ;

	private static int count = 0 ;
	private long lastEdited = 0 ;

	/**
	 * Static, so all lanes share these colours. initFig reads them at construction, so reassigning
	 * them in loadLooks affects only lanes built afterwards.
	 */
	private static Color TOPCOLOR = new Color( 59, 219, 150 ) ;
	private static Color BODYCOLOR = new Color( 184, 240, 216 ) ;
	private static Color OUTLINECOLOR = new Color( 86, 140, 116 ) ;

	/**
	 * Uses the default name, runs the under-me check, and leaves policy use enabled.
	 */
	public SwimLaneFig( int aX, int aY, int boxWidth, int boxHeight )
	{
		this( aX, aY, boxWidth, boxHeight, DEFAULT_NAME, true , false ) ;
	}

	public SwimLaneFig( int aX, int aY, int boxWidth, int boxHeight, boolean doInitialIncludeFigsCheck )
	{
		this( aX, aY, boxWidth, boxHeight, DEFAULT_NAME, doInitialIncludeFigsCheck, false ) ;
	}

    /**
     * Reads position and size from the element through the four-argument element constructor, with
     * the check flag passed through.
     */
    public SwimLaneFig(Element elem_figProperties, boolean doInitialIncludeFigsCheck)
    {
        this( elem_figProperties, DEFAULT_NAME, doInitialIncludeFigsCheck , false) ;
    }

    public SwimLaneFig( int aX, int aY, int boxWidth, int boxHeight, boolean doInitialIncludeFigsCheck, boolean useNoPolicy )
	{
		this( aX, aY, boxWidth, boxHeight, DEFAULT_NAME, doInitialIncludeFigsCheck, useNoPolicy ) ;
	}


	/**
	 * Places the lane at (100, 50), using the initial MIN_WIDTH and MIN_HEIGHT fields as its size.
	 */
	public SwimLaneFig()
	{
		initFig( 100, 50, true, false ) ;
	}

	/**
	 * Creates a swimlane from the position and size stored in the given fig properties element.
	 */
    public SwimLaneFig( Element elem_figProperties, String name, boolean doInitialIncludeFigsCheck, boolean useNoPolicy )
    {
        // The element must contain position/point and size children, or the chained getChild calls
        // fail. A missing or non-numeric size attribute makes parseInt throw, and that is caught
        // below.
        Element position = elem_figProperties.getChild( "position" ) ;
        Element pointEle = position.getChild( "point" ) ;
        Point point = XMLDrawingManager.getPointFromElement( pointEle ) ;
        Element sizeEle = elem_figProperties.getChild( "size" ) ;
        String str_height = sizeEle.getAttributeValue( "height" ) ;
        int height = 0 ;
        try
        {
            height = Integer.parseInt( str_height ) ;
        }
        catch( NumberFormatException e )
        {
            // Fallback height, equal to TRUE_MIN_HEIGHT.
            height = 50 ;
        }

        // Example: height "30" gives 30, which is below 50, so MIN_HEIGHT becomes 50. Height "300"
        // stays 300.
        MIN_HEIGHT  = (height < TRUE_MIN_HEIGHT) ? TRUE_MIN_HEIGHT : height ;
        String str_width = sizeEle.getAttributeValue( "width" ) ;
        int width = 0 ;
        try
        {
            width = Integer.parseInt( str_width ) ;
        }
        catch( NumberFormatException e )
        {
            // Fallback width, equal to TRUE_MIN_WIDTH.
            width = 100 ;
        }
        
        MIN_WIDTH = (width < TRUE_MIN_WIDTH) ? TRUE_MIN_WIDTH : width ;
        
        initFig( point.x, point.y, doInitialIncludeFigsCheck, useNoPolicy ) ;
        
    }


	public SwimLaneFig( int aX, int aY, int boxWidth, int boxHeight, String name
        , boolean doInitialIncludeFigsCheck, boolean useNoPolicy )
	{
        // Example: boxWidth 80 becomes 100, while boxWidth 250 is kept. The name argument is not
        // used here; the label is set in initFig.
        MIN_WIDTH = (boxWidth < TRUE_MIN_WIDTH) ? TRUE_MIN_WIDTH : boxWidth ;
        MIN_HEIGHT = (boxHeight < TRUE_MIN_HEIGHT) ? TRUE_MIN_HEIGHT : boxHeight ;
        initFig( aX, aY, doInitialIncludeFigsCheck, useNoPolicy ) ;
	}
	
	
	/**
	 * Builds the body, header and label, then the ports, and adds them in that order. These are
	 * not ProcessFigs, so addFig passes them straight to the group. The body is MIN_HEIGHT tall
	 * when that exceeds 30, otherwise 40; the sizing constructors always give at least 50.
	 */
	private void initFig( int aX, int aY, boolean doInitialIncludeFigsCheck, boolean useNoPolicy )
	{
		baseFig = new FigRRect( aX, aY, MIN_WIDTH, MIN_HEIGHT > LABELBOX_HEIGHT ? MIN_HEIGHT : LABELBOX_HEIGHT + 10, OUTLINECOLOR , BODYCOLOR) ;
		baseFig.setLineWidth( 1 ) ;
		baseFig.setLineColor( OUTLINECOLOR ) ;
		baseFig.setCornerRadius( 10 ) ;

		blackFig = new FigRRect( aX, aY, MIN_WIDTH, LABELBOX_HEIGHT, OUTLINECOLOR, TOPCOLOR ) ;
		blackFig.setCornerRadius( 10 ) ;
		blackFig.setLineWidth( 1 ) ;

		text = new FigText( aX, aY, 30, 50 ) ;
		text.setFilled( false ) ;
		text.setText( "SwimLane" ) ;
		text.setTextColor( Color.black ) ;
		text.setLineWidth( 0 ) ;
		text.setFontFamily( "Dialog" ) ;
		text.setFontSize( 12 ) ;
		text.setBold( false ) ;
		text.setJustification( 30 ) ;

		addFig( baseFig ) ;
		addFig( blackFig ) ;
		addFig( text ) ;

		// Add the ports
		portFigs = new FigRect[4] ;
		// top
		portFigs[0] = new FigRect( aX + ( MIN_WIDTH - 8 ) / 2, aY, 8, 8 ) ;
		// bottom
		portFigs[2] = new FigRect( aX + ( MIN_WIDTH - 8 ) / 2, aY + MIN_HEIGHT - 8, 8, 8 ) ;
		// left
		portFigs[3] = new FigRect( aX, aY + ( MIN_HEIGHT - 8 ) / 2, 8, 8 ) ;
		// right
		portFigs[1] = new FigRect( aX + MIN_WIDTH - 8, aY + ( MIN_HEIGHT - 8 ) / 2, 8, 8 ) ;

		// Ports are indexed clockwise: 0 top, 1 right, 2 bottom, 3 left. setBounds and setOwner
		// rely on this order. Example: MIN_WIDTH 200 at aX 0 puts the top port at x 96, an 8-pixel
		// square centred on the edge.
		for( int i = 0 ; i < portFigs.length ; i++ )
		{
			portFigs[i].setFilled( false ) ;
			portFigs[i].setLineWidth( 0 ) ;
			portFigs[i].setLineColor( Color.orange ) ;
			addFig( portFigs[i] ) ;
		}

		// Now create an associated SwimlaneNode
		swimlaneNode = new SwimLaneNode() ;
		// The node is created and initialised with this fig before an id is assigned. The under-me
		// check runs last, so it sees the finished figure.
		swimlaneNode.initialize( this ) ;
		
		setSwimLaneId(UniqueId.getId()) ;
		
        if( doInitialIncludeFigsCheck )
        {
            doSwimlaneUnderMeCheck( this ) ;
        }
	}


	public String getPrivateData()
	{
		// Wraps the current label as text="...". setPrivateData takes plain label text.
		return "text=\"" + text.getText() + "\"" ;
	}


	public void setOwner( Object own )
	{
		// Ports are bound only when the owner is a SwimLaneNode. Each node.netPorts[i] is paired
		// with portFigs[i], so both arrays must use the same index order.
		super.setOwner( own ) ;

		if( !( own instanceof SwimLaneNode ) )
		{
			return ;
		}

		SwimLaneNode node = (SwimLaneNode) own ;

		// Bind its ports
		for( int i = 0 ; i < portFigs.length ; i++ )
		{
			bindPort( node.netPorts[i], portFigs[i] ) ;
		}
	}


	public void setPrivateData( String data )
	{
		text.setText( data ) ;
		// Re-centres the label over the header after its text changes.
		DesignerBaseFig.translateToCenter( text, blackFig ) ;
	}


	public void mouseClicked( MouseEvent me )
	{
		// Only an unconsumed double-click opens the editor. Consuming the event stops other
		// handlers from reacting to it as well.
		if( !me.isConsumed() && me.getClickCount() == 2 )
		{
			doEdit( true ) ;
			me.consume() ;
		}
	}


    public void doEdit(boolean swimlaneIsInDrawing)
    {
        // The current drawing panel's mediator is looked up in both modes, so a drawing panel must
        // exist even when editing a clipboard copy. Clipboard mode gives the dialog an empty
        // mediation map and no process tree.
        DesignerFrameListener sfl = DesignerGlobals.getDesignerFrameListener() ;
        SwimlaneDialogAdapter adapter = new SwimlaneDialogAdapter( sfl ) ;
        DrawingMediator drawingMediator = DesignerFrameListener.getCurrentDrawingPanel().getDrawingMediator() ;
        adapter.setClipboardEditingMode( swimlaneIsInDrawing == false ) ;
        
        if( swimlaneIsInDrawing )
        {
            adapter.showDialog( drawingMediator.getProcessMediationMap(), this, drawingMediator.getProcessTree() ) ;
        }
        else
        {
            adapter.showDialog( new HashMap(), this, null) ;
        }
    }


	public Vector getPopUpActions( MouseEvent me )
	{
		// The edit-ACE command comes first, then a "separator" marker string, then the inherited
		// actions.
		Vector popUpActions = new Vector() ;
		popUpActions.add( new CmdShowSwimLaneMenu( this, CmdShowSwimLaneMenu.editACE ) ) ;
		popUpActions.addElement( "separator" ) ;
		popUpActions.addAll( super.getPopUpActions( me ) ) ;
		return popUpActions ;
	}


	public String getLabel()
	{
		return text.getText() ;
	}


	public ACE getACE()
	{
		// Returns null when no ACE has been set.
		return aces.isEmpty() ? null : ( ACE ) aces.get( 0 ) ;
	}


	public void setAce( ACE newAce )
	{
		// Replaces the whole list; passing null leaves the lane with no ACE.
		clearACEList() ;
		if( newAce != null )
			addACE( newAce ) ;
	}


	public Vector getACEs()
	{
		// Returns the live list itself, so changes made by callers affect this fig.
		return aces ;
	}


	public void clearACEList()
	{
		aces.clear() ;
	}


	public void addACE( ACE newAce )
	{
		aces.add( newAce ) ;
	}


	public void setSwimLaneId( Object newId )
	{
		id = newId ;
	}


	/**
	 * Paints my base figure
	 */
	public void paint( Graphics g )
	{
		// Re-syncs the body and header to the handle box on each paint, so any size setBounds gave
		// them is overridden here. The header keeps its fixed height whatever the lane's height.
		int h = getHandleBox().height ;
		int w = getHandleBox().width ;
		int x = getHandleBox().x ;
		int y = getHandleBox().y ;
		baseFig.setX( x ) ;
		baseFig.setY( y ) ;
		baseFig.setWidth( w ) ;
		baseFig.setHeight( h ) ;

		blackFig.setX( x ) ;
		blackFig.setY( y ) ;
		blackFig.setWidth( w ) ;
		blackFig.setHeight( LABELBOX_HEIGHT ) ;
		translateToCenter( text, blackFig ) ;

		if( g instanceof PSGr )
		{
		}

		super.paint( g ) ;
	}


	public Object getSwimLaneId()
	{
		return id ;
	}


	/*
	 * Adds the Activity to my list of activities and marks the ProcessFig as belonging to a swimlane.
	 */
	public void addActivity( Object id, ProcessFig activity )
	{
		// The string key must match the form used by removeActivity and containsActivity. The
		// setBounds call below reapplies the current box, which repositions the ports, reroutes
		// edges and fires a bounds change. If the box overlaps another lane, setBounds returns
		// without doing any of this.
		activities.put( id.toString(), activity ) ;
		activity.setBelongsToSwimLane( true ) ;

		// this is a hack.
		int h = getHandleBox().height ;
		int w = getHandleBox().width ;
		int x = getHandleBox().x ;
		int y = getHandleBox().y ;

		setBounds( x, y, w, h ) ;
	}


	/** 
	 * Removes the Activity from my list of activities.
	 * 
	 * @param id BPMObjectId of activity to remove
	 */
	public void removeActivity( Object id )
	{
		// Removal uses the same toString key as addActivity. An unknown id has no effect.
		activities.remove( id.toString() ) ;
	}


    /** 
     * Removes the Activity from my list of activities and removes the user policy
     * associated with the activity.
     * 
     * @param activity ProcessFig to be removed from the swimlane.
     * 
     */
    public void removeActivity( ProcessFig activity )
	{
		// ACL and policy entries are removed through SwimLaneManager before the activity is
		// unflagged and dropped from the table. The table key is rebuilt as a BPMObjectId from the
		// process id, so it only matches if addActivity was given an id with the same string form.
		// Each of the activity's edges is then detached, and every edge is cast to
		// DesignerFigEdgePoly.
		com.torrovo.nxj.bpm.engine.processMediation.Process process = activity.getProcess() ;

		if( getACE() != null )
		{
			SwimLaneManager.removeSwimLaneACL( activity, this ) ;
		}

		if( getPolicy() != null )
		{
			SwimLaneManager.removeDesignerPolicy( DesignerGlobals.getProcessTree(), activity, this ) ;
		}

		activity.setBelongsToSwimLane( false ) ;
		removeActivity( new BPMObjectId( process.getId() ) ) ;
		removeFig( activity ) ;

		Iterator iter = activity.getFigEdges().iterator() ;

		while( iter.hasNext() )
		{
			removeFig( (DesignerFigEdgePoly)iter.next() ) ;
		}
	}


	public boolean containsActivity( String key )
	{
		// An empty table, or any key not stored exactly as given, returns false.
		if( activities.size() < 1 )
		{
			return false ;
		}

		if( activities.containsKey( key ) )
		{
			return true ;
		}

		return false ;
	}


	public Enumeration getActivities()
	{
		return activities.elements() ;
	}
	
	
	public void setBounds( int x, int y, int w, int h )
	{
        // Overlapping proposals are ignored completely: nothing moves and no event fires. The
        // check runs on the unclamped rectangle.
        if( isIntersectingAnotherSwimlane( new Rectangle( x, y, w, h ) ) )
        {
            return ;
        }
        
		// Minimum ensurance
		h = h < TRUE_MIN_HEIGHT ? TRUE_MIN_HEIGHT : h ;
		// Example: a request of 60 by 40 becomes 100 by 50.
		w = w < TRUE_MIN_WIDTH ? TRUE_MIN_WIDTH : w ;
		Iterator iter = _figs.iterator() ;

		while( iter.hasNext() )
		{
			Fig f = (Fig)iter.next() ;

			// Only the body and header are scaled here; the label and ports are placed separately.
			if( f.isDisplayed() && f != text && ( f == baseFig || f == blackFig ) )
			{
				// Offsets scale proportionally, but size grows only by the whole-number ratio and
				// never shrinks. Example: old width 200, new width 300 gives a factor of 1, so the
				// width is unchanged; a new width of 400 gives a factor of 2. paint later snaps
				// both figures to the handle box.
				int newX = _w == 0 ? x : ( x + ( f.getX() - _x ) * w / _w ) ;
				int newY = _h == 0 ? y : ( y + ( f.getY() - _y ) * h / _h ) ;
				int newW = _w == 0 ? 0 : ( f.getWidth() * Math.max( w / _w, 1 ) ) ;
				int newH = _h == 0 ? 0 : ( f.getHeight() * Math.max( h / _h, 1 ) ) ;
				f.setBounds( newX, newY, newW, newH ) ;
			}
		}
		
		// The old bounds are captured before the fields change, so the "bounds" event carries both
		// the before and after rectangles.
		Rectangle oldBounds = getBounds() ;
		_x = x ;
		_y = y ;
		_w = w ;
		_h = h ;
		// Ports are re-centred on each edge for the new size. Example: _x 0, _w 300 puts the top
		// port at x 146.
		portFigs[0].setLocation( _x + ( _w - 8 ) / 2, _y ) ;
		portFigs[2].setLocation( _x + ( _w - 8 ) / 2, _y + _h - 8 ) ;
		portFigs[3].setLocation( _x, _y + ( _h - 8 ) / 2 ) ;
		portFigs[1].setLocation( _x + _w - 8, _y + ( _h - 8 ) / 2 ) ;

		computEdgeRoutes() ;
        
		firePropChange( "bounds", oldBounds, getBounds() ) ;
	}
	
	
	/** 
	 * Determines whether the proposed <code>myBounds</code> intersect with another SwimLane in the drawing.
	 * @param myBounds The proposed bounds this SwimLane is moving to
	 * @return true if this SwimLane intersects with any others in the drawing, false otherwise
	 */
    protected boolean isIntersectingAnotherSwimlane( Rectangle myBounds )
    {
        // Checks each swimlane in the current editor except this one, by identity. The first
        // overlap found returns true, and an editor with no other lanes returns false.
        Enumeration enum_swimlanes = ((DesignerEditor)DesignerGlobals.curEditor()).getSwimLanes() ;
        SwimLaneFig anotherSlf = null ;
        
        while( enum_swimlanes.hasMoreElements() )
        {
            anotherSlf = (SwimLaneFig)enum_swimlanes.nextElement() ;
            
            if( anotherSlf != this )
            {
                if( anotherSlf.intersects( myBounds ) )
                {
                    return true ;
                }
            }
        }
        
        return false ;
    }
	
	
	public Dimension getMinimumSize()
	{
		// Reports the hard minimums, not the starting size held in MIN_WIDTH and MIN_HEIGHT.
		return( new Dimension( TRUE_MIN_WIDTH, TRUE_MIN_HEIGHT ) ) ;
	}

	private final int NORTH = 0 ;
	private final int SOUTH = 1 ;
	private final int EAST = 2 ;
	private final int WEST = 3 ;

	/**
	 * Moves a fig contained in the swimlane so that it lies within the given rectangle.
	 * 
	 * @param f
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 */
	private void setContentPosition( Fig f, int x, int y, int w, int h )
	{
		// Does nothing when the fig is already inside. Otherwise, an overflow on the left or top
		// snaps the fig to that edge, and an overflow on the right or bottom shifts it back by the
		// overflow amount. Example: a fig at x 90, 30 wide, in a rectangle at x 0, 100 wide, has
		// its right edge at 120 and is moved to x 70.
		Rectangle figRect = new Rectangle( f.getX(), f.getY(), f.getWidth(), f.getHeight() ) ;
		Rectangle resizeRect = new Rectangle( x, y, w, h ) ;

		// Check horizontal shifts
		int figEdge = figRect.x + figRect.width ;
		int resizeEdge = resizeRect.x + resizeRect.width ;

		if( !resizeRect.contains( figRect ) )
		{
			if( figRect.x < resizeRect.x )
			{
				f.setX( resizeRect.x ) ;
			}
			else if( figEdge > resizeEdge )
			{
				f.setX( figRect.x - Math.abs( figEdge - resizeEdge ) ) ;
			}

			// Check vertical shifts
			figEdge = figRect.y + figRect.height ;
			resizeEdge = resizeRect.y + resizeRect.height ;

			if( figRect.y < resizeRect.y )
			{
				f.setY( resizeRect.y ) ;
			}
			else if( figEdge > resizeEdge )
			{
				f.setY( figRect.y - Math.abs( figEdge - resizeEdge ) ) ;
			}
		}
	}


	private ProcessFig getNextContent( int x, int y, int w, int h, int direction )
	{
		ProcessFig nextPF = null ;
		Enumeration procFigs = getActivities() ;
		int i = 0 ;
		ProcessFig f = null ;

		if( direction == NORTH )
		{
			int figEdge = f.getY() + f.getHeight() ;
			int resizeEdge = y + h ;
			int max = y ;
			while( procFigs.hasMoreElements() )
			{
				f = (ProcessFig)procFigs.nextElement() ;
				if( figEdge > max )
				{
					max = f.getY() ;
					nextPF = f ;
				}
			}
		}
		else if( direction == SOUTH )
		{
			int min = f.getY() + f.getHeight() ;

			while( procFigs.hasMoreElements() )
			{
				f = (ProcessFig)procFigs.nextElement() ;

				if( f.getX() < min )
				{
					min = f.getX() ;
					nextPF = f ;
				}
			}
		}
		else if( direction == EAST )
		{
			int min = f.getX() + f.getWidth() ;

			while( procFigs.hasMoreElements() )
			{
				f = (ProcessFig)procFigs.nextElement() ;

				if( f.getX() < min )
				{
					min = f.getX() ;
					nextPF = f ;
				}
			}
		}
		else if( direction == WEST )
		{
			int figEdge = f.getX() + f.getWidth() ;
			int resizeEdge = x + w ;
			int max = x ;
			while( procFigs.hasMoreElements() )
			{
				f = (ProcessFig)procFigs.nextElement() ;
				if( figEdge > max )
				{
					max = figEdge ;
					nextPF = f ;
				}
			}

		}
		return nextPF ;
	}


	public void updatePolicy( DesignerPolicy policy )
	{
		// Replaces the policy reference only. It does not set usePolicy or link the policy back to
		// this lane.
		this.policy = policy ;
	}


	public DesignerPolicy getPolicy()
	{
		return policy ;
	}


	public void setUsePolicy( boolean use )
	{
		usePolicy = use ;
	}


	public boolean getUsePolicy()
	{
		return usePolicy ;
	}


	public void createDefaultPolicy()
	{
		// Builds a new policy from the predefined "_SwimlaneToolPolicy" template, then copies its
		// parameters and type. The event, source, language and back-link are then set to fixed
		// values. The description uses the label at this moment, so renaming the lane later does
		// not change it. usePolicy is left as it is.
		DesignerPolicy tempPolicy = (DesignerPolicy) ResourceLoader.getPredefinedPolicies().get(
            "_SwimlaneToolPolicy" ) ;
		policy = new DesignerPolicy( tempPolicy ) ;
		policy.populateParameters( tempPolicy.getParameters() ) ;
		policy.setPolicyType( tempPolicy.getPolicyType() ) ;
		policy.setEventName( "ProcessStarted" ) ;
		policy.setEventSource( "ProcessCommandService" ) ;
		policy.setDescription( STR_PRE_SWIMLANE_DESCRIPTION + getLabel() ) ;
		policy.setLanguage( "java" ) ;
		policy.setSwimLaneFig( this ) ;
	}


	public void clearPolicyParameters()
	{
		// Requires a policy to exist; call createDefaultPolicy or updatePolicy first.
		policy.setParameters( null ) ;
	}


	
	
	/*
	 * returns the string form of the process of the current editor
	 */
	public String getLabelPathRoot()
	{
		// Reads the process of the current editor, not of any drawing this lane belongs to.
		return( ((DesignerEditor)DesignerGlobals.curEditor()).getProcessMediator().getProcess().toString() ) ;
	}


	public long getLastEdited()
	{
		return lastEdited ;
	}


	public void setLastEdited( long lastEdited )
	{
		this.lastEdited = lastEdited ;
	}


	public void delete()
	{
		// Both messages are built from the same localised "swimlane" noun.
		String msg = Localizer.localizeWithParams(
            "DesignerGUIMessages",
            "DeleteConfirm.fmt",
            ResourceLoader.getMessage( "swimlane.fig", "swimlane" ) ) ;

		String title = Localizer.localizeWithParams(
            "DesignerGUIMessages",
            "DeleteConfirmTitle.fmt",
            ResourceLoader.getMessage( "swimlane.fig", "swimlane" ) ) ;

		int result = JOptionPane.showConfirmDialog(
            null,
            msg,
            title,
            JOptionPane.YES_NO_OPTION,
            JOptionPane.WARNING_MESSAGE ) ;

		// Only YES deletes. The lane is selected while SwimLaneManager.delete runs, deselected,
		// and then removed from the drawing, which is marked as needing a save. delete(false) uses
		// the same steps.
		if( result == JOptionPane.YES_OPTION )
		{
			Editor ce = DesignerGlobals.curEditor() ;
			SelectionManager sm = ce.getSelectionManager() ;
			sm.select( this ) ;
			SwimLaneManager.delete( getSwimLaneId().toString() ) ;
			sm.deselect( this ) ;
			super.delete() ;
			DesignerFrameListener.getCurrentDrawingPanel().setShouldSave( true ) ;
		}
	}


	public void mouseReleased( MouseEvent e )
	{
		// Re-runs the under-me check after every mouse release, for example after a drag ends.
		doSwimlaneUnderMeCheck( this ) ;
	}




	/**
	 * Removes the Fig from this swimlane's contained figs and detaches it from this group.
	 */
	public void removeFig( Fig f )
	{
		// Figs that are not children are ignored. Clearing the group stops the fig pointing back
		// at this lane. The activities table is left alone; removeActivity updates it.
		if( !_figs.contains( f ) )
		{
			return ;
		}

		Rectangle bboxG = getBounds() ;
		_figs.remove( f ) ;
		f.setGroup( null ) ;
	}


	public static void saveLooks( Properties config )
	{
		// These keys are the ones loadLooks reads back.
		config.setProperty( "SLF_BODYCOLOR", Utils.makeStringFromColor( BODYCOLOR ) ) ;
		config.setProperty( "SLF_OUTLINECOLOR", Utils.makeStringFromColor( OUTLINECOLOR ) ) ;
		config.setProperty( "SLF_TOPCOLOR", Utils.makeStringFromColor( TOPCOLOR ) ) ;
	}


	public static void loadLooks( Properties config )
	{
		// The fallback values are the same colour components as the initial fields.
		TOPCOLOR = Utils.makeColorFromString( config.getProperty( "SLF_TOPCOLOR", "59 219 150" ) ) ;
		BODYCOLOR = Utils.makeColorFromString( config.getProperty( "SLF_BODYCOLOR", "184 240 216" ) ) ;
		OUTLINECOLOR = Utils.makeColorFromString( config.getProperty( "SLF_OUTLINECOLOR", "86 140 116" ) ) ;
	}


	public DesignerBaseFig copy()
	{
		// The copy is built at the origin with this lane's current size and skips the under-me
		// check. It gets its own unique id and no activities. The ACE is rebuilt from its type,
		// name and role rather than shared. The policy is copied only when usePolicy is true, and
		// the copy is linked to the new lane.
		int w = _w ;
		int h = _h ;

		SwimLaneFig newSwimLane = ( new SwimLaneFig( 0, 0, w, h, "SwimLane",  false, false ) ) ;
		newSwimLane.setSwimlaneName( new String( getLabel() ) ) ;
		if( getACE() != null )
		{
			ACE origACE = getACE() ;
			newSwimLane.setAce( new ACE(
                origACE.getType(),
                origACE.getName(),
                origACE.getRole() ) ) ;
		}

		if( getUsePolicy() )
		{
			newSwimLane.policy = (DesignerPolicy)getPolicy().copy() ;
			newSwimLane.usePolicy = true ;
			newSwimLane.policy.setSwimLaneFig( newSwimLane ) ;
		}

		return newSwimLane ;
	}


	public void setSwimlaneName( String name )
	{
		// The label is not re-centred here; the next paint centres it.
		text.setText( name ) ;
	}


	/**
	 * Takes on the size, name, ACE and policy of the given swimlane. If a policy is copied,
	 * the original policy is removed from each activity and the new one is applied to them.
	 * 
	 * @param slfToCopy - SwimlaneFig which this instance will take on the properties of
	 */
	public void copy( SwimLaneFig slfToCopy )
	{
		// Keeps this lane's position and takes the other lane's size through setBounds, which may
		// refuse the change. The ACE is replaced only when the source has one. The policy is
		// replaced only when the source's policy has parameters. The old policy is first stripped
		// from each activity while this.policy still refers to it, then the copy is installed and
		// applied to every activity.
		ProcessFig procFig = null ;
		setBounds( _x, _y, slfToCopy.getWidth(), slfToCopy.getHeight() ) ;
		setSwimlaneName( new String( slfToCopy.getLabel() ) ) ;

		// if the given ACE is not null, then replace the original ACE
		if( slfToCopy.getACE() != null )
		{
			ACE ace = slfToCopy.getACE() ;
			setAce( new ACE(
                ace.getType(),
                ace.getName(),
                ace.getRole() ) ) ;
		}

		if( slfToCopy.policy != null && slfToCopy.getPolicy().getParameters().size() > 0 )
		{
			Enumeration activities = getActivities() ;
			ProcessTree processTree = DesignerGlobals.getProcessTree() ;
			while( activities.hasMoreElements() )
			{
				procFig = (ProcessFig)activities.nextElement() ;
				SwimLaneManager.removeDesignerPolicy( processTree, procFig, this ) ;
			}

			// now replace the policy
			policy = (DesignerPolicy)slfToCopy.getPolicy().copy() ;
			usePolicy = slfToCopy.usePolicy ;
			policy.setSwimLaneFig( this ) ;

			activities = getActivities() ;
			while( activities.hasMoreElements() )
			{
				procFig = (ProcessFig)activities.nextElement() ;
				SwimLaneManager.update( procFig, this ) ;
			}
		}
	}


	/**
	 * Translates a Figure by dx and dy.
	 */
	public void translate( int dx, int dy )
	{
		// Children are moved without an overlap check, and timer, start and stop figs stay where
		// they are. superTranslate is the checked entry point.
		Rectangle oldBounds = getBounds() ;

		int figCount = _figs.size() ;
		for( int figIndex = 0 ; figIndex < figCount ; figIndex++ )
		{
			Fig fig = (Fig)_figs.get( figIndex ) ;
			// timer, start and stop figs are not moved with the swimlane
			if( !( fig instanceof FigTimerTool ) && !( fig instanceof StopFig ) && !( fig instanceof StartFig ) )
			{
				fig.translate( dx, dy ) ;
			}
		}

		_x += dx ;
		_y += dy ;

		firePropChange( "bounds", oldBounds, getBounds() ) ;
	}


	/**
	 * Deletes this swimlane, asking for confirmation only if showWarning is true.
	 */
	public void delete( boolean showWarning )
	{
		// false skips the confirmation dialog but performs the same steps as a confirmed delete().
		if( showWarning )
		{
			delete() ;
		}
		else
		{
			Editor ce = DesignerGlobals.curEditor() ;
			SelectionManager sm = ce.getSelectionManager() ;
			sm.select( this ) ;
			SwimLaneManager.delete( getSwimLaneId().toString() ) ;
			sm.deselect( this ) ;
			super.delete() ;
			DesignerFrameListener.getCurrentDrawingPanel().setShouldSave( true ) ;
		}
	}


	public void superTranslate( int dx, int dy )
	{
        // Tests the moved rectangle at the current size. An overlap cancels the whole move rather
        // than stopping at the neighbour.
        if( isIntersectingAnotherSwimlane( new Rectangle( _x + dx, _y + dy, _w, _h ) ) )
        {
            return ;
        }
        
		translate( dx, dy ) ;
	}


	/**
	 * Process figs not contained within the bounds of this swimlane either enlarge the swimlane
	 * or are shrunk to fit, and are placed at its top right corner.
	 */
	public void addFig( Fig fig )
	{
		// Only ProcessFigs not already inside are adjusted. If no neighbour is in the way, the
		// lane grows from its own origin to the larger of each dimension. Otherwise the fig
		// shrinks to the smaller of each dimension.
		if( (fig instanceof ProcessFig) && !getBounds().contains( fig.getBounds() ) )
		{
			int newWidth = _w < fig.getWidth() ? fig.getWidth() : _w ;
			int newHeight = _h < fig.getHeight() ? fig.getHeight() : _h ;
			Rectangle newBounds = new Rectangle( _x, _y, newWidth, newHeight ) ;

			if( !isIntersectingAnotherSwimlane( newBounds ) )
			{
				// Resize this swimlane to contain the fig
				setBounds( newBounds ) ;
			}
			else
			{
				// Swimlane will not be resized so size figure smaller to fit
				newWidth = _w < fig.getWidth() ? _w : fig.getWidth() ;
				// Example: a lane 200 by 100 and a fig 250 by 40 give a fig of 200 by 40.
				newHeight = _h < fig.getHeight() ? _h : fig.getHeight() ;

				fig.setBounds( _x, _y, newWidth, newHeight ) ;
			}

			// Puts the fig at the top-right corner: x = _x + _w minus the fig width, y = _y.
			// Example: a lane at (0, 0) that has grown to 250 wide puts a 250-wide fig at x 0.
			fig.setLocation( _x + _w - fig.getWidth(), _y ) ;
		}
		super.addFig( fig ) ;
	}


	public void calcBounds()
	{
		Rectangle bbox = null ;
		int figCount = _figs.size() ;
		for( int figIndex = 0 ; figIndex < figCount ; figIndex++ )
		{
			Fig f = (Fig)_figs.get( figIndex ) ;
			if( f.isDisplayed() )
			{
				// Move process figs that stick out back inside the swimlane
				if( f instanceof ProcessFig && !getBounds().contains( f.getBounds() ) )
				{
					// Bounds are tested against the lane's bounds from before this recalculation.
					// The bottom and right rules run after the top and left ones, so they win.
					// Example: a lane at y 0, 100 tall, and a fig at y -10, 120 tall: the fig
					// first gets y 0, then y -20 so that its bottom lines up with the lane's
					// bottom.
					int newX = f.getX() ;
					int newY = f.getY() ;
					if( f.getY() < getY() )
					{
						newY = _y ;
					}
					if( ( ( f.getY() + f.getHeight() ) > ( _y + _h ) ) )
					{
						newY = _y + _h - f.getHeight() ;
					}
					if( f.getX() < _x )
					{
						newX = _x ;
					}
					if( ( ( f.getX() + f.getWidth() ) > ( _x + _w ) ) )
					{
						newX = _x + _w - f.getWidth() ;
					}
					f.setLocation( newX, newY ) ;
				}
				if( bbox == null )
				{
					bbox = f.getBounds() ;
				}
				else
				{
					bbox.add( getSubFigBounds( f ) ) ;
				}
			}
		}

		// With no displayed children the lane collapses to a zero rectangle at the origin.
		// Otherwise the union of displayed children is used, with _extraFrameSpace added to the
		// height.
		if( bbox == null )
		{
			bbox = new Rectangle( 0, 0, 0, 0 ) ;
		}
		_x = bbox.x ;
		_y = bbox.y ;
		_w = bbox.width ;
		_h = bbox.height + _extraFrameSpace ;
	}


	public org.jdom.Element toElement()
	{
		return null ;
	}


	public boolean isEditable()
	{
		return( true ) ;
	}


	public void initFig(
        Element elem_figProperties,
        com.torrovo.nxj.bpm.engine.processMediation.Process process,
        DrawingPanel drawingPanel )
	{
		// When an ace child exists, the label becomes the ACE name and the ACE is rebuilt from the
		// type, name and role attributes. A non-numeric type makes parseInt throw.
		if( elem_figProperties.getChild( "ace" ) != null )
		{
			Element ace = elem_figProperties.getChild( "ace" ) ;
			setPrivateData( ace.getAttributeValue( "name" ) ) ;
			setAce( new ACE( Integer.parseInt( ace.getAttributeValue( "type" ) ), ace.getAttributeValue( "name" ), 
                ace.getAttributeValue( "role" ) ) ) ;
		}

		// Finds the first child named "policy". The loop resets the variable on each non-match, so
		// a non-null value after the loop means one was found.
		Iterator iter = elem_figProperties.getChildren().iterator() ;
		Element elem_policy = null ;
		while( iter.hasNext() )
		{
			elem_policy = (Element)iter.next() ;
			if( elem_policy.getName().compareTo( "policy" ) == 0 )
			{
				break ;
			}

			elem_policy = null ;
		}
		
		if( elem_policy != null )
		{
			// If a policy element is present, this method returns before looking for an operand.
			return ;
		}
		
		// load the policy from the operand element
		iter = elem_figProperties.getChildren().iterator() ;
		// Finds the first "operand" child the same way as the policy search above.
		Element elem_operand = null ;
		while( iter.hasNext() )
		{
			elem_operand = (Element)iter.next() ;
			if( elem_operand.getName().compareTo( "operand" ) == 0 )
			{
				break ;
			}

			elem_operand = null ;
		}
		
		if( elem_operand != null )
		{
		    // When a drawing panel is given, the designer loader is used with that panel's
		    // mediator; otherwise the process-viewer loader is used.
		    if( drawingPanel != null )
		    {
		        com.torrovo.nxj.bpm.designer.XMLDrawingManager.loadSwimlanePolicy(process, drawingPanel.getDrawingMediator(), elem_operand, this, null) ;
		    }
			else
			{
                com.torrovo.nxj.bpm.processViewer.XMLDrawingManager.loadSwimlanePolicy( elem_operand, this ) ;
			}
		}

	}
	
	
}
