package com.obtetia.app.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.MultiAutoCompleteTextView;

/**
 * A MultiAutoCompleteTextView tokenizer than can use any char as a separator between completions.
 */
public class CustomTokenizer implements MultiAutoCompleteTextView.Tokenizer {
    private char token;
    
    public CustomTokenizer(char token){
        this.token = token;
    }
    /**
     * To find the word that the cursor is using. Here we have defined that a word can be segregate
     * by the token character.
     *
     * @param text   the current text
     * @param cursor the current cursor offset
     * @return the starting offset of the current token
     */
    public int findTokenStart(CharSequence text, int cursor) {
        // e.g. with ',' as token, text "red,blu" and cursor 7, this returns 4, the start of "blu".
        int i = cursor;

        // If a char that's not the token is before the cursor, go backwards.
        while (i > 0 && text.charAt(i - 1) != token) {
            i--;
        }

        // If there are token's before the cursor move forward (this is for solitary tokens).
        while (i < cursor && text.charAt(i) == token) {
            i++;
        }

        return i;
    }

    /**
     * Index of the next token at or after the cursor, or the text length: "red,blu" from cursor 1
     * gives 3.
     */
    public int findTokenEnd(CharSequence text, int cursor) {
        int i = cursor;
        int len = text.length();

        while (i < len) {
            if (text.charAt(i) == token) {
                return i;
            } else {
                i++;
            }
        }

        return len;
    }

    /**
     * This is how we want our final output to be formatted.
     *
     * @param text the input text
     * @return the input text, modified to fit your specifications
     */
    public CharSequence terminateToken(CharSequence text) {
        int i = text.length();

        // Trailing spaces are left out of the count before checking for a token.
        while (i > 0 && text.charAt(i - 1) == ' ' && token != ' ') {
            i--;
        }

        if (i > 0 && text.charAt(i - 1) == token) {
            return text;
        } else {
            // Spans of the original text are copied onto the result so its formatting survives the
            // appended token.
            if (text instanceof Spanned) {
                SpannableString sp = new SpannableString(text+""+token);
                TextUtils.copySpansFrom((Spanned) text, 0, text.length(),
                        Object.class, sp, 0);
                return sp;
            } else {
                // e.g. "apple" with ',' becomes "apple,".
                StringBuilder b = new StringBuilder();
                b.append(text).append(token);
                return b.toString();
            }
        }
    }

}
