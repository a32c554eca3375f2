package com.torrovo.nxj.bpm.engine.decision;

/**
 * Thrown when an expression that parses cannot be evaluated: it refers to an
 * unknown operand, or compares values that cannot be compared.
 */
public class EvaluationException extends Exception
{
	public EvaluationException(String message)
	{
		super(message);
	}
}
