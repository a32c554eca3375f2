/*
 * Links a swimlane's policy to the operand named by the policy's "Name" parameter, looking the
 * operand up by absolute label path in the drawing's process mediation map.
 */
package com.torrovo.nxj.bpm.designer;

import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.drawing.graphics.SwimLaneFig;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerOperand;
import com.torrovo.nxj.bpm.designer.processMediation.DesignerPolicy;
import com.torrovo.nxj.bpm.engine.BPMObjectId;
import com.torrovo.nxj.bpm.engine.processMediation.Operand;

import java.util.Map;

import javax.swing.JOptionPane;

public class OperandResolver {

	public static void resolveOperand(DrawingMediator drawingMediator, SwimLaneFig swimlane){
		// Swimlanes that do not use a policy are left untouched. Otherwise the policy's parameters
		// must hold a PolicyParameterBean under "Name".
		if (!swimlane.getUsePolicy()) return;
		DesignerPolicy policy = swimlane.getPolicy();
		
		PolicyParameterBean bean = (PolicyParameterBean)policy.getParameters().get("Name");
		
		String str_operandLabelPath = bean.getValue();
	
		Map processMediationMap = drawingMediator.getProcessMediationMap();

		DesignerOperand operand = (DesignerOperand)ProcessMediation.getPmoUsingAbsolutePath(
				str_operandLabelPath, processMediationMap, Operand.class);

		// If no operand matches, the user sees an error dialog, the error is logged, the
		// parameter's path and value are cleared and the swimlane stops using its policy. On a
		// match, the operand's id is stored on the bean instead.
		if (operand==null){
			String errorMsg = DesignerMsg.getMessage("CannotLocateOperandUsedBySwimlane_fmt", new Object[]{str_operandLabelPath});
			JOptionPane.showMessageDialog(DesignerGlobals.getDesignerFrame(), 
					errorMsg, DesignerMsg.getMessage("ErrorInitializingSwimlane_title"), JOptionPane.ERROR_MESSAGE);
			Designer.logger.error(errorMsg);
			bean.setOperandLabelPath("");
			bean.setValue("");
			swimlane.setUsePolicy(false);
		}else{
			BPMObjectId operandId = new BPMObjectId(operand.getId());
			bean.setProcessMediationObjectId(operandId);
			swimlane.setUsePolicy(true);
		}
	}
}
