package com.torrovo.nxj.bpm.engine.decision;

import java.util.Iterator;
import java.util.Map;

import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.processMediation.Operand;
import com.torrovo.nxj.bpm.engine.processMediation.Process;

/**
 * Supplies the operands of a decision node while it is designed: the operands of
 * the process tree the decision belongs to, looked up by label in the process
 * mediation map (the Designer's map from object id to object).
 * <p>
 * A label is searched first among the operands of the decision and of its
 * ancestors, nearest first, and then in the whole tree from its root process,
 * so that every operand the expression editor offers is found.
 */
public class DesignerOperandRetriever
{
	/** The operand attribute holding the operand's data type. */
	public static final String DATA_TYPE_ATTRIBUTE = "dataType";

	private Map processMediationMap;
	private Process decision;

	/**
	 * @param processMediationMap the objects of the process tree by id
	 * @param decision the decision node the expressions belong to
	 */
	public DesignerOperandRetriever(Map processMediationMap, Process decision)
	{
		this.processMediationMap = processMediationMap;
		this.decision = decision;
	}

	/**
	 * @return the operand with the given label, or null when the decision cannot reach one
	 */
	public Operand getOperand(String label)
	{
		Process process = decision;
		Process root = null;
		while (process != null)
		{
			Operand operand = findOperand(process, label);
			if (operand != null)
				return operand;
			root = process;
			process = getProcess(process.getParent());
		}
		return root == null ? null : findInTree(root, label);
	}

	/**
	 * @return the data type of the operand (its "dataType" attribute), null when not set
	 */
	public String getDataType(Operand operand)
	{
		return operand.getAttribute(DATA_TYPE_ATTRIBUTE);
	}

	/**
	 * @return the value the operand has in the definition
	 */
	public String getValue(Operand operand)
	{
		return operand.getIndexValue() != null ? operand.getIndexValue() : operand.getLargeValue();
	}

	private Operand findInTree(Process process, String label)
	{
		Operand operand = findOperand(process, label);
		for (Iterator i = process.getSubprocesses().iterator(); operand == null && i.hasNext();)
		{
			Process subprocess = getProcess((BPMObjectId) i.next());
			if (subprocess != null)
				operand = findInTree(subprocess, label);
		}
		return operand;
	}

	private Operand findOperand(Process process, String label)
	{
		for (Iterator i = process.getOperands().iterator(); i.hasNext();)
		{
			BPMObjectId id = (BPMObjectId) i.next();
			Object object = id == null ? null : id.dereference(processMediationMap);
			if (object instanceof Operand && label.equals(((Operand) object).getLabel()))
				return (Operand) object;
		}
		return null;
	}

	private Process getProcess(BPMObjectId id)
	{
		Object object = id == null ? null : id.dereference(processMediationMap);
		return object instanceof Process ? (Process) object : null;
	}
}
