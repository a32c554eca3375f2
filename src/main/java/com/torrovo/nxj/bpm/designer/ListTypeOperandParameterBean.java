/*
 * Operand parameter that is always list-typed. Its value is one string of concatenated
 * <item>…</item> pieces: toElement splits that string into "item" child elements, and the static
 * toString joins such children back into the string.
 */
package com.torrovo.nxj.bpm.designer;

import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class ListTypeOperandParameterBean extends OperandParameterBean
{
 
 public static final String LIST_DELIMETER_CLOSE = "</item>";
 public static final String LIST_DELIMETER_OPEN = "<item>";
 
 private static final String S_ITEM = "item";
 
 public ListTypeOperandParameterBean()
 {
  // Sets the inherited flag so code reading the field rather than the method also sees a list
  // type.
  isListType = true;
 }
 
 /**
  * Ignores the argument, so this parameter cannot be switched out of list type.
  */
 @Override
 public void setIsListType(boolean shouldBeListType)
 {
 }
 
 @Override
 public boolean isListType()
 {
  return true;
 }
 public void toElement(Element rootElement)
 {
  String value = getValue();
  // A null or blank value adds no item elements.
  if(value == null || value.trim().length() <= 0)
  {
   return;
  }
  // else continue
  String token = LIST_DELIMETER_CLOSE + LIST_DELIMETER_OPEN;
  // The token "</item><item>" marks each boundary between items. For
  // "<item>a</item><item>b</item>" the loop emits "a" and leaves "b</item>" for the final step.
  int curIndex = value.indexOf(token);  
  while(curIndex != -1)
  {
   String listItem = value.substring(0, curIndex);
   // Remove openning tag if you have to
   int index = listItem.indexOf(LIST_DELIMETER_OPEN);
   // Only the first piece still starts with the opening tag; later pieces lost it when the token
   // was cut off.
   if(index == 0)
   {
    listItem = listItem.substring(LIST_DELIMETER_OPEN.length());
   }
   
   Element newElement = new Element(S_ITEM);
   newElement.setText(listItem);
   rootElement.addContent(newElement);
   
   value = value.substring(curIndex + token.length());
   curIndex = value.indexOf(token);
  }
  // The last item, or the only one, which still has its opening tag
  if(value.indexOf(LIST_DELIMETER_OPEN) == 0)
  {
   value = value.substring(LIST_DELIMETER_OPEN.length());
  }
  // Find the last occurence of the closing tag
  int index = value.lastIndexOf(LIST_DELIMETER_CLOSE);
  // The last piece is emitted only if a closing tag remains; its text is everything before the
  // last closing tag.
  if(index != -1)
  {
   Element newElement = new Element(S_ITEM);
   newElement.setText(value.substring(0, index));
   rootElement.addContent(newElement);
  }
 }

 public static String toString(Element elem_root)
 {
  // With no item children the result is the empty string; each child's text is wrapped in the open
  // and close tags and appended in order.
  String value = "";
  List list_items = elem_root.getChildren(S_ITEM);
  Iterator iter = list_items.iterator();
  Element elem_item = null;
  while(iter.hasNext())
  {
   elem_item = (Element)iter.next();
   value += LIST_DELIMETER_OPEN + elem_item.getText() + LIST_DELIMETER_CLOSE;
  }
  return value;
 }
}
