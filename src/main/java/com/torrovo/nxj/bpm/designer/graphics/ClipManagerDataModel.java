package com.torrovo.nxj.bpm.designer.graphics;

import com.torrovo.nxj.bpm.designer.Designer;
import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.ProcessMediator;
import com.torrovo.nxj.bpm.designer.ResourceLoader;
import com.torrovo.nxj.bpm.designer.Utils;
import com.torrovo.nxj.bpm.designer.XMLDrawingManager;
import com.torrovo.nxj.bpm.designer.drawing.base.DesignerFigSelection;
import com.torrovo.nxj.bpm.designer.listeners.ProcessTreeSelection;
import com.torrovo.nxj.bpm.xml.XMLObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import org.jdom.Element;

/**
 * 
 * This class, as the name indicates, is a data model for ClipExplorer.
 * It extends DefaultTreeModel for its data model.
 * Clip explorer is a JTree View with folder display. Each folder is represented by a
 * DefaultMutableTreeNode object whose user object is the folder name (a String).
 * Clip contents are stored as DesignerFigSelection or ProcessTreeSelection user objects.
 * 
 */
public class ClipManagerDataModel extends DefaultTreeModel
{
    /**
     * Set once by the constructor and never reassigned, so getDefaultTreeNode always returns this
     * node, even after it is moved or removed.
     */
    private DefaultMutableTreeNode defaultTreeNode;
    
	/**
	 * Constructs a tree in which any node can have children.
	 */
    public ClipManagerDataModel( DefaultMutableTreeNode rootNode )
	{
	    // Sets the root of the tree.
		super( rootNode );
		// With this flag, isLeaf asks getAllowsChildren instead of counting children, so a folder
		// with no children is still shown as a folder.
		setAsksAllowsChildren(true);
		defaultTreeNode = new DefaultMutableTreeNode( DesignerMsg.getMessage("clipmanager_tree_Default_txt") );
		// Appended at getChildCount, so it follows any children the given root already has.
		insertNodeInto(defaultTreeNode, rootNode, rootNode.getChildCount());
	}
    
    public DefaultMutableTreeNode getDefaultTreeNode()
    {
        return defaultTreeNode;
    }
	
    /**
	 * Recursively find the children of the current node in the given tree and place
	 * the results in elem_parent.
	 * Drawing selections and process tree selections are written together with
	 * the folder path of the node containing them.
	 * 
     * <pre>
     * Usage:
     * Element elem_parent = new Element("contents");
     * DefaultMutableTreeNode startTreeNode = (DefaultMutableTreeNode) m_model.getRoot();
     * toElements(m_model, elem_parent, startTreeNode);
     * </pre>
     * 
	 * <notation : serialized folders>
     * <pre>
     * <?xml version="1.0" encoding="UTF-8"?><BR>
     * <contents> <BR>
     * &nbsp; &nbsp;<child_node> <BR>
     * &nbsp; &nbsp; &nbsp; &nbsp;<folder_path> <BR>
     * &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp;<folder>node name</folder> <BR> 
     * &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp;. . .<BR> 
     * &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp;<folder>node name</folder> 
     * &nbsp; &nbsp; &nbsp; &nbsp;</folder_path> <BR>
     * &nbsp; &nbsp;</child_node> <BR>
     * </contents> <BR><BR>
     * </pre>
     * 
     * <notation : serialized drawing cells or process tree>
     * <pre>
     * <?xml version="1.0" encoding="UTF-8"?><BR>
     * <contents> <BR>
     * . . .<BR> 
     * &nbsp; &nbsp;<child_node> <BR>
     * &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; <figgroup_node> or <processTree_node> <BR>
     * &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; &nbsp; . . . <BR>
     * &nbsp; &nbsp; &nbsp; &nbsp;<folder_path> <BR>
     * &nbsp; &nbsp; . . . <BR>
     * &nbsp; &nbsp; </folder_path> <BR>
     * &nbsp; &nbsp;</child_node> <BR>
     * . . .<BR>
     * </contents> <BR>
     * </pre>
     * 
	 * @param treeModel the tree model to collect data from
	 * @param elem_parent the element that receives the collected child elements
	 * @param parentNode current tree node
	 */
	private static void toElements(DefaultTreeModel treeModel, Element elem_parent,
						DefaultMutableTreeNode parentNode )
	{
	    //<folder_path> .... </folder_path>
	    Element elem_folderPath = getElementPath(treeModel, parentNode);
	    
	    /* 
	     * if the current node is a leaf (i.e. no more children), simply
	     * construct the elements and add them to elem_parent
	     */
	    if ( treeModel.getChildCount(parentNode) == 0 )
        {
	        // An empty folder still produces one child_node holding only its folder_path.
	        // setContents recreates the folders from it and adds nothing else, which is how empty
	        // folders survive a save and load.
	        Element e = new Element("child_node");
	        e.addContent(elem_folderPath);
	        elem_parent.addContent(e);
        }
	    else
	    {
	        // One drawing manager serves every drawing clip directly in this folder; each
	        // recursive call makes its own.
	        XMLDrawingManager xmlDrawingManager = new XMLDrawingManager();
    	    Element elem_child = null;
    	    
    	    /* 
    	     * if the current node has more child nodes, i.e. is a folder, recursively 
    	     * go down the folders to acquire all the contents.
    	     */
    	    for ( int i = 0; i < treeModel.getChildCount(parentNode); i++ )
    	    {
                // Entries go into elem_parent flat, in depth-first child order. setContents
                // appends them in the order it reads them, so the sibling order of clips and
                // subfolders is kept on reload. For example, a folder holding clip A, subfolder S
                // and clip B reloads as A, S, B.
                elem_child = new Element("child_node");
                
        	    DefaultMutableTreeNode child = (DefaultMutableTreeNode) parentNode.getChildAt(i);
    	        // Children whose user object is none of the three handled types produce no output.
    	        if ( child.getUserObject() instanceof DesignerFigSelection )
    	        {
    	            // Childs: drawing selection & <folder_path>
    	            elem_child.addContent(((DesignerFigSelection) 
    	                    child.getUserObject()).getXML(xmlDrawingManager));
    	            
    	            // A JDOM element can have only one parent, so each clip gets its own copy of
    	            // the folder path. Adding the same instance twice would throw.
    	            elem_child.addContent((Element)elem_folderPath.clone());
    	            elem_parent.addContent(elem_child);
    	        }
    	        else if ( child.getUserObject() instanceof ProcessTreeSelection )
    	        {
    	            // Childs: process tree selection & <folder_path>
    	            elem_child.addContent(((ProcessTreeSelection) 
    	                    child.getUserObject()).getXML(false));
    	            
    	            elem_child.addContent((Element)elem_folderPath.clone());
    	            elem_parent.addContent(elem_child);
    	        }
    	        else if ( child.getUserObject() instanceof String )
    	        {
    	            // child nodes are the folders, the child_node has more levels in this case.
    	            toElements(treeModel, elem_parent, child);
    	        }
        	}
	    }
	}
	
    /**
     * Builds the folder path of a tree node
     * @param treeModel the tree model from which the path is taken
     * @param treeNode the tree node whose path is collected
     * @return a tree element that represents the node path
     */
    private static Element getElementPath(DefaultTreeModel treeModel, DefaultMutableTreeNode treeNode)
    {
        Element elem_folders = new Element("folder_path");
        // Index 0 is the root and is skipped. A node directly under the root yields one folder
        // entry, and the root itself yields an empty folder_path. For example, root > Default >
        // Sub gives the folders Default, Sub.
        TreeNode[] levels = treeModel.getPathToRoot(treeNode);
        /* 
         * iterate from the first child and collect all folder names in the path
         * ignore the first element as it is the root of the clip explorer tree.
         */
        for ( int i = 1; i< levels.length; i++)
        {
            // Every node on the path below the root must hold a String user object, or this cast
            // fails. toElements recurses only into String nodes.
            String folderName = (String)((DefaultMutableTreeNode)levels[i]).getUserObject();
            Element e = new Element("folder");
            e.addContent(folderName);
            elem_folders.addContent(e);
        }
        return elem_folders;
    }

    /**
     * Encodes the Tree model data to XML format.
     * @return The xml that represents the current state of the tree model.
     */
    @Override
    public String toString()
    {
        // This overrides Object.toString, so any string conversion of the model builds the full
        // XML. setContents does not read the version attribute back.
        Element contents = new Element( "contents" );
        String attribName = "engine-designer-version";
        String attribValue = ResourceLoader.getVersion();
        contents.setAttribute(attribName, attribValue);
        
        // get all the tree hierachy starting from the root.
        toElements(this, contents, (DefaultMutableTreeNode) getRoot());
	    
	    return new XMLObject(contents).prettyString();
    }
    
    /**
     * Encodes the Tree model data starting from an arbitrary folder node to XML format.
     * 
     * @param treeModel The tree model from which the data is obtained
     * @param folderNode The folder from which the data collection will start
     * @return A string that contains the encoded data starting from a folder node
     */
    public static String toString( DefaultTreeModel treeModel, DefaultMutableTreeNode folderNode )
    {
        // Folder paths are still taken from the model's root, not from folderNode, so the output
        // records the whole ancestor chain. For example, exporting Sub under root > Default > Sub
        // writes paths that start with Default. The static loadFromFile relies on this when it
        // keeps only the scratch root's first child.
        Element contents = new Element( "contents" );
        String attribName = "engine-designer-version";
        String attribValue = ResourceLoader.getVersion();
        contents.setAttribute(attribName, attribValue);
        
        // get all the tree hierachy starting from the given folder.
        toElements(treeModel, contents, folderNode);
	    
	    return new XMLObject(contents).prettyString();
    }
    
	public void loadFromFile()
	{
	    // The clip pad file lives under the designer home. The clipPadFile property gives the
	    // relative path, defaulting to xml/clippad.xml; writeToFile() builds the same name.
	    String filename = ProcessMediator.getDesignerHome() + File.separator;
	    filename += Utils.config.getProperty("clipPadFile", "xml/clippad.xml");
        loadFromFile( filename );
    }
	
    /**
     * Adds the file's entries to this model without clearing it. Folders whose names match
     * existing ones at the same level are merged, not duplicated.
     */
    public void loadFromFile( String filename )
    {
        try
        {
            /*
             * read the file as UTF-8 because there may be unicode characters
             * contained in the file.
             */
            File fileToOpen = new File( filename );
            FileInputStream in = new FileInputStream( fileToOpen );
            
            BufferedReader reader = new BufferedReader( new InputStreamReader(in, "UTF8") );
            StringBuffer buf = new StringBuffer();
            int bufSize = 8192;
            char[] c = new char[bufSize];
            // Reads in 8192-character chunks until read returns -1, appending only the characters
            // actually read.
            int chars = reader.read(c, 0, bufSize);
            while ( chars != -1 )
            {
                buf.append(c, 0, chars);
                chars = reader.read(c, 0, bufSize);
            }
            reader.close();
        
            // Parsing starts only after the whole file is read, so a missing or unreadable file
            // leaves the model unchanged.
            setContents( buf.toString(), this );
        }
        catch (FileNotFoundException e)
        {
            return;
        }
        catch (IOException e)
        {
            return;
        }
    }
    
    /**
     * Loads a file written by the static writeToFile into a scratch model, then moves the top node
     * of the rebuilt path into insertionFolder. Returns that node, or null on any failure. An
     * empty or content-free file also returns null, because the scratch root then has no child and
     * getChildAt(0) throws.
     */
    public static DefaultMutableTreeNode loadFromFile( String filename, 
                                        DefaultTreeModel treeModel, DefaultMutableTreeNode insertionFolder )
    {
        try
        {
            File fileToOpen = new File( filename );
            FileInputStream in = new FileInputStream( fileToOpen );
            
            BufferedReader reader = new BufferedReader( new InputStreamReader(in, "UTF8") );
            StringBuffer buf = new StringBuffer();
            int bufSize = 8192;
            char[] c = new char[bufSize];
            int chars = reader.read(c, 0, bufSize);
            while ( chars != -1 )
            {
                buf.append(c, 0, chars);
                chars = reader.read(c, 0, bufSize);
            }
            reader.close();
        
            DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode();
            // The scratch model keeps the rebuilt folders out of treeModel until the single node
            // is attached.
            DefaultTreeModel dummyTreeModel = new DefaultTreeModel( rootNode );
            setContents( buf.toString(), dummyTreeModel );
            
            //  The contents are loaded under a dummy root node: take its first child
            //  and attach it as the first child of the insertion folder.
            DefaultMutableTreeNode firstChild = (DefaultMutableTreeNode) rootNode.getChildAt(0);
            // Index 0 puts the loaded node first among insertionFolder's children. Only the
            // scratch root's first child is moved; any other top-level folders in the file are
            // dropped.
            int index = 0;
            treeModel.insertNodeInto( firstChild, insertionFolder, index);
            return firstChild;
        }
        catch (FileNotFoundException e)
        {
            return null; 
        }
        catch (IOException e)
        {
            return null;
        }
        catch (Exception e)
        {
            return null;
        }
    }
    
    /**
     * Appends every child_node entry to treeModel and never removes existing nodes. Null, blank or
     * root-less content changes nothing.
     */
    public static void setContents(String contents, DefaultTreeModel treeModel)
    {
		/*
		 * Handle the contents accordingly by encoding them in the XMLObject 
		 * and construct the appropriate elements.
		 */
		if ( (contents == null) || ( contents.trim().length() == 0) )
		    return;
		    
        XMLObject xmlContents = new XMLObject(contents);
		
        Element mixedItems = xmlContents.toElement();
        if (mixedItems == null)
            return;
        List list_children = mixedItems.getChildren("child_node");
        if ( list_children == null )
            return;
        
        //  All serialized Clip Explorer elements are processed one at a time from the list of 
		//  <child_node> children contained in the <contents> tag.
        Iterator iter = list_children.iterator();
        while (iter.hasNext())
        {
            // An entry without folder_path goes under the root. One with neither figgroup_node nor
            // processTree_node only creates its folders.
            Element elem_childNode = (Element) iter.next();
            
            //  Retrieve the 'folder_path' element and construct (if needed) the corresponding
    		//  tree nodes out of the folder names
            DefaultMutableTreeNode parentNode = 
        	     getTreeNodeFor( elem_childNode.getChild("folder_path"), treeModel );
            if ( parentNode == null )
          	    continue;
            
            //  Now attach the Drawing or Process Tree element to its place in the 
    		//  tree structure
            int index = parentNode.getChildCount();
            
            // checking on the process tree node or figure node and construct a new instance
            Element elem_object = elem_childNode.getChild("figgroup_node");
            // figgroup_node is checked first, so an entry holding both yields only the drawing
            // clip.
            if ( elem_object != null )
            {
                DesignerFigSelection newFigSelection = new DesignerFigSelection( elem_object ); 
                
                // Appended last, after any folders getTreeNodeFor has just created under the same
                // parent.
                treeModel.insertNodeInto( new DefaultMutableTreeNode(newFigSelection), parentNode, index);
            }
            else
            {
                elem_object = elem_childNode.getChild("processTree_node");
                if ( elem_object != null )
                {
                    ProcessTreeSelection newTreeSelection = new ProcessTreeSelection( elem_object ); 
                    
                    treeModel.insertNodeInto( new DefaultMutableTreeNode(newTreeSelection), parentNode, index);
                }
            }
        }
    }

    /**
     * Walks the folder names from the root, reusing a matching folder at each level and creating a
     * missing one as the last child. Returns the node of the last name, or the root when the
     * element is null or holds no folder entries. For example, Default/Sub with only Default
     * present reuses Default and adds Sub under it.
     */
    private static DefaultMutableTreeNode getTreeNodeFor(Element elem_folderPath, DefaultTreeModel treeModel)
    {
    	//  Without a folder path the root is returned
    	DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) treeModel.getRoot();
    	if ( elem_folderPath != null )
    	{
    		// iterate all the levels of the folder path stored in the element
    		Iterator iter = elem_folderPath.getChildren( "folder" ).iterator();
    		String folderName = "";
    		while ( iter.hasNext() )
    		{
    			Element elem_folderName = (Element) iter.next();
    			// Names are trimmed, so surrounding whitespace in the file is not kept in folder
    			// names.
    			folderName = elem_folderName.getText().trim();
                
                /*
                 * search whether there is the same node already
                 * if no, create one for the node
                 */
    			DefaultMutableTreeNode origParent = parentNode;
                parentNode = isChildExists( parentNode, folderName );
                if ( parentNode == null )
                {
                    parentNode = new DefaultMutableTreeNode( folderName );
                    
                    treeModel.insertNodeInto( parentNode, origParent, origParent.getChildCount() );
                }
    		}
    	}
                
        /*
         * the node of the last folder in the path
         */
        return parentNode;
    }
    
    /**
     * Returns the first folder child whose name equals folderName1 exactly, case included.
     * Duplicate names in a file therefore merge into one folder.
     */
    private static DefaultMutableTreeNode isChildExists( DefaultMutableTreeNode parentNode, String folderName1)
    {
        // iterating the children of parentNode to see whether the value is already existed.
        Enumeration enumeration = parentNode.children();
        while ( enumeration.hasMoreElements() )
        {
            DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) enumeration.nextElement();
            
            // Usr Obj may be a String (folder) or a clip selection; only folders are compared
            Object usrObj = treeNode.getUserObject();
            if ( !(usrObj instanceof String) )
                continue;
            
            String folderName2 = (String)usrObj;
            if ( folderName2.compareTo(folderName1) == 0 )
                return treeNode;
        }
        
        return null;
    }
    
    /**
     * Writes the contents of the clip explorer to the file named by the
     * 'clipPadFile' property below the designer home directory.
     */
    public void writeToFile()
    {
        try
        {
            // Same file name as loadFromFile(), and written as UTF8 to match how it is read.
            String filename = ProcessMediator.getDesignerHome() + File.separator;
            filename += Utils.config.getProperty("clipPadFile", "xml/clippad.xml");
            File fileToSave = new File( filename );
            FileOutputStream out = new FileOutputStream( fileToSave );
            OutputStreamWriter writer = new OutputStreamWriter(out, "UTF8");
			
			String value = toString();
		    if ( value == null || value.trim().length() == 0 )
		    {
				String errorMsg = "[ClipManagerDataModel::writeToFile()] Designer aborted the saving routine for Clip Explorer contents since there is nothing to write." ;
				errorMsg = ResourceLoader.getMessage( "Designer", "clipExplorer.save.abort.txt", errorMsg );
				Designer.logger.warn(errorMsg);
				return;
		    }
            writer.write( value );
			writer.close();
			
        }
        catch (IOException ioe)
        {
        	// TODO: Log
        	System.out.println("");
        }
    }
    
    /**
     * Writes to folderNode in the treeModel to the specified file
     * @param filename
     * @param treeModel
     * @param folderNode
     */
    public static void writeToFile( String filename, DefaultTreeModel treeModel, DefaultMutableTreeNode folderNode )
    {
        File fileToSave = new File( filename );
        
        /*
         * If the file to be saved already exists, a temp file is created
         * in the same directory.
         */
        File tempFile = null;
        if ( fileToSave.exists() && !fileToSave.isDirectory() )
        {
            try  
            {
                tempFile = File.createTempFile("_temp_" + fileToSave, ".xml", fileToSave.getParentFile());
            }
            catch (IOException e)
            {
                tempFile = null;  
            }
        }
        
        try 
        {
            FileOutputStream out = new FileOutputStream( fileToSave );
            OutputStreamWriter writer = new OutputStreamWriter(out, "UTF8");
            
            // Paths are written from the model's root, so the static loadFromFile reloads this as
            // the folder's top ancestor with the path below it.
            writer.write( toString(treeModel, folderNode) );
            writer.close();
        }
        catch (IOException ioe)
        {
            // TODO: Log
            System.out.println("");
        }
    }
   
    /**
     * Get the first child of parentNode with userObj.
     * @param parentNode the parent node to search from
     * @param userObj an object that represents the user object of the child
     * @return a default mutable tree node that contains the user object if found,
     * otherwise null is returned signifying that the object was not found.
     */
    public static DefaultMutableTreeNode getChild( DefaultMutableTreeNode parentNode, Object userObj)
    {
        // Matches with equals, so any child with an equal user object counts, and the first in
        // child order wins. Every child must have a non-null user object, since equals is called
        // on it.
        Enumeration enumeration = parentNode.children();
        while ( enumeration.hasMoreElements() )
        {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) enumeration.nextElement();
            
            if (child.getUserObject().equals(userObj) )
                return child;
        }
        
        return null;
    }
}
