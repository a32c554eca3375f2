/*
 * Draws and manages a diagram note: a polygon with a cut top-right corner as background, a text
 * figure holding the note's content, a dog-ear image on that corner and four small port
 * rectangles, one per edge, for connections. setBounds moves every child itself and, when asked,
 * reflows the text into the new size. setPrivateData stores text, may grow the figure to fit it,
 * and records the text's measured size in MIN_WIDTH and MIN_HEIGHT, which getMinimumSize and
 * zero-size setBounds calls fall back on. Fill and outline colours are class-wide statics saved to
 * and loaded from Properties, and initFig restores size, then text, then position.
 */
package com.torrovo.nxj.bpm.designer.drawing.graphics;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.Utils;
import com.torrovo.nxj.bpm.designer.XMLDrawingManager;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.drawing.nodes.NoteFigNode;
import com.torrovo.nxj.bpm.designer.listeners.NoteEditorDialogAdapter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

import org.jdom.Element;
import org.tigris.gef.base.Editor;
import org.tigris.gef.base.SelectionManager;
import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigGroup;
import org.tigris.gef.presentation.FigImage;
import org.tigris.gef.presentation.FigPoly;
import org.tigris.gef.presentation.FigRect;
import org.tigris.gef.presentation.FigText;
import org.tigris.gef.util.ResourceLoader;

public class NoteFig extends DesignerBaseFig implements RepaintableFig
{
	private FigPoly		   baseFig;
	private DesignerFigText	myNote;
	/**
	 * Start at 200 by 120 to build the default shape; setPrivateData and setBounds later overwrite
	 * them with measurements taken from the text.
	 */
	private int			   MIN_WIDTH                = 200;
	private int			   MIN_HEIGHT               = 120;
	private static int	   MARGIN                   = 10;
	private Point		   _selectAnchor            = new Point(0, 0);
	private Rectangle	   _selectRect              = new Rectangle(0, 0, 0, 0);
	private boolean		   usePolicy                = false;
	private String		   rootLabelPath;
	private final Font     MYFONT                   = new Font("Dialog", Font.PLAIN, 11);
	/**
	 * FILLCOLOR and OUTLINECOLOR are read by the constructor, so colours changed through loadLooks
	 * reach only notes built afterwards.
	 */
	private static Color   FILLCOLOR                = new Color(0xDD, 0xFA, 0xA0);
	private static Color   OUTLINECOLOR             = new Color(0x99, 0xCC, 0x33);
	private static Color   TEXTCOLOR                = Color.black;
	private FigImage       figDogEar                = null;

	public NoteFig()
	{
		super();
		// The points trace the outline with a 16 px corner cut off; for 200 by 120 they are (0,0),
		// (184,0), (200,16), (200,120), (0,120), (0,0), and indices 1 and 2 are the corner that
		// setBounds rewrites.
		int[] xPoints = {0, MIN_WIDTH - 16, MIN_WIDTH, MIN_WIDTH, 0, 0};
		int[] yPoints = {0, 0, 16, MIN_HEIGHT, MIN_HEIGHT, 0};
		Polygon polygon = new Polygon(xPoints, yPoints, xPoints.length);
		this.baseFig = new FigPoly(OUTLINECOLOR, FILLCOLOR);
		this.baseFig.setPolygon(polygon);
		this.baseFig.setLineWidth(1);
		this.baseFig.setRectilinear(false);

		// The text covers the whole default area, is inset 16 px on each side and has a zero line
		// width, so only the polygon outline frames the note.
		myNote = new DesignerFigText(0, 0, MIN_WIDTH, MIN_HEIGHT, null, null);
		myNote.setTextFilled(false);
		myNote.setTextColor(Color.black);
		myNote.setLineWidth(0);
		myNote.setJustification(FigText.JUSTIFY_LEFT);
		myNote.setFontFamily("Dialog");
		myNote.setFontSize(11);

		myNote.setTopMargin(16);
		myNote.setBotMargin(16);
		myNote.setLeftMargin(16);
		myNote.setRightMargin(16);
		addFig(this.baseFig);
		addFig(this.myNote);
		ClassLoader classLoader = DesignerBaseFig.getResourceClassLoader();
		Image image = ResourceLoader.lookupIconResource("dogear", classLoader).getImage();
		this.figDogEar = new FigImage(0, 0, image);
		this.figDogEar.setLocation(MIN_WIDTH - figDogEar.getWidth(), 0);
		addFig(this.figDogEar);

		// port order: 0 = top, 1 = right, 2 = bottom, 3 = left
		portFigs = new FigRect[4];
		// Each port is an 8 by 8 square centred on its edge; for the default size the top port
		// sits at (96,0) and the right one at (192,56).
		portFigs[0] = new FigRect((MIN_WIDTH - 8) / 2, 0, 8, 8);
		portFigs[2] = new FigRect((MIN_WIDTH - 8) / 2, MIN_HEIGHT - 8, 8, 8);
		portFigs[3] = new FigRect(0, (MIN_HEIGHT - 8) / 2, 8, 8);
		portFigs[1] = new FigRect(MIN_WIDTH - 8, (MIN_HEIGHT - 8) / 2, 8, 8);
		for (int i = 0; i < portFigs.length; i++)
		{
			portFigs[i].setFilled(false);
			portFigs[i].setLineWidth(0);
			portFigs[i].setLineColor(Color.orange);
			// The array index of each port must match the node port it is bound to in setOwner.
			addFig(portFigs[i]);
		}

	}

	// DesignerBaseFig interface methods
	public String getPrivateData()
	{
		return myNote.getText();
	}

	public void setPrivateData(String data)
	{
		// Null or blank input is ignored, so this form never clears an existing note.
		if(null == data || data.trim().length() == 0)
			return;
		setPrivateData(data, true);
	}

	public void setPrivateData(String data, boolean doResize)
	{
		// The text is laid out at the current figure size before it is set, so wrapping uses _w
		// and _h; the two-argument form expects non-null data because it trims it.
		this.myNote.setPreferredDimension(this._w, this._h, false);
		this.myNote.setText(data.trim());
		if (doResize)
		{
			resize();
		}
		// After any resize, the minimums become the widest word's width and the text's height,
		// which later zero-size setBounds calls reuse.
		this.MIN_WIDTH = this.myNote.getLongestWordWidth();
		this.MIN_HEIGHT = this.myNote.getHeight();
	}

	private void resize()
	{
		if (!getBounds().contains(myNote.getBounds()))
		{
			Dimension goldenRect = myNote.getGoldenRect();
			if (!getBounds().contains(new Rectangle(goldenRect.width, goldenRect.height)))
			{
				// Passing false keeps setBounds from reflowing the text that was just laid out.
				setBounds(_x, _y, goldenRect.width, goldenRect.height, false);
			}
		}

	}

	protected static NoteEditorDialogAdapter adapter = null;

	public void mouseClicked(MouseEvent me)
	{
		if (!me.isConsumed())
		{
			// The editor adapter is static, created for the first note double-clicked and reused
			// afterwards, with each call passing the note being edited.
			if (me.getClickCount() == 2)
			{
				if (adapter == null)
				{
					adapter = new NoteEditorDialogAdapter(DesignerGlobals.getDesignerFrameListener(), this);
				}
				adapter.showDialog(this);

			}
		}
		// The event is consumed whether or not a dialog was shown.
		me.consume();
	}

	/* This draws the actual drawing */
	public void paint(Graphics g)
	{

		int h = getHandleBox().height;
		int w = getHandleBox().width;
		int x = getHandleBox().x;
		int y = getHandleBox().y;

		// The background is re-synced to the handle box on every paint before the children are
		// drawn, and the stroke width comes from lineThickness.
		baseFig.setX(x);
		baseFig.setY(y);
		baseFig.setWidth(w);
		baseFig.setHeight(h);
		translateToCenter(myNote, baseFig);
		Graphics2D g2d = (Graphics2D) g;
		BasicStroke bs = new BasicStroke(getLineThickness());
		g2d.setStroke(bs);
		super.paint(g2d);
	}

	private final int HORIZONTALLY    = 1;
	private final int VERTICALLY      = 2;

	/*
	 * This function is to be used to center f1 within f2 horizontally
	 * or vertically
	 */
	public void translateToCenter(Fig f1, Fig f2, int orientation)
	{
		Rectangle rect1 = f2.getBounds();
		Rectangle rect2 = f1.getBounds();

		int xadj = 0;
		int yadj = 0;
		if (orientation == HORIZONTALLY)
		{
			// Example: a 200 px wide container and a 150 px wide figure give xadj = 25, so f1
			// starts 25 px in from f2's left edge.
			xadj = (rect1.width - rect2.width) / 2;
		}

		if (orientation == VERTICALLY)
		{
			yadj = (rect1.height - rect2.height) / 2;
		}

		// Only the requested axis is centred; the other coordinate is set to f2's own left or top
		// edge.
		f1.setLocation(rect1.x + xadj, rect1.y + yadj);
	}

	/*
	 * Overridden since I need to position inner figs irrespective of where the
	 * note has been moved
	 */
	public void setBounds(int x, int y, int w, int h, boolean refreshText)
	{
		Rectangle oldBounds = getBounds();
		// A zero width or height falls back to the minimums, so setBounds(x, y, 0, 0) after text
		// is set sizes the note to its text measurements.
		if (w != 0 && h != 0)
		{
			this._w = w;
			this._h = h;
		}
		else
		{
			this._w = MIN_WIDTH;
			this._h = MIN_HEIGHT;
		}
		this._x = x;
		this._y = y;
		baseFig.setBounds(this._x, this._y, this._w, this._h);
		int[] xpoints = baseFig.getXs();
		// Indices 1 and 2 are the cut corner; with x = 10 and w = 200 they become 194 and 210, and
		// ypoints[2] becomes y + 16.
		xpoints[1] = this._x + this._w - 16;
		xpoints[2] = this._x + this._w;
		int[] ypoints = baseFig.getYs();
		ypoints[1] = this._y;
		ypoints[2] = this._y + 16;

		figDogEar.setLocation(this._x + this._w - figDogEar.getWidth(), this._y);

		// With x = 10, y = 20, w = 200 and h = 120 the ports land at top (106,20), bottom
		// (106,132), left (10,76) and right (202,76).
		portFigs[0].setLocation(this._x + (this._w / 2) - 4, this._y);
		portFigs[2].setLocation(this._x + (this._w / 2) - 4, this._y + this._h - 8);
		portFigs[3].setLocation(this._x, this._y + (this._h / 2) - 4);
		portFigs[1].setLocation(this._x + this._w - 8, this._y + (this._h / 2) - 4);
		// Listeners hear of the new bounds before edge routes are recomputed and before any text
		// reflow.
		firePropChange("bounds", oldBounds, getBounds());
		computEdgeRoutes();
		if (refreshText)
		{
			// Reflowing sets the text as a single line, so line breaks are lost; MIN_HEIGHT
			// follows the new text height while MIN_WIDTH is left unchanged.
			myNote.setPreferredDimension(this._w, this._h, true);
			myNote.setText(myNote.getSingleLineText(), true);
			this.MIN_HEIGHT = this.myNote.getHeight();
		}
	}


	public void setBounds(int x, int y, int w, int h)
	{
		// This form reflows the text on every call.
		this.setBounds(x, y, w, h, true);
	}

	public Dimension getMinimumSize()
	{
		return new Dimension(this.MIN_WIDTH, this.MIN_HEIGHT);
	}

	public void delete()
	{
		// Deleting without an argument asks the user to confirm first.
		delete(true);
	}

	/**
	 * Same as before with one difference - this object can hold onto the ports.
	 */
	public void setOwner(Object own)
	{
		// The owner is recorded even when it is not a NoteFigNode; only in that case are the ports
		// bound, port i to netPorts[i].
		super.setOwner(own);
		if (!(own instanceof NoteFigNode))
		{
			return;
		}

		NoteFigNode node = (NoteFigNode) own;
		for (int i = 0; i < portFigs.length; i++)
		{
			bindPort(node.netPorts[i], portFigs[i]);
		}
	}

	public void resize2()
	{
		// For text without line breaks, the preferred width is the pixel width of the longest
		// whitespace-separated token; text with line breaks keeps the text figure's current width.
		int prefWidth = this.myNote.getWidth();
		if (this.myNote.getText().indexOf('\n') == -1)
		{
			StringTokenizer strTokenizer = new StringTokenizer(this.myNote.getText());
			int i = 0, maxChar = 0;
			String longestWord = "";
			while (strTokenizer.hasMoreTokens())
			{
				String token = strTokenizer.nextToken();
				if (token.length() > maxChar)
				{
					maxChar = token.length();
					longestWord = token;
				}
				i++;
			}
			Font font = this.myNote.getFont();
			FontRenderContext frc = new FontRenderContext(new AffineTransform(), true, true);
			prefWidth = (int) font.getStringBounds(longestWord, frc).getWidth();
		}

		// The figure grows only when the text overflows the background, to the preferred width
		// plus MARGIN (10 px) and the text's height.
		if (!(this.baseFig.getBounds().contains(this.myNote.getBounds())))
		{
			this.setWidth(prefWidth + NoteFig.MARGIN);
			this.setHeight(this.myNote.getHeight());
		}
		translateToCenter(this.myNote, this.baseFig, HORIZONTALLY);
		translateToCenter(this.myNote, this.baseFig, VERTICALLY);

	}

	public static void saveLooks(Properties config)
	{
		config.setProperty("NF_FILLCOLOR", Utils.makeStringFromColor(FILLCOLOR));
		config.setProperty("NF_OUTLINECOLOR", Utils.makeStringFromColor(OUTLINECOLOR));
		config.setProperty("NF_TEXTCOLOR", Utils.makeStringFromColor(TEXTCOLOR));
	}
	public static void loadLooks(Properties config)
	{
		// Missing keys fall back to the given colour strings.
		TEXTCOLOR = Utils.makeColorFromString(config.getProperty("NF_TEXTCOLOR", "0 0 0"));
		FILLCOLOR = Utils.makeColorFromString(config.getProperty("NF_FILLCOLOR", "255 255 255"));
		OUTLINECOLOR = Utils.makeColorFromString(config.getProperty("NF_OUTLINECOLOR", "153 204 51"));
	}
	/**
	 * Returns a copy of the this object in every regard but the owning node.
	 */
	public DesignerBaseFig copy()
	{
		// The copy gets fresh text and bounds but no owner, so its ports stay unbound.
		NoteFig ret = new NoteFig();
		ret.setPrivateData(new String(getPrivateData()));
		ret.setBounds(getBounds());
		return ret;
	}
	public void copy(NoteFig fig)
	{
		setPrivateData(new String(fig.getPrivateData()));
		// The copy keeps this note's position and takes only the other note's text and size.
		this.setBounds(this._x, this._y, fig.getWidth(), fig.getHeight());
	}


	public void delete(boolean showWarning)
	{
		boolean deleteNow = true;
		if (showWarning)
		{
			String msg = DesignerMsg.getMessage("DeleteConfirm_fmt", new Object[]
			{
				DesignerMsg.getMessage("fig_notefig_txt")
			});
			String title = DesignerMsg.getMessage("DeleteConfirmTitle_fmt", new Object[]
			{
				DesignerMsg.getMessage("fig_notefig_txt")
			});
			// Any answer other than Yes, including closing the dialog, leaves the note in place.
			int response = JOptionPane.showConfirmDialog(null, msg, title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			if (response != JOptionPane.YES_OPTION)
			{
				return;
			}

		}
		// we need to treat this as an individual item
		// we must select it in order to have unified behavior from a
		// delete
		Editor ce = DesignerGlobals.curEditor();
		SelectionManager sm = ce.getSelectionManager();
		sm.select(this);

		// make sure we remove from our parent and delete from
		// the enclosing manager
		if (getGroup() instanceof FigGroup)
		{
			((FigGroup) getGroup()).removeFig(this);
		}
		super.delete();

		// now remove from selection manager
		sm.deselect(this);

	}


	// XML Functions
	public Element toElement()
	{
		return null;
	}


	public boolean isEditable()
	{
		return true;
	}

	public void initFig(Element elem_figProperties)
	{
		// the size first: resizing re-flows the text into one paragraph, losing its line breaks
		Element sizeEle = elem_figProperties.getChild("size");
		if(null != sizeEle)
		{
			// The value and position children must be present, while a missing size child is
			// simply skipped.
			XMLDrawingManager.setSizeFromElement(this, sizeEle);
		}
		// An empty value element leaves the default text untouched.
		if (elem_figProperties.getChild("value").getContent().size() > 0)
		{
			this.setPrivateData(elem_figProperties.getChild("value").getText());
		}
		Element position = elem_figProperties.getChild("position");
		Element pointEle = position.getChild("point");
		Point point = XMLDrawingManager.getPointFromElement(pointEle);
		// Position is applied last, once size and text are final.
		this.setLocation(point);
	}

	/**
	 * Returns the fill color of the note outline as a string.
	 */
	public String getFillColorString()
	{
		// The colour strings read the live child figures, not the class-wide statics.
		Color color = this.baseFig.getFillColor();
		return Utils.makeStringFromColor(color);
	}

	/**
	 * Returns the color of the note text as a string.
	 */
	public String getTextColorString()
	{
		Color color = this.myNote.getTextColor();
		return Utils.makeStringFromColor(color);
	}

	/**
	 * Returns the line color of the note outline as a string.
	 */
	public String getLineColorString()
	{
		Color color = this.baseFig.getLineColor();
		return Utils.makeStringFromColor(color);
	}

	/**
	 * Used only for the stroke set in paint.
	 */
	private float lineThickness = 1.0f;

	public void setLineThickness(float linethickness)
	{
		this.lineThickness = linethickness;
	}

	public float getLineThickness()
	{
		return this.lineThickness;
	}

	public String getFontName()
	{
		String fontName = myNote.getFont().getName();
		// A null font name is reported as Dialog, the same family set in the constructor.
		return fontName == null ? "Dialog" : fontName;
	}
	public void setFontName(String fontName)
	{
		this.myNote.setFontFamily(fontName == null ? "Dialog" : fontName);
	}

	public void setTextBoldened(boolean shouldBeBoldened)
	{
		this.myNote.setBold(shouldBeBoldened);
	}
	public boolean isTextBoldened()
	{
		return this.myNote.getBold();
	}
	public void setTextItalicized(boolean shouldBeItalicized)
	{
		this.myNote.setItalic(shouldBeItalicized);
	}
	public boolean isTextItalicized()
	{
		return this.myNote.getItalic();
	}
	public void setTextUnderlined(boolean shouldBeUnderlined)
	{
		this.myNote.setUnderline(shouldBeUnderlined);
	}
	public boolean isTextUnderlined()
	{
		return this.myNote.getUnderline();
	}

	public int getFontSize()
	{
		return this.myNote.getFontSize();
	}
	public void setFontSize(int size)
	{
		// Zero or negative sizes fall back to 11, the constructor's size.
		this.myNote.setFontSize(size <= 0 ? 11 : size);
	}

	public Color getFillColor()
	{
		return this.baseFig.getFillColor();
	}
	public Color getTextColor()
	{
		return this.myNote.getTextColor();
	}
	public Color getLineColor()
	{
		return this.baseFig.getLineColor();
	}
}
