package com.quanora.util.date;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateUtilities
{
	private DateUtilities() {}

	/** The calendar's date and time in its own time zone, e.g. "03/14/20 1:05 PM EDT". */
	public static String shortDate(Calendar cal)
	{
		// A new format on each call, so calls from several threads share no SimpleDateFormat.
		SimpleDateFormat format = new SimpleDateFormat("MM/dd/yy h:mm a z");
		format.setTimeZone(cal.getTimeZone());
		return format.format(cal.getTime());
	}
}
