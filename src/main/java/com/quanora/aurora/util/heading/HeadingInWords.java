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

        // Ranges split the circle into sixteen 22.5-degree sectors, each centred on its point,
        // e.g. NNE covers 22.5 plus or minus 11.25.
        if (heading >= 11.26 && heading <= 33.75) {
            expression = "NNE";
        } else if (heading >= 33.76 && heading <= 56.25) {
            expression = "NE";
        } else if (heading >= 56.26 && heading <= 78.75) {
            expression = "ENE";
        } else if (heading >= 78.76 && heading <= 101.25) {
            expression = "E";
        } else if (heading >= 101.26 && heading <= 123.75) {
            expression = "ESE";
        } else if (heading >= 123.76 && heading <= 146.25) {
            expression = "SE";
        } else if (heading >= 146.26 && heading <= 168.75) {
            expression = "SSE";
        } else if (heading >= 168.76 && heading <= 191.25) {
            expression = "S";
        } else if (heading >= 191.26 && heading <= 213.75) {
            expression = "SSW";
        } else if (heading >= 213.76 && heading <= 236.25) {
            expression = "SW";
        } else if (heading >= 236.26 && heading <= 258.75) {
            expression = "WSW";
        } else if (heading >= 258.76 && heading <= 281.25) {
            expression = "W";
        } else if (heading >= 281.26 && heading <= 303.75) {
            expression = "WNW";
        } else if (heading >= 303.76 && heading <= 326.25) {
            expression = "NW";
        } else if (heading >= 326.26 && heading <= 348.75) {
            expression = "NNW";
        } else {
            // Everything not matched above is N, including 348.76 to 360 and 0 to 11.25, plus
            // negatives, values above 360, NaN and gaps such as 33.755 that fall between
            // two-decimal bounds.
            expression = "N";
        }

        return expression;
    }
}
