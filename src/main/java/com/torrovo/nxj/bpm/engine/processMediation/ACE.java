package com.torrovo.nxj.bpm.engine.processMediation;

import java.io.Serializable;

/**
 * Access control entry: a principal (user, title, group or application role) holding a role,
 * optionally restricted by a filter (name and value).
 * Equality is identity; use sameAs / equalsIgnoreNull to compare values.
 */
public class ACE implements Serializable
{
	public static final int TYPE_USER = 3;
	public static final int TYPE_TITLE = 4;
	public static final int TYPE_GROUP = 5;
	public static final int TYPE_APPLICATION_ROLE = 6;

	private int type;
	private String name;
	private String role;
	private String filterName;
	private String filterValue;

	public ACE(int type, String name, String role)
	{
		this(type, name, role, null, null);
	}

	public ACE(int type, String name, String role, String filterName, String filterValue)
	{
		this.type = type;
		this.name = name;
		this.role = role;
		this.filterName = filterName;
		this.filterValue = filterValue;
	}

	public int getType()
	{
		return type;
	}

	public String getName()
	{
		return name;
	}

	public String getRole()
	{
		return role;
	}

	public String getFilterName()
	{
		return filterName;
	}

	public String getFilterValue()
	{
		return filterValue;
	}

	/**
	 * @return true when type, name and role are equal (the same principal in the same role)
	 */
	public boolean sameAs(ACE other)
	{
		return other != null && type == other.type && equal(name, other.name) && equal(role, other.role);
	}

	/**
	 * @return true when all five fields are equal, null and "" counting as equal
	 */
	public boolean equalsIgnoreNull(ACE other)
	{
		return other != null && type == other.type && equal(blank(name), blank(other.name))
			&& equal(blank(role), blank(other.role)) && equal(blank(filterName), blank(other.filterName))
			&& equal(blank(filterValue), blank(other.filterValue));
	}

	private static String blank(String s)
	{
		return (s == null) ? "" : s;
	}

	private static boolean equal(String a, String b)
	{
		return (a == null) ? b == null : a.equals(b);
	}

	public String toString()
	{
		return name + " (" + role + ")";
	}
}
