package com.torrovo.nxj.bpm.engine.decision;

import java.io.StringReader;

import com.torrovo.nxj.bpm.engine.decision.parse.DecisionExpressionParser;
import com.torrovo.nxj.bpm.engine.decision.parse.ParseException;
import com.torrovo.nxj.bpm.engine.processMediation.Operand;

/**
 * Evaluates decision expressions against the operands an operand retriever supplies.
 * <p>
 * Every operand of the expression is looked up and every comparison is checked, also
 * where the result would already be known, so that an evaluation validates the whole
 * expression. Values have one of three kinds: numbers, texts and booleans. Values of
 * the same kind can be compared with = and !=; numbers and texts also with &lt;, &lt;=,
 * &gt; and &gt;= (texts in their alphabetical order). A value standing alone must be a
 * boolean. An operand takes its kind from its data type (see
 * {@link DesignerOperandRetriever#getDataType}) and its value from its value; an
 * operand without a (valid) value equals only another value-less one, and is neither
 * smaller nor greater than anything.
 */
public class Evaluator
{
	public static final int BOOLEAN = 0;
	public static final int NUMBER = 1;
	public static final int TEXT = 2;

	private static final String[] KIND_NAMES = { "boolean", "number", "text" };

	private DesignerOperandRetriever operandRetriever;

	/**
	 * A value met in an expression: its kind, the value itself (Boolean, Double,
	 * String, or null when an operand has no value) and a description for messages.
	 */
	public static class Value
	{
		private int kind;
		private Object value;
		private String description;

		Value(int kind, Object value, String description)
		{
			this.kind = kind;
			this.value = value;
			this.description = description;
		}
	}

	public Evaluator()
	{
	}

	/**
	 * Sets where the operands of the expressions are looked up.
	 */
	public void setOperandRetriever(DesignerOperandRetriever operandRetriever)
	{
		this.operandRetriever = operandRetriever;
	}

	/**
	 * @return the value of the expression
	 * @throws ParseException if the expression is not well formed
	 * @throws EvaluationException if it refers to an unknown operand or compares
	 *         values that cannot be compared
	 */
	public boolean evaluate(String expression) throws ParseException, EvaluationException
	{
		return new DecisionExpressionParser(new StringReader(expression == null ? "" : expression))
			.Expression(this);
	}

	// ---- called by the parser -------------------------------------------------------

	/** @return the value of a number literal */
	public Value number(String image)
	{
		return new Value(NUMBER, Double.valueOf(image), "the number " + image);
	}

	/** @return the value of a text literal (without its quotes) */
	public Value text(String text)
	{
		return new Value(TEXT, text, "the text \"" + text + "\"");
	}

	/** @return the value of true or false */
	public Value bool(boolean b)
	{
		return new Value(BOOLEAN, Boolean.valueOf(b), "the value " + b);
	}

	/**
	 * @return the value of the operand with the given label
	 * @throws EvaluationException when there is no such operand
	 */
	public Value operand(String label) throws EvaluationException
	{
		Operand operand = operandRetriever == null ? null : operandRetriever.getOperand(label);
		if (operand == null)
			throw new EvaluationException("Unknown operand \"" + label + "\".");
		String dataType = operandRetriever.getDataType(operand);
		int kind = kindOf(dataType);
		String description = "the operand \"" + label + "\" (" + (dataType == null ? KIND_NAMES[kind] : dataType) + ")";
		return new Value(kind, convert(kind, operandRetriever.getValue(operand)), description);
	}

	/**
	 * @return the value of a value standing alone as a condition
	 * @throws EvaluationException when it is not a boolean
	 */
	public boolean condition(Value v) throws EvaluationException
	{
		if (v.kind != BOOLEAN)
			throw new EvaluationException("Cannot use " + v.description + " as a condition: it is not true or false.");
		return Boolean.TRUE.equals(v.value);
	}

	/**
	 * @param op one of = != &lt; &lt;= &gt; &gt;=
	 * @return the result of the comparison
	 * @throws EvaluationException when the values cannot be compared this way
	 */
	public boolean compare(Value left, String op, Value right) throws EvaluationException
	{
		if (left.kind != right.kind)
			throw new EvaluationException("Cannot compare " + left.description + " with " + right.description + ".");
		boolean equality = op.equals("=") || op.equals("!=");
		if (!equality && left.kind == BOOLEAN)
			throw new EvaluationException("Cannot use \"" + op + "\" with " + left.description + ".");
		if (left.value == null || right.value == null)
		{
			boolean same = left.value == right.value;
			return op.equals("=") ? same : op.equals("!=") && !same;
		}
		if (equality)
			return left.value.equals(right.value) == op.equals("=");
		int c = ((Comparable) left.value).compareTo(right.value);
		if (op.equals("<"))
			return c < 0;
		if (op.equals("<="))
			return c <= 0;
		if (op.equals(">"))
			return c > 0;
		return c >= 0;
	}

	// ---- kinds and values -----------------------------------------------------------

	/**
	 * The kind of an operand data type, from its name (data types are configured freely):
	 * names speaking of numbers, decimals, integers, currency or amounts of money are
	 * numbers; names speaking of booleans, check boxes, yes/no or flags are booleans;
	 * everything else, and no data type, is text.
	 */
	static int kindOf(String dataType)
	{
		if (dataType == null)
			return TEXT;
		String name = dataType.toLowerCase();
		String[] numbers = { "number", "numeric", "integer", "decimal", "currency", "float", "double", "money" };
		for (int i = 0; i < numbers.length; i++)
			if (name.indexOf(numbers[i]) >= 0)
				return NUMBER;
		String[] booleans = { "boolean", "check", "yes/no", "flag" };
		for (int i = 0; i < booleans.length; i++)
			if (name.indexOf(booleans[i]) >= 0)
				return BOOLEAN;
		return TEXT;
	}

	/** @return the operand value as an object of the kind, null when it has none */
	private static Object convert(int kind, String value)
	{
		if (value == null || kind == TEXT)
			return value;
		value = value.trim();
		if (value.length() == 0)
			return null;
		if (kind == NUMBER)
		{
			try
			{
				return Double.valueOf(value);
			}
			catch (NumberFormatException e)
			{
				return null;
			}
		}
		return Boolean.valueOf(value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes")
				|| value.equals("1"));
	}
}
