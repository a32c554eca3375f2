package com.torrovo.nxj.bpm.designer;

import com.torrovo.nxj.bpm.designer.drawing.graphics.FigTimerTool;
import com.torrovo.nxj.bpm.designer.drawing.graphics.ProcessFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.RepaintableFig;
import com.torrovo.nxj.bpm.designer.drawing.graphics.RepaintableLine;
import com.torrovo.nxj.bpm.designer.drawing.nodes.TimerToolNode;
import com.torrovo.nxj.bpm.designer.graphics.DrawingPanel;
import com.torrovo.nxj.bpm.designer.listeners.DesignerMenuListener;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerPolicy;
import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.client.ClientLabelPathToIdMapperAndCreator;
import com.torrovo.nxj.bpm.engine.processMediation.Policy;
import com.torrovo.nxj.bpm.engine.processMediation.xml.ProcessMediationObjectConstructionException;
import com.torrovo.nxj.bpm.util.ObjectDereferencingException;
import com.torrovo.nxj.bpm.xml.XMLObject;

import java.awt.Color;
import java.io.File;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.ImageIcon;

import org.jdom.Attribute;
import org.jdom.Element;
import org.tigris.gef.presentation.Fig;

/**
 * Manages designer drawings: removes stop-node policies from processes,
 * refreshes timer tool policies, reads and writes image and custom display
 * settings for figures, and checks the version of a process definition.
 */
public class XMLDrawingManager {

    // -----------------------------------------------------------------------
    // Fields
	
	/**
	 * The mediator giving access to the drawing panels of the current session.
	 */
	protected DrawingMediator drawingMediator;

	/**
	 * The map used to dereference the ids of the process mediation objects.
	 */
	protected Map processMediationMap;

	/**
	 * This flag indicates whether we need the changes done to the loaded file
	 * after we warn for the version upgrade, to be saved instantly or not. The
	 * ones responsible for load, have to check this flag before exiting the
	 * loading routine.
	 */
	private static boolean endOfLoadingShouldSave = false;

	/**
	 * This method runs through a hierarchy of connected processes and for each
	 * process it:
	 * <ol>
	 * <li>Searches through all of the policies for 'stop' policies
	 * <li>Removes all the stop policies it finds in the hierarchy.
	 * </ol>
	 * 
	 * @param process
	 *            - the top process in the hierarchy to check. All of the
	 *            children are also checked for stop policies.
	 */
	private void removeStopNodePolicyFromProcesses(final com.torrovo.nxj.bpm.engine.processMediation.Process process) {
		Map map = processMediationMap;
		Set setPolicies = process.getPolicies();
		Iterator iSetPolicies = setPolicies.iterator();
		HashSet markedPolicies = new HashSet();
		while (iSetPolicies.hasNext()) {
			BPMObjectId policyId = (BPMObjectId) iSetPolicies.next();
			Policy policy = (Policy) policyId.dereference(map);
			String strMetadata = "";
			String strPolicyType = "";
			try {
				// get the meta-data of the policy and if it is of type stop
				// policy, then mark it for removal.
				strMetadata = policy.getAttribute(DesignerPolicy.KEY_POLICY_METADATA);

				// create the XMLObject from the meta-data string
				XMLObject xmlObject = new XMLObject(strMetadata);
				Element rootMetadata = xmlObject.toElement();
				Element elePolicyType = rootMetadata.getChild("policy_type");
				strPolicyType = elePolicyType.getText();
			} catch (NullPointerException e1) {
				// If no metadata for the policy - do nothing.
			}

			// If this policy has a policy_type of 'stop.node' then mark
			// it for removal.
			if (DesignerPolicy.TYPE_STOP_NODE.equals(strPolicyType)) {
				markedPolicies.add(new BPMObjectId(policy.getId()));
			}

		} // iterator over all of the policies

		// remove all of the 'marked for removal' policies
		Iterator iMarkedPolicies = markedPolicies.iterator();
		while (iMarkedPolicies.hasNext()) {
			process.removePolicy((BPMObjectId) iMarkedPolicies.next());
		}

		// recursively call here to process all of the children processes.
		Iterator i = process.getSubprocesses().iterator();
		while (i.hasNext()) {
			BPMObjectId id = (BPMObjectId) i.next();
			if (id == null) {
				continue;
			}
		
			com.torrovo.nxj.bpm.engine.processMediation.Process subprocess = null;
			try {
				subprocess = (com.torrovo.nxj.bpm.engine.processMediation.Process) id.dereference(
						com.torrovo.nxj.bpm.engine.processMediation.Process.class, map);
			} catch (ObjectDereferencingException e) {
				// dereference error - log and continue with the next
				//   subprocess.
				Designer.logger.error(DesignerMsg.getMessage("DeferencingIdError_fmt", new Object[] { id }), e);
				continue;
			}
			if (subprocess == null) {
				// skip entries that do not resolve to a process.
				continue;
			}

			// recursively call on this child process.
			removeStopNodePolicyFromProcesses(subprocess);
		}

	}

	/**
	 * Once the stop policies are deleted from the processes this method is
	 * called to force the policy list of the timer tools to be updated in the
	 * case that a stop policy was one of the policies connected to a timer
	 * tool.
	 */
	private void refreshAllTimerToolPolicies() {
		if (drawingMediator == null) {
			return;
		}
		Iterator iter = drawingMediator.getDrawingPanelMap().values().iterator();
		while (iter.hasNext()) {
			DrawingPanel drawingPanel = (DrawingPanel) iter.next();
			Enumeration enumeration = drawingPanel.getEditor().figs();
			while (enumeration.hasMoreElements()) {
				Fig fig = (Fig) enumeration.nextElement();
				if (fig instanceof FigTimerTool) {
					((TimerToolNode) fig.getOwner()).updatePolicies(drawingPanel);
				}
			}
		}

	}
	
	/*---------- IMAGE METHODS ----------------*/
	/**
	 * Returns the current Image file section.
	 * 
	 * @return Element holding the current image, or null if the figure has
	 *         no icon path.
	 */
	private Element getImageFileElement(ProcessFig fig, DrawingMediator dm) {
		Element elem_image;
		if(fig.isUsingImage() == false) {
			elem_image = new Element ("image");
			elem_image.addContent("");
			return elem_image;
		}

		// the image path is made relative to the folder of the current
		//   xml file.
		File fromFolder = null;
		if(dm != null) {
			// get a file handle to the first drawing panel
			//   to determine the folder that the designer is
			//   currently processing.
			String filepath = null;
			Iterator iter = dm.getDrawingPanelMap().values().iterator();
			while(iter.hasNext()) {
				DrawingPanel dp = (DrawingPanel) iter.next();
				filepath = dp.getSourceFile();
				if(filepath != null) {
					break;
				}
			}
			if( (filepath != null) && (filepath.trim().length() > 0)) {
				File xmlFile = new File(filepath);
				fromFolder = xmlFile.getParentFile();
			}
		} else {
			// if we are not using the drawing mediator, then
			//   refer to the designer home directory.
			String designerHome = System.getProperty("designer.home");
			fromFolder = new File(designerHome);
		}

		String relativePath = fig.getIconFilePath(fromFolder);
		if(relativePath == null) {
			return null;
		}

		if(relativePath.trim().length() == 0) {
			return null;
		}


		// create the element holding the relative path of the image
		//   and return it back to the caller.
		elem_image = new Element ("image");
		elem_image.addContent(relativePath);
		return elem_image;
	}

	/**
	 * Sets the current image file property using a relative (to the last
	 * accessed folder) file path provided in the data stream.
	 * 
	 * @param fig
	 *            - the drawing to set the image on.
	 * @param dm
	 *            - the drawing mediator for the current xml file being read.
	 * @param relativePath -
	 *            the relative path of the icon read from the element.
	 * 
	 */
	private void setImageFile(ProcessFig fig, DrawingMediator dm,
			String relativePath) {

		String filepath = DesignerMenuListener.getLastAccessedFolder();
		
		
		if( (filepath != null) && (filepath.trim().length() > 0)) {
			if(relativePath.startsWith("..")) {
				relativePath = File.separatorChar + relativePath;
			}
			filepath = filepath + relativePath;
			
			ImageIcon img = new ImageIcon(filepath);
			if( (img == null) || ((img.getIconHeight() == -1) && (img.getIconWidth() == -1) ) ){
				return;
			}

			fig.setIcon(img);
		}
	}
	/*---------- IMAGE METHODS END --------------*/

	/*---------- CUSTOM DISPLAY METHODS ----------------*/
	/**
	 * Returns the current Custom Display section containing the line color
	 * and thickness, fill and text colors and font.
	 * 
	 * @return Element holding the current Fig display settings.
	 */
	private Element getCustomDisplayElement(Fig fig) {
	    Element elem_customDisplay = new Element("custom_display");
	    Element lineColorEle = new Element("line_color");
	    Element lineThicknessEle = new Element("line_thickness");
	    
	    if (fig  instanceof RepaintableLine) {
	        lineColorEle.addContent(((RepaintableLine) fig).getLineColorString());
	        elem_customDisplay.addContent(lineColorEle);
	        lineThicknessEle.addContent(new Float(((RepaintableLine) fig).getLineThickness()).toString());
	        elem_customDisplay.addContent(lineThicknessEle);
	    }
	    
	    if (fig instanceof RepaintableFig) {
	        RepaintableFig repFig = (RepaintableFig) fig;
	        Element elem_color = new Element("fill_color");
	        elem_color.addContent(((RepaintableFig) fig).getFillColorString());
	        elem_customDisplay.addContent(elem_color);
		
	        elem_color = new Element("text_color");
	        elem_color.addContent(((RepaintableFig) fig).getTextColorString());
	        elem_customDisplay.addContent(elem_color);
		
	        Element newElement = new Element("font");
	        Attribute newAttrib = new Attribute("family", repFig.getFontName());
	        newElement.setAttribute(newAttrib);
		
	        newAttrib = new Attribute("size", String.valueOf(repFig.getFontSize()));
	        newElement.setAttribute(newAttrib);
	        int style = 0;
	        style |= repFig.isTextBoldened() ? 1 : 0;
	        style |= repFig.isTextItalicized() ?  2: 0;
	        style |= repFig.isTextUnderlined() ? 4 : 0;
	        newAttrib = new Attribute("style", String.valueOf(style));
	        newElement.setAttribute(newAttrib);	    
	        elem_customDisplay.addContent(newElement);
	    }
		return elem_customDisplay;
	}

	/**
	 * Sets the custom display properties using the Element given.
	 * 
	 * @param elem_customDisplay
	 *            - Element containing the custom display information to set.
	 */
	private void setCustomDisplayFromElement(Element elem_customDisplay, Fig fig) {
	    
		if (elem_customDisplay == null) {
			return;
		}
		try {
		    if (fig instanceof RepaintableLine) {
		        Element outlineColorEle = elem_customDisplay.getChild("line_color");
		        Element lineThicknessEle = elem_customDisplay.getChild("line_thickness");
		        RepaintableLine rLine = (RepaintableLine) fig;
		        Color color = Utils.makeColorFromString(outlineColorEle.getTextTrim());
		        rLine.setLineColor(color);  
		        rLine.setLineThickness(new Float(lineThicknessEle.getTextTrim()));
		    }
		    
		    if (fig instanceof RepaintableFig) {
		        Element fillColorEle = elem_customDisplay.getChild("fill_color");
				Element textColorEle = elem_customDisplay.getChild("text_color");
				RepaintableFig rf = (RepaintableFig) fig;
				Color color = Utils.makeColorFromString(fillColorEle.getTextTrim());
				rf.setFillColor(color);
				color = Utils.makeColorFromString(textColorEle.getTextTrim());
				rf.setTextColor(color);
				
				Element elem_font = elem_customDisplay.getChild("font");
				String value = elem_font.getAttributeValue("family");
				
				rf.setFontName(value);
				
				value = elem_font.getAttributeValue("size");
				int intVal = Integer.parseInt(value);
				rf.setFontSize(intVal);
				
				value = elem_font.getAttributeValue("style");
				intVal = Integer.parseInt(value);
				
				rf.setTextBoldened ((1 == (intVal&1)) ? true : false);
				rf.setTextItalicized((2 == (intVal&2)) ? true : false);
				rf.setTextUnderlined((4 == (intVal&4)) ? true : false);
		        

		        
		    }
			
		} catch (Exception e) {
			String errorMsg = ResourceLoader.getMessage("DesignerGUIMessages",
			"file.loading.customDisplayElement.error.fmt");
			Designer.logger.error(errorMsg, e);		
		}
	}
	/*---------- CUSTOM DISPLAY METHODS END ------------*/

	/**
	 * @return the endOfLoadingShouldSave
	 */
	public static boolean isLoadingRequiresSaving() {
		boolean value = endOfLoadingShouldSave;
		
		//reset the flag for the next load execution
		endOfLoadingShouldSave = false;
		return value;
	}

	/**
	 * Get the FIRST process's Metadata engine-designer-version for the given
	 * processes. The version metadata should be present only for the top level
	 * processes. The other processes will not have that data.
	 * 
	 * @return The Metada of the first process
	 */
	private static String getVersionAttributeString(
			final Element objects) throws ProcessMediationObjectConstructionException {

		// Get the version from the 'objects' attribute and if there
		//   is no pre-loaded version, then  check to see if the 
		//   processes have any. 
		Attribute attrVersion = objects.getAttribute(
				"engine-designer-version");
		
		if(attrVersion != null) {
			// if the version string value was found in the objects, 
			//   then return it.
			return attrVersion.getValue();
		}

		// if the version type was not pre-loaded into the 'objects'
		//   tag, then iterate through the processes and find 
		//   if there is a version in the processes.
		com.torrovo.nxj.bpm.engine.processMediation.xml.ProcessBuilder processBuilder = new com.torrovo.nxj.bpm.engine.processMediation.xml.ProcessBuilder();
		processBuilder.setMapper(new ClientLabelPathToIdMapperAndCreator());

		Iterator iterator = objects.getChildren().iterator();
		while (iterator.hasNext()) {
			Element e = (Element) iterator.next();
			if (e != null) {
				String name = e.getName();
				if (name.equals("process")) {
					com.torrovo.nxj.bpm.engine.processMediation.Process process = processBuilder.build(e);

					// find the first found process that does not have a parent.
					if (process.getParent() == null) {
						return process.getMetadata("engine-designer-version");
					}
				}
			}
		}

		// the version could not be found in the child elements - return
		//   null.
		return null;
	}

	/**
	 * At this point, the "XML" string is supposed to be an XML flow segment
	 * enclosed in an "objects" tag. The version is read from the
	 * engine-designer-version attribute of the root element or, if it is
	 * missing, from the metadata of the first top level process, and then
	 * checked.
	 * 
	 * @param xml
	 *            A valid XML string containing the "objects" segment.
	 *            
	 * @return TRUE if this XML requires a conversion, FALSE otherwise.
	 * 
	 * @throws ProcessMediationObjectConstructionException
	 *             If there is no root element, or the version can not be
	 *             found or is not recognized.
	 */
	public static boolean doesProcessRequireConversion(String xml)
		throws ProcessMediationObjectConstructionException {

		XMLObject xmlObject = new XMLObject(xml);
		Element root = xmlObject.toElement();
		if (root == null) {
			// did not contain a root element
			throw new ProcessMediationObjectConstructionException(DesignerMsg
					.getMessage("NoRootElement_txt"));
		}
		
		String strAttrVersion = getVersionAttributeString(root);
		if (strAttrVersion != null) {
			// we got the version from somewhere
			return verifyProcessVersion(strAttrVersion) ;
		}
		
		// the version was found neither in the root element nor in a
		//   top level process.
		throw new ProcessMediationObjectConstructionException(DesignerMsg
				.getMessage("ProcessVersionNotFound"));

	}

	/**
	 * @param strVersion
	 * @return true if this process requires conversion, false otherwise.
	 * @throws ProcessMediationObjectConstructionException
	 */
	private static boolean verifyProcessVersion(String strVersion)
			throws ProcessMediationObjectConstructionException {
		//    Must start with a number followed by a period.
		//    Then a sequence of digits before any non-numeric data
		//    Then any remaining characters.
		int verLen = strVersion.length();
		int dotInx = strVersion.indexOf('.');

		if (dotInx < 1) {
			throw new ProcessMediationObjectConstructionException(DesignerMsg
					.getMessage("UnrecognizedProcessVersion",
							new Object[] { strVersion }));
		}
		String strMajor = strVersion.substring(0, dotInx);
		String strNext = strVersion.substring(dotInx + 1);
		int major;
		try {
			major = Integer.parseInt(strMajor);
		} catch (NumberFormatException nfEx) {
			throw new ProcessMediationObjectConstructionException(DesignerMsg
					.getMessage("UnrecognizedProcessVersion",
							new Object[] { strVersion }));
		}

		if (dotInx + 1 == verLen) {
			throw new ProcessMediationObjectConstructionException(DesignerMsg
					.getMessage("UnrecognizedProcessVersion",
							new Object[] { strVersion }));
		}

		int numericMinor = 0;
		int position = dotInx;
		char digit;
		boolean firstMinor = true;
		while (++position < verLen) {
			digit = strVersion.charAt(position);
			if (digit >= '0' && digit <= '9') {
				numericMinor *= 10;
				numericMinor += digit - '0';
				firstMinor = false;
				continue;
			}

			if (firstMinor) {
				// non digit after period.
				throw new ProcessMediationObjectConstructionException(DesignerMsg
						.getMessage("UnrecognizedProcessVersion",
								new Object[] { strVersion }));
			} else {
				// passed the numeral minor digit sequence
				break;
			}

		}
		String alphaMinor = null;
		if (position < verLen) {
			alphaMinor = strVersion.substring(position);
		}

		if (major != 5 
		    && major != 10) {
			// this is a version we KNOW we need to 
			//   ignore
			return false;
		}
		
		return true;
	}

}
