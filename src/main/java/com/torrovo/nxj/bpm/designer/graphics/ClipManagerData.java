package com.torrovo.nxj.bpm.designer.graphics;

/** Marker interface for objects that supply data to a ClipManager. */
public interface ClipManagerData
{
}
