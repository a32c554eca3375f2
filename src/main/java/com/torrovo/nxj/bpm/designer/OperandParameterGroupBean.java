/*
 * Groups operand parameters under a title and a hidden flag. The default TreeMap keeps its keys
 * sorted until setParameters replaces the map.
 */
package com.torrovo.nxj.bpm.designer;

import java.util.Map;
import java.util.TreeMap;

public class OperandParameterGroupBean {
	protected String title = "";
	protected boolean isHidden = false;
	
	private Map parameters = new TreeMap();
	
	public String getTitle(){
		return this.title;
	}
	
	public boolean getIsHidden(){
		return this.isHidden;
	}
	
	public void setTitle(String title){
		this.title = title;
	}

	public void setIsHidden(boolean hide){
		this.isHidden = hide;
	}
	
	/**
	 * A null argument throws inside the try and is caught, so null means hidden. Otherwise only
	 * "true", ignoring case, means hidden.
	 */
	public void setIsHidden(String boolStr){
		try{
			if (boolStr.toLowerCase().compareTo("true")==0){
				this.isHidden = true;
			}else{
				this.isHidden = false;
			}
		}catch(Exception e){
			this.isHidden = true;
		}
	}
	
	public void setParameters(Map parameters){
		this.parameters = parameters;
	}

	public Map getParameters(){
		return parameters;
	}
}
