/*
 * Repairs a workflow definition XML file. main reads the input as UTF-8 and parses the root's
 * process, operand, status and policy children into objects stored by id in the static
 * processMediationMap. It fills in blank process types and missing operand runtime controls, then
 * writes the root process and its descendants to a new file. The static map is shared state:
 * buildProcessDefinition fills it through addToProcessMediationMap, the two fix methods change the
 * objects in it, and writeDoc reads it, so they must run in that order. getProcessFromXML is an
 * instance variant that fills a map the caller supplies.
 */
package com.torrovo.nxj.bpm.designer.util;

import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.client.ClientIdToLabelPathMapper;
import com.torrovo.nxj.bpm.engine.client.ClientLabelPathToIdMapperAndCreator;
import com.torrovo.nxj.bpm.engine.client.ProcessNavigator;
import com.torrovo.nxj.bpm.engine.processMediation.Operand;
import com.torrovo.nxj.bpm.engine.processMediation.Policy;
import com.torrovo.nxj.bpm.engine.processMediation.Process;
import com.torrovo.nxj.bpm.engine.processMediation.ProcessMediationObject;
import com.torrovo.nxj.bpm.engine.processMediation.Status;
import com.torrovo.nxj.bpm.engine.processMediation.xml.OperandBuilder;
import com.torrovo.nxj.bpm.engine.processMediation.xml.OperandOutputter;
import com.torrovo.nxj.bpm.engine.processMediation.xml.PolicyBuilder;
import com.torrovo.nxj.bpm.engine.processMediation.xml.PolicyOutputter;
import com.torrovo.nxj.bpm.engine.processMediation.xml.ProcessBuilder;
import com.torrovo.nxj.bpm.engine.processMediation.xml.ProcessMediationObjectConstructionException;
import com.torrovo.nxj.bpm.engine.processMediation.xml.ProcessOutputter;
import com.torrovo.nxj.bpm.engine.processMediation.xml.StatusBuilder;
import com.torrovo.nxj.bpm.engine.processMediation.xml.StatusOutputter;
import com.torrovo.nxj.bpm.util.ObjectDereferencingException;
import com.torrovo.nxj.bpm.xml.XMLObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;
import org.jdom.JDOMException;

public class WorkflowRepairTool {
  // Cache for processes
  private static HashMap processMediationMap = new HashMap();
  /**
   * Assigned only by getProcessFromXML, which replaces it with a fresh mapper on each call.
   */
  protected ClientLabelPathToIdMapperAndCreator labelPathToIdMapper;

  /**
   * Resolved against the current working directory by loadRuntimeOperandControls.
   */
  private static final String S_OPERANDTYPES_XML = "OperandTypes.xml";
  private static final String S_OPERAND_TYPE = "operand_type";
  private static final String S_OPERAND_TYPE_NAME = "name";
  private static final String KEY_RUNTIME_EDITOR = "runtime_editor";
  private static final String KEY_RUNTIME_DISPLAY = "runtime_display";
  /**
   * The operand attribute whose value is the lookup key into the controls map.
   */
  private static final String KEY_OPERAND_TYPE = "dataType";
  private static final String KEY_PROCESS_TYPE = "Type";
  /**
   * Fallback used for both the display and the editor control when an operand's type has no entry.
   */
  private static final String S_DEFAULT_OPERAND_CONTROL = "text";

  // Help users not specifying an input file
  public static void main(String[] args) {
    // Usage
    if (args.length < 2) {

      // Fewer than two arguments prints usage and exits with status 0.
      System.out.println("Usage: WorkflowRepairTool file1 file2 [repair_code]");
      System.out.println("file1 - workflow xml file that needs to be repaired");
      System.out.println("file2 - filename of the new workflow");
      System.out.println("repair_code - (optional) code specifying type of repair to be done.");
      System.exit(0);
    }

    // Start processing
    String inputF = args[0];
    String outputF = computeNewFilename(inputF);
    if (args.length > 1) {
      outputF = args[1];
    }
    File input = new File(inputF);
    File output = new File(outputF);
    // A missing or unreadable input file ends the run with status -1.
    if (!input.exists()) {
      System.err.println("Could not find input file '" + input + "'.");
      System.exit(-1);
    } else if (!input.canRead()) {
      System.err.println("Could not read input file '" + input + "'.");
      System.exit(-1);
    }

    // Refuses to overwrite an existing output file.
    if (output.exists()) {
      System.err.println("Output file '" + output + "' already exists.");
      System.err.println("Please specify a different name.");
      System.exit(-1);
    }


    // Read input file
    String xmlDefinition = null;
    // A read error is printed, and processing goes on with xmlDefinition still null.
    try {
      xmlDefinition = getXmlDefinition(input);
    } catch (IOException e) {
      e.printStackTrace();
    }


    // Building process tree
    Element elem_root = null;
    Process process = null;
    try {
      process = buildProcessDefinition(xmlDefinition);
    } catch (ProcessMediationObjectConstructionException e) {
      e.printStackTrace();
    } catch (JDOMException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    // process stays null whenever any build exception was caught above, so that case also exits
    // with -1.
    if (process == null) {
      System.err.println("Could not build workflow from input file '" + input + "'.");
      System.exit(-1);
    }


    // Fix data -- General fixes
    doFixProcessType(processMediationMap);
    // Both fixes change the Process and Operand objects held in the shared map in place, so
    // writeDoc sees their changes.
    doFixOperandRuntimeControls(processMediationMap);


    // Output resulting document to output file
    try {
      writeDoc(output, processMediationMap, process);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }


  /**
   * Inserts "-new" before the last dot, or appends "-new.xml" when there is none. For example,
   * "flow.xml" becomes "flow-new.xml" and "flow" becomes "flow-new.xml". The last dot can lie in a
   * directory name: "dir.v/flow" becomes "dir-new.v/flow".
   */
  private static String computeNewFilename(String filename) {
    int dotIndex = filename.lastIndexOf(".");
    if (dotIndex == -1) {
      return filename + "-new.xml";
    } else {
      return filename.substring(0, dotIndex) + "-new" + filename.substring(dotIndex);
    }
  }


  /**
   * All four builders share one label-path mapper, so the same label path resolves to the same id
   * whatever kind of object refers to it. Only direct children of the root element are read, and
   * children with other names are ignored. If several processes lack a parent, the last one read
   * becomes the root.
   */
  private static Process buildProcessDefinition(String xml) throws JDOMException, IOException, ProcessMediationObjectConstructionException {
    Element root = null;
    Process rootProcess = null;
    ClientLabelPathToIdMapperAndCreator labelPathToIdMapper = new ClientLabelPathToIdMapperAndCreator();
    ProcessBuilder processBuilder = new ProcessBuilder(); // Central class for building
    OperandBuilder operandBuilder = new OperandBuilder(); // Helper classes needed for building
    StatusBuilder statusBuilder = new StatusBuilder();
    PolicyBuilder policyBuilder = new PolicyBuilder();

    // Set mappers in builders
    processBuilder.setMapper(labelPathToIdMapper);
    operandBuilder.setMapper(labelPathToIdMapper);
    statusBuilder.setMapper(labelPathToIdMapper);
    policyBuilder.setMapper(labelPathToIdMapper);

    XMLObject xmlObject = new XMLObject(xml);
    root = xmlObject.toElement();

    if (root == null) {
      throw new ProcessMediationObjectConstructionException("could not get root element");
    }
    Iterator iterator = root.getChildren().iterator();
    while (iterator.hasNext()) {
      Element e = (Element) iterator.next();
      if (e != null) {
        String name = e.getName();
        if (name.equals("process")) {
          Process process = processBuilder.build(e);

          // If no parent, this is a rootProcess
          if (process.getParent() == null) {
            rootProcess = process;
          }

          // Every process, including the root, is stored in the static map keyed by its id.
          addToProcessMediationMap(process);

        } else if (name.equals("operand")) {
          Operand operand = operandBuilder.build(e);
          addToProcessMediationMap(operand);

        } else if (name.equals("status")) {
          Status status = statusBuilder.build(e);
          addToProcessMediationMap(status);

        } else if (name.equals("policy")) {
          Policy policy = policyBuilder.build(e);
          addToProcessMediationMap(policy);

        }
      }
    }
    // Thrown when no parentless process was found, so callers never receive a null root from this
    // method.
    if (rootProcess == null) {
      throw new ProcessMediationObjectConstructionException();
    }

    return rootProcess;

  }


  /**
   * doFixProcessType()
   * @param processMediationMap
   */
  private static void doFixProcessType(Map processMediationMap) {
    // A process whose Type attribute is null or only whitespace gets one of three types. It is
    // "process" if it has no parent, "subprocess" if it has a parent and a non-empty subprocess
    // set, and "activity" otherwise. Processes that already have a non-blank type are left alone.
    Process rootProcess = null;
    int fixCount = 0;

    // Iterate through map and fix each process found
    Iterator iMap = processMediationMap.keySet().iterator();
    while (iMap.hasNext()) {
      // Ensure we are dealing with a process
      BPMObjectId strKey = (BPMObjectId) iMap.next();
      Object obj = processMediationMap.get(strKey);
      if (!(obj instanceof Process)) {
        continue;
      }

      // We have a process. Check if it needs fixing.
      Process process = (Process) obj;
      String type = process.getAttribute(KEY_PROCESS_TYPE);
      if (type == null || type.trim().length() == 0) {
        // The process needs to be typed
        // If no parent, this is a rootProcess
        boolean hasParent = false;
        boolean hasChildren = false;
        if (process.getParent() != null) {
          hasParent = true;
        }

        // Deterime if there are any children
        Set setSubProcess = process.getSubprocesses();
        // A null subprocess set counts the same as an empty one.
        if (setSubProcess != null && !setSubProcess.isEmpty())
          hasChildren = true;

        // Set type value
        if (!hasParent) {
          type = "process";
        } else if (hasChildren) {
          type = "subprocess";
        } else {
          type = "activity";
        }

        // Save the new type
        process.putAttribute(KEY_PROCESS_TYPE, type);
        fixCount++;
      }
    }

    System.out.println("[WorkflowRepairTool.doFixProcessType] " + fixCount + " process(es) typed.");
  }


  /**
   * Collects all bytes in 8192-byte chunks first and decodes them as UTF-8 only once at the end. A
   * multibyte character split across two chunks therefore still decodes correctly.
   */
  private static String getXmlDefinition(File file) throws IOException {
    BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));

    // Read the file.
    StringBuffer buf = new StringBuffer();
    int bufSize = 8192;
    byte[] chunk = new byte[bufSize];
    ByteArrayOutputStream raw = new ByteArrayOutputStream();
    // This first read sits outside the try, so an IOException here reaches the caller.
    int bytes = in.read(chunk, 0, bufSize);
    try {
      while (bytes != -1) {
        raw.write(chunk, 0, bytes);
        bytes = in.read(chunk, 0, bufSize);
      }
      buf.append(new String(raw.toByteArray(), "UTF8"));
    } catch (Exception e) {

    }

    // Convert to a string.
    return buf.toString();
  }


  /**
   * @param file
   * @param processMediationMap
   * @param rootProcess
   * @throws FileNotFoundException
   * @throws IOException
   */
  private static void writeDoc(File file, Map processMediationMap, Process rootProcess) throws FileNotFoundException, IOException {
    // The same map drives both the navigation of associations and the id-to-label-path mapping
    // that all four outputters share. The document is an <objects> element holding the root
    // process first, then each descendant in the order the navigator returns them.
    ProcessNavigator navigator = new ProcessNavigator(processMediationMap);
    OperandOutputter operandOutputter = new OperandOutputter();
    StatusOutputter statusOutputter = new StatusOutputter();
    PolicyOutputter policyOutputter = new PolicyOutputter();
    ProcessOutputter processOutputter = new ProcessOutputter();
    ClientIdToLabelPathMapper idToLabelPathMapper = new ClientIdToLabelPathMapper(processMediationMap);

    processOutputter.setMapper(idToLabelPathMapper);
    statusOutputter.setMapper(idToLabelPathMapper);
    operandOutputter.setMapper(idToLabelPathMapper);
    policyOutputter.setMapper(idToLabelPathMapper);

    Element objects = new Element("objects");
    BPMObjectId id = null;

    // Add version attribute to the <objects> tag
    String attribName = "engine-designer-version";
    String attribValue = "5.6.3";
    objects.setAttribute(attribName, attribValue);


    try {
      // Add version attribute to the rootProcess in the processMediation tree.
      rootProcess.putAttribute(attribName, attribValue);

      objects.addContent(processOutputter.outputElement(rootProcess));
      // Each descendant id is resolved against the map; the element written for it depends on the
      // resolved object's class.
      Iterator iterator = navigator.getDescendantAssociations(new BPMObjectId(rootProcess.getId())).iterator();
      while (iterator.hasNext()) {
        id = (BPMObjectId) iterator.next();

        Object object = id.dereference(processMediationMap);

        // This check stands apart from the Status/Operand/Policy chain that follows, and objects
        // of other classes are skipped.
        if (object instanceof Process) {
          Process process = (Process) object;
          Element processEle = processOutputter.outputElement(process);

          objects.addContent(processEle);
        }
        if (object instanceof Status) {
          Status status = (Status) object;
          Element statusEle = statusOutputter.outputElement(status);

          objects.addContent(statusEle);

        } else if (object instanceof Operand) {
          Operand operand = (Operand) object;
          Element operandEle = operandOutputter.outputElement(operand);

          objects.addContent(operandEle);
        } else if (object instanceof Policy) {
          Policy policy = (Policy) object;

          Element policyEle = policyOutputter.outputElement(policy);

          objects.addContent(policyEle);

        }
      }
    } catch (ObjectDereferencingException e) {
      // A failed dereference is printed and ends the loop, but the file is still written with the
      // elements added so far.
      e.printStackTrace();
    }

    File fileToSave = new File(file.toString());
    // FileWriter encodes with the platform default charset.
    FileWriter writer = new FileWriter(fileToSave);
    writer.write(new XMLObject(objects).prettyString());
    writer.close();
  }


  /**
   * Parses the same way as buildProcessDefinition, but stores objects in mapToFill keyed by new
   * BPMObjectId(getId()). It returns null instead of throwing when no parentless process exists.
   */
  public Process getProcessFromXML(String xml, Map mapToFill, boolean buildPmosOnly) throws ProcessMediationObjectConstructionException {
    Process rootProcess = null;
    labelPathToIdMapper = new ClientLabelPathToIdMapperAndCreator();
    ProcessBuilder processBuilder = new ProcessBuilder(); // Central class for building
    OperandBuilder operandBuilder = new OperandBuilder(); // Helper classes needed for building
    StatusBuilder statusBuilder = new StatusBuilder();
    PolicyBuilder policyBuilder = new PolicyBuilder();

    // Set mappers in builders
    processBuilder.setMapper(labelPathToIdMapper);
    operandBuilder.setMapper(labelPathToIdMapper);
    statusBuilder.setMapper(labelPathToIdMapper);
    policyBuilder.setMapper(labelPathToIdMapper);

    XMLObject xmlObject = new XMLObject(xml);
    Element root = xmlObject.toElement();
    if (root == null) {
      throw new ProcessMediationObjectConstructionException("could not get root element");
    }
    Iterator iterator = root.getChildren().iterator();
    while (iterator.hasNext()) {
      Element e = (Element) iterator.next();
      if (e != null) {
        String name = e.getName();
        if (name.equals("process")) {
          Process process = processBuilder.build(e);

          // If no parent, this is a rootProcess
          if (process.getParent() == null) {
            rootProcess = process;
          }

          mapToFill.put(new BPMObjectId(process.getId()), process);
        } else if (name.equals("operand")) {
          Operand operand = operandBuilder.build(e);
          mapToFill.put(new BPMObjectId(operand.getId()), operand);
        } else if (name.equals("status")) {
          Status status = statusBuilder.build(e);
          mapToFill.put(new BPMObjectId(status.getId()), status);
        } else if (name.equals("policy")) {
          Policy policy = policyBuilder.build(e);
          mapToFill.put(new BPMObjectId(policy.getId()), policy);
        }
      }
    }
    return rootProcess;
  }


  public static void addToProcessMediationMap(ProcessMediationObject processMediationObject) {
    // An object whose id is already present replaces the earlier entry.
    processMediationMap.put(new BPMObjectId(processMediationObject.getId()), processMediationObject);
  }

  /* =============================================================
   * Specific code to correct missing operand runtime controls
   * ============================================================= */


  /* Configure every operand lacking a runtime editor with the controls of its operand type. */

  private static void doFixOperandRuntimeControls(Map processMediationMap) {
    // Cache all known operand runtime controls
    Map operandControls = loadRuntimeOperandControls();

    // Traverse the process tree and configure all operands with runtime controls
    int fixCount = 0;
    // Every value is cast to ProcessMediationObject, so the map must hold only such objects.
    Iterator iter = processMediationMap.values().iterator();
    while (iter.hasNext()) {
      // We are only interested in operands
      ProcessMediationObject pmo = (ProcessMediationObject) iter.next();
      if (!(pmo instanceof Operand)) {
        continue;
      }
      Operand operand = (Operand) pmo;

      // Establish an operand editor unless one is already set
      if (operand.getAttribute(KEY_RUNTIME_EDITOR) == null) {
        // Conifugre the operand with controls by operand type
        String operandType = operand.getAttribute(KEY_OPERAND_TYPE);
        // A null or unknown dataType has no entry, so both controls fall back to "text". An
        // operand that already has a runtime editor is skipped even if its display control is
        // missing.
        String[] controls = (String[]) operandControls.get(operandType);
        if (controls == null) {
          controls = new String[2];
          controls[0] = S_DEFAULT_OPERAND_CONTROL;
          controls[1] = S_DEFAULT_OPERAND_CONTROL;
        }
        // Index 0 holds the display control and index 1 the editor control, matching the array
        // built in loadRuntimeOperandControls.
        operand.putAttribute(KEY_RUNTIME_DISPLAY, controls[0]);
        operand.putAttribute(KEY_RUNTIME_EDITOR, controls[1]);
        fixCount++;
      }
    }
    System.out.println("[WorkflowRepairTool.doFixOperandRuntimeControls] " + fixCount + " operand(s) have been configured with runtime controls.");

  } // end doFixOperandRuntimeControls()


  /* Read OperandTypes.xml from the working directory, read contents into a DOM, 
   * then query the resulting document.  Create a map where the key is
   * the operand type and the values are in this order:
   * 
   *       0 = displayControl
   *       1 = editorControl
   */
  private static Map loadRuntimeOperandControls() {
    // Maps each operand type name to a two-slot String array. An unreadable file or a missing root
    // returns an empty map, which leaves every repaired operand on the "text" default.
    Map operandControls = new HashMap();

    // Step 1.  Read OperandTypes.xml

    String filename = "." + File.separatorChar + S_OPERANDTYPES_XML;
    BufferedInputStream in;
    StringBuffer buf = new StringBuffer();

    try {
      in = new BufferedInputStream(new FileInputStream(filename));

      // Read the file.
      int bufSize = 8192;
      byte[] chunk = new byte[bufSize];
      ByteArrayOutputStream raw = new ByteArrayOutputStream();
      int bytes = in.read(chunk, 0, bufSize);
      while (bytes != -1) {
        raw.write(chunk, 0, bytes);
        bytes = in.read(chunk, 0, bufSize);
      }
      buf.append(new String(raw.toByteArray(), "UTF8"));
      in.close();
    } catch (IOException e) {
      String errorMsg = "Warning: Unable to read " + S_OPERANDTYPES_XML;
      System.out.println("[WorkflowRepairTool.loadRuntimeOperandControls] " + errorMsg);

      // We will still try to finish the repair. If the operand controls aren't found, they'll get set to text.
      return operandControls;
    }


    // Step 2.  Read the document into a DOM

    XMLObject xmlObject;
    Element root;

    // Convert to a string, then an XMLObject
    xmlObject = new XMLObject(buf.toString());

    // Generate DOM of document
    root = xmlObject.toElement();
    if (root == null)
      return operandControls;


    // Step 3.  Query the DOM for display and editor controls

    Element elem_control;
    // Only direct children of the root named operand_type are read.
    Iterator iterator = root.getChildren(S_OPERAND_TYPE).iterator();
    while (iterator.hasNext()) {
      Element dataTypeEle = (Element) iterator.next();
      if (dataTypeEle == null) {
        continue;
      }
      String typeName = dataTypeEle.getAttributeValue(S_OPERAND_TYPE_NAME);
      // Types with a missing or empty name are skipped. Types without a runtime child are not
      // added at all, so their operands get the default controls.
      if (typeName != null && typeName.length() > 0) {
        // Get child element for runtime controls
        Element elem_runtimeCtrl = dataTypeEle.getChild("runtime");

        if (elem_runtimeCtrl != null) {
          elem_control = elem_runtimeCtrl.getChild("display");
          // A missing display or editor child leaves its slot null. A type name that appears again
          // replaces the earlier entry.
          String[] runtimeControls = new String[2];
          if (elem_control != null) {
            runtimeControls[0] = elem_control.getAttributeValue("type");
          }
          elem_control = elem_runtimeCtrl.getChild("editor");
          if (elem_control != null) {
            runtimeControls[1] = elem_control.getAttributeValue("type");
          }
          // Add data type  to runtime controls map
          operandControls.put(typeName, runtimeControls);
        }
      }
    }
    return operandControls;
  }

}
