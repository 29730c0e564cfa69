package com.util.datetime;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TimeHandler {
	
	/**
	 * Determine the elapsed time between 2 dates
	 * @param date1
	 * @param date2
	 * @return string representing the elapsed time
	 */
	public static String timeElapsed(Date date1, Date date2) {
		
		// Equal instants return early. Otherwise argument order does not matter, because the later
		// date always becomes the end. A null date throws NullPointerException here.
		if (date1.compareTo(date2) == 0) {
			return "No time elapsed";
		}
		
		Calendar endTime = new GregorianCalendar();
		Calendar startTime = new GregorianCalendar();
		
		// Each counter starts at -1 because its loop also counts the step that passes the end.
		// After each loop the calendar steps back one unit, so the next finer unit counts
		// only the remainder.
		int years = -1;
		int months = -1;
		int days = -1;
		int hours = -1;
		int minutes = -1;
		int seconds = -1;
		
		if (date1.after(date2)) {
			endTime.setTimeInMillis(date1.getTime());
			startTime.setTimeInMillis(date2.getTime());
		} else {
			endTime.setTimeInMillis(date2.getTime());
			startTime.setTimeInMillis(date1.getTime());
		}
		
		while (!startTime.after(endTime)) {
			years++;
			startTime.add(Calendar.YEAR, 1);
		}
		startTime.add(Calendar.YEAR, -1);
		
		while (!startTime.after(endTime)) {
			months++;
			startTime.add(Calendar.MONTH, 1);
		}
		startTime.add(Calendar.MONTH, -1);
		
		while (!startTime.after(endTime)) {
			days++;
			startTime.add(Calendar.DATE, 1);
		}
		startTime.add(Calendar.DATE, -1);
		
		while (!startTime.after(endTime)) {
			hours++;
			startTime.add(Calendar.HOUR, 1);
		}
		startTime.add(Calendar.HOUR, -1);
		
		while (!startTime.after(endTime)) {
			minutes++;
			startTime.add(Calendar.MINUTE, 1);
		}
		startTime.add(Calendar.MINUTE, -1);
		
		while (!startTime.after(endTime)) {
			seconds++;
			startTime.add(Calendar.SECOND, 1);
		}
		
		String elapsed = "Less than 1 minute";
		
		if (years > 0) {
			if (months > 0) {
				// One decimal comes from the next unit and is truncated. For 1 year 6 months,
				// (int)(6/12.0*10) = 5, giving "1.5 year".
				elapsed = Integer.toString(years) + "." + (int)(months / 12.0 * 10.0) + " year";
			} else {
				elapsed = Integer.toString(years) + " year";
			}
		} else if (months > 0) {
			if (days > 0) {
				elapsed = Integer.toString(months) + "." + (int)(days / 32.0 * 10.0) + " month";
			} else {
				elapsed = Integer.toString(months) + " month";
			}
		} else if (days > 0) { 
			if (hours > 0) {
				elapsed = Integer.toString(days) + "." + (int)(hours / 24.0 * 10.0) + " day";
			} else {
				elapsed = Integer.toString(days) + " day";
			}
		} else if (hours > 0) {
			if (minutes > 0) {
				elapsed = Integer.toString(hours) + "." + (int)(minutes / 60.0 * 10.0) + " hour";
			} else {
				elapsed = Integer.toString(hours) + " hour";
			}
		} else if (minutes > 0) {
			if (seconds > 0) {
				elapsed = Integer.toString(minutes) + "." + (int)(seconds / 60.0 * 10.0) + " minute";
			} else {
				elapsed = Integer.toString(minutes) + " minute";
			}		
		}
		
		// Adds the plural "s" unless the text starts with "1 " or "Less ", so "1.5 year" becomes
		// "1.5 years".
		if (!elapsed.startsWith("1 ") && !elapsed.startsWith("Less ")) {
			elapsed += "s";
		}
		
		return elapsed; 
		
	}
	
}
