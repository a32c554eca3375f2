/*
 * Shows process definitions in a single-selection list that displays each one by its label. The
 * checkout and delete buttons send the action commands "checkout" and "delete" to the given
 * adapter, which reads the chosen entry through getSelectedProcess. The close button hides and
 * disposes the dialog itself. addProcesses fills the list.
 */
package com.torrovo.nxj.bpm.designer.graphics;

import com.torrovo.nxj.bpm.designer.DesignerMsg;
import com.torrovo.nxj.bpm.designer.listeners.ProcessBrowserDialogAdapter;
import com.torrovo.nxj.bpm.engine.processMediation.Process;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Lists the process definitions stored on the server; the selected one can be checked out or deleted.
 */
public class ProcessBrowserDialog extends JDialog {

	private DefaultListModel listModel = new DefaultListModel();
	private JList list_processes = new JList(listModel);

	public ProcessBrowserDialog(Frame owner, boolean modal, ProcessBrowserDialogAdapter listener) {
		super(owner, DesignerMsg.getMessage("dialog_browseProcess_title"), modal);
		JPanel contentPane = (JPanel)getContentPane();
		contentPane.setLayout(new BorderLayout(4, 4));
		contentPane.setBorder(BorderFactory.createEmptyBorder(10, 5, 10, 5));

		list_processes.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Each list element is cast to Process and only its label goes to the default renderer, so
		// the model must hold Process objects only; any other element makes rendering throw
		// ClassCastException.
		list_processes.setCellRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				return super.getListCellRendererComponent(list, ((Process)value).getLabel(), index, isSelected, cellHasFocus);
			}
		});
		JScrollPane scroll = new JScrollPane(list_processes);
		scroll.setPreferredSize(new Dimension(300, 250));
		contentPane.add(scroll, BorderLayout.CENTER);

		JPanel pane_buttons = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 2));
		pane_buttons.add(createButton("menuitem_server_download_txt", "checkout", listener));
		pane_buttons.add(createButton("process_delete", "delete", listener));
		// Close does not reach the adapter; it only hides and disposes this dialog.
		pane_buttons.add(createButton("clipmanager_close_txt", "close", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
				dispose();
			}
		}));
		contentPane.add(pane_buttons, BorderLayout.SOUTH);
		// pack runs before setLocationRelativeTo so the dialog is centred on its final size.
		pack();
		setLocationRelativeTo(owner);
	}

	private JButton createButton(String key, String actionCommand, ActionListener listener) {
		JButton button = new JButton(DesignerMsg.getMnemonicMessage(key).getText());
		button.setActionCommand(actionCommand);
		button.addActionListener(listener);
		return button;
	}

	/**
	 * Replaces the listed processes.
	 * @param processes the Process definitions to list
	 */
	public void addProcesses(Collection processes) {
		// Clearing first makes each call replace the list rather than append; entries keep the
		// collection's iteration order, unsorted.
		listModel.clear();
		for (java.util.Iterator iter = processes.iterator(); iter.hasNext();) {
			listModel.addElement(iter.next());
		}
	}

	/**
	 * @return the selected process, or null when none is selected
	 */
	public Process getSelectedProcess() {
		// The cast holds because addProcesses is the only code that fills listModel.
		return (Process)list_processes.getSelectedValue();
	}
}
