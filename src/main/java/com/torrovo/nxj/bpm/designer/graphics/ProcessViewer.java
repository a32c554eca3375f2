package com.torrovo.nxj.bpm.designer.graphics;

import javax.swing.JPanel;

/**
 * Empty panel: init adds nothing, so it has no components.
 */
public class ProcessViewer extends JPanel {

    /** Creates a new instance of ProcessViewer */
    public ProcessViewer() {
        
        init();
    }
    
    private void init() {
    }
}
