/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.torrovo.nxj.bpm.designer;

class XMLDrawingManagerClosure {

}
