package com.torrovo.nxj.bpm.designer;

import com.torrovo.i18n.MnemonicMessage;
import com.torrovo.nxj.bpm.designer.graphics.DesignerFrame;
import com.torrovo.nxj.bpm.designer.operand.ValueEditorFactory;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerOperand;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerPolicy;
import com.torrovo.nxj.bpm.designer.util.OrderedMap;
import com.torrovo.nxj.bpm.engine.BPMNamespaces;
import com.torrovo.nxj.bpm.engine.client.ClientLabelPathToIdMapperAndCreator;
import com.torrovo.nxj.bpm.engine.processMediation.OperandLengthException;
import com.torrovo.nxj.bpm.engine.processMediation.Status;
import com.torrovo.nxj.bpm.engine.processMediation.xml.OperandBuilder;
import com.torrovo.nxj.bpm.engine.processMediation.xml.ProcessMediationObjectConstructionException;
import com.torrovo.nxj.bpm.engine.processMediation.xml.StatusBuilder;
import com.torrovo.nxj.bpm.i18n.Localizer;
import com.torrovo.nxj.bpm.xml.XMLObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.AccessControlException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Static holder for the designer's configuration-driven resources: policies, operand types,
 * statuses, ACL roles, filter names, timer dialog expressions and version data. Everything is
 * filled by loadResources. The getters hand out the stored collections or live views of them, so
 * callers see later reloads, and changes they make land in the shared state.
 */
public class ResourceLoader {

    /**
     * This contains predefined policies. Here the key will be the policy type and value is the DesignerPolicy
     */

    protected static Map predefinedPolicies = new HashMap();

    /**
     * Trimmed, non-empty texts from the timer dialog file, appended in document order.
     */
    protected static List calendars = new ArrayList();

    protected static List repeatExpressions = new ArrayList();

    protected static List scheduleExpressions = new ArrayList();

    protected static List endExpressions = new ArrayList();

    /**
     * This contains preDefined Operands.  Here the key will be the operand label and the value will be
     * the DesignerOperand
     */
    protected static Map defaultOperands = new HashMap();


    /**
     * This contains predefined Statuses.  Here the key will be the status label
     * and the value will be the Status type
     */
    protected static Map predefinedStatuses = new HashMap();

    /**
     * This contains global operand parameters.
     * Here first key is group title
     * and value is OperandParameterGroupBean and key is parameter name and value is OperandParameterBean.
     */
    protected static Map globalOperandParameters;


    /**
     * ACL entity type name to numeric code, filled by initializeACLTypesMap.
     */
    protected static Map map_aclTypes = new OrderedMap();

    protected static List aclRoles = new ArrayList();

    protected static List slAclRoles = new ArrayList();

    protected static List oAclRoles = new ArrayList();

    protected static List slFilterNames = new ArrayList();

    protected static Properties messageResources = new Properties();

    protected static Properties versionProperties = new Properties();

    /*
     * This contains predefined Designer Operands
     */
    /* This is key- Datatype, value - DesignerOperand */
    protected static Map predefinedDesignerOperands = new TreeMap();

    /**
     * Null until loadOperandDataTypes or getOpValEditFactory creates it.
     */
    protected static ValueEditorFactory opEditorFactory = null;

    /**
     * Fallback base directory, used only when reading unify.home throws AccessControlException;
     * "." is the working directory.
     */
    private static String designerHome = ".";

    protected static String decisionPolicyFile = null;

    /**
     * Null until loadSwimlanePolicy finds and parses the configured file.
     */
    private static DesignerPolicy swimlanePolicy = null;

    protected static DesignerPolicy decisionNodePolicy = null;
    private static final String KEY_DECISION_NODE_POLICY_FILE = "decisionNodePolicy";
    private static final String KEY_SWIMLANE_POLICY_FILE = "swimlaneToolPolicyFile";
    private static final String KEY_NOTIFY_POLICY_FILE = "policy.notifyParticipant";


    /**
     * This contains predefined Editor Types for each
     * Designer Operands
     */
    /* This is key- Datatype, value - editor type */
    protected static Map predefinedDesignerOperandsEditorType = new TreeMap();

    /**
     * Notify Participant policy, taken from the predefined policies
     */
    private static DesignerPolicy notifyParticipantPolicy = null;

    /**
     * Default parameters for Nofication policy
     */
    private static NotifyMessage defaultStartNotification;
    private static NotifyMessage defaultEndNotification;

    /**
     * Cached lookups. Null means not resolved yet or not resolvable, and triggers another lookup
     * on the next call.
     */
    private static String unifyHome = null;
    private static String unifyWork = null;

    private static InitialContext initialContext = null;

    /**
     * Records the fallback home before loading, because the loaders use it whenever reading
     * unify.home is denied. Logging is set up first because every loader reports problems through
     * Designer.logger.
     */
    public static void loadResources(final String designerHome) {
        ResourceLoader.designerHome = designerHome;
        if (Designer.logger == null) {
            Designer.initLogging();
        }
        loadResources();
    }

    /**
     * Order matters in one place. loadPredefinedPolicies may already pick the notify policy out of
     * the predefined directory, and the later loadPolicyFromFile call then returns early because
     * it receives that non-null policy. Lists are appended to and never cleared here, so a second
     * call repeats their entries, while keyed maps simply overwrite.
     */
    public static void loadResources() {
        loadTimerDialogResources();
        loadPredefinedPolicies();
        loadOperandDataTypes();
        loadDefaultOperands();
        loadPredefinedStatuses();
        loadACLRoles("aclFile", aclRoles);
        loadACLRoles("operandAclFile", oAclRoles);
        initializeACLTypesMap();
        loadSwimLaneACLRoles();
        loadFilterNames();
        loadMessageResources();
        loadVersionProperties();
        loadDecisionPolicy(KEY_DECISION_NODE_POLICY_FILE);
        loadSwimlanePolicy(KEY_SWIMLANE_POLICY_FILE);
        loadPolicyFromFile(KEY_NOTIFY_POLICY_FILE, notifyParticipantPolicy);
    }

    /**
     * Created once and reused by the UNIFY_HOME and UNIFY_WORK lookups.
     */
    private static InitialContext getInitialContext() throws NamingException {
        if (initialContext == null) {
            initialContext = new InitialContext();
        }
        return initialContext;
    }

    /**
     * Resolution order is the unify.home system property, then the JNDI entry
     * java:comp/env/UNIFY_HOME. A failed lookup leaves the cache null, so every later call repeats
     * both lookups and may again return null.
     */
    private static String getUnifyHome() {
        if (unifyHome == null) {
            unifyHome = System.getProperty("unify.home");

            if (unifyHome == null) {
                // Try by environment entry
                try {
                    InitialContext context = getInitialContext();
                    unifyHome = (String)context.lookup("java:comp/env/UNIFY_HOME");
                } catch (NamingException namingEx) {
                    // Nothing to do - not available in the environment either
                    System.err.println("Unable to get the Environment entry for UNIFY_HOME.");
                }
            }

        }
        return unifyHome;
    }

    /**
     * Same resolution as getUnifyHome, using unify.work and java:comp/env/UNIFY_WORK. A null
     * result is not cached either.
     */
    private static String getUnifyWork() {
        if (unifyWork == null) {
            unifyWork = System.getProperty("unify.work");

            if (unifyWork == null) {
                // Try by environment entry
                try {
                    InitialContext context = getInitialContext();
                    unifyWork = (String)context.lookup("java:comp/env/UNIFY_WORK");
                } catch (NamingException namingEx) {
                    // Nothing to do - not available in the environment either
                    System.err.println("Unable to get the Environment entry for UNIFY_WORK.");
                }
            }

        }
        return unifyWork;
    }

    /**
     * Returns the root element of the XML named by the config entry, or null when the entry is
     * missing or the file cannot be read. The file is located through readXMLFile, so locale
     * variants and the home directory rules apply.
     */
    private static Element getPolicyElementFromFile(final String configEntry) {
        String filePath = Utils.getConfig(configEntry);
        if (filePath == null) {
            Designer.logger.error(DesignerMsg.getMessage("PropertyNotFound_fmt", new Object[] { configEntry }) //$NON-NLS-1$
            );
            return null;
        }

        StringBuffer buf = new StringBuffer();
        try {
            // Read the file contents
            buf = readXMLFile(filePath, buf);
        } catch (IOException e) {

            Designer.logger.error(
                    DesignerMsg.getMessage("ErrorReadingFile_fmt", new Object[] { "OperandDialog", filePath }), //$NON-NLS-1$//$NON-NLS-2$
                    e);
            return null;
        }

        // Create XML Object. Get a root element representing the xml
        // file contents.
        XMLObject xmlObject = new XMLObject(buf.toString());
        return xmlObject.toElement();
    }

    /**
     * This function loads the decision policy from the specified file.
     *
     */
    protected static void loadDecisionPolicy(final String configEntry) {
        // The entry is looked up again inside getPolicyElementFromFile, which returns null when it
        // is missing, so new File(filename) below is never reached with a null name.
        String filename = Utils.getConfig(configEntry);
        if (filename == null) {
            Designer.logger.error("Property '" + configEntry + "' was not provided"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        Element policyEle = getPolicyElementFromFile(configEntry);
        if (policyEle == null) { return; }

        // Only the decision-node key stores a result. Any other entry is parsed and discarded,
        // apart from the registration getDesignerPolicyFromElement makes for policies without
        // parameters.
        if (configEntry.compareTo(KEY_DECISION_NODE_POLICY_FILE) == 0) {
            decisionNodePolicy = getDesignerPolicyFromElement(policyEle, new File(filename));
        }

    }

    /**
     * Does nothing when defaultPolicy is already set. That is the case when loadPredefinedPolicies
     * found the configured notify file among the predefined policies.
     */
    protected static void loadPolicyFromFile(final String configEntry, DesignerPolicy defaultPolicy) {
        if (defaultPolicy != null) { return; }

        String filename = Utils.getConfig(configEntry);
        if (filename == null) {
            Designer.logger.error("Property '" + configEntry + "' was not provided"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        Element policyEle = getPolicyElementFromFile(configEntry);
        if (policyEle == null) { return; }

        // the parameter is a copy of the reference: keep the loaded policy where it is read
        notifyParticipantPolicy = getDesignerPolicyFromElement(policyEle, new File(filename));
    }


    /**
     * This function loads the policy for the SwimlaneTool from the specified file.
     *
     */
    protected static void loadSwimlanePolicy(final String configEntry) {
        // The default here only names the File passed on. The XML itself is read through
        // getPolicyElementFromFile, which looks the entry up without a default and gives up when
        // it is absent.
        String filename = Utils.config.getProperty(configEntry, "actions/SwimlaneToolPolicy.xml");
        if (filename == null) {
            Designer.logger.error("Property '" + configEntry + "' was not provided"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        Element policyEle = getPolicyElementFromFile(configEntry);
        if (policyEle == null) { return; }

        if (configEntry.compareTo(KEY_SWIMLANE_POLICY_FILE) == 0) {
            swimlanePolicy = getDesignerPolicyFromElement(policyEle, new File(filename));
        }
    }

    /**
     *	returns the predefined Policies
     */
    public static Map getPredefinedPolicies() {
        return predefinedPolicies;
    }

    /**
     * returns the calendars
     */
    public static List getCalendars() {
        return calendars;
    }

    /**
     * returns the repeat Expressions defined
     */
    public static List getRepeatExpressions() {
        return repeatExpressions;
    }

    /**
     * returns the Schedule Expressions defined
     */
    public static List getScheduleExpressions() {
        return scheduleExpressions;
    }

    /**
     * returns the Schedule's End Expressions defined
     */
    public static List getEndExpressions() {
        return endExpressions;
    }

    /**
     *	return the whole collection of default operands
     */
    public static Collection getDefaultOperands() {
        return defaultOperands.values();
    }

    /**
     * returns the whole collection of predefinedDesignerOperands
     */
    public static Map getPredefinedDesignerOperands() { return predefinedDesignerOperands; }

    /*
     * returns the dataType, editorType Map
     */
    public static Map getPredefinedDesignerOperandsEditorType() {
        return predefinedDesignerOperandsEditorType;
    }

    /**
     *  return the collection of predefined Statuses
     */
    public static Collection getPredefinedStatuses() {
        return predefinedStatuses.values();
    }

    /**
     * returns the ACL roles
     */
    public static List getACLRoles() {
        return aclRoles;
    }

    public static List getOperandACLRoles() {
        return oAclRoles;
    }

    /**
     *	returns the ACL entity types
     */
    public static Map getACLTypesMap() {
        return map_aclTypes;
    }

    /**
     *	return the SwimLane's ACL roles from the roleACL XML file
     */
    public static List getSwimLaneACLRoles() {
        return slAclRoles;
    }

    /**
     * Returns the filter names defined in the xml file
     */
    public static List getFilterNames() {
        return slFilterNames;
    }


    /**
     * Get a message by converting the dots '.' in the key as 'underscore" _ and
     * append that key with the _txt string. If the message text retrieved from DesignerMsg is null or the message text
     * still ends with _txt, _title, _tip or _fmt (it generally happens when a resource for the key is not found),
     * then the present key will be returned. Otherwise, the retrieved message text will be returned.
     *
     * @param key
     *            String being used to search for the corresponding value in the
     *            resource file.
     * @return the resource string corresponding to the key.
     */
    public static String getMessage(final String key) {
        // Example: "menu.file.open" is looked up as "menu_file_open_txt", while "Save_title" keeps
        // its suffix and is looked up as is.
        String propKey = key;
        propKey = propKey.replace('.', '_');

        // Append "_txt" to the modified key if it doesn't end with "_txt",
        // "_title", "_tip" or "_fmt".
        if (!key.endsWith("_txt") && !key.endsWith("_title") && !key.endsWith("_tip") && !key.endsWith("_fmt")) //$NON-NLS-5$
            propKey = propKey + "_txt"; //$NON-NLS-1$

        String value = DesignerMsg.getMessage(propKey);
        // If found, return the value. If not return key
        if (value == null || value.endsWith("_txt") || value.endsWith("_title") || value.endsWith("_tip") || //$NON-NLS-5$
                value.endsWith("_fmt")) { //$NON-NLS-1$

            Designer.logger.error(DesignerMsg.getMessage("CouldNotGetMessageForKey", new Object[]{ //$NON-NLS-1$

                    key, key

            }));
            return key;
        }
        return value;
    }

    /**
     * Get a message for the key. If the message cannot be found for the given key, then this method returns the passed in default value.
     *
     * @param key           Key used to get the corresponding value from the resource bundle.
     * @param defaultValue  The default value that needs to be returned if the message
     *                      cannot be loaded from the resource bundle.
     */
    public static String getMessage(final String key, final String defaultValue) {
        // Same key mapping as getMessage(String); only the fallback differs, returning
        // defaultValue instead of the key.
        String propKey = key;
        propKey = propKey.replace('.', '_');

        // Append "_txt" to the modified key if it doesn't end with "_txt",
        // "_title", "_tip" or "_fmt".
        if (!key.endsWith("_txt") && !key.endsWith("_title") && !key.endsWith("_tip") && !key.endsWith("_fmt")) { //$NON-NLS-4$ //$NON-NLS-5$
            propKey = propKey + "_txt"; //$NON-NLS-1$
        }

        String value = DesignerMsg.getMessage(propKey);
        // If found, return the value. If not return key
        if (value == null || value.endsWith("_txt") || value.endsWith("_title") || value.endsWith("_tip") || //$NON-NLS-4$
                value.endsWith("_fmt")) { //$NON-NLS-1$
            Designer.logger.error(DesignerMsg.getMessage("CouldNotGetMessageForKey", new Object[]{ //$NON-NLS-1$
                    key, defaultValue
            }));
            return defaultValue;
        }
        return value;
    }

    /**
     * Get a message for the key. If the message cannot be found for the given key, then this method returns the passed in default value.
     *
     * @param localizerKey  Key used to get the name of the resource bundle file in which the resource is located.
     * @param key           Key used to get the corresponding value from the resource bundle.
     * @param defaultValue  The default value that needs to be returned if the message
     *                      cannot be loaded from the resource bundle.
     */
    public static String getMessage(final String localizerKey, final String key, final String defaultValue) {
        String propKey = key;
        propKey = propKey.replace('.', '_');

        // Append "_txt" to the modified key if it doesn't end with "_txt",
        // "_title", "_tip" or "_fmt".
        if (!key.endsWith("_txt") && !key.endsWith("_title") && !key.endsWith("_tip") && !key.endsWith("_fmt")) { //$NON-NLS-4$ //$NON-NLS-5$
            propKey = propKey + "_txt"; //$NON-NLS-1$
        }

        String value = DesignerMsg.getMessage(propKey);
        // If found, return the value. If not return key
        if (value == null || value.endsWith("_txt") || value.endsWith("_title") || value.endsWith("_tip") || //$NON-NLS-4$
                value.endsWith("_fmt")) { //$NON-NLS-1$
            Designer.logger.error(DesignerMsg.getMessage("CouldNotGetMessageForKey", new Object[]{ //$NON-NLS-1$
                    key, defaultValue
            }));
            return defaultValue;
        }
        return value;
    }

    /**
     * Gets the UI Label with the mnemonic for the specified key.
     * If the retrieved message is null or equal to the key, then uses the passed in default label to construct the MnemonicMessage and returns the same.
     *
     * @param key           Key to be used to retrieve the corresponding label text from the resource bundle.
     * @return  the MnemonicMessage consisting of the UI Label and associated Mnemonic.
     */
    public static MnemonicMessage getUILabel(final String key, final String defaultValue) {
        // Obtain the label text from the resource bundle
        MnemonicMessage value = DesignerMsg.getMnemonicMessage(key);

        // If found, return the value. If not return default
        if (value == null || value.equals(key)) {
            return new MnemonicMessage(defaultValue); // Construct from default label as a fall-back course
        } else {
            // return the retrieved Mnemonic Message
            return value;
        }

    }

    /**
     * Gets the value of the Label with the specified key but NOT the mnemonic. This is more suitable for logger messages etc.
     */
    public static String getUILabelText(final String key, final String defaultValue) {
        // Obtain the label text from the resource bundle
        MnemonicMessage message = getUILabel(key, defaultValue);
        // Extract the text from the Mnemonic Message skipping over the mnemonic character
        return message.getText();
    }

    /**
     * Create a JMenuItem for a Label (with Mnemonic), set its icon and action command.
     *
     * @param key           Key to be used to retrieve the corresponding label text from the resource bundle.
     * @param defaultValue  Not used.
     * @param iconName      Name of the icon to set for the JMenuItem
     * @param command       The action command to be associated with the menu item.  Can be <code>null</code>.
     *
     * @return the JMenuItem consisting of the Label, Mnemonic and icon.
     */
    public static JMenuItem getMenuItemForLabel(final String key, final String defaultValue, final String iconName,
                                                final String command) {

        // Obtain the UI LAbel with Mnemonic
        MnemonicMessage message = DesignerMsg.getMnemonicMessage(key);

        // Now create a menu item and assign an icon
        JMenuItem menuItem;
        // An icon is looked up only for a non-empty name; otherwise the item shows text only.
        if (iconName != null && iconName.length() != 0) {
            menuItem = new JMenuItem(message.getText(),
                    org.tigris.gef.util.ResourceLoader.lookupIconResource(iconName));
        } else {
            menuItem = new JMenuItem(message.getText());
        }

        // Set the mnemonic
        if (message.getMnemonic() != '\0') {
            menuItem.setMnemonic(message.getMnemonic());
        }

        // Set the action command if passed in
        if (command != null && command.length() > 0) {
            menuItem.setActionCommand(command);
        }

        return menuItem;
    }

    /**
     * Create a JMenu for a Label (with Mnemonic).
     *
     * @param key           Key to be used to retrieve the corresponding label text from the resource bundle.
     * @param defaultValue  Not used.
     *
     * @return the JMenu for the give label (from the resource bundle) along with the menu's mnemonic set correctly
     */
    public static JMenu getMenuForLabel(final String key, final String defaultValue) {
        // Obtain the UI LAbel with Mnemonic
        MnemonicMessage message = DesignerMsg.getMnemonicMessage(key);

        // Now create a menu
        JMenu menu = new JMenu(message.getText());

        // Set the mnemonic
        if (message.getMnemonic() != '\0') {
            menu.setMnemonic(message.getMnemonic());
        }

        return menu;
    }

    private static void loadMessageResources() {
    }

    /** Returns the designer version */
    public static String getVersion() {
        // A missing key falls back to the localized "property_notFound_txt" message, or to
        // "UNKNOWN" when that too is missing.
        String value = versionProperties.getProperty("designer.version");
        return value != null ? value : getMessage("property.notFound", "UNKNOWN");
    }

    /** Returns the designer build */
    public static String getBuild() {
        String value = versionProperties.getProperty("designer.build");
        return value != null ? value : getMessage("property.notFound", "UNKNOWN");
    }

    /** Load the version build numbers from the properties file */
    protected static void loadVersionProperties() {
        try {
            // The resource is resolved relative to this class's package. A missing resource or a
            // read error leaves versionProperties empty, and getVersion and getBuild fall back to
            // their defaults.
            InputStream in = ResourceLoader.class.getResourceAsStream("DesignerVersion.properties");
            if (in != null) versionProperties.load(in);
        } catch (IOException ignore) { /* No data is read, use the defaults */ }
    }

    /**
     * Reloads predefined policies
     */
    public static void reloadPredefinedPolicies() {
        // Clearing first drops policies whose files were removed. notifyParticipantPolicy is not
        // reset, and loadPredefinedPolicies assigns it only while null, so the earlier instance
        // stays in use.
        predefinedPolicies.clear();
        loadPredefinedPolicies();
    }

    /**
     * Reloads predefined operand types
     */
    public static void reloadOperandTypes() {
        // Only the operand map is cleared. Editor types already recorded in
        // predefinedDesignerOperandsEditorType stay until a type of the same name overwrites them,
        // while the editor factory and the global parameters are rebuilt.
        predefinedDesignerOperands.clear();
        loadOperandDataTypes();
    }

    /**
     * This function loads the Predefined policies from  the specified folder.
     *
     */
    protected static void loadPredefinedPolicies() {
        // Built-in policies come from <UNIFY_HOME>/BPM/designer/<predefinedPoliciesDirectory>, or
        // from designerHome when reading unify.home is denied. Custom ones come from
        // <UNIFY_WORK>/AppIntegration/xml/policies.
        String directoryName = Utils.getConfig("predefinedPoliciesDirectory");
        if (directoryName == null) {
            Designer.logger.error(DesignerMsg.getMessage("PropertyNotFound_fmt",
                    new Object[]{"predefinedPoliciesDirectory"}));
            return;
        }
        String unifyWork = getUnifyWork();
        // Without a work location nothing is loaded, not even the built-in policies.
        if (unifyWork == null || unifyWork.length() == 0) {
            Designer.logger.error("Unable to determine location of Unify Work");
            return;
        }
        String customPoliciesDir = unifyWork
                + File.separator
                + "AppIntegration"
                + File.separator
                + "xml"
                + File.separator
                + "policies";


        // we need to load the policies from $UNIFY_HOME directory.
        // For this purpose we need to read the unify.home property
        // and try to access directoryName from $UNIFY_HOME/BPM/designer/
        // directory. If it is not successful, the directoryName is
        // accessed relative to the designer home.
        File[] files = null;
        File[] customFiles = null;
        try {
            String unifyHome = getUnifyHome();
            // The local designerHome shadows the field, which is why the fallback below names
            // ResourceLoader.designerHome explicitly.
            String designerHome = unifyHome + File.separatorChar + "BPM"
                    + File.separatorChar + "designer";
            directoryName = designerHome + File.separatorChar +
                    directoryName;
        } catch (AccessControlException e) {
            directoryName = ResourceLoader.designerHome
                    + File.separatorChar + directoryName;
        }

        File directory = new File(directoryName);
        if (!directory.exists()) {
            Designer.logger.error(DesignerMsg.getMessage("DirectoryDoesNotExists_fmt",
                    new Object[]{directoryName}));
            return;
        }
        if (!directory.isDirectory()) {
            Designer.logger.error(DesignerMsg.getMessage("NotADirectory_fmt", new Object[]{directoryName}));
            return;
        }
        files = directory.listFiles(new XMLFileFilter());


        // Load custom policies also if applicable
        File fileCustomPoliciesDir = new File(customPoliciesDir);
        if (fileCustomPoliciesDir.exists()
                && fileCustomPoliciesDir.isDirectory()) {
            customFiles = fileCustomPoliciesDir.listFiles(new XMLFileFilter());

            // Custom files are appended after the built-in ones. Because policies are keyed by
            // policy_type, a custom file with the same type replaces the built-in policy.
            if (customFiles.length > 0) {
                // merge both lists as one single list
                File[] newlist = new File[files.length + customFiles.length];
                System.arraycopy(files, 0, newlist, 0, files.length);
                System.arraycopy(customFiles, 0, newlist, files.length, customFiles.length);
                files = newlist;
            }
        }

        if (files == null) {
            Designer.logger.error(DesignerMsg.getMessage("ErrorReadingFilesFromDirectory_fmt",
                    new Object[]{directoryName}));
            return;
        }

        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            // Each file is read whole as UTF-8 in chunks of 8192 chars. A read error skips only
            // that file.
            StringBuffer buf = new StringBuffer();
            try {

                // Read original file into var buf. Use a reader so we can
                // specify UTF8
                BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(
                        file), "UTF8")); //$NON-NLS-1$
                int count;
                int bufSize = 8192;
                char charBuffer[] = new char[bufSize];

                for (count = in.read(charBuffer, 0, bufSize); count != -1; count = in.read(
                        charBuffer, 0, bufSize)) {
                    buf.append(charBuffer, 0, count);
                }
                in.close();
            } catch (IOException e) {
                Designer.logger.error(DesignerMsg.getMessage("ErrorReadingFile_fmt", new Object[]{
                        "Policies", file.getName()}), e);
                continue;
            }
            //create XML Object. Get a root element representing the xml file contents.
            XMLObject xmlObject = new XMLObject(buf.toString());
            Element policyEle = xmlObject.toElement();

            DesignerPolicy policy = getDesignerPolicyFromElement(policyEle, file);

            if (policy != null) {
                predefinedPolicies.put(policy.getPolicyType(), policy);

                // Check if this is where we find the designer default for notifyParticipantPolicyFile
                String filepath = Utils.getConfig(KEY_NOTIFY_POLICY_FILE);
                // Picks the policy whose file is the one named by policy.notifyParticipant.
                // Canonical paths are compared so that relative names and ".." segments resolve to
                // the same file. Only the first match is kept because of the null check.
                if (notifyParticipantPolicy == null && filepath != null) {
                    File policyFile = new File(filepath);
                    String path1 = null;
                    String path2 = null;
                    // A failed canonicalization leaves a path null, and the file is then simply
                    // not matched.
                    try {
                        // That may fail on some platforms, lets try-catch to be safe
                        path1 = files[i].getCanonicalPath();
                        path2 = policyFile.getCanonicalPath();
                    } catch (IOException ignored) {
                        // use nulls as the signal of failure
                    }

                    if (policyFile != null && path1 != null && path2 != null && path1.compareTo(path2) == 0) {
                        // This is the spot, save this as default
                        notifyParticipantPolicy = policy;
                    }

                }
            }
        }
    }

    /**
     * This function obtains Child element based on name and locale.
     */
    private static String getChildText(final Element element, final String name) {
        // Returns the text of the child matching the default locale. A locale attribute equal to
        // "lang_COUNTRY" or bare "lang" returns at once, in document order; otherwise the first
        // child without a locale is used. Example: under de_DE, children with locales "fr", none
        // and "de" give the "de" text. Returns null when there are no such children, or only
        // non-matching localized ones.
        List children = element.getChildren(name);
        if (children.isEmpty()) { return null; }
        Iterator childIterator = children.iterator();
        Element def = null;
        while (childIterator.hasNext()) {
            Element child = (Element)childIterator.next();
            String locale = child.getAttributeValue("locale");   //$NON-NLS-1$
            if (locale == null || locale.length() == 0) {
                if (def == null) def = child;
            } else if (locale.equals(defLanguage + "_" + defCountry) //$NON-NLS-1$
                    || locale.equals(defLanguage)) { return child.getText(); }
        }
        return def == null ? null : def.getText();
    }

    /**
     * This function obtains a DesignerPolicy based on the given Element
     */

    private static DesignerPolicy getDesignerPolicyFromElement(final Element policyEle, final File file) {
        // Returns null when the root is missing or policy_type is empty. The parameters element is
        // optional; parameters without a non-empty name are skipped, and display_name falls back
        // to the name.
        if (policyEle == null) {
            Designer.logger
                    .error(DesignerMsg.getMessage("ErrorReadingFile_fmt", new Object[]{ //$NON-NLS-1$
                            "Policies", file.getName()
                    })
                            + DesignerMsg.getMessage("NoRootElement_txt")); //$NON-NLS-1$
            return null;
        }
        String policyType = policyEle.getChildTextTrim("policy_type"); //$NON-NLS-1$
        if (policyType == null || policyType.length() <= 0) {
            Designer.logger.error(DesignerMsg.getMessage("ErrorReadingFile_fmt", new Object[]{ //$NON-NLS-1$

                    "Policies", file == null ? "<null>" : file.getName() //$NON-NLS-1$ //$NON-NLS-2$

            })
                    + DesignerMsg.getMessage("NullOrEmptyElement_fmt", new Object[]{ //$NON-NLS-1$
                            "PolicyType" //$NON-NLS-1$
                    }));
            return null;
        }
        DesignerPolicy policy = new DesignerPolicy();
        policy.setPolicyType(policyType);
        policy.setSourceCode(policyEle.getChildText("source")); //$NON-NLS-1$

        policy.setDescription(getChildText(policyEle, "description")); //$NON-NLS-1$
        policy.setLanguage(policyEle.getChildText("language")); //$NON-NLS-1$
        String sourceType = policyEle.getChildTextTrim("source_type"); //$NON-NLS-1$

        // source_type mapping: "Classname" gives 1, "URL" gives 2, and an absent or any other
        // value gives 3. The comparison is case-sensitive.
        if (sourceType == null) {
            policy.setSourceCodeType(3);

        } else if (sourceType.equals("URL")) { //$NON-NLS-1$

            policy.setSourceCodeType(2);
        } else if (sourceType.equals("Classname")) { //$NON-NLS-1$

            policy.setSourceCodeType(1);
        } else {
            policy.setSourceCodeType(3);
        }

        String inTransaction = policyEle.getChildTextTrim("in_transaction"); //$NON-NLS-1$
        // in_transaction "true" sets async to "false" and "false" sets it to "true", ignoring
        // case. Any other value leaves async unset.
        if (inTransaction != null) {
            if (inTransaction.equalsIgnoreCase("true")) { //$NON-NLS-1$
                policy.putAttribute("async", "false"); //$NON-NLS-1$//$NON-NLS-2$
            }
            else if (inTransaction.equalsIgnoreCase("false")) { //$NON-NLS-1$
                policy.putAttribute("async", "true"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }

        Map parameters = new OrderedMap();
        List parameterList = new ArrayList();

        Element parametersEle = policyEle.getChild("parameters"); //$NON-NLS-1$
        // Without parameters, the policy gets an empty map and is also registered in
        // predefinedPolicies here, whichever loader called. Policies with parameters are
        // registered only by loadPredefinedPolicies.
        if (parametersEle == null) {
            policy.setParameters(parameters);
            predefinedPolicies.put(policy.getPolicyType(), policy);
            return policy;
        }

        Iterator parameterIterator = parametersEle.getChildren("parameter").iterator(); //$NON-NLS-1$
        boolean operandAttribExists = false;
        while (parameterIterator.hasNext()) {
            Element paramEle = (Element) parameterIterator.next();
            if (paramEle == null) { continue; }

            String name = paramEle.getChildTextTrim("name"); //$NON-NLS-1$
            if (name == null || name.length() <= 0) { continue; }

            PolicyParameterBean bean = new PolicyParameterBean();
            bean.setName(name);
            parameterList.add(name);
            // data_type is dereferenced without a check, so every named parameter is expected to
            // carry one.
            Element dataTypeEle = paramEle.getChild("data_type"); //$NON-NLS-1$
            // Check to see if the attribute operand exists for this parameter
            // and vars updated here

            Attribute operandAttribute = paramEle.getAttribute("operand"); //$NON-NLS-1$
            if (operandAttribute != null) {
                String isOperand = operandAttribute.getValue();
                if (isOperand.equalsIgnoreCase("true")) { //$NON-NLS-1$
                    // if valus is true then set the datatype to Operand
                    dataTypeEle.setText("Operand"); //$NON-NLS-1$
                }
                paramEle.removeAttribute(operandAttribute);
                operandAttribExists = true;
            }
            bean.setDataType(dataTypeEle.getText());
            bean.setValue(paramEle.getChildTextTrim("default_value")); //$NON-NLS-1$
            bean.setDependOn(paramEle.getChildTextTrim("depends_on")); //$NON-NLS-1$
            String label = getChildText(paramEle, "display_name"); //$NON-NLS-1$
            bean.setDisplayName(label == null ? name : label);
            parameters.put(name, bean);
        }
        policy.setParameters(parameters);
        if (operandAttribExists) {
            // The write happens after all parameters are processed, so one write covers every
            // removed attribute.
            updatePolicyActionFile(file, policyEle);
        }
        return policy;
    }

    /**
     * Updates policy action file after removing the operand attribute
     */
    private static void updatePolicyActionFile(final File file, final Element policyEle) {
        // create XML Object from policyEle
        XMLObject xmlObj = new XMLObject(policyEle);
        // get the contents
        String contents = xmlObj.prettyString();

        // write back to the policy file
        FileWriter writer = null;

        try {
            // Overwrites the file with the pretty-printed element. A failure only logs a warning,
            // and the in-memory policy is kept.
            writer = new FileWriter(file, false);
            writer.write(contents);
            writer.close();
            String message = Localizer.localizeWithParams("Designer", //$NON-NLS-1$
                    "policyActionFile.rewrite.successful.txt", file.getAbsolutePath()); //$NON-NLS-1$
            Designer.logger.info(message);
        } catch (IOException e) {
            String message = Localizer.localizeWithParams("Designer", //$NON-NLS-1$
                    "policyActionFile.rewrite.error.txt", file //$NON-NLS-1$
                            .getAbsolutePath());
            Designer.logger.warn(message, e);
        } finally {
            // Closing again after the close in the try has no effect. This branch matters when the
            // write failed before that close.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads the default operands from the configured file into the defaultOperands map.
     */
    protected static void loadDefaultOperands() {
        String filename = Utils.getConfig("defaultOperands");
        if (filename == null) {
            Designer.logger.error(DesignerMsg.getMessage("PropertyNotFound_fmt", new Object[]{"defaultOperands"})); //$NON-NLS-1$ //$NON-NLS-2$
            return;
        }

        StringBuffer buf = new StringBuffer();
        try {
            // Read the file contents
            buf = readXMLFile(filename, buf);
        } catch (IOException e) {

            Designer.logger.error(DesignerMsg.getMessage("ErrorReadingFile_fmt", new Object[]{"Operands", filename, e})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            return;
        }

        //create XML Object. Get a root element representing the xml file contents.
        XMLObject xmlObject = new XMLObject(buf.toString());
        Element root = xmlObject.toElement();
        if (root == null) {
            Designer.logger.error(DesignerMsg.getMessage("ErrorReadingFile_fmt", new Object[]{ //$NON-NLS-1$
                    "Operands", filename})
                    + DesignerMsg.getMessage("NoRootElement_txt")); //$NON-NLS-1$
            return;
        }

        // Get all elements children
        ClientLabelPathToIdMapperAndCreator mapper = new ClientLabelPathToIdMapperAndCreator();
        OperandBuilder builder = new OperandBuilder();
        builder.setMapper(mapper);
        // Only operand elements in the BPMNamespaces.OPERAND namespace are read, and one mapper is
        // shared by all of them.
        Iterator iterator = root.getChildren("operand", BPMNamespaces.OPERAND).iterator();
        while (iterator.hasNext()) {
            Element operandEle = (Element)iterator.next();
            if (operandEle == null) {
                Designer.logger.error(DesignerMsg.getMessage("NoElement_fmt", new Object[]{"operand"})); //$NON-NLS-1$ //$NON-NLS-2$
                continue;
            }
            try {
                DesignerOperand operand = new DesignerOperand(builder.build(operandEle));

                // A dataType attribute on the operand overrides its data type before the label
                // checks run.
                String dataType = operand.getAttribute("dataType");
                if (dataType != null) operand.setDataType(dataType);

                if (operand == null) {
                    Designer.logger.error(DesignerMsg.getMessage("NullElementFromBuilder_fmt", //$NON-NLS-1$
                            new Object[]{"operand"})); //$NON-NLS-1$

                    continue;
                }
                // Labels must be non-empty, contain neither '/' nor '.', not equal "Drawing", and
                // not start with DesignerPolicy.OPERAND_PREFIX. A later operand with the same
                // label replaces an earlier one.
                if (operand.getLabel() == null || operand.getLabel().length() <= 0) {
                    Designer.logger.error(DesignerMsg.getMessage("NullOrEmptyLabel_fmt", new Object[]{"operand"})); //$NON-NLS-1$ //$NON-NLS-2$
                    continue;
                }
                // Check precondition
                if (operand.getLabel().indexOf("/") >= 0 || operand.getLabel().indexOf(".") >= 0) { //$NON-NLS-1$ //$NON-NLS-2$
                    Designer.logger.error(DesignerMsg.getMessage("LabelRestriction_fmt", new Object[]{ //$NON-NLS-1$
                            "/", "."
                    }));
                    continue;
                }
                if (operand.getLabel().equals("Drawing")) { //$NON-NLS-1$
                    Designer.logger.error(DesignerMsg.getMessage("OperandLabelIsNotDrawing_txt")); //$NON-NLS-1$
                    continue;
                }
                if (operand.getLabel().indexOf(DesignerPolicy.OPERAND_PREFIX) == 0) {
                    Designer.logger.error(DesignerMsg.getMessage("OperandLabelBeginRestriction_fmt", //$NON-NLS-1$
                            new Object[]{DesignerPolicy.OPERAND_PREFIX}));
                    continue;
                }
                defaultOperands.put(operand.getLabel(), operand);
            } catch (ProcessMediationObjectConstructionException e) {
                Designer.logger.error(DesignerMsg.getMessage("ErrorInBuilding_fmt", new Object[]{"operand"}), e); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
    }

    /**
     * Loads the operand data types, their editor types, parameter groups
     * and the global operand parameters from the configured file.
     */
    protected static void loadOperandDataTypes() {

        String filename = Utils.getConfig("operandTypes");
        if (filename == null) {
            Designer.logger.error(DesignerMsg.getMessage("PropertyNotFound_fmt", new Object[]{"operandTypes"})); //$NON-NLS-1$ //$NON-NLS-2$
            return;
        }

        StringBuffer buf = new StringBuffer();
        try {
            // Read the file contents

            buf = readXMLFile(filename, buf);
        } catch (IOException e) {

            Designer.logger.error(DesignerMsg.getMessage("ErrorReadingFile_fmt", //$NON-NLS-1$
                    new Object[]{"operandDialog", filename}), //$NON-NLS-1$
                    e);
            return;
        }

        //create XML Object. Get a root element representing the xml file contents.
        XMLObject xmlObject = new XMLObject(buf.toString());
        Element root = xmlObject.toElement();
        if (root == null) {
            Designer.logger.error(DesignerMsg.getMessage("ErrorReadingFile_fmt", new Object[]{ //$NON-NLS-1$
                    "operandDialog", filename})
                    + DesignerMsg.getMessage("NoRootElement_txt")); //$NON-NLS-1$
            return;
        }

        //Get the editor types defined by the <editor_type> elements
        Element editorClassEle = null;
        String type = null;
        Iterator editorTypeIterator = root.getChildren("editor_type").iterator();
        // A fresh factory replaces any previous one on each load. Each editor_type maps its name
        // attribute to a class name.
        opEditorFactory = new ValueEditorFactory();
        while (editorTypeIterator.hasNext()) {
            editorClassEle = (Element)editorTypeIterator.next();
            type = editorClassEle.getAttributeValue("name");
            String className = editorClassEle.getAttributeValue("class");
            opEditorFactory.addType(type, className);
        }

        Element dataTypesEle = root;
        if (dataTypesEle == null) {
            Designer.logger.error(DesignerMsg.getMessage("NoElementInFile_fmt", new Object[]{"data_types"})); //$NON-NLS-1$ //$NON-NLS-2$
            return;
        }

        // Get all data types
        Iterator iterator = dataTypesEle.getChildren("operand_type").iterator(); //$NON-NLS-1$

        while (iterator.hasNext()) {
            Element dataTypeEle = (Element)iterator.next();
            if (dataTypeEle == null) {
                Designer.logger.error(DesignerMsg.getMessage("NullElement_fmt", new Object[]{"operand_type"})); //$NON-NLS-1$ //$NON-NLS-2$
                continue;
            }

            String typeName = dataTypeEle.getAttributeValue("name");

            if (typeName == null || typeName.length() <= 0) {
                continue;
            }

            // Get the Value editor element(s):

            Element valueEle;
            // designtime is dereferenced without a check, so every named operand_type needs one.
            Element valueEditorEle = dataTypeEle.getChild("designtime");
            valueEle = valueEditorEle.getChild("value");
            // Defaults when there is no value element: chooser "none", label "Value:" and an empty
            // default value.
            String valueChooser = "none";
            String valueChooserLabel = "Value:";
            String opValue = "";
            if (valueEle != null) {
                Element editorEle = valueEle.getChild("editor");
                // Remember the editor type of the designer operand
                try {
                    editorEle.getAttributeValue("type");
                    predefinedDesignerOperandsEditorType.put(typeName, editorEle.getAttributeValue("type"));
                } catch (Exception e) {
                    predefinedDesignerOperandsEditorType.put(typeName, "null");
                }
                valueChooser = editorEle != null ? editorEle.getAttributeValue("type") : "none";
                valueChooserLabel = editorEle != null ? editorEle.getAttributeValue("title") : "Value:";

                Element defaultEle = valueEle.getChild("default");
                if (defaultEle != null) {
                    opValue = defaultEle.getText();
                }
            }
            DesignerOperand designerOp = new DesignerOperand();
            designerOp.setDataType(typeName);
            try {
                // A default that setIndexValue rejects is logged, and the operand is still
                // registered.
                designerOp.setIndexValue(opValue);
            } catch (OperandLengthException e1) {
                Designer.logger.error(Localizer.localize("Designer", "OperandValueSize.txt"));
            }
            designerOp.setValueGui(valueChooser);
            designerOp.setValueGuiLabel(valueChooserLabel);
            Map paramGroup = new TreeMap();

            // Read the parameter groups

            Element parameterGroupsEle = valueEditorEle.getChild("parameter_groups");
            if (parameterGroupsEle == null) {
                // No groups, put it as an empty map
                designerOp.setParameters(paramGroup);
                // This is the same object and key as the put at the end of the loop, so the
                // runtime attributes added below still appear in the map.
                predefinedDesignerOperands.put(designerOp.getDataType(), designerOp);
            }

            if (parameterGroupsEle != null) {

                //Get the group title from the xml and create OperandParameterGroupBean for each of the group.
                Iterator groupIterator = parameterGroupsEle.getChildren("group").iterator();
                OperandParameterGroupBean groupBean = null;
                while (groupIterator.hasNext()) {
                    Element groupEle = (Element)groupIterator.next();
                    groupBean = new OperandParameterGroupBean();
                    groupBean.setTitle(groupEle.getAttributeValue("title"));

                    //Read the parameters meant for each group and Create OperandParameterBean for each parameter.
                    Iterator parameterIterator = groupEle.getChildren("parameter").iterator();
                    Element parameterEle;
                    OperandParameterBean bean = null;
                    Map parameters = new OrderedMap();
                    while (parameterIterator.hasNext()) {
                        parameterEle = (Element)parameterIterator.next();
                        bean = getParameterBean(parameterEle);
                        if (bean != null) {
                            parameters.put(bean.getName(), bean);
                            // A group is hidden only when all its parameters are. The first
                            // parameter sets the flag and each later one ANDs into it. Example:
                            // hidden, hidden, visible gives true, true, false.
                            groupBean.setIsHidden((parameters.size() == 1 || groupBean.getIsHidden()) & bean.getIsHidden());
                        }
                    }
                    groupBean.setParameters(parameters);
                    // paramGroup is a TreeMap, so groups are ordered by title, and a duplicate
                    // title keeps the last group.
                    paramGroup.put(groupBean.getTitle(), groupBean);
                }

            }

            //Get the runtime editor and display types:
            valueEditorEle = dataTypeEle.getChild("runtime");
            if (valueEditorEle != null) {
                Element guiEle = valueEditorEle.getChild("editor");
                if (guiEle != null) {
                    type = guiEle.getAttributeValue("type");
                    if (type != null) {
                        designerOp.putAttribute("runtime_editor", type);
                    }
                }
                guiEle = valueEditorEle.getChild("display");
                if (guiEle != null) {
                    type = guiEle.getAttributeValue("type");
                    if (type != null) {
                        designerOp.putAttribute("runtime_display", type);
                    }
                }
            }

            designerOp.setParameters(paramGroup);

            predefinedDesignerOperands.put(designerOp.getDataType(), designerOp);
        }

        //Get the global operand parameters.
        globalOperandParameters = new OrderedMap();
        Element globalParamEle = root.getChild("global_parameters");
        if (globalParamEle != null) {
            // parameter_groups is dereferenced without a check whenever global_parameters is
            // present.
            globalParamEle = globalParamEle.getChild("parameter_groups");

            Iterator groupIterator = globalParamEle.getChildren("group").iterator();
            OperandParameterGroupBean groupBean = null;
            while (groupIterator.hasNext()) {
                Element groupEle = (Element)groupIterator.next();
                groupBean = new OperandParameterGroupBean();

                //Get the group title for each of the group and create OperandParameterGroupBean
                groupBean.setTitle(groupEle.getAttributeValue("title"));

                // Read the parameters and create OperandParameterBean for each of them

                Iterator parameterIterator = groupEle.getChildren("parameter").iterator();
                Element parameterEle;
                OperandParameterBean bean = null;
                Map parameters = new OrderedMap();

                while (parameterIterator.hasNext()) {
                    parameterEle = (Element)parameterIterator.next();
                    bean = getParameterBean(parameterEle);
                    if (bean != null) {
                        parameters.put(bean.getName(), bean);
                        groupBean.setIsHidden((parameters.size() == 1 || groupBean.getIsHidden()) & bean.getIsHidden());
                    }
                }
                groupBean.setParameters(parameters);
                // key is group title and value is OperandParameterGroupBean and key is parameter name and value is OperandParameterBean.
                globalOperandParameters.put(groupBean.getTitle(), groupBean);
            }
        }

        //Get the default operand type from the xml
        Element defaultOperandTypeEle = root.getChild("default_operand_type");
        if (defaultOperandTypeEle != null) {
            String operandType = defaultOperandTypeEle.getAttributeValue("name");

            // Confirm the operand type exists in the list
            if (operandType != null && predefinedDesignerOperands.containsKey(operandType)) {
                DesignerOperand.DEFAULT_DATATYPE = operandType;
            }
        }

        // The "Short Text" fallback applies only while DEFAULT_DATATYPE is still null. A value set
        // by an earlier load therefore survives a file without default_operand_type.
        if (DesignerOperand.DEFAULT_DATATYPE == null) {
            DesignerOperand.DEFAULT_DATATYPE = "Short Text";
        }

    }

    //Read the parameters and create OperandParameterBean for each of them
    private static OperandParameterBean getParameterBean(final Element parameterEle) {
        // Returns null for a missing element or a blank name, and callers skip those. Any name
        // containing "list" in any case, e.g. "valueList", gets the list bean type. A parameter
        // without an editor child is hidden, with gui "none" and no title. default_value is kept
        // untrimmed.
        OperandParameterBean bean = null;
        if (parameterEle == null) { return bean; }
        String name = parameterEle.getAttributeValue("name");
        if (name == null || name.trim().length() <= 0) { return bean; }
        if (name.toLowerCase().indexOf("list") > -1) {
            bean = new ListTypeOperandParameterBean();
        } else {
            bean = new OperandParameterBean();
        }
        bean.setName(name);

        Element guiEle = parameterEle.getChild("editor"); //$NON-NLS-1$
        bean.setIsHidden(guiEle == null);
        if (!bean.getIsHidden()) {
            bean.setTitle(guiEle.getAttributeValue("title")); //$NON-NLS-1$
            bean.setGui(guiEle.getAttributeValue("type"));
        } else {
            bean.setGui("none");
        }
        bean.setValue(parameterEle.getChildText("default_value"));
        return bean;
    }

    /**
     * Load the preDefined statuses into the predefinedStatuses map.
     * Map {Key: Status Label (String), Value: Status type (Status)}
     */
    protected static void loadPredefinedStatuses() {
        // Load statuses
        String filename = Utils.getConfig("statuses");
        if (filename == null) {
            Designer.logger.error(DesignerMsg.getMessage("PropertyNotFound_fmt", new Object[]{"statuses"})); //$NON-NLS-1$ //$NON-NLS-2$
            return;
        }

        StringBuffer buf = new StringBuffer();
        try {
            // Read the file contents

            buf = readXMLFile(filename, buf);
        } catch (IOException e) {

            Designer.logger.error(DesignerMsg
                    .getMessage("ErrorReadingFile_fmt", new Object[]{"statuses", filename}), //$NON-NLS-1$ //$NON-NLS-2$
                    e);
            return;
        }

        //create XML Object. Get a root element representing the xml file contents.
        XMLObject xmlObject = new XMLObject(buf.toString());
        Element root = xmlObject.toElement();
        if (root == null) {
            Designer.logger
                    .error(DesignerMsg.getMessage("ErrorReadingFile_fmt", new Object[]{ //$NON-NLS-1$

                            "statuses", filename //$NON-NLS-1$

                    })
                            + DesignerMsg.getMessage("NoRootElement_txt")); //$NON-NLS-1$
            return;
        }

        // Get all elements children
        ClientLabelPathToIdMapperAndCreator mapper = new ClientLabelPathToIdMapperAndCreator();
        StatusBuilder builder = new StatusBuilder();
        builder.setMapper(mapper);
        // Only status elements in BPMNamespaces.STATUS are read. Labels must be non-empty and free
        // of '/' and '.', and a later duplicate label replaces the earlier status.
        Iterator iterator = root.getChildren("status", BPMNamespaces.STATUS).iterator();
        while (iterator.hasNext()) {
            Element statusEle = (Element)iterator.next();
            if (statusEle == null) {
                Designer.logger.error(DesignerMsg.getMessage("NullElement_fmt", new Object[]{"status"})); //$NON-NLS-1$ //$NON-NLS-2$
                continue;
            }
            try {
                Status status = builder.build(statusEle);
                if (status == null) {
                    Designer.logger.error(DesignerMsg.getMessage("NullElementFromBuilder_fmt", //$NON-NLS-1$
                            new Object[]{"status"})); //$NON-NLS-1$

                    continue;
                }
                if (status.getLabel() == null || status.getLabel().length() <= 0) {
                    Designer.logger.error(DesignerMsg.getMessage("NullOrEmptyLabel_fmt", new Object[]{"status"})); //$NON-NLS-1$ //$NON-NLS-2$
                    continue;
                }
                // Check precondition
                if (status.getLabel().indexOf("/") >= 0 || status.getLabel().indexOf(".") >= 0) { //$NON-NLS-1$ //$NON-NLS-2$
                    Designer.logger.error(DesignerMsg.getMessage("LabelPathRestriction_fmt", new Object[]{ //$NON-NLS-1$
                            "/", "."
                    }));
                    continue;
                }

                predefinedStatuses.put(status.getLabel(), status);
            } catch (ProcessMediationObjectConstructionException e) {
                Designer.logger.error(DesignerMsg.getMessage("ErrorInBuilding_fmt", new Object[]{"status"}), e);
            }
        }
    }


    /**
     * Load the ACL Entity types into the map_aclTypes
     * Map {Key: type string  EX: "User", Value: int }
     */
    protected static void initializeACLTypesMap() {
        // Entries are re-put on every call, so repeated loads add no duplicates. "Application
        // Role" is offered only when DesignerFrame.calledFromIDE is set at load time.
        map_aclTypes.put("User", new Integer(3)); //$NON-NLS-1$
        map_aclTypes.put("Group", new Integer(5)); //$NON-NLS-1$
        map_aclTypes.put("Title", new Integer(4)); //$NON-NLS-1$

        if (DesignerFrame.calledFromIDE) {
            map_aclTypes.put("Application Role", new Integer(6));
        }
    }

    /**
     * Load ACL roles into the given list
     */
    protected static void loadACLRoles(final String xmlFile, final List roles) {
        // Load ACL roles
        String filename = Utils.getConfig(xmlFile);
        // Shared by aclFile and operandAclFile. Roles are appended to the caller's list after
        // trimming; blank ones are logged and skipped. A missing roles element leaves the list
        // unchanged.
        if (filename == null) {
            Designer.logger.error(DesignerMsg.getMessage("PropertyNotFound_fmt", new Object[]{xmlFile})); //$NON-NLS-1$ //$NON-NLS-2$
            return;
        }

        StringBuffer buf = new StringBuffer();
        try {
            // Read the file contents

            buf = readXMLFile(filename, buf);
        } catch (IOException e) {

            Designer.logger.error(DesignerMsg.getMessage("ErrorReadingFile_fmt", new Object[]{"acl", filename}), e); //$NON-NLS-1$ //$NON-NLS-2$
            return;
        }

        //create XML Object. Get a root element representing the xml file contents.
        XMLObject xmlObject = new XMLObject(buf.toString());
        Element root = xmlObject.toElement();
        if (root == null) {
            Designer.logger.error(DesignerMsg.getMessage("ErrorReadingFile_fmt", new Object[]{ //$NON-NLS-1$

                    "acl", filename //$NON-NLS-1$

            })
                    + DesignerMsg.getMessage("NoRootElement_txt")); //$NON-NLS-1$
            return;
        }

        Element rolesEle = root.getChild("roles");
        if (rolesEle == null) {
            Designer.logger.error(DesignerMsg.getMessage("NoElement_fmt", new Object[]{"roles"})); //$NON-NLS-1$ //$NON-NLS-2$
            return;
        }

        Iterator iterator = rolesEle.getChildren("role").iterator();
        while (iterator.hasNext()) {
            Element roleEle = (Element)iterator.next();
            if (roleEle == null) {
                continue;
            }
            String role = roleEle.getTextTrim();
            if (role == null || role.length() <= 0) {
                Designer.logger.error(DesignerMsg.getMessage("ErrorReadingFile_fmt", new Object[]{"acl", filename}) //$NON-NLS-1$ //$NON-NLS-2$
                        + DesignerMsg.getMessage("NullOrEmptyElement_fmt", new Object[]{"role"})); //$NON-NLS-1$ //$NON-NLS-2$
                continue;
            }
            roles.add(role);
        }
    }

    /**
     * Load swimlane ACL roles into the slAclRoles list
     */
    protected static void loadSwimLaneACLRoles() {
        // Load ACL roles
        String filename = Utils.getConfig("swimLaneAclFile");
        if (filename == null) {
            Designer.logger.error(DesignerMsg.getMessage("PropertyNotFound_fmt", new Object[]{"swimLaneAclFile"})); //$NON-NLS-1$ //$NON-NLS-2$
            return;
        }

        StringBuffer buf = new StringBuffer();
        try {
            // Read the file contents

            buf = readXMLFile(filename, buf);
        } catch (IOException e) {

            Designer.logger.error(DesignerMsg.getMessage("ErrorReadingFile_fmt", new Object[]{"acl", filename}), e); //$NON-NLS-1$ //$NON-NLS-2$
            return;
        }

        //create XML Object. Get a root element representing the xml file contents.
        XMLObject xmlObject = new XMLObject(buf.toString());
        Element root = xmlObject.toElement();
        if (root == null) {
            Designer.logger.error(DesignerMsg.getMessage("ErrorReadingFile_fmt", new Object[]{ //$NON-NLS-1$
                    "acl", filename
            })
                    + DesignerMsg.getMessage("NoRootElement_txt")); //$NON-NLS-1$
            return;
        }

        Element rolesEle = root.getChild("roles");
        if (rolesEle == null) {
            Designer.logger.error(DesignerMsg.getMessage("NoElement_fmt", new Object[]{"roles"})); //$NON-NLS-1$ //$NON-NLS-2$
            return;
        }

        Iterator iterator = rolesEle.getChildren("role").iterator();
        while (iterator.hasNext()) {
            Element roleEle = (Element)iterator.next();
            if (roleEle == null) {
                continue;
            }
            String role = roleEle.getTextTrim();
            if (role == null || role.length() <= 0) {
                Designer.logger.error(DesignerMsg.getMessage("ErrorReadingFile_fmt", new Object[]{"acl", filename}) //$NON-NLS-1$ //$NON-NLS-2$
                        + DesignerMsg.getMessage("NullOrEmptyElement_fmt", new Object[]{"role"})); //$NON-NLS-1$ //$NON-NLS-2$
                continue;
            }
            slAclRoles.add(role);
        }
    }

    /**
     * Load filter names into the slFilterNames list
     */
    protected static void loadFilterNames() {

        // Load Filter names
        String filename = Utils.getConfig("filterNamesFile");
        if (filename == null) {
            Designer.logger
                    .error(DesignerMsg.getMessage("PropertyNotFound_fmt", new Object[]{"filterNamesFile"})); //$NON-NLS-1$ //$NON-NLS-2$
            return;
        }

        StringBuffer buf = new StringBuffer();
        try {
            // Read the file contents

            buf = readXMLFile(filename, buf);
        } catch (IOException e) {

            Designer.logger.error(DesignerMsg.getMessage("ErrorReadingFile_fmt", new Object[]{"filter", filename}), //$NON-NLS-1$ //$NON-NLS-2$
                    e);
            return;
        }

        //create XML Object. Get a root element representing the xml file contents.
        XMLObject xmlObject = new XMLObject(buf.toString());
        Element root = xmlObject.toElement();
        if (root == null) {
            Designer.logger.error(DesignerMsg.getMessage("ErrorReadingFile_fmt", new Object[]{ //$NON-NLS-1$

                    "filters", filename
            })
                    + DesignerMsg.getMessage("NoRootElement_txt")); //$NON-NLS-1$

            return;
        }

        Element filtersEle = root.getChild("filters");
        if (filtersEle == null) {
            Designer.logger.error(DesignerMsg.getMessage("NoElement_fmt", new Object[]{"filters"})); //$NON-NLS-1$ //$NON-NLS-2$
            return;
        }

        Iterator iterator = filtersEle.getChildren("filter").iterator();
        while (iterator.hasNext()) {
            Element filterEle = (Element)iterator.next();
            if (filterEle == null) {
                continue;
            }
            String filter = filterEle.getTextTrim();
            if (filter == null || filter.length() <= 0) {
                Designer.logger.error(DesignerMsg.getMessage("ErrorReadingFile_fmt", new Object[]{"filters", filename}) //$NON-NLS-1$ //$NON-NLS-2$
                        + DesignerMsg.getMessage("NullOrEmptyElement_fmt", new Object[]{"filter"})); //$NON-NLS-1$ //$NON-NLS-2$
                continue;
            }
            slFilterNames.add(filter);
        }
    }

    /**
     * This is to load all the resources required for the Set Timer Dialog,
     * such as Schedule Expressions, End Expressions, Repeat Expressions and calendars
     */
    protected static void loadTimerDialogResources() {

        // A missing section only logs and leaves its own list untouched. A missing or unreadable
        // file leaves all four lists untouched.
        String filename = Utils.getConfig("timerDialog");
        if (filename == null) {
            Designer.logger.error(DesignerMsg.getMessage("PropertyNotFound_fmt", new Object[]{"timerDialog"})); //$NON-NLS-1$ //$NON-NLS-2$
            return;
        }

        StringBuffer buf = new StringBuffer();

        try {
            // Read the file contents

            buf = readXMLFile(filename, buf);
        } catch (IOException e) {

            Designer.logger.error(DesignerMsg.getMessage("ErrorReadingFile_fmt", new Object[]{ //$NON-NLS-1$

                    "timerDialog", filename
            }), e);
            return;
        }

        //create XML Object. Get a root element representing the xml file contents.
        XMLObject xmlObject = new XMLObject(buf.toString());
        Element root = xmlObject.toElement();
        if (root == null) {
            Designer.logger.error(DesignerMsg.getMessage("ErrorReadingFile_fmt", //$NON-NLS-1$
                    new Object[]{"timerDialog", filename}) + DesignerMsg.getMessage("NoRootElement_txt")); //$NON-NLS-1$ //$NON-NLS-2$
            return;
        }

        // Get the Schedule Expressions:
        Element scheduleExpsEle = root.getChild("schedule_expressions");
        loadScheduleExpressions(scheduleExpsEle);

        // Get the End Expressions
        Element endExpsEle = root.getChild("end_expressions");
        loadEndExpressions(endExpsEle);

        // Get the Repeat Expressions:-
        Element repeatExpsEle = root.getChild("repeat_expressions");
        loadRepeatExpressions(repeatExpsEle);

        Element calendarsEle = root.getChild("calendars");
        loadCalendars(calendarsEle);

    }

    /*
     * Schedule Expressions has to be fetched from the timerDialog.xml file.
     * This function populates the values in an internal list: scheduleExpressions list
     */
    protected static void loadScheduleExpressions(final Element scheduleExpsEle) {
        if (scheduleExpsEle == null) {
            Designer.logger.error(DesignerMsg.getMessage("NoElementInFile_fmt", new Object[]{ //$NON-NLS-1$
                    "schedule_expressions", "timerDialog"})); //$NON-NLS-1$ //$NON-NLS-2$
            return;
        }

        // Blank expressions are skipped silently here, as for end expressions and calendars. Only
        // repeat expressions log them.
        Iterator iterator = scheduleExpsEle.getChildren("schedule_expression").iterator();

        while (iterator.hasNext()) {
            Element expressionEle = (Element)iterator.next();
            if (expressionEle == null) {
                Designer.logger.error(DesignerMsg
                        .getMessage("NullElement_fmt", new Object[]{"schedule_expression"})); //$NON-NLS-1$ //$NON-NLS-2$

                continue;
            }

            String value = expressionEle.getTextTrim();
            if (value == null || value.length() <= 0) {
                continue;
            }
            scheduleExpressions.add(value);
        }
    }

    /*
     * End Expressions has to be fetched from the timerDialog.xml file.
     * This function populates the values in an internal list: endExpressions list
     */
    protected static void loadEndExpressions(final Element endExpsEle) {
        if (endExpsEle == null) {
            Designer.logger.error(DesignerMsg.getMessage("NoElementInFile_fmt", new Object[]{ //$NON-NLS-1$
                    "end_expression", "timerDialog"})); //$NON-NLS-1$ //$NON-NLS-2$
            return;
        }

        Iterator iterator = endExpsEle.getChildren("end_expression").iterator();

        while (iterator.hasNext()) {
            Element expressionEle = (Element)iterator.next();
            if (expressionEle == null) {
                Designer.logger.error(DesignerMsg.getMessage("NullElement_fmt", new Object[]{"end_expression"})); //$NON-NLS-1$ //$NON-NLS-2$
                continue;
            }

            String value = expressionEle.getTextTrim();
            if (value == null || value.length() <= 0) {
                continue;
            }
            endExpressions.add(value);
        }
    }

    /*
     * Repeat Expressions has to be fetched from the timerDialog.xml file.
     * This function populates the values in an intenal list: repeatExpressions list.
     */
    protected static void loadRepeatExpressions(final Element repeatExpsEle) {
        if (repeatExpsEle == null) {
            Designer.logger.error(DesignerMsg
                    .getMessage("NoElementInFile_fmt", new Object[]{"repeat_expressions"})); //$NON-NLS-1$ //$NON-NLS-2$
            return;
        }

        Iterator iterator = repeatExpsEle.getChildren("repeat_expression").iterator();

        while (iterator.hasNext()) {
            Element expressionEle = (Element)iterator.next();
            if (expressionEle == null) {
                Designer.logger.error(DesignerMsg
                        .getMessage("NullElement_fmt", new Object[]{"repeat_expression"})); //$NON-NLS-1$ //$NON-NLS-2$

                continue;
            }

            String value = expressionEle.getTextTrim();
            if (value == null || value.length() <= 0) {
                Designer.logger.error(DesignerMsg
                        .getMessage("NullOrEmptyElement_fmt", new Object[]{"repeat_expression"})); //$NON-NLS-1$ //$NON-NLS-2$
                continue;
            }
            repeatExpressions.add(value);
        }
    }

    /*
     * Calendars has to be fetched from the timerDialog.xml file.
     * This function populates the values in an intenal list: calendars list
     */
    protected static void loadCalendars(final Element calendarsEle) {
        if (calendarsEle == null) {
            Designer.logger.error(DesignerMsg.getMessage("NoElementInFile_fmt", new Object[]{ //$NON-NLS-1$
                    "calendars", "timerDialog"})); //$NON-NLS-1$ //$NON-NLS-2$
            return;
        }

        Iterator iterator = calendarsEle.getChildren("calendar").iterator();

        while (iterator.hasNext()) {
            Element calendarEle = (Element)iterator.next();
            if (calendarEle == null) {
                Designer.logger.error(DesignerMsg.getMessage("NullElement_fmt", new Object[]{"calendar"})); //$NON-NLS-1$ //$NON-NLS-2$
                continue;
            }

            String value = calendarEle.getTextTrim();
            if (value == null || value.length() <= 0) {
                continue;
            }
            calendars.add(value);
        }
    }

    /**
     * return globalOperandParameters.
     */
    public static Map  getGlobalOperandParameters() {
        return globalOperandParameters;
    }

    /**
     * Return operandEditor factory.
     *
     */
    public static ValueEditorFactory getOpValEditFactory() {
        // Falls back to an empty factory when loadOperandDataTypes has not run or stopped before
        // creating one.
        if (opEditorFactory == null) {

            opEditorFactory = new ValueEditorFactory();
        }

        return opEditorFactory;

    }

    public static DesignerPolicy getDecisionPolicy() {
        return null;
    }

    public static DesignerPolicy getDecisionOtherwisePolicy() {
        return null;
    }

    public static DesignerPolicy getSwimlanePolicy() {
        return swimlanePolicy;
    }

    public static DesignerPolicy getDecisionNodePolicy() {
        return decisionNodePolicy;
    }
    /**
     * The start and end messages are each read once and cached, but their values are written into
     * the one shared notifyParticipantPolicy on every call. The returned object therefore holds
     * the values of whichever kind was requested last: a caller keeping it from a start call sees
     * end values after a later end call. Returns null when no notify policy was loaded, when the
     * message entry is missing, or when reading designer.home is denied.
     */
    public static DesignerPolicy getNotifyParticipantPolicy(final boolean forActivityStart) {
        if (notifyParticipantPolicy == null) { return null; }
        if (forActivityStart) {
            if (defaultStartNotification == null) {
                String filename = Utils.getConfig("notificationMessage.start"); //$NON-NLS-1$
                if (filename == null) {
                    Designer.logger.error(Localizer.localizeWithParams("Designer", //$NON-NLS-1$
                            "PropertyNotFound.fmt", "notificationMessage.start"));  //$NON-NLS-1$
                    return null;
                }

                File file = null;
                try {
                    // This path uses the designer.home system property, not the designerHome field
                    // set by loadResources(String).
                    filename = System.getProperty("designer.home") +
                            File.separatorChar +
                            filename;
                    file = new File(filename);
                    defaultStartNotification = new NotifyMessage(file);
                } catch (AccessControlException e) {
                    return null;
                }
            }
            if (defaultStartNotification != null) {
                initNotifyPolicyParameters(defaultStartNotification);
            }
        } else {
            if (defaultEndNotification == null) {
                String filename = Utils.getConfig("notificationMessage.end"); //$NON-NLS-1$
                if (filename == null) {
                    Designer.logger.error(Localizer.localizeWithParams("Designer", //$NON-NLS-1$
                            "PropertyNotFound.fmt", "notificationMessage.end"));  //$NON-NLS-1$
                    return null;
                }

                File file = null;
                try {
                    filename = System.getProperty("designer.home") +
                            File.separatorChar +
                            filename;
                    file = new File(filename);
                    defaultEndNotification = new NotifyMessage(file);
                } catch (AccessControlException e) {
                    return null;
                }
            }
            if (defaultEndNotification != null) {
                initNotifyPolicyParameters(defaultEndNotification);
            }
        }
        return notifyParticipantPolicy;
    }

    //Initialize Default parameters for Nofication policy
    private static void initNotifyPolicyParameters(final NotifyMessage notifyMessage) {
        // Names match exactly and case-sensitively, and other parameters keep their values.
        Map parameters = notifyParticipantPolicy.getParameters();
        for (Iterator iter = parameters.values().iterator(); iter.hasNext();) {
            PolicyParameterBean bean = (PolicyParameterBean) iter.next();
            if (bean.getName().compareTo("Host") == 0) //$NON-NLS-1$
                bean.setValue(notifyMessage.host);
            else if (bean.getName().compareTo("Subject") == 0) //$NON-NLS-1$
                bean.setValue(notifyMessage.subject);
            else if (bean.getName().compareTo("From") == 0) //$NON-NLS-1$
                bean.setValue(notifyMessage.sender);
            else if (bean.getName().compareTo("Message") == 0) //$NON-NLS-1$
                bean.setValue(notifyMessage.message);
        }
    }

    /**
     * Reads the whole file as UTF-8 and appends it to buf, which is also returned. Example:
     * "actions/Foo.xml" under locale fr_CA tries <home>/BPM/designer/actions/Foo_fr_CA.xml, then
     * Foo_fr.xml, then Foo.xml. Here home is UNIFY_HOME or, when reading it is denied,
     * designerHome. If even the last name is missing, FileInputStream throws and the IOException
     * reaches the caller.
     */
    private static StringBuffer readXMLFile(String filename, final StringBuffer buf) throws IOException {
        String baseName = filename;
        String extension = "";
        String path = null;
        // The last dot anywhere in the path is taken. A name without an extension under a dotted
        // directory therefore splits inside the directory name.
        int dot  = filename.lastIndexOf('.');
        if (dot > -1) {
            baseName = filename.substring(0, dot);
            extension = filename.substring(dot);
        }

        // System.getProperty inside getUnifyHome can throw AccessControlException under a security
        // manager. getUnifyHome does not catch it, so it arrives here and selects the designerHome
        // fallback.
        try {
            String unifyHome = getUnifyHome();
            String designerHome = unifyHome + File.separatorChar + "BPM"
                    + File.separatorChar + "designer";
            filename = designerHome + File.separatorChar + baseName;

        } catch (AccessControlException e) {
            // we cannot access unify.home; try from the designer home
            filename =
                    ResourceLoader.designerHome
                            + File.separatorChar + baseName;
        }

        // Try language country extension version first
        if (localeExt2 != null) {
            File file = new File(
                    filename + localeExt2 + extension);
            if (file.exists()) {
                path = filename + localeExt2 + extension;
            }
        }
        if (path == null && localeExt1 != null) {
            // Try language extension version
            File file = new File(
                    filename + localeExt1 + extension);
            if (file.exists()) {
                path = filename + localeExt1 + extension;
            }
        }
        if (path == null) {
            // Neither found, default to original attempted filename
            path = filename + extension;
        }
        FileInputStream fis = new FileInputStream(path);
        // Read original file into var buf. Use a reader so we can
        // specify UTF8
        BufferedReader in = new BufferedReader(
                  new InputStreamReader(fis, "UTF8")); //$NON-NLS-1$
        int count;
        int bufSize = 8192;
        char charBuffer[] = new char[bufSize];

        for (count = in.read(charBuffer, 0, bufSize); count != -1; count = in.read(charBuffer, 0,
                bufSize)) {
            buf.append(charBuffer, 0, count);
        }
        in.close();
        return buf;
    }

    /**
     * These declarations must stay above the static block. Static initializers run in textual
     * order, so initializers placed after the block would reset the locale suffixes it computes
     * back to null and "".
     */
    private static String localeExt1 = null;
    private static  String localeExt2 = null;
    private static String defLanguage = ""; //$NON-NLS-1$
    private static String defCountry = ""; //$NON-NLS-1$

    // Setting up the system locale
    static {
        // With a default locale of fr_CA, localeExt1 becomes "_fr" and localeExt2 "_fr_CA". An
        // empty language leaves localeExt1 null, so readXMLFile skips the language-only variant.
        final Locale locale = Locale.getDefault();
        defLanguage = locale.getLanguage();
        defCountry = locale.getCountry();
        if (defLanguage.length()!= 0)
            localeExt1 = "_" + defLanguage; //$NON-NLS-1$
        if (defCountry.length()!= 0)
            localeExt2 = localeExt1 + "_" + defCountry; //$NON-NLS-1$

    }
}
