/*
 * Checks that degreesHeadingInWords names 16 compass points, each a 22.5-degree sector centred on
 * a multiple of 22.5.
 */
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
		// Each value is 0.01 above a sector's lower edge (11.25 plus a multiple of 22.5), so it
		// already names the next point.
		float[] lowerBounds = {11.26f, 33.76f, 56.26f, 78.76f, 101.26f, 123.76f, 146.26f, 168.76f, 191.26f, 213.76f, 236.26f, 258.76f, 281.26f, 303.76f, 326.26f};
		for (int i = 0; i < lowerBounds.length; i++)
			assertEquals(points[i + 1], HeadingInWords.degreesHeadingInWords(lowerBounds[i]));
		// 236.25 is the exact SW/WSW edge and stays SW, just as the edge 348.75 stays NNW; 359
		// wraps round to N.
		assertEquals("SW", HeadingInWords.degreesHeadingInWords(236.25f));
		assertEquals("NNW", HeadingInWords.degreesHeadingInWords(348.75f));
		assertEquals("N", HeadingInWords.degreesHeadingInWords(359f));
	}
}
