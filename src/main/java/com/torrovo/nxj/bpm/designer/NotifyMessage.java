/*
 * Builds a notification's host, subject, sender and message text from an XML file: the constructor
 * reads the whole file into a string with getXML, parses it through XMLObject, and copies the
 * host, subject, msg and from child texts of the root element. When the file does not exist all
 * four fields stay null; when parsing yields no root, an error is logged and fixed default values
 * are used instead.
 */
package com.torrovo.nxj.bpm.designer;

import com.torrovo.nxj.bpm.i18n.Localizer;
import com.torrovo.nxj.bpm.xml.XMLObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.jdom.Element;

public class NotifyMessage {
	String message;
	String host;
	String subject;
	String sender;

	public NotifyMessage(File fin){
		if (!fin.exists()) return;
		String xmlBuffer = getXML(fin);
		XMLObject xmlObject = new XMLObject(xmlBuffer);
		Element root = xmlObject.toElement();
		if (root==null){
			Designer.logger.error(Localizer.localizeWithParams("Designer", "ErrorReadingFileForNotification.fmt", fin.getName()));
			this.host = "recipient@mail.example";
			this.subject = "BPM: Notification";
			this.sender = "sender@mail.example";
			this.message = "Please be notified.";
		}else{
			this.host = root.getChildText("host");
			this.subject = root.getChildText("subject");
			this.message = root.getChildText("msg");
			this.sender = root.getChildText("from");
		}
	}
	
	private String getXML(File file) {
		StringBuffer buf = new StringBuffer();
		try{
			BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
			int bufSize = 8 * 1024;
			byte[] b = new byte[bufSize];
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			for (
				int bytes = in.read(b, 0, bufSize);
				(bytes != -1) ;
				bytes = in.read(b, 0, bufSize)){
					raw.write(b, 0, bytes);
			}
			// The collected bytes are decoded with the platform default charset.
			buf.append(new String(raw.toByteArray()));
			in.close();
			}catch(IOException e){
			// A read failure is logged, not thrown, and the caller then parses whatever text had
			// been appended.
			Designer.logger.error(Localizer.localizeWithParams("Designer", "ErrorReadingFileForNotification.fmt", file.getName()), e);
		}
		return buf.toString();
	}
}
