/*
 * Makes 15 tag suggestions, each being the given prefix followed by four random characters.
 */
package com.obtetia.app.testpackage;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TagsAutoCompletionStub {

    private static long simulationResponseTime = 3000;
    private static int numberOfSuggestionPerWord = 15;
    private static int lenghtOfSuggestionsSuffix = 4;

    public TagsAutoCompletionStub() {}

    public List<String> getSuggestions(String prefix){
        List<String> ret = new ArrayList<String>();
        Random randomGenerator = new Random();
        for(int i = 0; i < numberOfSuggestionPerWord; i++){
            StringBuilder tag = new StringBuilder();
            tag.append(prefix);
            for(int j = 0; j < lenghtOfSuggestionsSuffix; j++){
                // nextInt(30) gives 0 to 29, so the codes run from 65 to 94: 'A' to 'Z' plus '[',
                // '\\', ']' and '^'. For the prefix "gui", one result could be "guiQB]X".
                int  randomInt = randomGenerator.nextInt(30) + 65;
                tag.append(((char) randomInt));
            }
            ret.add(tag.toString());
        }
        return ret;
    }
}
