package com.quanora.calendar;

import java.util.GregorianCalendar;

/**
 * A Gregorian calendar of the default time zone.
 */
public class OnsetCalendar extends GregorianCalendar
{
	private static final long serialVersionUID = 1L;

	/** The current time. */
	public static OnsetCalendar getInstance()
	{
		// A new instance on each call, never shared, set to the moment it is created.
		return new OnsetCalendar();
	}
}
