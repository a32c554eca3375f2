package com.torrovo.nxj.bpm.engine;

import org.jdom.Namespace;

/**
 * XML namespaces of the engine documents. The top element of every object written by the
 * process mediation outputters is in the namespace of its kind; child elements carry no namespace.
 */
public class BPMNamespaces
{
	public static final Namespace BPM_COMMON = Namespace.getNamespace("ed", "com.torrovo.nxj.bpm.engine");
	public static final Namespace PROCESS = Namespace.getNamespace("pr", "com.torrovo.nxj.bpm.engine.process");
	public static final Namespace STATUS = Namespace.getNamespace("st", "com.torrovo.nxj.bpm.engine.status");
	public static final Namespace OPERAND = Namespace.getNamespace("op", "com.torrovo.nxj.bpm.engine.operand");
	public static final Namespace POLICY = Namespace.getNamespace("po", "com.torrovo.nxj.bpm.engine.policy");
	public static final Namespace ACE = Namespace.getNamespace("ac", "com.torrovo.nxj.bpm.engine.ace");
}
