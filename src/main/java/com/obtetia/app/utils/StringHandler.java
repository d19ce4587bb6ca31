/*
 * String utilities covering trimming trailing spaces, reading a stream as UTF-8, escaping markup
 * characters, comma joining and formatting a coordinate as degrees, minutes and seconds. Each
 * method is static and independent.
 */
package com.obtetia.app.utils;

import android.location.Location;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.math.BigDecimal;
import java.util.List;

public class StringHandler {

    /**
     * Removes only the space character, not tabs or newlines. For example, "ab  " becomes "ab", an
     * all-space string becomes "", and a null argument throws.
     */
    public static String removeWhiteSpacesFromEnd(String stringToRemoveWhiteSpacesFromEnd){
        int initialLength = stringToRemoveWhiteSpacesFromEnd.length();
        boolean finished = false;

        while(initialLength>0 && !finished){
            if(stringToRemoveWhiteSpacesFromEnd.charAt(initialLength-1)==' '){
                initialLength --;
            } else {
                finished = true;
            }
        }
        return stringToRemoveWhiteSpacesFromEnd.substring(0, initialLength);
    }

    /**
     * Converte os bytes de um stream em uma string.
     */
    public static String streamToString(InputStream is) {
        Writer writer = new StringWriter();

        char[] buffer = new char[1024];
        InputStreamReader readerToUse = new InputStreamReader(new BufferedInputStream(is));
        try {
            // Decodes the stream as UTF-8 in 1024-char chunks. On an IOException the text read so
            // far is returned.
            readerToUse = new InputStreamReader(
                    new BufferedInputStream(is), "UTF-8");

            int n;
            while ((n = readerToUse.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing the reader also closes the caller's stream.
                readerToUse.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return writer.toString();
    }


    /**
     * Escapes < > & " and CR, LF and TAB as entities, so "a<b" becomes "a&lt;b". Single quotes are
     * left unchanged, and null returns null.
     */
    public static String escapeHTMLTags(String string) {
        if (string == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < string.length(); i++) {
            char ch = string.charAt(i);
            String tag = null;
            switch(ch) {
                case '<':
                    tag = "&lt;";
                    break;
                case '>':
                    tag = "&gt;";
                    break;
                case '&':
                    tag = "&amp;";
                    break;
                case '"':
                    tag = "&quot;";
                    break;
                case '\r':
                    tag = "&#xD;";
                    break;
                case '\n':
                    tag = "&#xA;";
                    break;
                case '\t':
                    tag = "&#x9;";
                    break;
            }
            // Any character without a case keeps tag null and is copied unchanged.
            if (tag == null) {
                sb.append(ch);
            } else {
                sb.append(tag);
            }
        }
        return sb.toString();
    }

    /**
     * Items are not quoted, so a comma inside an item cannot be told apart from a separator. For
     * example, ["a","b"] gives "a,b", an empty list gives "", and a null element appends "null".
     */
    public static String listToCommaSeparatedValues(List<String> collectionOfStrings) {
        StringBuilder strBuilder = new StringBuilder();
        for(int i=0; i < collectionOfStrings.size(); i++) {
            if(i>0) {
                strBuilder.append(",").append(collectionOfStrings.get(i));
            } else {
                strBuilder.append(collectionOfStrings.get(i));
            }
        }

        return strBuilder.toString();
    }

    /**
     * Location.convert yields "deg:min:sec", with any minus sign on the degrees. Degrees get the
     * ordinal indicator mark, minutes get an apostrophe, and seconds are rounded to two places and
     * followed by a double quote. For example, 12.5 becomes "12:30:0" and then 12º30'0.0".
     */
    public static String convertCoordinateToSecondCoordinateWithFormat(double coordinateToConvert){
        String[] coordinateElementsSplitted = Location.convert(coordinateToConvert, Location.FORMAT_SECONDS).split(":");
        String toReturnFormatted = "";

        for(int i=0; i<coordinateElementsSplitted.length; i++){
            String coordinateElement = coordinateElementsSplitted[i];
            if(i==0){
                toReturnFormatted += coordinateElement + "\u00ba";
            } else if (i==1){
                toReturnFormatted += coordinateElement + "'";
            } else if (i==2){
                // Every non-digit becomes a dot, so a comma decimal separator still parses.
                // BigDecimal rounds half up to 2 places, so 12.34567 becomes 12.35.
                double coordinateSeconds = new BigDecimal(Double.valueOf(coordinateElement.replaceAll("\\D", ".")).doubleValue()).setScale(2,  BigDecimal.ROUND_HALF_UP).doubleValue();
                toReturnFormatted += coordinateSeconds + "\"";
            }
        }

        return toReturnFormatted;
    }
}
