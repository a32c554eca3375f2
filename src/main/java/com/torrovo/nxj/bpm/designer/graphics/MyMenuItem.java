/*
 * An AWT menu item that carries one arbitrary object, stored by its setter and returned by its
 * getter.
 */
package com.torrovo.nxj.bpm.designer.graphics;

public class MyMenuItem extends java.awt.MenuItem {
	private Object metaObject;

	public MyMenuItem(String label) {
        super(label);
    }

    public void setMetaObject(Object source) {
        metaObject = source;
    }

    public Object getMetaObject() {
        return metaObject;
    }


} /// End class
