/*
 * setUp builds a root Order holding a Number operand with value 150 and a Short Text operand with
 * value ACME, plus a subprocess Check, all in a map keyed by BPMObjectId. evaluator() connects a
 * new Evaluator to a DesignerOperandRetriever over that map with Check as the decision, so names
 * in an expression are looked up from Check's position in the tree, and here they resolve to its
 * parent's operands. performExpressionValidition on DecisionBooleanExpression checks syntax alone,
 * without any operands.
 */
package com.torrovo.nxj.bpm.engine.decision;

import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.processMediation.Operand;
import com.torrovo.nxj.bpm.engine.processMediation.Process;

/**
 * Validation of decision expressions as the decision dialog does it:
 * syntax first, then the operands in the context of the decision.
 */
public class EvaluatorTest extends TestCase
{
	private Map map = new HashMap();
	private Process decision;

	protected void setUp() throws Exception
	{
		Process root = new Process();
		root.setLabel("Order");
		put(root);
		addOperand(root, "Order Amount", "Number", "150");
		addOperand(root, "Customer", "Short Text", "ACME");
		// The decision is built with the root's id as its parent and is also added to the root's
		// subprocesses below.
		decision = new Process(new BPMObjectId(root.getId()));
		decision.setLabel("Check");
		put(decision);
		root.addSubprocess(new BPMObjectId(decision.getId()));
	}

	private void put(Process p)
	{
		map.put(new BPMObjectId(p.getId()), p);
	}

	private void addOperand(Process p, String label, String dataType, String value) throws Exception
	{
		Operand o = new Operand();
		o.setLabel(label);
		o.putAttribute("dataType", dataType);
		// The index value is the value evaluation compares: 150 for Order Amount and ACME for
		// Customer.
		o.setIndexValue(value);
		o.setProcess(new BPMObjectId(p.getId()));
		map.put(new BPMObjectId(o.getId()), o);
		p.addOperand(new BPMObjectId(o.getId()));
	}

	private Evaluator evaluator()
	{
		// A new evaluator is made for every call, so no state carries over between evaluations.
		Evaluator evaluator = new Evaluator();
		evaluator.setOperandRetriever(new DesignerOperandRetriever(map, decision));
		return evaluator;
	}

	public void testValidExpressionOverTwoOperands() throws Exception
	{
		String expr = "Order Amount >= 100 and not (Customer = 'Unknown')";
		// "OK" is the success result; on a syntax error the parser's message is returned instead.
		assertEquals("OK", new DecisionBooleanExpression("Big order", expr).performExpressionValidition());
		// 150 >= 100 is true, and Customer = 'Unknown' is false, so its negation is true; true and
		// true gives true.
		assertTrue(evaluator().evaluate(expr));
		// 150 < 100 is false, and ACME != "ACME" is false, so the whole expression is false;
		// double-quoted strings are accepted too.
		assertFalse(evaluator().evaluate("Order Amount < 100 or Customer != \"ACME\""));
	}

	public void testSyntaxErrorGivesParserMessage() throws Exception
	{
		// The right-hand side of ">" is missing, so the parser meets "and" where it expects a
		// value.
		String result = new DecisionBooleanExpression("x", "Order Amount > and Customer = 'A'")
			.performExpressionValidition();
		assertTrue(result, result.startsWith("Encountered \" \"and\""));
	}

	public void testUnknownOperandIsNamed() throws Exception
	{
		try
		{
			// "Order Total" is not an operand of the decision's context, and the message quotes
			// the name as written.
			evaluator().evaluate("Order Total > 100");
			fail();
		}
		catch (EvaluationException e)
		{
			assertEquals("Unknown operand \"Order Total\".", e.getMessage());
		}
	}

	public void testComparisonTheDataTypeCannotTake() throws Exception
	{
		try
		{
			// A Number operand compared with a string literal must fail, with a message that names
			// the operand and its data type.
			evaluator().evaluate("Order Amount = 'many'");
			fail();
		}
		catch (EvaluationException e)
		{
			assertTrue(e.getMessage(), e.getMessage().indexOf("\"Order Amount\" (Number)") > 0);
		}
	}
}
