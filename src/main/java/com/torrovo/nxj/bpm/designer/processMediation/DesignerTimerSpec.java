/*
 * Carries the engine TimerSpec fields into the designer. One constructor copies them from an
 * engine spec, copy() duplicates the spec, and toString prefers the description. TIMER_EVENT names
 * the event a timer raises when it expires.
 */
package com.torrovo.nxj.bpm.designer.processMediation;

import com.torrovo.nxj.bpm.engine.BPMEvent;
import com.torrovo.nxj.bpm.engine.processMediation.TimerSpec;

import java.util.Date;

/**
 * Timer specification used by the designer; its string form is its description when one is set.
 */
public class DesignerTimerSpec extends TimerSpec 
{
	public static final String TIMER_EVENT		=	"TimerExpired";
	
	public DesignerTimerSpec()
	{
	}

	/**
	 * Field-by-field copy that shares the date, calendar and event objects with the source spec.
	 */
	public DesignerTimerSpec(TimerSpec timerSpec)
	{
		this.description		=	timerSpec.getDescription();
		this.scheduleDate		=	timerSpec.getScheduleDate();
		this.scheduleExpression	=	timerSpec.getScheduleExpression();
		this.repeatExpression	=	timerSpec.getRepeatExpression();
		this.repeatCount		=	timerSpec.getRepeatCount();
		this.endDate			=	timerSpec.getEndDate();
		this.endExpression		=	timerSpec.getEndExpression();
		this.calendar			=	timerSpec.getCalendar();
		this.event				=	timerSpec.getEvent();
	}
	/**
	 * The copy gets its own schedule Date clone and a new BPMEvent built from the event's name,
	 * source, attributes and scope node id. The end date and calendar are assigned by reference.
	 */
	public TimerSpec copy()
	{
		DesignerTimerSpec	timer	=	new	DesignerTimerSpec();
		
		timer.description	=	this.description;
		if(scheduleDate	   != null)
			timer.scheduleDate	=	(Date)this.scheduleDate.clone();
		timer.scheduleExpression	=	this.scheduleExpression;
		timer.repeatCount			=	this.repeatCount;
		if(this.endDate	   != null)
			timer.endDate				=	this.endDate;
		timer.endExpression			=	this.endExpression;
		timer.repeatExpression		=	this.repeatExpression;
		timer.calendar				=	this.calendar;
		
		if(this.event	   != null)
		timer.event	=	new	BPMEvent(this.event.getEventName(), this.event.getEventSource(), this.event.getEventAttributes(),this.event.getScopeNodeId());
		
		return timer;
	}
	
	@Override
	public String toString()
	{
		// A null or empty description falls back to the TimerSpec string form.
		if (description != null && description.length() > 0)
			return description;
		
		return super.toString();
	}

}
