package com.torrovo.nxj.bpm.engine.decision;

import java.io.StringReader;

import com.torrovo.nxj.bpm.engine.decision.parse.DecisionExpressionParser;
import com.torrovo.nxj.bpm.engine.decision.parse.ParseException;
import com.torrovo.nxj.bpm.engine.decision.parse.TokenMgrError;

/**
 * One expression of a decision node: a name (the label of the status the
 * decision takes when the expression holds) and the boolean expression.
 * The syntax of the expressions is in src/main/javacc/DecisionExpression.jj.
 */
public class DecisionBooleanExpression
{
	private String expressionName;
	private String boolExpression;

	public DecisionBooleanExpression(String expressionName, String boolExpression)
	{
		this.expressionName = expressionName;
		this.boolExpression = boolExpression;
	}

	public String getExpressionName()
	{
		return expressionName;
	}

	public void setExpressionName(String expressionName)
	{
		this.expressionName = expressionName;
	}

	public String getBoolExpression()
	{
		return boolExpression;
	}

	public void setBoolExpression(String boolExpression)
	{
		this.boolExpression = boolExpression;
	}

	/**
	 * Checks the syntax of the expression (operands are not looked up).
	 * @return "OK" when the expression parses, otherwise the message of the parser
	 */
	public String performExpressionValidition() throws ParseException
	{
		String expression = boolExpression == null ? "" : boolExpression;
		try
		{
			new DecisionExpressionParser(new StringReader(expression)).Expression(null);
		}
		catch (ParseException e)
		{
			return e.getMessage();
		}
		catch (TokenMgrError e)
		{
			return e.getMessage();
		}
		catch (EvaluationException e)
		{
			// not thrown without an Evaluator
			return e.getMessage();
		}
		return "OK";
	}
}
