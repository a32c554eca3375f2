/*
 * Checks that Decision.getR550BooleanExpressions builds each boolean expression from the XML
 * stored in a policy's metadata attribute. A DesignerPolicy with id p1 holds that XML, a Decision
 * lists p1, and a map from BPMObjectId to policy lets the decision find the policy by id.
 */
package com.torrovo.nxj.bpm.designer.processMediation;

import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.decision.DecisionBooleanExpression;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import junit.framework.TestCase;

/** Policy metadata is read from the attribute every writer puts it in (DesignerPolicy.setPolicyMetaData). */
public class DecisionR550ExpressionsTest extends TestCase {

	/** A 5.5 decision policy gives back its status label and expression from its policyMetaData attribute. */
	public void testExpressionsComeFromThePolicyMetaDataAttribute() {
		DesignerPolicy policy = new DesignerPolicy();
		policy.setId("p1");
		// The stored XML escapes the comparison as &gt;, and the assertions expect it back as a
		// plain ">" once parsed.
		policy.putAttribute(DesignerPolicy.KEY_POLICY_METADATA, "<policy_data><policy_type>R550</policy_type><parameters>"
			+ "<parameter><name>Expression</name><data_type>String</data_type><value>Amount &gt; 100</value></parameter>"
			+ "<parameter><name>Status Label</name><data_type>String</data_type><value>Large</value></parameter>"
			+ "</parameters></policy_data>");
		Decision decision = new Decision();
		decision.addPolicy(new BPMObjectId("p1"));
		// The key is a new BPMObjectId built from the same text as the policy's id, so the
		// decision's reference resolves only if the ids compare equal.
		Map map = new HashMap();
		map.put(new BPMObjectId("p1"), policy);

		Vector expressions = decision.getR550BooleanExpressions(map);
		assertEquals(1, expressions.size());
		DecisionBooleanExpression expression = (DecisionBooleanExpression) expressions.get(0);
		// The expression's name comes from the Status Label parameter and its body from the
		// Expression parameter.
		assertEquals("Large", expression.getExpressionName());
		assertEquals("Amount > 100", expression.getBoolExpression());
		// The policy type is read from the same metadata, from its policy_type element.
		assertEquals("R550", policy.getPolicyType());
	}
}
