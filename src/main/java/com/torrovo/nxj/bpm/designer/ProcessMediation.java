/*
 * Translates between BPM object ids and label paths over a process-mediation map holding Process,
 * Operand, Status and Policy objects, and adds label-based lookups, label checks and updates.
 * getRelativeLabelPath writes an object's path as seen from another object's process: it searches
 * that process's subtree, then each ancestor's subtree, adding one '..' per level climbed.
 * dereferenceLabelPath reads such a path back by counting '..' segments to climb, then walking
 * child labels down. The label finders scan a process's direct children, and getUniqueNameForPMO
 * uses the contains checks to pick a free sibling label. Public methods mostly turn dereferencing
 * and mapping failures into null or a skipped entry, often logging them through Designer.logger.
 * The class holds no state of its own; createProcess and validatePolicyParameters change the map
 * or the objects in it.
 */
package com.torrovo.nxj.bpm.designer;

import com.torrovo.nxj.bpm.designer.drawing.cmd.DesignerCmdGenEdit;
import com.torrovo.nxj.bpm.designer.graphics.DrawingPanel;
import com.torrovo.nxj.bpm.designer.graphics.ProcessTree;
import com.torrovo.nxj.bpm.designer.listeners.ClipManagerAdapter;
import com.torrovo.nxj.bpm.designer.processMediation.Decision;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerPolicy;
import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.IdentifierMappingException;
import com.torrovo.nxj.bpm.engine.LabelPath;
import com.torrovo.nxj.bpm.engine.client.ClientIdToLabelPathMapper;
import com.torrovo.nxj.bpm.engine.client.ClientLabelPathToIdMapper;
import com.torrovo.nxj.bpm.engine.processMediation.Operand;
import com.torrovo.nxj.bpm.engine.processMediation.Policy;
import com.torrovo.nxj.bpm.engine.processMediation.Process;
import com.torrovo.nxj.bpm.engine.processMediation.ProcessMediationException;
import com.torrovo.nxj.bpm.engine.processMediation.ProcessMediationObject;
import com.torrovo.nxj.bpm.engine.processMediation.Status;
import com.torrovo.nxj.bpm.i18n.Localizer;
import com.torrovo.nxj.bpm.util.ObjectDereferencingException;
import com.torrovo.nxj.bpm.util.UniqueId;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Only static helpers. The object graph lives in the caller's map, keyed by BPMObjectId, and every
 * lookup here dereferences through that map.
 */
public class ProcessMediation {

  public ProcessMediation() {
  }

  /**
   * Builds a fresh ClientIdToLabelPathMapper over the map on every call. A null id and a failed
   * mapping both give null, so callers cannot tell them apart. The overload below avoids
   * rebuilding the mapper when many ids are resolved against one map.
   */
  public static LabelPath getLabelPath(BPMObjectId id, Map map) {
    if (id == null) return null;
    ClientIdToLabelPathMapper mapper = new ClientIdToLabelPathMapper(map);
    LabelPath lp = null;
    try {
      lp = mapper.getLabelPath(id);
    }
    catch (IdentifierMappingException e) {
      return null;
    }
    return lp;
  }
  
  /**
   * Same as the map overload but reuses a caller-supplied mapper, as validatePolicyParameters does
   * for all its parameter ids. The mapper must be non-null whenever id is non-null.
   */
  public static LabelPath getLabelPath(BPMObjectId id, ClientIdToLabelPathMapper mapper) {
    if (id == null) return null;
    LabelPath lp = null;
    try {
      lp = mapper.getLabelPath(id);
    }
    catch (IdentifierMappingException e) {
      return null;
    }
    return lp;
  }

  /**
   * Expresses id as a path relative to the anchor process of wrtId. The anchor is wrtId itself
   * when it is a Process; otherwise it is the process its Operand, Status or Policy reports.
   * Example: wrtId is an operand of P and id is a status S of P's subprocess Q, giving the
   * segments '.', 'Q', 'S'. If S instead sits directly in P's parent, the segments are '.', '..',
   * 'S'. Returns null for null ids, for unknown object kinds, or when id is not reachable from the
   * anchor or any ancestor.
   */
  public static LabelPath getRelativeLabelPath(BPMObjectId id, BPMObjectId wrtId, Map map) {
    try {
      if (id == null) return null;
      if (wrtId == null) return null;

      LabelPath lp = new LabelPath();
      Object object;
      boolean found;
      Class type = null;
      Class wrtType = null;
      BPMObjectId processId = null;

      // Untyped dereference: the kind is found afterwards with getType, so an id of any object
      // outside the four mediation kinds ends the lookup with null.
      object = id.dereference(map);
      type = getType(object);
      if (type == null) return null;
      object = wrtId.dereference(map);
      wrtType = getType(object);
      if (wrtType == null) return null;

      // getType has already ruled out any other kind, so exactly one of these branches sets
      // processId.
      if (wrtType == Operand.class) {
        Operand operand = (Operand)object;
        processId = operand.getProcess();
      }
      else if (wrtType == Status.class) {
        Status status = (Status)object;
        processId = status.getProcess();
      }
      else if (wrtType == Policy.class) {
        Policy policy = (Policy)object;
        processId = policy.getProcess();
      }
      else if (wrtType == Process.class) {
        processId = wrtId;
      }

      // The downward search runs first, so a match inside the anchor's own subtree wins over one
      // reached through an ancestor. lp is written only on success, so the ancestor search starts
      // from an empty path.
      found = lookInProcess(lp, id, processId, type, map);
      if (found == false) found = lookInAncestors(lp, id, processId, type, map);
      if (found == false) return null;
      lp.prepend(".");
      return lp;
    }
    catch (ObjectDereferencingException e) {
    // not logged while certain edit or clipboard operations are running
        if(DesignerCmdGenEdit.CURRENT_OPERATION != DesignerCmdGenEdit.COPY &&
           DesignerCmdGenEdit.CURRENT_OPERATION != DesignerCmdGenEdit.CUT &&
           DesignerCmdGenEdit.CURRENT_OPERATION != DesignerCmdGenEdit.ADD_TO_CLIPPAD &&
           ClipManagerAdapter.CURRENT_OPERATION != ClipManagerAdapter.PASTE){
         Designer.logger.error(DesignerMsg.getMessage("DereferencingError_txt")+e);
        }
      // Null is returned whether or not the error was logged.
      return null;
    }
  }

  /**
   * Depth-first search of processId's subtree for id, sharing lp across the recursion. A matched
   * Status, Operand or Policy label is appended at the level where it is found. Each enclosing
   * subprocess label is prepended as the recursion unwinds, so the path reads top-down from just
   * below processId. A Process matches only when it is processId itself and adds no label; the
   * enclosing level's prepend supplies it. Returns false if processId does not dereference to a
   * Process.
   */
  protected static boolean lookInProcess(LabelPath lp, BPMObjectId id, BPMObjectId processId, Class type, Map map) throws ObjectDereferencingException {
    Process process = (Process)processId.dereference(Process.class, map);
    if (process == null) return false;

    if (type == Process.class) {
      if (id.equals(processId)) return true;
    }
    else if (type == Status.class) {
      // Membership is tested on this process's own id set before dereferencing, so only direct
      // children match at this level.
      if (process.hasStatus(id)) {
        Status status = (Status)id.dereference(Status.class, map);
        lp.append(status.getLabel());
        return true;
      }
    }
    else if (type == Operand.class) {
      if (process.hasOperand(id)) {
        Operand operand = (Operand)id.dereference(Operand.class, map);
        lp.append(operand.getLabel());
        return true;
      }
    }
    else if (type == Policy.class) {
      if (process.hasPolicy(id)) {
        Policy policy = (Policy)id.dereference(Policy.class, map);
        lp.append(policy.getLabel());
        return true;
      }
    }

    Iterator iterator;
    BPMObjectId subprocessId;
    LabelPath newLp;
    boolean found = false;
    Process subprocess;

    // Subprocesses are tried in the set's iteration order and the first branch that finds id wins.
    // If the same object were reachable through several branches, that order would decide the
    // path.
    iterator = process.getSubprocesses().iterator();
    while (iterator.hasNext()) {
      subprocessId = (BPMObjectId)iterator.next();
      newLp = new LabelPath();
      found = lookInProcess(lp, id, subprocessId, type, map);
      if (found == true) {
        subprocess = (Process)subprocessId.dereference(Process.class, map);
        // Runs as each recursive level returns, so for X found in R under Q the segments grow from
        // [X] to [R, X] to [Q, R, X].
        lp.prepend(subprocess.getLabel());
        break;
      }
    }

    return found;
  }

  /**
   * Walks from processId's parent up to the root, searching each ancestor's whole subtree with
   * lookInProcess, so siblings and cousins of the anchor are found too. parentLabelPath gains one
   * '..' before each check. A match under the parent is therefore prefixed by one '..', and a
   * match under the grandparent by two.
   */
  protected static boolean lookInAncestors(LabelPath lp, BPMObjectId id, BPMObjectId processId, Class type, Map map) throws ObjectDereferencingException {
    Process process = (Process)processId.dereference(Process.class, map);
    if (process == null) return false;

    BPMObjectId parentProcessId = process.getParent();
    LabelPath parentLabelPath = new LabelPath();
    boolean found = false;
    Process parentProcess;

    while (parentProcessId != null) {
      found = lookInProcess(lp, id, parentProcessId, type, map);
      parentLabelPath.append("..");
      if (found == true) {
        lp.prepend(parentLabelPath.getPath());
        return true;
      }
      // Re-dereferences the ancestor just searched to read its parent; the loop ends after a root,
      // whose parent is null, has been searched.
      parentProcess = (Process)parentProcessId.dereference(Process.class, map);
      parentProcessId = parentProcess.getParent();
    }

    return false;
  }

  /**
   * Returns the class constant that callers compare with ==, so an instance of a subclass maps to
   * the base kind tested here; Process is tested first. Anything else, including null, gives null.
   */
  protected static Class getType(Object object) {
    if (object == null) return null;
    if (object instanceof Process) return Process.class;
    else if (object instanceof Operand) return Operand.class;
    else if (object instanceof Status) return Status.class;
    else if (object instanceof Policy) return Policy.class;
    return null;
  }

  /**
   * Inverse of getRelativeLabelPath: resolves a relative path back to the id of an object of the
   * given type, anchored at the process that holds wrtId. '..' segments are counted to climb the
   * hierarchy, the remaining labels are walked downward with getProcessUsingLabel, and the last
   * segment names the object itself. Returns null when any step fails; dereferencing errors are
   * logged.
   */
  public static BPMObjectId dereferenceLabelPath(LabelPath lp, Class type, BPMObjectId wrtId, Map map) {
    try {
      Object object;
      BPMObjectId processId;
      BPMObjectId objectId;
      Class wrtType = null;
      Process process;

      if (lp == null) return null;
      if (type == null) return null;
      if (wrtId == null) return null;

      object = wrtId.dereference(map);
      if (object == null) return null;

      wrtType = getType(object);
      if (wrtType == null) return null;

      String lpString = lp.getPath();
      if (lpString == null) return null;

      String objectName = null;
      // This is the text after the last '/', or the whole string when there is none. For
      // './../Q/X' it is 'X'.
      objectName = lpString.substring(lpString.lastIndexOf("/")+1);
      String strProcessLPString = null;

      // For a non-process type the last segment is the object, so only the prefix names processes:
      // './../Q/X' gives './../Q', and a bare 'X' gives an empty prefix. For a Process the whole
      // path names processes.
      if(type != Process.class) {
        if(lpString.lastIndexOf("/") >=0)
          strProcessLPString = lpString.substring(0, lpString.lastIndexOf("/")); //path of the containing process. Ex: CallPlusContact1/actMakeCall
        else
          strProcessLPString = "";
      }
      else
        strProcessLPString = lpString;

      if(strProcessLPString != null ) {
        processId = null;

        // Same anchor choice as getRelativeLabelPath: wrtId itself when it is a Process, otherwise
        // the process that owns the Operand, Status or Policy.
        if (wrtType == Operand.class) {
          Operand operand = (Operand)object;
          processId = operand.getProcess();
        }
        else if (wrtType == Status.class) {
          Status status = (Status)object;
          processId = status.getProcess();
        }
        else if (wrtType == Policy.class) {
          Policy policy = (Policy)object;
          processId = policy.getProcess();
        }
        else if (wrtType == Process.class) {
          processId = wrtId;
        }
        if(processId == null)
          return null;

        process = null;
        // Only '..' segments preceded by '/' are counted, which fits paths that start with '.':
        // './../..' counts two. In a path starting with '../' the first '..' is not counted.
        int levelCount = getSubstringMatches(strProcessLPString, "/.."); //number of "/.." segments in the path
        // Runs levelCount + 1 times; each pass loads processId and then moves to its parent.
        // Afterwards process is the anchor raised levelCount levels. Example: prefix './..' counts
        // 1, so the first pass loads the anchor P and the second loads P's parent. Climbing past a
        // root leaves processId null, and the method returns null.
        for (int i=0; i<=levelCount; i++) {
          if (processId == null) return null;
          process = (Process)processId.dereference(map); //climb one level up the process hierarchy
          if (process == null) return null;
          processId = process.getParent();
        }

        if(type == Process.class) {
          // A path whose last segment is '.', '..' or empty names the climbed-to process itself;
          // for example, './..' gives the anchor's parent.
          if( (objectName == null)  ||
            (objectName.equals(""))  ||
            (objectName.equals(".")) ||
            (objectName.equals(".."))) {
            //returns process id with relative Label Path
            objectId = new BPMObjectId(process.getId());
            return objectId;
          }
          else {
            // Otherwise each label other than '.' and '..' (the climb already handled those)
            // selects a direct child of the current process. A missing child makes process null
            // and stops the walk. Example: './../Q/R' climbs to the parent, then takes its child Q
            // and then Q's child R.
            String[] arrLabels = lpString.split("/"); //walk every label below the climbed-to process
            for (int i=0; i<arrLabels.length && process != null; i++)
              if (!arrLabels[i].equals(".") && !arrLabels[i].equals("..")) process = getProcessUsingLabel(process, arrLabels[i], map);
            return (process == null) ? null : new BPMObjectId(process.getId());
          }
        }
        else {
             try {
          objectId = null;
          // retrieveAbsolutePath drops the leading './' and '../' segments and the object name, so
          // './../Q/R/X' leaves 'Q/R', walked from the climbed-to process. An empty result means
          // the object lives directly in that process. Once a step returns null, later
          // getProcessUsingLabel calls also return null. An exception leaves process as it was
          // when thrown.
          String strLabelPath = retrieveAbsolutePath(lpString); //get labelpath w/o object name
          if(strLabelPath != null && !strLabelPath.trim().equals("")) {
             String[] arrLabels = strLabelPath.split("/");
             for(int i=0; i<arrLabels.length; i++) {
                 process = getProcessUsingLabel(process, arrLabels[i], map);
             }
          }
          }catch(Exception ex) {

          }

          if (process == null) return null;
          // The object is matched by label among the direct members of the final process, and the
          // first match wins.
          if (type == Operand.class) {
            objectId = getOperand(process, objectName, map);
            return objectId;
          }
          else if (type == Policy.class) {
            objectId = getPolicy(process, objectName, map);
            return objectId;
          }
          else if (type == Status.class) {
            objectId = getStatus(process, objectName, map);
            return objectId;
          }
        }
      }

      return null;
    }
    catch (ObjectDereferencingException e) {
      Designer.logger.error(DesignerMsg.getMessage("DereferencingError_txt")+e);
      return null;
    }
  }

  /**
   * Resolves a slash-separated path of process labels starting from processId. '.' stays put, '..'
   * moves to the parent (null past a root), and any other token must match a direct subprocess
   * label. StringTokenizer drops empty tokens, so 'A//B' reads as 'A/B'.
   */
  protected static Process getProcess(String processPath, BPMObjectId processId, Map map) throws ObjectDereferencingException {
    Process process;
    StringTokenizer st;
    String token;
    Iterator iterator;
    BPMObjectId id;
    boolean found;

    process = (Process)processId.dereference(Process.class, map);
    st = new StringTokenizer(processPath, "/");
    id = null;

    while (st.hasMoreTokens()) {
      token = st.nextToken();
      if (token.equals(".")) continue;
      if (token.equals("..")) {
        id = process.getParent();
        if (id == null) return null;
        process = (Process)id.dereference(Process.class, map);
        continue;
      }

      // process is overwritten by each child examined, which is why a token with no matching child
      // must return null rather than continue from the last child.
      iterator = process.getSubprocesses().iterator();
      found = false;
      while (iterator.hasNext()) {
        id = (BPMObjectId)iterator.next();
        process = (Process)id.dereference(Process.class, map);
        if (process.getLabel().equals(token)) {
          found = true;
          break;
        }
      }
      if (found == false) return null;
    }

    return process;
  }

  /**
   * Linear scan of the process's direct operands; returns a new id built from the first operand
   * whose label equals objectLabel, or null. Unlike the *UsingLabel methods, dereferencing errors
   * propagate to the caller.
   */
  protected static BPMObjectId getOperand(Process process, String objectLabel, Map map) throws ObjectDereferencingException {
    Iterator iterator = process.getOperands().iterator();
    BPMObjectId id;
    Operand operand;
    while (iterator.hasNext()) {
      id = (BPMObjectId)iterator.next();
      operand = (Operand)id.dereference(Operand.class, map);
      if (operand.getLabel().equals(objectLabel))
        return new BPMObjectId(operand.getId());
    }
    return null;
  }

  /**
   * Status counterpart of getOperand, with the same first-match result and propagated exceptions.
   */
  protected static BPMObjectId getStatus(Process process, String objectLabel, Map map) throws ObjectDereferencingException {
    Iterator iterator = process.getStatuses().iterator();
    BPMObjectId id;
    Status status;
    while (iterator.hasNext()) {
      id = (BPMObjectId)iterator.next();
      status = (Status)id.dereference(Status.class, map);
      if (status.getLabel().equals(objectLabel))
        return new BPMObjectId(status.getId());
    }
    return null;
  }

  /**
   * Policy counterpart of getOperand, with the same first-match result and propagated exceptions.
   */
  protected static BPMObjectId getPolicy(Process process, String objectLabel, Map map) throws ObjectDereferencingException {
    Iterator iterator = process.getPolicies().iterator();
    BPMObjectId id;
    Policy policy;
    while (iterator.hasNext()) {
      id = (BPMObjectId)iterator.next();
      policy = (Policy)id.dereference(Policy.class, map);
      if (policy.getLabel().equals(objectLabel))
        return new BPMObjectId(policy.getId());
    }
    return null;
  }

  /**
   * Copies the map, replacing each key with its toString() and keeping values as they are. Keys
   * whose string forms coincide collapse to one entry, the last one iterated. The label-path
   * mapper is built from this copy, while the typed dereference that follows still uses the
   * original map.
   */
  protected static Map getStringMap(Map map){
    Map stringMap = new HashMap();
    Iterator iterator = map.entrySet().iterator();
    Map.Entry entry;

    while (iterator.hasNext()) {
      entry = (Map.Entry)iterator.next();
      stringMap.put(entry.getKey().toString(), entry.getValue());
    }

    return stringMap;
  }
  
  /**
   * Builds a new ClientLabelPathToIdMapper over a string-keyed copy of the whole map on each call,
   * so each lookup costs a pass over the map. The path is resolved for the Status type and the id
   * is then dereferenced in the original map. An unresolved path gives null; mapper setup or
   * dereferencing failures are logged and also give null.
   */
  public static Status getStatusUsingLabelPath(LabelPath labelPath, Map map) {
    ClientLabelPathToIdMapper mapper = null;
    try {
      mapper = new ClientLabelPathToIdMapper(getStringMap(map));
    }
    catch (ProcessMediationException e) {
      Designer.logger.error(DesignerMsg.getMessage("CouldNotInitializeLabelpathToIdMapper_txt"), e);
      return null;
    }

    BPMObjectId id = mapper.getId(labelPath, Status.class);
    if (id == null) return null;

    Status status = null;
    try {
      status = (Status)id.dereference(Status.class, map);
      return status;
    }
    catch (ObjectDereferencingException e) {
      Designer.logger.error(DesignerMsg.getMessage("DereferencingError_txt"), e);
      return null;
    }
    
  }

  /**
   * Operand counterpart of getStatusUsingLabelPath, with the same per-call mapper and
   * null-on-failure handling.
   */
  public static Operand getOperandUsingLabelPath(LabelPath labelPath, Map map) {
    ClientLabelPathToIdMapper mapper = null;
    try {
      mapper = new ClientLabelPathToIdMapper(getStringMap(map));
    }
    catch (ProcessMediationException e) {
      Designer.logger.error(DesignerMsg.getMessage("CouldNotInitializeLabelpathToIdMapper_txt"), e);
      return null;
    }

    BPMObjectId id = mapper.getId(labelPath, Operand.class);
    if (id == null) return null;

    Operand operand = null;
    try {
      operand = (Operand)id.dereference(Operand.class, map);
      return operand;
    }
    catch (ObjectDereferencingException e) {
      Designer.logger.error(DesignerMsg.getMessage("DereferencingError_txt"), e);
      return null;
    }
  }

  /**
   * Policy counterpart of getStatusUsingLabelPath, with the same per-call mapper and
   * null-on-failure handling.
   */
  public static Policy getPolicyUsingLabelPath(LabelPath labelPath, Map map) {
    ClientLabelPathToIdMapper mapper = null;
    try {
      mapper = new ClientLabelPathToIdMapper(getStringMap(map));
    }
    catch (ProcessMediationException e) {
      Designer.logger.error(DesignerMsg.getMessage("CouldNotInitializeLabelpathToIdMapper_txt"), e);
      return null;
    }

    BPMObjectId id = mapper.getId(labelPath, Policy.class);
    if (id == null) return null;

    Policy policy = null;
    try {
      policy = (Policy)id.dereference(Policy.class, map);
      return policy;
    }
    catch (ObjectDereferencingException e) {
      Designer.logger.error(DesignerMsg.getMessage("DereferencingError_txt"), e);
      return null;
    }
  }

  /**
   * Process counterpart of getStatusUsingLabelPath, with the same per-call mapper and
   * null-on-failure handling.
   */
  public static Process getProcessUsingLabelPath(LabelPath labelPath, Map map) {
    ClientLabelPathToIdMapper mapper = null;
    try {
      mapper = new ClientLabelPathToIdMapper(getStringMap(map));
    }
    catch (ProcessMediationException e) {
      Designer.logger.error(DesignerMsg.getMessage("CouldNotInitializeLabelpathToIdMapper_txt"), e);
      return null;
    }

    BPMObjectId id = mapper.getId(labelPath, Process.class);
    if (id == null) return null;

    Process process = null;
    try {
      process = (Process)id.dereference(Process.class, map);
      return process;
    }
    catch (ObjectDereferencingException e) {
      Designer.logger.error(DesignerMsg.getMessage("DereferencingError_txt"), e);
      return null;
    }
  }

  /**
   * The label of a given ProcessMediationObject must not be empty and must not
   * contain the path characters.
   * @param label String
   * @return String - null string will be returned if the label is valid otherwise a
   * string that describes the error will be returned.
   */
  public static String isValidLabel(String label) {
    // Checks run in this order: empty or whitespace-only, then any '/', then exactly '.' or '..'.
    // Only the emptiness test trims, so '.' with surrounding spaces is not caught by the last
    // check.
    if (label == null || label.trim().length() <= 0)  {
      return DesignerMsg.getMessage("LabelCannotBeEmpty_txt");
    }
    else {
      if(label.indexOf("/") >= 0) {
        return DesignerMsg.getMessage("LabelCannotContainCharacter_fmt", new Object[]{"/"});
      }
      else if(label.equals(".") || label.equals("..")) {
        return DesignerMsg.getMessage("LabelCannotBe_fmt",new Object[]{".",".."});
      }
    }
    return null;
  }

  /**
   * True if parent already has a direct subprocess labelled newLabel, other than 'other' itself
   * (compared by id), so a process may keep its own current label. getUniqueNameForPMO relies on
   * this. Null arguments or an empty subprocess set give false. Entries that fail to dereference
   * are logged and skipped.
   */
  public static boolean containsSubprocess(Process parent,Process other, String newLabel, Map processMediationMap) {
    if (other == null) return false;
    if (parent == null) return false;
    if (newLabel == null) return false;
    if (parent.getSubprocesses().size() <= 0) return false;
    Iterator iterator = parent.getSubprocesses().iterator();

    while (iterator.hasNext()) {
      BPMObjectId id = (BPMObjectId)iterator.next();
      if (id == null) continue;
      Process process = null;
      try {
        process = (Process)id.dereference(processMediationMap);
      }
      catch (ObjectDereferencingException e) {
        Designer.logger.error(DesignerMsg.getMessage("DereferencingError_txt"), e);
        continue;
      }

      //allow the label to be the same
      if (process.getId().equals(other.getId())) continue;
      if (newLabel.equals(process.getLabel())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Operand counterpart of the subprocess check: true if an operand of process other than 'other'
   * (by id) already carries newLabel.
   */
  public static boolean containsOperand(Process process, Operand other,
                                        String newLabel, Map processMediationMap) {
    if (other == null) return false;
    if (process == null) return false;
    if (newLabel == null) return false;
    if (process.getOperands().size() <= 0) return false;
    Iterator iterator = process.getOperands().iterator();

    while (iterator.hasNext()) {
      BPMObjectId id = (BPMObjectId)iterator.next();
      if (id == null) continue;
      Operand operand = null;
      try {
        operand = (Operand)id.dereference(processMediationMap);
      }
      catch (ObjectDereferencingException e) {
        Designer.logger.error(DesignerMsg.getMessage("DereferencingError_txt"), e);
        continue;
      }

      //allow the label to be the same
      if (operand.getId().equals(other.getId())) continue;
      if (newLabel.equals(operand.getLabel())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Finds a label for pmo that no sibling in parentProcess uses. It first tries pmo's label, or a
   * kind word when the label is null, then appends ' (1)', ' (2)' and so on. Example: label 'Call'
   * with siblings 'Call' and 'Call (1)' yields 'Call (2)'. Returns an empty string when
   * parentProcess is null or pmo is none of the four kinds.
   */
  public static String getUniqueNameForPMO(Process parentProcess, ProcessMediationObject pmo, Map processMediationMap) {

    String type = "";
    if (pmo instanceof Operand) {
      type = "operand";
    }
    else  if (pmo instanceof Status) {
      type = "status";
    }
    else   if (pmo instanceof Policy) {
      type = "policy";
    }
    else if (pmo instanceof com.torrovo.nxj.bpm.engine.processMediation.Process) {
      // Processes are split by their 'Type' attribute: 'decision' gives the word 'decision', and
      // any other value gives 'activity'.
      if (((com.torrovo.nxj.bpm.engine.processMediation.Process)pmo).
          getAttribute("Type").compareTo("decision") == 0) {
        type = "decision";
      }
      else {
        type = "activity";
      }
    }

    String baseName = pmo.getLabel() == null ? type : pmo.getLabel();
    String preferredName = baseName;

    if (parentProcess == null) return "";
    ProcessMediationObject otherPMO = null;
    boolean iGotAName = false; // Assume that we will not have a proper name

    int i = 1;
    while (!iGotAName) {
      // Operands and policies are checked with the label-only overloads, which do not skip pmo
      // itself. Statuses and subprocesses skip pmo by id. An operand or policy already in
      // parentProcess therefore collides with its own label.
      if (pmo instanceof Operand) {
        iGotAName = !containsOperand(parentProcess,  preferredName, processMediationMap);
      }
      else if (pmo instanceof Status) {
        iGotAName = !containsStatus(parentProcess, (Status) pmo, preferredName, processMediationMap);
      }
      else if (pmo instanceof Policy) {
        iGotAName = !containsPolicy(parentProcess, preferredName, processMediationMap);
      }
      else if (pmo instanceof com.torrovo.nxj.bpm.engine.processMediation.Process) {
        iGotAName = !containsSubprocess(parentProcess, (com.torrovo.nxj.bpm.engine.processMediation.Process) pmo, preferredName, processMediationMap);
      }
      else {
        return "";
      }

      // We have a proper name no need to continue
      if (iGotAName) {
        break;
      }
      // We do not have a proper name yet, lets create another one
      else {
        // Suffixes are always added to the base name, so candidates never nest like 'Call (1)
        // (2)'.
        preferredName = baseName + " (" + String.valueOf(i) + ")";
      }
      i++;
    }
    return preferredName;
  }
  
  /**
   * Status counterpart of containsSubprocess: true if a status of process other than 'other' (by
   * id) is labelled newLabel. Null dereference results are skipped along with failures.
   */
  public static boolean containsStatus(Process process, Status other,
          String newLabel, Map processMediationMap) {
    if (other == null) return false;
    if (process == null) return false;
    if (newLabel == null) return false;
    if (process.getStatuses().size() <= 0) return false;
    Iterator iterator = process.getStatuses().iterator();
    
    while (iterator.hasNext()) {
      BPMObjectId id = (BPMObjectId)iterator.next();
      if (id == null) continue;
      Status status = null;
      try {
        status = (Status)id.dereference(processMediationMap);
      }
      catch (ObjectDereferencingException e) {
        Designer.logger.error(Localizer.localize("Designer","DereferencingError.txt"), e);
        continue;
      }
      
      if(status == null)
        continue;
      //allow the label to be the same
      if (status.getId().equals(other.getId())) continue;
      if (newLabel.equals(status.getLabel())) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Policy counterpart of containsSubprocess: true if a policy of process other than 'other' (by
   * id) is labelled newLabel, skipping null and failed entries.
   */
  public static boolean containsPolicy(Process process, Policy other,
          String newLabel, Map processMediationMap) {
    if (other == null) return false;
    if (process == null) return false;
    if (newLabel == null) return false;
    if (process.getPolicies().size() <= 0) return false;
    Iterator iterator = process.getPolicies().iterator();
    
    while (iterator.hasNext()) {
      BPMObjectId id = (BPMObjectId)iterator.next();
      if (id == null) continue;
      Policy policy = null;
      try {
        policy = (Policy)id.dereference(processMediationMap);
      }
      catch (ObjectDereferencingException e) {
        Designer.logger.error(DesignerMsg.getMessage("DereferencingError_txt"), e);
        continue;
      }
      
      if(policy == null)
        continue;
      //allow the label to be the same
      if (policy.getId().equals(other.getId())) continue;
      if (newLabel.equals(policy.getLabel())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Label-only variant: true if any direct subprocess carries label, with no exclusion for the
   * object being named. Null ids, failed dereferences and null results are skipped.
   */
  public static boolean containsSubprocess(Process process, String label, Map processMediationMap) {
    if (label == null) return false;
    if (process == null) return false;
    if (process.getSubprocesses().size() <= 0) return false;
    Iterator iterator = process.getSubprocesses().iterator();

    while (iterator.hasNext()) {
      BPMObjectId id = (BPMObjectId)iterator.next();
      if (id == null) continue;
      Process subprocess = null;
      try {
        subprocess = (Process)id.dereference(processMediationMap);
      }
      catch (ObjectDereferencingException e) {
        Designer.logger.error(DesignerMsg.getMessage("DereferencingError_txt"), e);
        continue;
      }

      if(subprocess == null)
        continue;
      if (label.equals(subprocess.getLabel())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Label-only operand check: true if any direct operand carries label, with nothing excluded.
   */
  public static boolean containsOperand(Process process, String label, Map processMediationMap) {
    if (label == null) return false;
    if (process == null) return false;
    if (process.getOperands().size() <= 0) return false;
    Iterator iterator = process.getOperands().iterator();

    while (iterator.hasNext()) {
      BPMObjectId id = (BPMObjectId)iterator.next();
      if (id == null) continue;
      Operand operand = null;
      try {
        operand = (Operand)id.dereference(processMediationMap);
      }
      catch (ObjectDereferencingException e) {
        Designer.logger.error(DesignerMsg.getMessage("DereferencingError_txt"), e);
        continue;
      }

      if(operand == null)
        continue;
      if (label.equals(operand.getLabel())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Label-only policy check: true if any direct policy carries label, with nothing excluded.
   */
  public static boolean containsPolicy(Process process, String label, Map processMediationMap) {
    if (label == null) return false;
    if (process == null) return false;
    if (process.getPolicies().size() <= 0) return false;
    Iterator iterator = process.getPolicies().iterator();

    while (iterator.hasNext()) {
      BPMObjectId id = (BPMObjectId)iterator.next();
      if (id == null) continue;
      Policy policy = null;
      try {
        policy = (Policy)id.dereference(processMediationMap);
      }
      catch (ObjectDereferencingException e) {
        Designer.logger.error(DesignerMsg.getMessage("DereferencingError_txt"), e);
        continue;
      }

      if(policy == null)
        continue;
      if (label.equals(policy.getLabel())) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Returns the first direct policy of process whose label equals label, or null. Unlike the
   * protected getPolicy(Process, String, Map), it returns the object rather than a fresh id and
   * logs and skips entries that fail to dereference.
   */
  public static Policy getPolicyUsingLabel(Process process, String label, Map map) {
    if (process == null) return null;
    if (label == null) return null;
    if (map == null) return null;
    if (process.getPolicies().size() <= 0) return null;
    Iterator iterator = process.getPolicies().iterator();

    while (iterator.hasNext()) {
      BPMObjectId id = (BPMObjectId)iterator.next();
      if (id == null) continue;
      Policy policy = null;
      try {
        policy = (Policy)id.dereference(Policy.class, map);
      }
      catch (ObjectDereferencingException e) {
        Designer.logger.error(DesignerMsg.getMessage("DereferencingError_txt"), e);
        continue;
      }

      if(policy == null)
        continue;
      if (label.equals(policy.getLabel())) {
        return policy;
      }
    }
    return null;
  }
  
  /**
   * Operand counterpart of getPolicyUsingLabel: the first direct operand with that label, or null.
   */
  public static Operand getOperandUsingLabel(Process process, String label, Map map) {
    if (process == null) return null;
    if (label == null) return null;
    if (map == null) return null;
    if (process.getOperands().size() <= 0) return null;
    Iterator iterator = process.getOperands().iterator();

    while (iterator.hasNext()) {
      BPMObjectId id = (BPMObjectId)iterator.next();
      if (id == null) continue;
      Operand operand = null;
      try {
        operand = (Operand)id.dereference(Operand.class,map);
      }
      catch (ObjectDereferencingException e) {
        Designer.logger.error(DesignerMsg.getMessage("DereferencingError_txt"), e);
        continue;
      }

      if(operand == null)
        continue;
      if (label.equals(operand.getLabel())) {
        return operand;
      }
    }
    return null;
  }
  
  /**
   * Status counterpart of getPolicyUsingLabel: the first direct status with that label, or null.
   */
  public static Status getStatusUsingLabel(Process process, String label, Map map) {
    if (process == null) return null;
    if (label == null) return null;
    if (map == null) return null;
    if (process.getStatuses().size() <= 0) return null;
    Iterator iterator = process.getStatuses().iterator();

    while (iterator.hasNext()) {
      BPMObjectId id = (BPMObjectId)iterator.next();
      if (id == null) continue;
      Status status = null;
      try {
        status = (Status)id.dereference(Status.class,map);
      }
      catch (ObjectDereferencingException e) {
        Designer.logger.error(DesignerMsg.getMessage("DereferencingError_txt"), e);
        continue;
      }

      if(status == null)
        continue;
      if (label.equals(status.getLabel())) {
        return status;
      }
    }
    return null;
  }
  
  /**
   * Child-by-label step used when dereferenceLabelPath walks a path downward; the first matching
   * subprocess in set order wins. A null process gives null at once, so a failed step carries
   * through the rest of the walk.
   */
  public static Process getProcessUsingLabel(Process process, String label, Map map) {
    if (process == null) return null;
    if (label == null) return null;
    if (map == null) return null;
    if (process.getSubprocesses().size() <= 0) return null;
    Iterator iterator = process.getSubprocesses().iterator();

    while (iterator.hasNext()) {
      BPMObjectId id = (BPMObjectId)iterator.next();
      if (id == null) continue;
      Process subprocess = null;
      try {
        subprocess = (Process)id.dereference(Process.class,map);
      }
      catch (ObjectDereferencingException e) {
        Designer.logger.error(DesignerMsg.getMessage("DereferencingError_txt"), e);
        continue;
      }

      if(subprocess == null)
        continue;
      if (label.equals(subprocess.getLabel())) {
        return subprocess;
      }
    }
    return null;
  }
  
  /**
   * Typed dereference of a process id; a failure is logged and gives null, the same result as a
   * null id.
   */
  public static Process getProcess(BPMObjectId id, Map map) {
    if (id == null) return null;
    
    Process process = null;
    try {
      process = (Process)id.dereference(Process.class, map);
      return process;
    }
    catch (ObjectDereferencingException e) {
      Designer.logger.error(DesignerMsg.getMessage("DereferencingError_txt"), e);
      return null;
    }    
  }
  
  /**
   * Typed dereference of a status id, with a logged null on failure.
   */
  public static Status getStatus(BPMObjectId id, Map map) {
    if (id == null) return null;
    
    Status status = null;
    try {
      status = (Status)id.dereference(Status.class, map);
      return status;
    }
    catch (ObjectDereferencingException e) {
      Designer.logger.error(DesignerMsg.getMessage("DereferencingError_txt"), e);
      return null;
    }
  }
    
  /**
   * Get an Operand using an Operand ID
   * @param id BPMObjectId with the content of Operand ID
   * @param map Map containing Operand(s). key=BPMObjectId, value=Operand
   * @return Operand
   */
  public static Operand getOperand(BPMObjectId id, Map map) {
    // A dereferencing failure is logged and gives null, the same result as a null id.
    if (id == null) return null;
    
    Operand operand = null;
    try {
      operand = (Operand)id.dereference(Operand.class, map);
      return operand;
    }
    catch (ObjectDereferencingException e) {
      Designer.logger.error(DesignerMsg.getMessage("DereferencingError_txt"), e);
      return null;
    }
    
  }

  /**
   * Typed dereference of a policy id, with a logged null on failure.
   */
  public static Policy getPolicy(BPMObjectId id, Map map) {
    if (id == null) return null;
    
    Policy policy = null;
    try {
      policy = (Policy)id.dereference(Policy.class, map);
      return policy;
    }
    catch (ObjectDereferencingException e) {
      Designer.logger.error(DesignerMsg.getMessage("DereferencingError_txt"), e);
      return null;
    }
    
  }

  /**
   * 
   * @param label String Process Label
   * @param parentId BPMObjectId Parent ID of the new Process
   * @param map Map Where to put the new Process
   * @return Process The new Process
   */
  public static Process createProcess(String label, BPMObjectId parentId, Map map){
    // Only the child's parent link is set; the parent's subprocess set is not changed here. Walks
    // over getSubprocesses, such as getProcessUsingLabel, will not reach the new process until it
    // is added there. Its 'Type' of 'process' puts it under 'activity' in getUniqueNameForPMO.
    Process process= new Process();
    process.setId(UniqueId.getId());
    process.setLabel(label);
    process.setParent(parentId);
    process.setIsDefinition(true);
    process.setState(1);
    process.putAttribute("Type", "process");
    map.put(new BPMObjectId(process.getId()), process);
    return process;
  }

  /**
   * Counts non-overlapping occurrences by cutting the string just after each match. Example:
   * './../..' with '/..' matches at index 1, continues on '/..', matches at 0, and stops because
   * the cut point reaches the end, giving 2.
   */
  public static int getSubstringMatches(String strToAnalyze, String strToFind) {

    int count = 0;
    int index = -1;
    int len = strToFind.length();
    index = strToAnalyze.indexOf(strToFind);
    int beginIndex = 0;
    while (index > -1) {
      count++;
      beginIndex = index + len;
      if (beginIndex >= strToAnalyze.length()) {
        return count;
      }
      strToAnalyze = strToAnalyze.substring(beginIndex);
      index = strToAnalyze.indexOf(strToFind);
    }
    return count;
  }
  
  /**
   * Resolves an operand label path to an id in two tries. The first asks a mapper over the
   * string-keyed map for the unique label path, ignoring mapping errors. If that finds nothing,
   * the leading segment is replaced by processLabelPath and the lookup is retried. A null
   * temporaryLP gives null.
   */
  public static BPMObjectId getOperandUsingLabelPath(LabelPath temporaryLP, Map processMediationMap, String processLabelPath){
    BPMObjectId operandId = null;
    ClientLabelPathToIdMapper mapper = null;

    try {
      mapper = new ClientLabelPathToIdMapper(getStringMap(processMediationMap));
      if (temporaryLP != null)
        operandId = mapper.getIdForUniqueLabelPath(temporaryLP);
    }
     catch (ProcessMediationException e) { }
    catch(IdentifierMappingException e){ }

    if(operandId == null && temporaryLP != null){
      operandId = getOperandUsingLabelPath(temporaryLP.getPath(), mapper, processLabelPath);
    }
    return operandId;
  }

  private static BPMObjectId getOperandUsingLabelPath(String operandLabelPathString, ClientLabelPathToIdMapper mapper,
                                                     String processLabelPath){
    BPMObjectId operandId = null;
    // The retry happens only when the path does not already contain processLabelPath anywhere.
    // Everything before the first '/' is replaced: 'Other/X' with processLabelPath 'Root/P'
    // becomes 'Root/P/X'. A path without '/' gives null, and so does any failure during the
    // lookup.
    if(operandLabelPathString.indexOf(processLabelPath)<0){
      int index = operandLabelPathString.indexOf("/");
          if(index != -1){
            operandLabelPathString = operandLabelPathString.substring(index);
            operandLabelPathString = processLabelPath + operandLabelPathString;
            try {
              LabelPath operandLabelPath = new LabelPath();
              operandLabelPath.setPath(operandLabelPathString);
              operandId = mapper.getIdForUniqueLabelPath(operandLabelPath);
            } catch (Exception e) {
              return null;
            }
          }
    }
    return operandId;
  }

  /**
   * Strips the leading run of './' and '../' segments and the last segment. Example './../Q/R/X':
   * the loop ends with iFirstIndex at 3 and the last '/' is at 8, so 'Q/R' is returned. For
   * './../X' the two indexes meet and the result is empty; a path without '/' is also empty. A
   * failed substring is caught and yields the empty string.
   */
  public static String retrieveAbsolutePath(String strLabelPath) {
    int iLastIndex = strLabelPath.lastIndexOf("/");
    int iFirstIndex = -2; //last character of the leading "." and ".." segments
    // iFirstIndex + 2 is the start of the next segment to test; each match moves it to just past
    // that segment's '/'.
    while (strLabelPath.startsWith("./", iFirstIndex + 2) || strLabelPath.startsWith("../", iFirstIndex + 2))
      iFirstIndex = strLabelPath.indexOf("/", iFirstIndex + 2) - 1;
    String strReturnPath = "";
    try{
    if (iFirstIndex + 1 == iLastIndex) {
      return strReturnPath;
    } else {
      strReturnPath = strLabelPath.substring(iFirstIndex +2, iLastIndex);
    }
    }catch(Exception e) {
    }

    return strReturnPath;
  }
  /**
   * Retrieve the ProcessLevel from labelpath
   * @param strLabelPath String
   * @return String
   */
  public static String retrieveAbsolutePathProcessLevel(String strLabelPath) {
    // Returns the text before the first '/', so 'Root/P/X' gives 'Root'. Without a '/', indexOf
    // gives -1, substring throws, and the caught failure leaves an empty string.
    int iIndex = strLabelPath.indexOf("/");
    String strReturnPath = "";
    try{
    strReturnPath = strLabelPath.substring(0,iIndex);
    }catch(Exception e) {
    }
    return strReturnPath;
  }
  
  /**
   * Update the policy parameters that refer to the given object. Return the number of affected parameters.
   * @param doModify boolean
   * @param pmo ProcessMediationObject
   * @param processTree ProcessTree
   * @return int
   */
  public static int validatePolicyParameters(boolean doModify, ProcessMediationObject pmo, ProcessTree processTree){
    // With doModify false no parameter values are written, but the count is still computed and
    // each policy's metadata is still rebuilt. A null label path for pmo is treated as deletion,
    // and matching parameters are then set to null.
    int invalidCount=0;

    if(pmo instanceof Decision)
      return 0;

    Map processMediationMap=processTree.getDrawingMediator().getProcessMediationMap();
    ClientIdToLabelPathMapper mapper=new ClientIdToLabelPathMapper(processMediationMap);
    BPMObjectId id=new BPMObjectId(pmo.getId());
    // Resolved once with a shared mapper, which is reused for every parameter below.
    LabelPath lp=getLabelPath(id,mapper);
    boolean isDeleted= lp == null;

    Iterator iter = processMediationMap.values().iterator();
    while(iter.hasNext()){
      Object obj=iter.next();
      if(obj instanceof DesignerPolicy){
        DesignerPolicy policy=(DesignerPolicy)obj;
        if (policy.getParameters().size() > 0){
          Iterator iter2=policy.getParameters().values().iterator();
          while(iter2.hasNext()){
            PolicyParameterBean bean=(PolicyParameterBean)iter2.next();
            BPMObjectId beanId=bean.getProcessMediationObjectId();
            if(beanId !=null){
              // Direct references to pmo are counted. When modifying, they are rewritten to pmo's
              // current path, or null if it was deleted.
              if(beanId.getId().compareTo(pmo.getId())==0){
                if(doModify)
                  bean.setValue(isDeleted ? null : lp.getPath());
                invalidCount++;
              }else if(pmo instanceof Process){
                LabelPath paramLP=null;
                try{
                  paramLP=mapper.getLabelPath(beanId);
                }catch(IdentifierMappingException e){
                  String errorMsg="[ProcessMediation::validatePolicyParameters] Unable to create the labelpath for the " +
                                  bean.getDataType() + " with id: " +bean.getProcessMediationObjectId()+"\n"+e;
                  e.printStackTrace();
                  Designer.logger.error(errorMsg);
                  continue;
                }
                if(doModify)
                  bean.setValue(paramLP == null ? null : paramLP.getPath());
                invalidCount++;
              }
            }
          }
          // update the policy metaData accordingly
          DesignerPolicy.buildMetaDataString(policy,processMediationMap);

          boolean doRefreshDrawing=false;
          // update the label of @swimlane policies whose Name param
          // refers to the given operand
          if(policy.getSwimLaneFig()!=null && doModify && pmo instanceof Operand){
            // Expects each swimlane policy to have a 'Name' parameter carrying an object id.
            PolicyParameterBean bean=(PolicyParameterBean)policy.getParameters().get("Name");
            if(bean.getProcessMediationObjectId().getId().equals(pmo.getId())){
              String label='@'+pmo.getLabel();
              policy.setLabel(label);
              policy.getSwimLaneFig().setPrivateData(label);
              doRefreshDrawing=true;
            }
          }

          // Repaints every drawing panel's editor, once for each policy whose swimlane label
          // changed.
          if(doRefreshDrawing){
            // repaint all drawings
            Map map_dp = processTree.getDrawingMediator().getDrawingPanelMap();
            Iterator iter_dp = map_dp.values().iterator();
            while(iter_dp.hasNext()){
              DrawingPanel dp = (DrawingPanel)iter_dp.next();
              dp.getEditor().damageAll();
            }
          }
        }
      }
    }
    return invalidCount;
  }

  /**
   * Resolves an absolute label path from a root process. The first token selects a root, a Process
   * with a null parent, by label. Middle tokens descend through subprocess labels. For a
   * non-Process filterClass, the last token is matched among the current process's operands,
   * policies or statuses. Example: 'Root/P/X' with Operand.class descends to P and returns P's
   * operand labelled X.
   */
  public static ProcessMediationObject getPmoUsingAbsolutePath(String absolutePath, Map processMediationMap, Class filterClass){
      StringTokenizer strTok = new StringTokenizer(absolutePath, "/");
      // The number of tokens after the root; ancestorTraversed reaches this value exactly when the
      // last token is read.
      int ancestorCount = strTok.countTokens() - 1;
      String path = null;
      Set subProcesses = null;
      Process currentProcess = null;
      int ancestorTraversed = 0;
      while (strTok.hasMoreTokens()) {
        path = (String) strTok.nextElement();
        path = path.trim();
        // Tokens are trimmed, and a blank token ends the lookup with null.
        if (path.length() == 0) {
          return null;
        }
        if (currentProcess == null) {
          // Every map value is cast to ProcessMediationObject here. The loop does not stop at a
          // match, so when several roots share the label, the last one the map yields is kept.
          Iterator iter = processMediationMap.values().iterator();
          while (iter.hasNext()) {
            ProcessMediationObject value = (ProcessMediationObject) iter.next();
            if (value instanceof Process &&
                ( (Process) value).getParent() == null &&
                value.getLabel().compareTo(path) == 0) {
              currentProcess = (Process) value;
            }
          }
          if(currentProcess == null){
              return null;
          } else {
              ancestorTraversed++;
          }
        }else{
          // Reached only for the last token. With filterClass Process this branch is skipped, so
          // the last token is taken as a subprocess and the final process is returned. A
          // single-token path returns the root for any filter.
          if(ancestorCount <= ancestorTraversed && filterClass != Process.class){
              if(filterClass == Operand.class){
                  Set operands = currentProcess.getOperands();
                  Iterator iter = operands.iterator();
                  while(iter.hasNext()){
                      BPMObjectId operandId = (BPMObjectId) iter.next();
                      // Plain map lookups, so ids missing from the map are skipped instead of
                      // raising a dereferencing error.
                      Operand operand = (Operand) processMediationMap.get(operandId);
                      if(operand!= null && operand.getLabel().compareTo(path) == 0){
                        return operand;
                      }
                  }
              }else if(filterClass == Policy.class){
                  Set policies = currentProcess.getPolicies();
                  Iterator iter = policies.iterator();
                  while(iter.hasNext()){
                      BPMObjectId policyId = (BPMObjectId) iter.next();
                      Policy policy = (Policy) processMediationMap.get(policyId);
                      if(policy!= null && policy.getLabel().compareTo(path) == 0){
                        return policy;
                      }
                  }
              }else if(filterClass == Status.class){
                  Set statuses = currentProcess.getStatuses();
                  Iterator iter = statuses.iterator();
                  while(iter.hasNext()){
                      BPMObjectId statusId = (BPMObjectId) iter.next();
                      Status status = (Status) processMediationMap.get(statusId);
                      if(status!= null && status.getLabel().compareTo(path) == 0){
                        return status;
                      }
                  }
              }
              // Also the result for a filterClass that is none of the four kinds.
              return null;
          } else {
              subProcesses = currentProcess.getSubprocesses();
              boolean found = false;
              Iterator iter = subProcesses.iterator();
              while (iter.hasNext()) {
                  BPMObjectId processId = (BPMObjectId) iter.next();
                  Process subProcess = (Process) processMediationMap.get(processId);
                  if(subProcess != null && subProcess.getLabel().compareTo(path) == 0){
                      currentProcess = subProcess;
                      ancestorTraversed++;
                      found = true;
                      break;
                  }
              }
              if (!found) return null;
          }
        }
      }
      // The process reached by the last token, or the root for a one-token path.
      return currentProcess;
      }

}
