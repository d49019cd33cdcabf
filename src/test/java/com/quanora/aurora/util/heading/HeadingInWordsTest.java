package com.quanora.aurora.util.heading;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HeadingInWordsTest
{
	@Test
	public void oneHeadingInsideEachSector()
	{
		String[] points = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};
		for (int i = 0; i < points.length; i++)
			assertEquals(points[i], HeadingInWords.degreesHeadingInWords(i * 22.5f));
		assertEquals("SW", HeadingInWords.degreesHeadingInWords(236.25f));
		assertEquals("NNW", HeadingInWords.degreesHeadingInWords(348.75f));
		assertEquals("N", HeadingInWords.degreesHeadingInWords(355f));
	}
}
