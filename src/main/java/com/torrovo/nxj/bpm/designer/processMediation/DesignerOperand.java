/*
 * Copies an engine operand into a designer-side operand, holds its parameters grouped by title,
 * and converts those parameters to and from an XML string kept as an operand attribute. The copy
 * constructor takes identity fields, metadata, attributes and the data type from the source.
 * populateParameters then builds this operand's own parameter groups from a template map, letting
 * metadata values override template values. addOperandParametersData writes the data type and the
 * XML of a group map into attributes, and buildParametersMap reads such XML back into a flat
 * name-to-value map.
 */
package com.torrovo.nxj.bpm.designer.processMediation;

import com.torrovo.nxj.bpm.designer.ListTypeOperandParameterBean;
import com.torrovo.nxj.bpm.designer.OperandParameterBean;
import com.torrovo.nxj.bpm.designer.OperandParameterGroupBean;
import com.torrovo.nxj.bpm.designer.Utils;
import com.torrovo.nxj.bpm.engine.processMediation.Operand;
import com.torrovo.nxj.bpm.xml.XMLObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jdom.Element;

public class DesignerOperand extends Operand {
    public final static String META_DATA_OPERAND = "BPM:Operand Meta Data"; // operand type string
    /**
     * Not final, so changing it affects every operand constructed afterwards whose source lacks a
     * data type attribute.
     */
    public static String DEFAULT_DATATYPE = "Short Text";
    /**
     * Attribute key the copy constructor reads the data type from and addOperandParametersData
     * writes it back under.
     */
    public final static String KEY_DATATYPE = "dataType";
    protected String dataType;
    protected boolean useInStartForm;
    protected boolean useInActivityTemplate;
    protected boolean useInCompletionForm;
    private String valueGui; // for input; the gui to display the value (in GUI)
    private String valueGuiLabel;

    /**
     * This will hold the parameter information as a Map of group title to OperandParameterGroupBean
     */
    private Map parameters = new HashMap();

    public DesignerOperand() {
    }

    /**
     * clone the parameter Operand
     */
    public DesignerOperand(Operand o) {
        // A null source leaves every field unset, including dataType, because the defaulting below
        // is never reached.
        if (o == null) return;
        this.id = o.getId();
        this.acl = o.getACL();
        this.label = o.getLabel();
        this.description = o.getDescription();
        this.large_value = o.getLargeValue();
        this.index_value = o.getIndexValue();
        this.visible_in_entire_subtree = o.getScope();

        this.process = o.getProcess();

        // Metadata is copied here because populateParameters later looks up parameter names in it
        // to override template values.
        Iterator iter = o.getMetadataKeys().iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            putMetadata(key, o.getMetadata(key));
        }

        iter = o.getAttributeKeys().iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            putAttribute(key, o.getAttribute(key));
        }

        // A source without a dataType attribute gets DEFAULT_DATATYPE, so dataType becomes "Short
        // Text".
        String dataType = o.getAttribute(KEY_DATATYPE);
        if (dataType == null) {
            setDataType(DEFAULT_DATATYPE);
        }
        else {
            setDataType(dataType);
        }

    }

    /**
     * Add operandParameters into the new OperandMapping's attributes.
     *
     * @param operand
     * @param parameterGroups
     */
    static public void addOperandParametersData(DesignerOperand operand, Map parameterGroups) {

        // add dataType
        operand.putAttribute(KEY_DATATYPE, operand.getDataType());

        // add the operandParameters
        String key = Utils.getConfig(KEY_OPERAND_PARAMETERS);
        // The attribute key can be renamed through configuration; with no configured value it
        // stays "operandParameters".
        key = key == null ? KEY_OPERAND_PARAMETERS : key;

        // The XML comes from the parameterGroups argument, not from this operand's own parameters
        // map, and a null map fails inside convertParametersToXML.
        operand.putAttribute(key, convertParametersToXML(parameterGroups));

    }

    /**
     * @return Returns the dataType.
     */
    public String getDataType() {
        return dataType;
    }

    /**
     * @param _dataType The dataType to set.
     */
    public void setDataType(String _dataType) {
        this.dataType = _dataType;
    }


    /**
     * Stores the caller's map by reference, so later changes to that map show up here.
     */
    public void setParameters(Map _parameters) {
        this.parameters = _parameters;
    }

    public Map getParameters() {
        return parameters;
    }

    /**
     * <p/>
     * This method will take all the OperandParameterBeans in source and clone them into this one.
     * A value stored in this operand's metadata under the parameter name takes precedence over
     * the source value.
     *
     * @param source Map
     */
    public void populateParameters(Map source) {
        // Any previous parameters are discarded, and a TreeMap keeps groups ordered by title. A
        // null group title would make put throw NullPointerException.
        this.parameters = new TreeMap();
        Iterator iter = source.keySet().iterator();
        while (iter.hasNext()) {
            String key_group = (String) iter.next();
            OperandParameterGroupBean groupBean = (OperandParameterGroupBean) source.get(key_group);

            OperandParameterGroupBean myGroupBean = new OperandParameterGroupBean();

            Map tempParameters = groupBean.getParameters();

            Iterator iter2 = tempParameters.keySet().iterator();
            while (iter2.hasNext()) {
                String key = (String) iter2.next();
                OperandParameterBean bean2 = (OperandParameterBean) tempParameters.get(key);
                // The list subtype is preserved by creating a bean of the same class. Only the
                // fields set below are carried over, and the name comes from the map key rather
                // than from the source bean.
                OperandParameterBean bean = bean2 instanceof ListTypeOperandParameterBean ? new ListTypeOperandParameterBean() : new OperandParameterBean();
                bean.setName(key);
                bean.setTitle(bean2.getTitle());
                bean.setIsHidden(bean2.getIsHidden());
                bean.setGui(bean2.getGui());
                bean.setRuntimeDisplay(bean2.getRuntimeDisplay());
                bean.setRuntimeEditor(bean2.getRuntimeEditor());

                // Metadata wins whenever it holds the key, even as an empty string. For example,
                // metadata "timeout" = "30" with a template value of "10" gives the bean "30".
                String value = getMetadata(key);
                if (value != null) bean.setValue(value);
                else bean.setValue(bean2.getValue());

                myGroupBean.getParameters().put(key, bean);

            }

            // Groups are keyed by their title, not by the source map key, so two source groups
            // with the same title leave only the one iterated last.
            this.getParameters().put(groupBean.getTitle(), myGroupBean);

        }
    }

    public String getValueGui() {
        return valueGui;
    }

    public void setValueGui(String gui) {
        valueGui = gui;
    }

    public String getValueGuiLabel() {
        return valueGuiLabel;
    }

    public void setValueGuiLabel(String gui) {
        valueGuiLabel = gui;
    }


    /* Operand Parameter Keys in xml string */
    final public static String ELEMKEY_PARAMETERS = "parameters";

    final public static String ELEMKEY_PARAM = "param";
    final public static String ATTRIBKEY_NAME = "name";
    final public static String ELEMKEY_TITLE = "label";
    final public static String ELEMKEY_VALUE = "value";
    final public static String ELEMKEY_DISPLAY = "display_type";
    final public static String ELEMKEY_EDITOR = "editor_type";

    public final static String KEY_OPERAND_PARAMETERS = "operandParameters";

    /**
     * Flattens all groups into one parameters element, and group titles are not written. Null
     * names, titles and values become empty text, and the same parameter name appearing in two
     * groups yields two param elements.
     */
    static public String convertParametersToXML(Map parameterGroups) {
        Element elem_root = new Element(ELEMKEY_PARAMETERS);

        Iterator iter = parameterGroups.keySet().iterator();
        while (iter.hasNext()) {
            String key_group = (String) iter.next();

            OperandParameterGroupBean groupBean = (OperandParameterGroupBean) parameterGroups.get(key_group);
            Map map_operandParam = groupBean.getParameters();
            Iterator iter2 = map_operandParam.keySet().iterator();

            while (iter2.hasNext()) {
                String key = (String) iter2.next();
                OperandParameterBean bean = (OperandParameterBean) map_operandParam.get(key);

                Element elem_param = new Element(ELEMKEY_PARAM);

                elem_param.setAttribute(ATTRIBKEY_NAME, bean.getName() == null ? "" : bean.getName());
                elem_root.addContent(elem_param);

                Element elem_label = new Element(ELEMKEY_TITLE);
                elem_label.setText(bean.getTitle() == null ? "" : bean.getTitle());
                elem_param.addContent(elem_label);

                Element elem_value = new Element(ELEMKEY_VALUE);
                // List beans write structured child content into the value element.
                // buildParametersMap relies on those children to tell list values apart from plain
                // text.
                if (bean instanceof ListTypeOperandParameterBean) {
                    ((ListTypeOperandParameterBean) bean).toElement(elem_value);
                }
                else {
                    elem_value.setText(bean.getValue() == null ? "" : bean.getValue());
                }
                elem_param.addContent(elem_value);

                Element elem_displayType = new Element(ELEMKEY_DISPLAY);
                // Configuration is read again for every parameter. A missing setting falls back to
                // "text", and a bean's own runtime display or editor always takes precedence.
                String defaultRuntimeDisplay = Utils.getConfig("defaultRuntimeDisplay");
                defaultRuntimeDisplay = defaultRuntimeDisplay == null ? "text" : defaultRuntimeDisplay;
                elem_displayType.setText(bean.getRuntimeDisplay() == null ? defaultRuntimeDisplay : bean.getRuntimeDisplay());
                elem_param.addContent(elem_displayType);

                Element elem_editorType = new Element(ELEMKEY_EDITOR);
                String defaultRuntimeEditor = Utils.getConfig("defaultRuntimeEditor");
                defaultRuntimeEditor = defaultRuntimeEditor == null ? "text" : defaultRuntimeEditor;
                elem_editorType.setText(bean.getRuntimeEditor() == null ? defaultRuntimeEditor : bean.getRuntimeEditor());
                elem_param.addContent(elem_editorType);
            }

        }


        XMLObject xmlObject = new XMLObject(elem_root);
        return xmlObject.prettyString();
    }


    /**
     * Performs the inverse of convertParametersToXML only for names and values. Labels, display
     * and editor types and grouping are all ignored, and null or blank input yields an empty map.
     */
    static public Map buildParametersMap(String xmlDefinition) {
        Map parameterMap = new HashMap();
        if (xmlDefinition == null || xmlDefinition.trim().length() == 0) return parameterMap;

        XMLObject xmlObject = new XMLObject(xmlDefinition);
        Element rootElement = xmlObject.toElement();
        if (rootElement == null) return parameterMap;

        // Only direct children named param are read, so param elements nested deeper are not
        // found.
        List list_parameters = rootElement.getChildren(ELEMKEY_PARAM);
        if (list_parameters == null) return parameterMap;

        Iterator iter = list_parameters.iterator();
        Element elem_param = null;
        while (iter.hasNext()) {
            elem_param = (Element) iter.next();

            String paramName = elem_param.getAttributeValue(ATTRIBKEY_NAME);
            Element elem_value = elem_param.getChild(ELEMKEY_VALUE);
            // Entries without a name attribute or a value child are skipped. For a repeated name,
            // the last one read overwrites earlier ones.
            if (paramName == null || elem_value == null) continue;

            String value = null;
            // A value element with child elements is treated as list content and converted by
            // ListTypeOperandParameterBean. Otherwise its text is used, which is an empty string
            // for an empty element.
            if (!elem_value.getChildren().isEmpty()) value = ListTypeOperandParameterBean.toString(elem_value);
            else value = elem_value.getText();

            parameterMap.put(paramName, value);

        }
        return parameterMap;


    }


}
