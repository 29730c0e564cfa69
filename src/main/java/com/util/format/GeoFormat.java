/*
 * Formats a "lat,lon" geocode by filling placeholders in a stored pattern. parse splits the text
 * into latitude and longitude, turns each into a sign letter, whole degrees and three two-digit
 * groups from the fraction, then substitutes them into the pattern. Input that doesn't split into
 * two parts of "whole.fraction" is returned unchanged.
 */
package com.util.format;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Used to format a "lat,lon" geocode string into a nicer format.
 * 
 * Formats:
 * %al lat sign ('N', 'S')
 * %as lat sign 2 Digit ('+', '-')
 * %an lat sign negative ('', '-')
 * %ol lon sign ('E', 'W')
 * %os lon sign 2 Digit ('+', '-')
 * %on lon sign negative ('', '-')
 * %da lat degrees
 * %do lon degrees
 * %ma lat minutes
 * %mo lon minutes
 * %sa lat seconds
 * %so lon seconds
 * %ra lat subseconds
 * %ro lon subseconds
 *
 */
public class GeoFormat {

	/**
	 * Only the constructor and setPattern write this; parse reads it and leaves it as it was, so
	 * one instance can format many geocodes.
	 */
	private String pattern;
	
	public GeoFormat(String format) {
		pattern = format;
	}
	
	public void setPattern(String p) {
		pattern = p;
	}
	
	public String parse(String geocode) {
		Map<String, String> geoMap = new HashMap<String, String>();
		
		// Exactly two parts are needed, so "1.2" or "1.2,3.4,5.6" comes back as given.
		String[] latlon = geocode.split("\\,");
		if (latlon.length != 2) {
			return geocode;
		}
		
		// A half without a dot, such as "12", fails this check and the whole geocode is returned.
		String[] lat = latlon[0].split("\\.");
		if (lat.length != 2) {
			return geocode;
		}
		
		// Only the leading minus is removed, so degrees hold digits alone.
		if (lat[0].startsWith("-")) {
			geoMap.put("LatSign","S");
			lat[0] = lat[0].replaceFirst("-", "");
		} else {
			geoMap.put("LatSign","N");
		}
		
		geoMap.put("LatDegrees",lat[0]);
		
		// The fraction is cut into digit pairs, not converted: "12.345678" gives minutes "34",
		// seconds "56" and subseconds "78", while "12.345" gives "34", "00", "00".
		if (lat[1].length() > 1) {
			geoMap.put("LatMinutes", lat[1].substring(0,2));
		} else {
			geoMap.put("LatMinutes", "00");
		}
		
		if (lat[1].length() > 3) {
			geoMap.put("LatSeconds", lat[1].substring(2,4));
		} else {
			geoMap.put("LatSeconds", "00");
		}
		
		if (lat[1].length() > 5) {
			geoMap.put("LatSubSeconds", lat[1].substring(4,6));
		} else {
			geoMap.put("LatSubSeconds", "00");
		}
		
		String[] lon = latlon[1].split("\\.");
		if (lon.length != 2) {
			return geocode;
		}
		
		if (lon[0].startsWith("-")) {
			geoMap.put("LonSign", "W");
			lon[0] = lon[0].replaceFirst("-", "");
		} else {
			geoMap.put("LonSign", "E");
		}
		
		geoMap.put("LonDegrees", lon[0]);
		
		if (lon[1].length() > 1) {
			geoMap.put("LonMinutes", lon[1].substring(0,2));
		} else {
			geoMap.put("LonMinutes", "00");
		}
		
		if (lon[1].length() > 3) {
			geoMap.put("LonSeconds", lon[1].substring(2,4));
		} else {
			geoMap.put("LonSeconds", "00");
		}
		
		if (lon[1].length() > 5) {
			geoMap.put("LonSubSeconds", lon[1].substring(4,6));
		} else {
			geoMap.put("LonSubSeconds", "00");
		}
		
		String formattedContent = pattern;
		
		// Each code is replaced everywhere it occurs, in this fixed order.
		formattedContent = formattedContent.replaceAll("\\%al", geoMap.get("LatSign"));
		String sign = "+";
		String nsign = "";
		// A southern latitude gives "-" for both %as and %an; a northern one gives "+" and an
		// empty string.
		if ("S".equals(geoMap.get("LatSign"))) {
			sign = "-";
			nsign = "-";
		}
		formattedContent = formattedContent.replaceAll("\\%as", sign);
		formattedContent = formattedContent.replaceAll("\\%an", nsign);
		
		formattedContent = formattedContent.replaceAll("\\%ol", geoMap.get("LonSign"));
		sign = "+";
		nsign = "";
		if ("W".equals(geoMap.get("LonSign"))) {
			sign = "-";
			nsign = "-";
		}
		formattedContent = formattedContent.replaceAll("\\%os", sign);
		formattedContent = formattedContent.replaceAll("\\%on", nsign);
		
		formattedContent = formattedContent.replaceAll("\\%da", geoMap.get("LatDegrees"));
		formattedContent = formattedContent.replaceAll("\\%do", geoMap.get("LonDegrees"));
		
		formattedContent = formattedContent.replaceAll("\\%ma", geoMap.get("LatMinutes"));
		formattedContent = formattedContent.replaceAll("\\%mo", geoMap.get("LonMinutes"));
		
		formattedContent = formattedContent.replaceAll("\\%sa", geoMap.get("LatSeconds"));
		formattedContent = formattedContent.replaceAll("\\%so", geoMap.get("LonSeconds"));
		
		formattedContent = formattedContent.replaceAll("\\%ra", geoMap.get("LatSubSeconds"));
		formattedContent = formattedContent.replaceAll("\\%ro", geoMap.get("LonSubSeconds"));
		
		return formattedContent;
	}

}
