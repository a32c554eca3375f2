package com.torrovo.nxj.bpm.designer.drawing.graphics;

import com.torrovo.nxj.bpm.designer.ResourceLoader;
import com.torrovo.nxj.bpm.designer.Utils;
import com.torrovo.nxj.bpm.designer.XMLDrawingManager;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.drawing.cmd.CmdLogic;
import com.torrovo.nxj.bpm.designer.drawing.nodes.LogicNode;
import com.torrovo.nxj.bpm.designer.listeners.DesignerFrameListener;
import com.torrovo.nxj.bpm.i18n.Localizer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JOptionPane;

import org.jdom.Element;
import org.tigris.gef.presentation.FigGroup;
import org.tigris.gef.presentation.FigRect;
import org.tigris.gef.presentation.FigText;

/**
 * 
 * The Designer Logic fig with text inside it.
 * 
 */
public class LogicFig extends DesignerBaseFig implements RepaintableFig
{
	// Adding figs that define the looks of the element. We could derive the LogicFig from FigCircle and change the look only, but the privateData field would require to store text and add quite some more messing about with GEF
	private DesignerFigCircle	fig_circle;
	/**
	 * MIN_WIDTH and MIN_HEIGHT are also the initial circle size that the hard-coded port offsets
	 * in initialize assume.
	 */
	private DesignerFigText		text;
	private final int MIN_WIDTH  = 36;
	private final int MIN_HEIGHT = 36;
	/**
	 * These are static and non-final. loadLooks replaces them for figs built afterwards, while
	 * existing circles keep the colours they were created with. getDefaultColor always reports the
	 * current static value.
	 */
	private static Color FILLCOLOR = new Color(255,164,72);
	private static Color OUTLINECOLOR = new Color(128,0,0);
	private static Color TEXTCOLOR = new Color(0,0,0);
	
	// Final static strings
	public static final String LOGIC_NEGATION = "NOT";
	/**
	 * These three labels are the only values initFig accepts, compared ignoring case.
	 */
	public static final String LOGIC_CONJUNCTION = "AND";
	public static final String LOGIC_DISJUNCTION = "OR";
		
	// The UI id of this LogicFig.
	private String figId;
	// The line thickness.
	private float	lineThickness	= 1.0f;
		
		
	/**
	 * Default constructor.
	 */
	public LogicFig()
	{
		this(true);
	}
	
	
	/**
	 * Constructor; the flag is currently unused.
	 */
	public LogicFig(boolean introduceToProcessMediator)
	{
		initialize();
	}
	
	/**
	 * Starting classes.
	 */
	private void initialize()
	{
		// Creating fig_circle
		fig_circle = new DesignerFigCircle(0, 0, MIN_WIDTH, MIN_HEIGHT, OUTLINECOLOR, FILLCOLOR);
		// Text label
		text = new DesignerFigText(3, 6, 0, 0, null, null);
		text.setTextFilled(false);
		text.setPreferredDimension(MIN_WIDTH, MIN_HEIGHT, false);
		// New figs start as AND, which is also the default passed for drawing.defaultLogic in
		// initFig.
		text.setText(LOGIC_CONJUNCTION);
		text.setBotMargin(0);
		text.setLineWidth(0);
		text.setFontFamily("Dialog");
		text.setTextColor(TEXTCOLOR);
		text.setJustification(FigText.JUSTIFY_CENTER);
		// Place the text in the center
		translateToCenter(text, fig_circle);
		// Adding the fig & text
		addFig(fig_circle);
		addFig(text);
		// Adding ports to the Fig
		portFigs = new FigRect[4];
		// Each port is an 8x8 square centred on one side of the 36x36 circle. For example, the top
		// port's x is (36-8)/2 = 14 and the bottom port's y is 36-8 = 28. Index order is top,
		// bottom, right, left, and setBounds and setOwner rely on that order.
		portFigs[0] = new FigRect(14, 0, 8, 8);	// top
		portFigs[1] = new FigRect(14, 28, 8, 8);// bottom
		portFigs[3] = new FigRect(0, 14, 8, 8);	// left
		portFigs[2] = new FigRect(28, 14, 8, 8);// right
		// Set the border, fill,color inner area
		for ( int i = 0; i < portFigs.length; i++ )
		{
			// Ports are added as child figs of the group, so they are painted and hit-tested with
			// it.
			portFigs[i].setFilled(false);
			portFigs[i].setLineWidth(0);
			portFigs[i].setLineColor(Color.orange);
			addFig(portFigs[i]);
		}
	}
	
	/**
	 * Returns the text in the LogicFig. A string representing one of negation (NOT), conjunction (AND), disjunction (OR).
	 * 
	 * @return The text shown in the fig.
	 */
	public String getPrivateData()
	{
		return text.getText();
	}
	
	/**
	 * Initialise the ports: connection bindings with the ConnectionManager. Ports are only bound when the owner is a LogicNode.
	 */
	public void setOwner(Object own)
	{
		// Only a LogicNode owner binds ports. netPorts[i] is paired with portFigs[i], so the node
		// needs at least four ports, in the same top, bottom, right, left order.
		super.setOwner(own);
		// This can be null (f.e.: when added for painting purposes)
		if (!(own instanceof LogicNode))
			return;
		// Binds its ports for any edges to link to
		LogicNode node = (LogicNode) own;
		// Bind the ports to deal with edges
		for ( int i = 0; i < portFigs.length; i++ )
			this.bindPort(node.netPorts[i], portFigs[i]);
		// Set the connection ports
		this.setConnectionPorts(node.getNetPorts());
	}
	
	/**
	 * Sets the value (negation, conjunction) of the decision made in the LogicFig.
	 * 
	 * @param data
	 *            The string which represents the decision.
	 */
	public void setPrivateData(java.lang.String data)
	{
		text.setText(data);
	}

	/**
	 * Returns potential actions that can be taken on this fig: a `change logic' submenu followed by the general actions of the base fig.
	 * 
	 * @param me
	 *            The mouse event that caused this method to be called.
	 * @return A vector of the options.
	 * @see org.tigris.gef.base.Mode
	 */
	public Vector getPopUpActions(MouseEvent me)
	{
		// Make a new vector.
		Vector popUpActions = new Vector();
		// Adding an actionModel for changing the logic
		JMenu orderMenu = new JMenu("Change logic");
		// Only AND and OR are offered here, although initFig also accepts NOT.
		orderMenu.add(new CmdLogic(this, CmdLogic.AND));		
		orderMenu.add(new CmdLogic(this, CmdLogic.OR)); 
		popUpActions.addElement(orderMenu);
		// Adding separator
		popUpActions.add("separator");
		// Adding base actions
		popUpActions.addAll(super.getPopUpActions(me));
		// Return all the actions.
		return popUpActions;
	}
	
	/**
	 * Deletes this <code>LogicFig</code>.
	 */
	public void delete()
	{
		// Display delete question. If cancel is pressed, do nothing.
		String msg = Localizer.localizeWithParams("DesignerGUIMessages", "DeleteConfirm.fmt", Localizer.localize("DesignerGUIMessages", "LogicNode.txt"));
		String title = Localizer.localize("DesignerGUIMessages", "BPMDesigner.title");
		// Any answer other than OK, including closing the dialog, leaves the fig and the save flag
		// untouched.
		int result = JOptionPane.showConfirmDialog(DesignerFrameListener.getFrame(), msg, title, JOptionPane.OK_CANCEL_OPTION);
		// Check answer
		if (result == JOptionPane.OK_OPTION)
		{
			// OK. Delete it
			if (getGroup() instanceof FigGroup)
				((FigGroup)getGroup()).removeFig(this);		
			// The fig leaves its enclosing FigGroup, if any, before the base delete.
			super.delete();
			/// Update the canvas to save the changes.
			DesignerFrameListener.getCurrentDrawingPanel().setShouldSave(true);
		}
	}

	/**
	 * <p>
	 * Returns the string id that is used in the UI layer to uniquely identify this LogicFig.
	 * </p>
	 * @return the string id that is used in the UI layer, null if this is not yet set.
	 */
	public String getFigId()
	{
		return this.figId;
	}

	/**
	 * <p>
	 * Sets the string id that is used in the UI layer to uniquely identify this LogicFig.
	 * </p>
	 * @param newId the new id 
	 */
	public void setFigId(String newId)
	{
		this.figId = newId;
	}

	/**
	 * Overrides the default implementation to make the neccessary changes to the contained Figs. This will resize the circle and place the text always in the center of the fig.
	 * 
	 * @param g
	 *            The graphics to draw on.
	 */
	public void paint(Graphics g)
	{
		// Get rectangle
		Rectangle hb = getHandleBox();
		// The handle box is used since while drawing we want to adjust
		// to the change while the bounds are still unchanged.
		int h = hb.height;
		int w = hb.width;
		int x = hb.x;
		int y = hb.y;
		// Changing attributes of the circle
		fig_circle.setX(x);
		fig_circle.setY(y);
		fig_circle.setWidth(w);
		fig_circle.setHeight(h);
		// Re-position the label
		translateToCenter(text, fig_circle);

		Graphics2D g2d = (Graphics2D) g;	// pobierz obiekt graficzny (kontekst)w wersji Java2D
		// As in LogicEdge, this stroke remains on the Graphics after painting.
		BasicStroke bs = new BasicStroke(getLineThickness());
		g2d.setStroke(bs);					// ustaw nowy jego atrybut
		super.paint(g2d);					// wybierz wersję bazową metody paint()
	}
	
	/**
	 * Returns the port under the given point, but only when the current mode is not a select mode; otherwise returns null.
	 */
	public Object hitPort(int x, int y)
	{
		Object obj = null;
		// Any mode whose toString contains "Select" (case-sensitive) reports no port, so null is
		// returned while such a mode is active.
		if (DesignerGlobals.mode().toString().indexOf("Select") == -1)
		{
			// If the mode is not select
			obj = deepHitPort(x, y);
		}// End if statement checking if mode is select.
		return obj;
	}// End method call.

	// Core Interface methods
	/**
	 * Sets the bounds of the figure contained within this LogicFig, overrides the default implementation to take into account the port rectangles around the figure.
	 * 
	 * @param x
	 *            x position of the new bounds.
	 * @param y
	 *            y position of the new bounds.
	 * @param w
	 *            width of the new bounds.
	 * @param h
	 *            height of the new bounds.
	 */
	public void setBounds(int x, int y, int w, int h)
	{
		// The old bounds are captured before the fields change, so the property change event
		// carries both values.
		Rectangle oldBounds = getBounds();
		// Setting core
		_x = x;
		_y = y;
		_w = w;
		_h = h;
		// Set for fig circle only, as _w, _h part of these core ones
		fig_circle.setBounds(_x, _y, _w, _h);
		// Update the portFigs accordingly
		portFigs[0].setLocation( _x+(_w - 8) / 2, _y);
		portFigs[1].setLocation(_x + (_w - 8) / 2, _y + _h - 8);
		portFigs[3].setLocation(_x, _y + (_h - 8) / 2);
		portFigs[2].setLocation(_x + _w - 8, _y + (_h - 8) / 2);
		// Notify the change in property
		firePropChange("bounds", oldBounds, getBounds());
		// Recalculate any edges joining it.
		computEdgeRoutes();
	}
	
	/**
	 * The minimum size of a logic fig is 36*36.
	 */
	public Dimension getMinimumSize()
	{
		// This is the same size the circle starts with in initialize.
		return new Dimension(MIN_WIDTH, MIN_HEIGHT);
	}

	/**
	 * Always return the static default color
	 * @return the static color variable
	 */
	public Color getDefaultColor()
	{
		return FILLCOLOR;
	}
	
	/**
	 * Method that saves the default look of the LogicFigs on the propery file 
	 * passed to the object
	 * @param config the Property file object 
	 */
	public static void saveLooks(Properties config)
	{
		// These keys match the ones loadLooks reads, so saved colours load back unchanged.
		config.setProperty("LF_FILLCOLOR", Utils.makeStringFromColor(FILLCOLOR));
		config.setProperty("LF_OUTLINECOLOR", Utils.makeStringFromColor(OUTLINECOLOR));
		config.setProperty("LF_TEXTCOLOR", Utils.makeStringFromColor(TEXTCOLOR));
	}

	/**
	 * Method that loads the Look parameters for LogicFigs from the property file,
	 * and it sets it to the static variables of the LogicFig class.
	 * @param config the Property file from which the looks will be loaded
	 */
	public static void loadLooks(Properties config)
	{
		// Fall back to default values when a property is missing
		TEXTCOLOR = Utils.makeColorFromString(config.getProperty("LF_TEXTCOLOR","0 0 0"));
		// The defaults equal the initial field values, so a missing key resets that colour to the
		// built-in one rather than keeping the current value.
		FILLCOLOR = Utils.makeColorFromString(config.getProperty("LF_FILLCOLOR","255 164 72"));
		OUTLINECOLOR = Utils.makeColorFromString(config.getProperty("LF_OUTLINECOLOR","128 0 0"));
	}
	
	/**
	 * <p>
	 * Method implemented to do the copy of the object, as required by the interface. Review comments in the {@link DesignerBaseFig super class} for behaviour details.
	 * </p>
	 */
	public DesignerBaseFig copy()
	{
		// setOwner is never called on the copy, so its ports stay unbound. figId and line
		// thickness are not carried over.
		LogicFig logicFig = new LogicFig();
		// Copy label
		logicFig.setPrivateData(new String(getPrivateData()));
		// Copy location and size
		logicFig.setBounds(getBounds());
		return logicFig;
	}
	
	/**
	 * <p>
	 * Method that does the real copy of the object as needed, setting parameters to the one passed
	 * </p>
	 * @param fig the LogicFig from which to copy all values
	 */
	public void copy(LogicFig fig)
	{
		// Copy label
		setPrivateData(new String(fig.getPrivateData()));
		// Copy location and size
		setBounds(_x,_y,fig.getWidth(),fig.getHeight());
	}

	/**
	 * Method implemented from Interface; with a warning it behaves like delete(), otherwise it deletes without asking.
	 * @param showWarning whether to ask for confirmation first
	 */
	public void delete(boolean showWarning)
	{
		// With no warning, this runs the same steps delete() performs after OK.
		if (showWarning)
			delete();
		else
		{
			if (getGroup() instanceof FigGroup)
				((FigGroup)getGroup()).removeFig(this);		
			super.delete();
			/// Update the canvas to save the changes.
			DesignerFrameListener.getCurrentDrawingPanel().setShouldSave(true);
		}
	}
	
	/**
	 * Transforming a LogicFig into an Element is not supported.
	 * 
	 * @return always null
	 */
	public Element toElement()
	{
		return null;
	}
	
	
	
	/**
	 * This method initialises the attributes for the LogicFig from its XML element:
	 * the logic attribute, the position and the optional size.
	 * 
	 * @param elem_figProperties
	 *            The element of the figure
	 */
	public void initFig(Element elem_figProperties)
	{
		// If the logic attribute is missing, the current label stays, which is AND for a new fig.
		String logic = elem_figProperties.getAttributeValue("logic");
		// If label is not null
		if (logic!= null)
		{
			// An unknown value shows an error dialog and falls back to drawing.defaultLogic, with
			// AND as the default. Accepted values are stored in upper case, so "or" becomes "OR".
			if ( !logic.equalsIgnoreCase(LogicFig.LOGIC_DISJUNCTION)
				&& !logic.equalsIgnoreCase(LogicFig.LOGIC_CONJUNCTION)
				&& !logic.equalsIgnoreCase(LogicFig.LOGIC_NEGATION))
			{
				String msg = Localizer.localizeWithParams("DesignerGUIMessages", "UnknownLogic.fmt",ResourceLoader.getMessage("drawing.defaultLogic", LogicFig.LOGIC_CONJUNCTION));
				String title = Localizer.localize("DesignerGUIMessages", "LoadError.title");
				JOptionPane.showMessageDialog(DesignerGlobals.getDesignerFrame(), msg, title, JOptionPane.ERROR_MESSAGE);			
				setPrivateData(ResourceLoader.getMessage("drawing.defaultLogic", LogicFig.LOGIC_CONJUNCTION));
			}
			else
				setPrivateData(logic.toUpperCase());
		}
		// The element must have a position child that contains a point. JDOM returns null for a
		// missing child, which fails on the next call.
		Element position = elem_figProperties.getChild("position");
		Element pointEle = position.getChild("point");
		// Get point details from <point> tag
		Point point = XMLDrawingManager.getPointFromElement(pointEle);
		// Setting size if it has one
		Element sizeEle = elem_figProperties.getChild("size");
		// Size is optional and is applied before the location. Without it, the fig keeps its
		// current size.
		if ( sizeEle != null )
			XMLDrawingManager.setSizeFromElement(this, sizeEle);
		// Setting location
		this.setLocation(point);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String getFillColorString()
	{
		Color color = fig_circle.getFillColor();
		return Utils.makeStringFromColor(color);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String getTextColorString()
	{
		Color color = text.getTextColor();
		return Utils.makeStringFromColor(color);
	}

	/**
	 * {@inheritDoc}
	 */
	public String getLineColorString()
	{
		Color color = fig_circle.getLineColor();
		return Utils.makeStringFromColor(color);
	}
	
    /**
     * Method that takes a thickness value as input, and sets it to the object.
     * @param lineThickness the float that represents the thickness of the line.
     */
	public void setLineThickness(float lineThickness)
	{
		this.lineThickness = lineThickness;
	}

	/**
	 * Method that returns the line thickness of the fig
	 * @return the line thickness
	 */
	public float getLineThickness()
	{
		return this.lineThickness;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getFontName()
	{
		String fontName = text.getFont().getName();
		return (fontName == null) ? "Dialog" : fontName;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setFontName(String fontName)
	{
		// A null name falls back to Dialog, the family set in initialize.
		text.setFontFamily((fontName == null) ? "Dialog" : fontName);
	}

	/**
	 * {@inheritDoc}
	 */
	public void setTextBoldened(boolean shouldBeBoldened)
	{
		text.setBold(shouldBeBoldened);
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isTextBoldened()
	{
		return text.getBold();
	}

	/**
	 * {@inheritDoc}
	 */
	public void setTextItalicized(boolean shouldBeItalicized)
	{
		text.setItalic(shouldBeItalicized);
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isTextItalicized()
	{
		return text.getItalic();
	}

	/**
	 * {@inheritDoc}
	 */	
	public void setTextUnderlined(boolean shouldBeUnderlined)
	{
		text.setUnderline(shouldBeUnderlined);
	}

	/**
	 * {@inheritDoc}
	 */	
	public boolean isTextUnderlined()
	{
		return text.getUnderline();
	}

	/**
	 * {@inheritDoc}
	 */
	public int getFontSize()
	{
		return text.getFontSize();
	}

	/**
	 * {@inheritDoc}
	 */
	public void setFontSize(int size)
	{
		// Zero or negative sizes become 11.
		text.setFontSize((size <= 0) ? 11 : size);
	}

	/**
	 * {@inheritDoc}
	 */
	public Color getFillColor()
	{
		return fig_circle.getFillColor();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Color getTextColor()
	{
		return text.getTextColor();
	}

	/**
	 * {@inheritDoc}
	 */
	public Color getLineColor()
	{
		return fig_circle.getLineColor();
	}
}
