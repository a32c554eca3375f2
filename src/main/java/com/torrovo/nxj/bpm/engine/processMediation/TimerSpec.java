package com.torrovo.nxj.bpm.engine.processMediation;

import com.torrovo.nxj.bpm.engine.BPMEvent;

import java.io.Serializable;
import java.util.Date;

/**
 * Specification of a timer of a process: when it first fires (a date or an expression such as
 * "+10s"), how it repeats and ends, the calendar it follows, and the event it raises.
 */
public class TimerSpec implements Cloneable, Serializable
{
	protected String description;
	protected Date scheduleDate;
	protected String scheduleExpression;
	protected String repeatExpression;
	protected int repeatCount;
	protected Date endDate;
	protected String endExpression;
	protected String calendar;
	protected BPMEvent event;

	public TimerSpec()
	{
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public Date getScheduleDate()
	{
		return scheduleDate;
	}

	public void setScheduleDate(Date scheduleDate)
	{
		this.scheduleDate = scheduleDate;
	}

	public String getScheduleExpression()
	{
		return scheduleExpression;
	}

	public void setScheduleExpression(String scheduleExpression)
	{
		this.scheduleExpression = scheduleExpression;
	}

	public String getRepeatExpression()
	{
		return repeatExpression;
	}

	public void setRepeatExpression(String repeatExpression)
	{
		this.repeatExpression = repeatExpression;
	}

	public int getRepeatCount()
	{
		return repeatCount;
	}

	public void setRepeatCount(int repeatCount)
	{
		this.repeatCount = repeatCount;
	}

	public Date getEndDate()
	{
		return endDate;
	}

	public void setEndDate(Date endDate)
	{
		this.endDate = endDate;
	}

	public String getEndExpression()
	{
		return endExpression;
	}

	public void setEndExpression(String endExpression)
	{
		this.endExpression = endExpression;
	}

	public String getCalendar()
	{
		return calendar;
	}

	public void setCalendar(String calendar)
	{
		this.calendar = calendar;
	}

	public BPMEvent getEvent()
	{
		return event;
	}

	public void setEvent(BPMEvent event)
	{
		this.event = event;
	}

	/** @return a copy of the same runtime class; dates are copied, the event is shared */
	public Object clone() throws CloneNotSupportedException
	{
		TimerSpec copy = (TimerSpec) super.clone();
		if (scheduleDate != null)
			copy.scheduleDate = (Date) scheduleDate.clone();
		if (endDate != null)
			copy.endDate = (Date) endDate.clone();
		return copy;
	}
}
