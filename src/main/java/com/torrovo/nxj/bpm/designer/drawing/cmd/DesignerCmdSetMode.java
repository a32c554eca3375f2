package com.torrovo.nxj.bpm.designer.drawing.cmd;

import com.torrovo.nxj.bpm.designer.drawing.base.DesignerGlobals;
import com.torrovo.nxj.bpm.designer.graphics.DesignerToolBar;

import java.util.Hashtable;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;

import org.tigris.gef.base.CmdSetMode;
import org.tigris.gef.base.Editor;
import org.tigris.gef.base.FigModifyingMode;

/**
 * Sets the drawing editor up in a mode where a single Fig is dragged around
 * e.g. Selection mode , creation mode
 */
public class DesignerCmdSetMode extends CmdSetMode implements DesignerCmd{
	
	public DesignerCmdSetMode(Properties args) {
		super(args);
	}
	
	public DesignerCmdSetMode(Class modeClass) {
		super(modeClass);
	}
	
	public DesignerCmdSetMode(Class modeClass, String name) {
		super(modeClass, name);
	}

	public DesignerCmdSetMode(Class modeClass, boolean sticky) {
		super(modeClass, sticky);
	}

	public DesignerCmdSetMode(Class modeClass, Hashtable modeArgs) {
		super(modeClass, modeArgs);
	}
	
	public DesignerCmdSetMode(Class modeClass, String arg, Object value) {
		super(modeClass, arg, value);
	}
	
	public DesignerCmdSetMode(Class modeClass, String arg, Object value, String name) {
		super(modeClass, arg, value, name);
	}
	
	public DesignerCmdSetMode(Class modeClass, String arg, Object value, String name, ImageIcon icon) {
		super(modeClass, arg, value, name, icon);
	}
	
	
	
	
	
	/**
	 * Attach a new mode to the current editor.
	 */
	public void doIt() {
		DesignerToolBar designerToolbar = DesignerGlobals.getDesignerFrame().getDesignerToolbar();

		// The mode class comes from the args table. If it is absent, only createNewMode runs.
		Class classType = (Class) _args.get("desiredModeClass");
		Editor ce = DesignerGlobals.curEditor();

		if(classType != null) {
			AbstractButton button = designerToolbar.getAdapter().getButtonForClass(classType);
			// This path runs only when the toolbar has a button for the class and it is not held
			// down. The button is selected to match the new mode.
			if(button != null && (!button.getModel().isPressed())) {
				button.setSelected(true);
				ce.getModeManager().pop(); //it will be pushed again
				// createNewMode returns null when the class cannot be instantiated, and then
				// setEditor throws.
				FigModifyingMode newMode = createNewMode(ce);
				newMode.setEditor(ce);
				ce.mode(newMode);

				return;
			}
		}
		// Without a toolbar button, the mode is installed without changing the toolbar.
		createNewMode(ce);

    }

    /**
     * Builds the mode through its no-arg constructor and installs it through DesignerGlobals. It
     * returns null if instantiation fails. Without a shouldBeSticky arg, the default overload of
     * mode is used.
     */
    private FigModifyingMode createNewMode(Editor ce) {
        Class desiredModeClass = (Class) getArg("desiredModeClass");
        FigModifyingMode mode;
        try {
            mode = (FigModifyingMode) desiredModeClass.newInstance();
        } catch (InstantiationException ignore){return null;} 
        catch (IllegalAccessException ignore) {return null;}
        mode.init(_modeArgs);
        mode.setEditor(ce);

        Boolean shouldBeSticky = (Boolean) getArg("shouldBeSticky");
        if(shouldBeSticky == null) DesignerGlobals.mode(mode);
        else DesignerGlobals.mode(mode, shouldBeSticky.booleanValue());
        return mode;
    }
    
    /*
	 * gets the value associated with argument key
	 * @param key - the argument key
	 * @return Object - the value for the key or null if the key is not in args table
	 * 
	 * use this only when modifying a mode
	 */		
	public  Object getArgValue(String key) {
		// Returns null when the key is not in the args table.
		return _args.get(key);
	}


}
