/*
 * Edits an ordered list of strings and stores it as one string in which each entry is wrapped as
 * <item>…</item>. The constructor builds the list, an entry field, and add, delete, move up and
 * move down buttons, and routes all of them through actionPerformed by action command.
 * getComponent parses a stored string into the list model, user actions change that model, and
 * getValue joins it back into the same wrapped form, so reading that value back yields the same
 * entries.
 */
package com.torrovo.nxj.bpm.designer.operand;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.util.DesignerTextField;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ListEditor extends JPanel 
					   implements ValueEditor, ActionListener  {

	private JScrollPane sroll_listItems;
	private JList       list_items;
	
	private DesignerTextField txt_newListItem;
	
	/**
	 * actionPerformed dispatches on these strings, so each must stay distinct.
	 */
	private static final String CMD_ADD_TO_LIST      = "add";
	private static final String CMD_REMOVE_FROM_LIST = "remove";
	private static final String CMD_MOVE_UP          = "moveUp";
	private static final String CMD_MOVE_DOWN        = "moveDown";
	
	private static final char DEFAULT_LIST_SEPARATOR    = ',';	
	
	/**
	 * Holds the entries that list_items shows; every edit and getValue work on this model rather
	 * than on the JList.
	 */
	private DefaultListModel theListModel;
	
	private String theListSeparator = String.valueOf(DEFAULT_LIST_SEPARATOR);
	private DesignerTextField txt_listSeparator;
	
	private static final String ELEM_LIST_ITEMS = "list_items";
	/**
	 * Tag wrapped around each entry in the stored value; getComponent and getValue both build
	 * their markers from it.
	 */
	private static final String ELEM_LIST_ITEM  = "item";
		
	public ListEditor() {
		initComponents();
	}
		
	private void initComponents() {
		
			GridBagLayout gbl = new GridBagLayout();
			setLayout(gbl);
			GridBagConstraints gbc = new GridBagConstraints();
			
			JComponent component = null;
			
			theListModel = new DefaultListModel();
			
			list_items = new JList(theListModel);
		
			// The scroll pane spans columns 0 to 2 and rows 0 to 5, so the controls sit in columns
			// 3 to 5 to its right.
			component = sroll_listItems = new JScrollPane(list_items);
			gbc.anchor = GridBagConstraints.CENTER;
			gbc.fill = GridBagConstraints.BOTH;
			gbc.gridheight = 6;
			gbc.gridwidth = 3;
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.insets = new Insets(0,0,0,2);
			gbc.ipadx = 0;
			gbc.ipady = 0;
			gbc.weightx = 1;
			gbc.weighty = 0;
			add(component);
			gbl.setConstraints(component, gbc);
						
			String title = DesignerMsg.getMessage("dialog_listeditor_newListItem_txt");
						
			// gridy is still 0 from the scroll pane, so the label and the entry field share the
			// top row.
			component = new JLabel(title);
			gbc.anchor = GridBagConstraints.WEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.gridheight = 1;
			gbc.gridwidth = 1;
			gbc.gridx = 3;
			gbc.insets = new Insets(0,2,2,2);
			gbc.weightx = 0;
			add(component);
			gbl.setConstraints(component, gbc);
			
			component = txt_newListItem = new DesignerTextField();
			component.setPreferredSize(new Dimension(200,24));
			gbc.anchor = GridBagConstraints.EAST;
			gbc.gridwidth = 2;
			gbc.gridx = 4;
			gbc.insets = new Insets(0,2,2,0);
			add(component);
			gbl.setConstraints(component, gbc);
			
			ActionListener actionHandler = (ActionListener)this;
			// Pressing Enter in the entry field sends the same command as the add button.
			txt_newListItem.setActionCommand(CMD_ADD_TO_LIST);
			txt_newListItem.addActionListener(actionHandler);
			
			title = DesignerMsg.getMessage("dialog_listeditor_btn_add_txt");
			
			JButton newButton = null;
			component = newButton = new JButton(title);
			
			Dimension btnSize = new Dimension(100,24);
			component.setPreferredSize(btnSize);
			gbc.fill = GridBagConstraints.NONE;
			gbc.gridwidth = 1;
			gbc.gridx = 5;
			gbc.gridy = 1;
			gbc.insets = new Insets(2,2,2,0);
			add(component);
			gbl.setConstraints(component, gbc);
						
			newButton.setActionCommand(CMD_ADD_TO_LIST);			
			newButton.addActionListener(actionHandler);
					
			title = DesignerMsg.getMessage("dialog_listeditor_btn_delete_txt");
						
			component = newButton = new JButton(title);
			component.setPreferredSize(btnSize);
			gbc.anchor = GridBagConstraints.WEST;
			// Delete, move up and move down stack in column 3, rows 3 to 5, reusing the button
			// size.
			gbc.gridx = 3;
			gbc.gridy = 3;
			gbc.insets = new Insets(2,2,2,2);
			add(component);
			gbl.setConstraints(component, gbc);
			
			newButton.setActionCommand(CMD_REMOVE_FROM_LIST);			
			newButton.addActionListener(actionHandler);
							
			title = DesignerMsg.getMessage("dialog_listeditor_btn_moveup_txt");
						
			component = newButton = new JButton(title);
			component.setPreferredSize(btnSize);			
			gbc.gridy = 4;
			add(component);
			gbl.setConstraints(component, gbc);
			
			newButton.setActionCommand(CMD_MOVE_UP);			
			newButton.addActionListener(actionHandler);
					
			title = DesignerMsg.getMessage("dialog_listeditor_btn_movedown_txt");
									
			component = newButton = new JButton(title);
			component.setPreferredSize(btnSize);							
			gbc.gridy = 5;
			gbc.insets = new Insets(2,2,0,2);
			add(component);
			gbl.setConstraints(component, gbc);
			
			newButton.setActionCommand(CMD_MOVE_DOWN);			
			newButton.addActionListener(actionHandler);
			
	}
	
	public JComponent getComponent(String title, String value) {
		
		// Null or blank input leaves the model untouched, and parsed entries are appended to
		// whatever it already holds.
		if (value != null && value.trim().length() > 0) {
							
			// Boundary between two entries: in "<item>a</item><item>b</item><item>c</item>" it
			// first occurs at index 7, right after "<item>a".
			String token = "</" + ELEM_LIST_ITEM + ">" + "<" + ELEM_LIST_ITEM + ">";
			int index = value.indexOf(token);
			
			// A single item has no separator token
			if (index == -1 && value.indexOf("<" + ELEM_LIST_ITEM + ">") == 0) {
				// For "<item>a</item>" the close tag starts at 7, and substring(6, 7) gives "a".
				int end = value.lastIndexOf("</" + ELEM_LIST_ITEM + ">");
				if (end != -1) {
					theListModel.addElement(value.substring(("<" + ELEM_LIST_ITEM + ">").length(), end));
				}
			}
			
			int curIndex = index;
			while (curIndex != -1) {
				
				// The text before the boundary is one entry. Only the first entry still carries
				// the open tag, which is stripped, so "<item>a" becomes "a".
				String listItem = value.substring(0, curIndex);
						
				int si = listItem.indexOf("<" + ELEM_LIST_ITEM + ">"); 
				
				if (si == 0) {
					listItem = listItem.substring(("<" + ELEM_LIST_ITEM + ">").length());
				}
				theListModel.addElement(listItem);									
				// Skips past the 13-character boundary, so the example continues with
				// "b</item><item>c</item>" and finds the next boundary at index 1.
				value = value.substring(curIndex + token.length());			
				curIndex = value.indexOf(token);
				
				if (curIndex == -1) {					
					// With no boundary left, the remainder, such as "c</item>", holds the last
					// entry, which ends at its close tag.
					index = value.lastIndexOf("</" + ELEM_LIST_ITEM + ">");   
																						
					if (index != -1) {						
						listItem = value.substring(0, index);
						theListModel.addElement(listItem);
					}
				}								
			}
			
			// Preselects the first entry so that delete and the move buttons have a target.
			if (!theListModel.isEmpty()) {
				list_items.setSelectedIndex(0);
			}
		}
			
		return this;
	}

	public String getValue() {	
		
		String value = "";
		// An empty model yields the empty string, which getComponent reads as no entries.
		for (int i=0; i < theListModel.getSize(); i++) {
			
			// Order of elements in the list is preserved
			
			value += "<" + ELEM_LIST_ITEM + ">" + theListModel.elementAt(i) +
					 "</" + ELEM_LIST_ITEM + ">";
		}
		
		return value;
	}
	
	public boolean isValueAcceptable() {
		return true;
	}

	public void actionPerformed(ActionEvent actionEvt) {
		
		String actionCmd = actionEvt.getActionCommand();
		
		if (actionCmd.equals(CMD_ADD_TO_LIST)) {
			addItem();
		}
		else if (actionCmd.equals(CMD_REMOVE_FROM_LIST)) {
			removeItem();
		}
		else if (actionCmd.equals(CMD_MOVE_UP)) {			
			moveUp();
		}
		else if (actionCmd.equals(CMD_MOVE_DOWN)) {
			moveDown();
		}
	}

	/**
	 * Shows the editor alone in a 500 by 300 frame, and closing that frame ends the program.
	 */
	public static void main(String[] args) {		
		
		JFrame newFrame = new JFrame();
		newFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				
		ListEditor newListEditor = new ListEditor();
		
		newFrame.setContentPane(newListEditor); 	
		
		newFrame.pack();
		newFrame.setSize(500,300);
		newFrame.setLocation(500,500);
		newFrame.show();
		
	}
	
	private void addItem() {
		
		String newItem = txt_newListItem.getText();
		if (newItem == null || newItem.trim().length() == 0) return;
		
		newItem = newItem.trim();
		// Entries stay unique: a repeated entry selects the existing one instead of being added.
		// selectAll highlights the typed text so that the next typing replaces it.
		if (theListModel.contains(newItem)) {
			
			// Already exists
			int index = theListModel.indexOf(newItem);
			list_items.setSelectedIndex(index);
			txt_newListItem.selectAll();
			return;
		}
		
		theListModel.addElement(newItem);
		list_items.setSelectedIndex(theListModel.getSize()-1);
		
		txt_newListItem.selectAll();
	}
	
	private void removeItem() {
		
		int selectedIndex = list_items.getSelectedIndex();
		if (theListModel.isEmpty() || selectedIndex == -1) return;
		
		// Selecting the same index afterwards moves the selection to the entry that followed the
		// deleted one.
		theListModel.remove(selectedIndex);
		
		if (!theListModel.isEmpty()) {
			list_items.setSelectedIndex(selectedIndex);
		}
	}
	
	private void moveUp() {
		
		int selectedIndices[] = list_items.getSelectedIndices();
		if (theListModel.isEmpty() ||
			selectedIndices.length == 0 || 
			selectedIndices[0] == 0)   return;
		
		// Ensure selected indices are consecutive
		for (int i=0; i < selectedIndices.length; i++) {
			// Only a run of consecutive indices moves, so a split selection such as 1 and 3 is
			// left alone.
			if ((selectedIndices[0]+i) != selectedIndices[i]) {
				return;
			}
		}
			
		Vector v_oldItems = new Vector();
		// Removal runs from the last index down so that earlier indices stay valid, and it
		// collects the entries in reverse order.
		for (int i=selectedIndices.length-1; i >= 0; i--) {
			
			int index = selectedIndices[i];			
			Object anItem = theListModel.getElementAt(index);			
			v_oldItems.addElement(anItem);			
			theListModel.removeElementAt(index);
			
		}

		// Inserting the reversed entries at one index restores their order. For [2,3] in
		// a,b,c,d,e, d and then c are removed, and inserting d and then c at 1 gives a,c,d,b,e.
		int insertIndex = selectedIndices[0]-1;
		for (int i=0; i < selectedIndices.length; i++) {
			theListModel.insertElementAt(v_oldItems.elementAt(i), insertIndex);				
		}
				
		for (int i=0; i < selectedIndices.length; i++) {
			// The selection follows the moved entries, here to [1,2].
			selectedIndices[i]--;
		}
		list_items.setSelectedIndices(selectedIndices);
	}
	
	private void moveDown() {
		
		int selectedIndices[] = list_items.getSelectedIndices();
		// Nothing moves when the selection is empty or already includes the last entry.
		if (theListModel.isEmpty() ||
			selectedIndices.length == 0 || 
			selectedIndices[selectedIndices.length-1] == (theListModel.getSize()-1)) {
			
			return;
		}
	
		// Ensure selected indices are consecutive
		for (int i=0; i < selectedIndices.length; i++) {
			if ((selectedIndices[0]+i) != selectedIndices[i]) {
				return;
			}
		}
			
		Vector v_oldItems = new Vector();
		for (int i=selectedIndices.length-1; i >= 0; i--) {
			
			int index = selectedIndices[i];			
			Object anItem = theListModel.getElementAt(index);			
			v_oldItems.addElement(anItem);
			
			theListModel.removeElementAt(index);
			
		}

		// For [1,2] in a,b,c,d,e, the removal leaves a,d,e, and inserting c and then b at 2 gives
		// a,d,b,c,e.
		int insertIndex = selectedIndices[0]+1;
		for (int i=0; i < selectedIndices.length; i++) {
			theListModel.insertElementAt(v_oldItems.elementAt(i), insertIndex);				
		}
				
		for (int i=0; i < selectedIndices.length; i++) {
			// The selection follows the moved entries, here to [2,3].
			selectedIndices[i]++;
		}
		list_items.setSelectedIndices(selectedIndices);
	}
}
