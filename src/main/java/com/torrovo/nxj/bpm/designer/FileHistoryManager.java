package com.torrovo.nxj.bpm.designer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Most-recent-first list of file paths. Index 0 is the newest, the list is capped at _capacity,
 * and duplicates are matched ignoring case.
 */
public class FileHistoryManager 
{
 /** Default number of files to be stored */
 protected int _capacity = 4;
 /** Keeps track of the number of recent files */
 private int _curItemCount = 0;
 /** Array to store data of the file name items */ 
 protected String[] _recentFilesList;
 
 /**
  * Constructs the File History Manager
  * @param capacity The number of files to be kept track of
  */
 public FileHistoryManager(int capacity) 
 {
  // Capacity must be at least 1, or the first addToHistory writes past a zero-length array.
  _capacity = capacity;
 }

 /**
  * Loads the file history, if the file History is stored in a file
  * @param filename The file that stores the file histroy
  */
 public void loadHistory(String filename)
 {
  try
  {
   _recentFilesList = new String[_capacity];
   // Read in file
   BufferedReader buffReader = null;
   buffReader = new BufferedReader(new FileReader(filename));
   String filepath = null;
   // Each line becomes the most recent in turn, so the last line ends up at index 0. saveHistory
   // writes oldest first, so [a,b,c] is saved as c,b,a and reloads as [a,b,c].
   while((filepath = buffReader.readLine()) != null)
   {
    if(filepath.trim().length() == 0)
    {
     continue;
    }
    addToHistory(filepath);
   }
   buffReader.close();
  }
  catch(FileNotFoundException e)
  {
   // We dont wat to show error here
  }
  catch(IOException e)
  {
   // Any entries read before the error stay in the history.
   System.out.println(DesignerMsg.getMessage("CantReadHistoryListFile_fmt", new Object[]{filename}));
  }
 } 
 
 /**
  * Saves the item history of file names to a file
  * @param filename the name of the file to store the file history
  */
 public void saveHistory(String filename) 
 {
  try
  {
   BufferedWriter buffWriter = null;
   buffWriter = new BufferedWriter(new FileWriter(filename));
   // write in reverse
   for(int i = _curItemCount - 1; i > -1; i--)
   { 
    buffWriter.write(_recentFilesList[i] + "\n");
   }
   buffWriter.close();
  } 
  catch(Exception e) 
  {
   System.out.println(DesignerMsg.getMessage("CantWriteToHistoryListFile_fmt", new Object[]{filename}));
  }
 }
 
 /**
  * Returns the string array that contains the string list of
  * the recent files
  * @return The string array that contains the recent files
  */
 public String[] getRecentFilesList() 
 {
  // create new string array to chop off null value
  String[] noNullEntry = new String[_curItemCount];
  if(_curItemCount > 0)
  {
   System.arraycopy(_recentFilesList, 0, noNullEntry, 0, _curItemCount);
  }
  return noNullEntry;
 }
 
 /**
  * Adds a new recent item to the file history
  * @param filepath The file path of the new recent item
  */
 public void addToHistory(String filepath) 
 {
  // Also reached after clearHistory, which nulls the array, so the array is reallocated here.
  if(_curItemCount == 0)
  {
   _recentFilesList = new String[_capacity];
  } 
  else 
  {
   int index = getCommonIndex(filepath);
   if(index == 0)
   {
    // It is already the most recent file
    return;
   } 
   else if(index > 0) 
   {
    // There was a common match in the array.
    for(int i = index; i > 0; i--) 
    {
     _recentFilesList[i] = _recentFilesList[i-1];
    }
    _recentFilesList[0] = filepath;
    return;
   } 
   else 
   {
    if(_curItemCount == _capacity)
    {
     // overwrite the last one
     for(int i = _curItemCount - 1; i > 0; i--)
     {
      _recentFilesList[i] = _recentFilesList[i-1];
     }
    } 
    else 
    {
     // grow
     for(int i = _curItemCount; i > 0; i--) 
     {
      _recentFilesList[i] = _recentFilesList[i-1];
     }
    }
   }
  }
  
  _recentFilesList[0] = filepath;
  _curItemCount = (_curItemCount == _capacity) ? _capacity : _curItemCount + 1;
  return;
 }

 /**
  * Checks if there is any item in the history manager
  * @return true if there is nothing in the manager
  */
 public boolean isEmpty() 
 {
  return _curItemCount == 0;
 }
 
 /**
  * Clear the history of files
  */
 public void clearHistory() 
 {
  _recentFilesList = null;
  _curItemCount = 0;
 }
 
 /**
  * Returns the most recently accessed directory
  * @return the most recently accessed directory
  */
 public String getMostRecentDirectory()
 {
  String lastAccessedFolder = null;
  
  if(!isEmpty())
  {
   // get the first one in the list and see if it exists
   // as more recently accessed.
   File file = new File(_recentFilesList[0]);
   // An existing file yields its parent folder. Anything else, including an existing directory, is
   // cut at the last separator and kept only if that prefix is an existing directory. For example
   // "C:\docs\gone.bpm" gives "C:\docs".
   if(file.exists() && !file.isDirectory())
   {
    lastAccessedFolder = file.getParentFile().getAbsolutePath();
   } 
   else
   {
    // it does not include the file name
    // Start searching for files
    // Path included
    // it could be the directory itselft
    lastAccessedFolder =  new String(_recentFilesList[0]);
    int index = lastAccessedFolder.lastIndexOf(File.separatorChar);
    // A separator at index 0 is not cut, so "/x" is tested as a whole.
    if (index > 0)
    {
     lastAccessedFolder = lastAccessedFolder.substring(0,index);
    }
    file = new File(lastAccessedFolder);
    if (!file.exists() || !file.isDirectory())// this also would handle validation for no '\' OS.
    {
     lastAccessedFolder = null;
    }
   }
  }
  return lastAccessedFolder;
 }
 
 /**
  * This method cycles through the array and checks if
  * the filepath provided is in the history. This is
  * to be used by the addToHistory() method.
  * It will return the index where a common file path was found
  * @param filepath The file path to match
  */
 private int getCommonIndex(String filepath)
 {
  for(int i = 0; i < _curItemCount; i++) 
  {
   // Only slots below _curItemCount are read, and those are always filled.
   if(_recentFilesList[i].compareToIgnoreCase(filepath) == 0) 
   {
    return i;
   }
  }
  return -1;
 }
 
 /** 
  * Returns the file path to the index provided. If that index
  * is out of range, NULL will be returned
  * @param index The index to check for the file path
  * @return The file path to the item
  */
 public String getFilePath(int index)
 {
  // Out-of-range indexes, including any index on an empty history, give null.
  if(index >= 0 && index < _curItemCount)
  {
   return _recentFilesList[index];
  }
  return null;
 }
 
}
