/*
 * Maps a compass heading in degrees to one of sixteen point names. Each name covers a 22.5-degree
 * band centred on its direction, and any value outside the listed bands falls back to "N".
 */
package com.quanora.aurora.util.heading;

public class HeadingInWords {

    private HeadingInWords() {
    }

    /**
     * Converts degrees into a common heading equivalent.  Example values
     * for the "heading" parameter are 348.75 (NNW), 236.25 (SW), etc..
     */
    public static String degreesHeadingInWords(float heading) {
        String expression = "";

        // Bounds are written to hundredths of a degree, and each band starts 0.01 above the
        // previous band's end. For example, 200.0 falls in 191.26 to 213.75 and gives "SSW".
        if (heading >= 11.26f && heading <= 33.75f) {
            expression = "NNE";
        } else if (heading >= 33.76f && heading <= 56.25f) {
            expression = "NE";
        } else if (heading >= 56.26f && heading <= 78.75f) {
            expression = "ENE";
        } else if (heading >= 78.76f && heading <= 101.25f) {
            expression = "E";
        } else if (heading >= 101.26f && heading <= 123.75f) {
            expression = "ESE";
        } else if (heading >= 123.76f && heading <= 146.25f) {
            expression = "SE";
        } else if (heading >= 146.26f && heading <= 168.75f) {
            expression = "SSE";
        } else if (heading >= 168.76f && heading <= 191.25f) {
            expression = "S";
        } else if (heading >= 191.26f && heading <= 213.75f) {
            expression = "SSW";
        } else if (heading >= 213.76f && heading <= 236.25f) {
            expression = "SW";
        } else if (heading >= 236.26f && heading <= 258.75f) {
            expression = "WSW";
        } else if (heading >= 258.76f && heading <= 281.25f) {
            expression = "W";
        } else if (heading >= 281.26f && heading <= 303.75f) {
            expression = "WNW";
        } else if (heading >= 303.76f && heading <= 326.25f) {
            expression = "NW";
        } else if (heading >= 326.26f && heading <= 348.75f) {
            expression = "NNW";
        } else {
            // This branch covers the north band on both sides of zero: for example, 5.0 and 350.0
            // both land here. Negative values, values of 360 or more, and NaN also end up here.
            expression = "N";
        }

        return expression;
    }
}
