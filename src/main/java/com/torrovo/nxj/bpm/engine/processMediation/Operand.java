package com.torrovo.nxj.bpm.engine.processMediation;

import com.torrovo.nxj.bpm.engine.BPMObjectId;

/**
 * A data item of a process. Its value is kept in an indexed (searchable, limited length)
 * value and a large value.
 */
public class Operand extends ProcessMediationObject
{
	/** longest value accepted by setIndexValue */
	public static final int MAX_INDEX_VALUE_LENGTH = 4000;

	protected BPMObjectId process;
	protected String large_value;
	protected String index_value;
	protected boolean visible_in_entire_subtree;

	public Operand()
	{
	}

	public BPMObjectId getProcess()
	{
		return process;
	}

	public void setProcess(BPMObjectId process)
	{
		this.process = process;
	}

	/** @return true when the operand is visible in the whole subtree of its process */
	public boolean getScope()
	{
		return visible_in_entire_subtree;
	}

	public void setScope(boolean scope)
	{
		visible_in_entire_subtree = scope;
	}

	public String getIndexValue()
	{
		return index_value;
	}

	/**
	 * @throws OperandLengthException when the value is longer than MAX_INDEX_VALUE_LENGTH
	 */
	public void setIndexValue(String value) throws OperandLengthException
	{
		if (value != null && value.length() > MAX_INDEX_VALUE_LENGTH)
			throw new OperandLengthException("Operand value of " + value.length() + " characters exceeds "
				+ MAX_INDEX_VALUE_LENGTH);
		index_value = value;
	}

	public String getLargeValue()
	{
		return large_value;
	}

	public void setLargeValue(String value)
	{
		large_value = value;
	}
}
