/*
 * Keeps a tags box in step with an optional free text box. Each edit in the free text box is split
 * into words, and valid words become generated tags at the front of the tag list. The tags box
 * text is then rebuilt from that list. The tags box's own tags-changed callback feeds
 * updateTagsMetadata, which marks unknown tags as added and remembers deleted generated tags, so
 * they aren't regenerated at the same word position. Every change to the list is reported to an
 * optional listener.
 */
package com.obtetia.app.views;

import android.text.Editable;
import android.text.TextWatcher;

import com.obtetia.app.widgets.CustomMultiAutoCompleteTextView;
import com.obtetia.app.widgets.TouchableTagsCustomMultiAutoCompleteTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TagsManager
{
    private TagsValidator freeTextBoxTagsValidator;
    private TagsValidator tagsBoxTagsValidator;
    private TagsChangedListener tagsChangedListener;
    private boolean allowRepeatedTags = false;

    //
    // Helper class
    //

    private class FreeTextBoxTextWatcher implements TextWatcher
    {
        private TagsManager tagsManager;

        public FreeTextBoxTextWatcher(TagsManager tagsManager)
        {
            this.tagsManager = tagsManager;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        @Override
        public void afterTextChanged(Editable editable)
        {
            tagsManager.deriveTagsFromFreeTextBoxToTagsBox(editable);
        }
    }

    /**
     * GENERATED tags come from the free text box and are all replaced on each derivation; ADDED
     * tags came only through the tags box and survive derivations.
     */
    private enum TagInputType
    {
        GENERATED,
        ADDED,
    }

    private CustomMultiAutoCompleteTextView freeTextBox;
    private TouchableTagsCustomMultiAutoCompleteTextView tagsBox;
    private String freeTextBoxWordsTokenizerRegex;
    private String tagsBoxTagsTokenizersRegex;
    private char tagsSeparator;
    private List<String> tags;
    private Map<String, TagInputType> tagsInputType;
    /**
     * Words from the previous derivation, compared with the current words by index to tell kept
     * words from new ones.
     */
    private List<String> oldTagsInFreeText;
    /**
     * Generated tags the user deleted; a word matching one is skipped while it stays at the same
     * index in the free text.
     */
    private Set<String> removedTags;

    //
    // Static methods
    //

    private static String normalizeTextForDerivingTags(String text, String tokenizer, char tagsSeparator)
    {
        // Each tokenizer match becomes one separator, then one leading separator is dropped: with
        // a tokenizer matching spaces and ',' as separator, ' red car' becomes ',red,car' and then
        // 'red,car'.
        String textRefactored = text.replaceAll(tokenizer,
                "" + tagsSeparator);

        if(textRefactored.startsWith("" + tagsSeparator))
        {
            textRefactored = textRefactored.substring(1);
        }

        return textRefactored;
    }

    //
    // Instance methods
    //

    public TagsManager(CustomMultiAutoCompleteTextView freeTextBox, TouchableTagsCustomMultiAutoCompleteTextView tagsBox)
    {
        //
        // FreeTextBox may be null when only the tags box is being configured
        //

        if(freeTextBox != null)
        {
            // Without a free text box no watcher is attached, so
            // deriveTagsFromFreeTextBoxToTagsBox is reached only by direct calls.
            this.freeTextBox = freeTextBox;
            this.freeTextBoxWordsTokenizerRegex = this.freeTextBox.getWordsTokenizersRegex();

            this.freeTextBox.addTextChangedListener(new FreeTextBoxTextWatcher(this));
        }

        this.tagsBox = tagsBox;
        this.tagsBoxTagsTokenizersRegex = this.tagsBox.getWordsTokenizersRegex();
        this.tagsSeparator = this.tagsBox.getTagsSeparatorToken();
        this.allowRepeatedTags = this.tagsBox.getAllowRepeatedTags();

        this.tags = new ArrayList<String>();
        this.tagsInputType = new HashMap<String, TagInputType>();
        this.oldTagsInFreeText = new ArrayList<String>();
        this.removedTags = new HashSet<String>();

        this.tagsBox.setOnTagsChangedListener(new TouchableTagsCustomMultiAutoCompleteTextView.OnTagsChangedListener()
        {
            @Override
            public void tagsChanged(List<String> newTags)
            {
                updateTagsMetadata(newTags);
            }
        });
    }

    /**
     * It updates whole tags metadata which includes
     * the tags itself, the user input types that
     * they belong to and the removedTags, aka
     * the tags that were generated and then the user
     * removed them.
     *
     * @param newTags the tags currently in the tags box
     */

    public void updateTagsMetadata(List<String> newTags)
    {
        // Generated tags missing from newTags are remembered as removed. Tags with no known type
        // become ADDED if the tags box validator accepts them, and existing types are kept.
        List<String> acceptedTags = new ArrayList<String>();

        // Example: with tags [red (generated), x (added)] and newTags [x, y], red goes into
        // removedTags, y becomes ADDED if the validator accepts it, and the list becomes [x, y].
        for(String previousTag: tags)
        {
            if(!newTags.contains(previousTag))
            {
                if(tagsInputType.get(previousTag) == TagInputType.GENERATED)
                {
                    removedTags.add(previousTag);
                }

                tagsInputType.remove(previousTag);
            }
        }

        for(String tag: newTags)
        {
            if(tagsInputType.get(tag) == null && tagsBoxTagsValidator != null && !tagsBoxTagsValidator.tagIsValid(tag))
            {
                continue;
            }

            acceptedTags.add(tag);

            if(tagsInputType.get(tag) == null)
            {
                tagsInputType.put(tag, TagInputType.ADDED);
            }
        }

        this.tags = acceptedTags;

        notifyOnTagsChangedListener();
    }

    public void deriveTagsFromFreeTextBoxToTagsBox(Editable editable)
    {
        String normalizedText = normalizeTextForDerivingTags(editable.toString(),
                freeTextBoxWordsTokenizerRegex,
                this.tagsSeparator);

        List<String> tagsInFreeTextBox = getTagsFromNormalizedFreeTextBox(normalizedText, this.tagsSeparator);
        List<String> newTagsToAdd = new ArrayList<String>();

        for(int i = 0, len = tagsInFreeTextBox.size(); i < len; i++)
        {
            String tag = tagsInFreeTextBox.get(i);

            // A word is skipped only when repeats are disallowed and it was already taken in this
            // pass.
            if((!allowRepeatedTags && newTagsToAdd.contains(tag)) == false)
            {
                //
                // A tag at the position we knew it is kept unless the user removed it;
                // a tag at a new position counts as new, even if it was removed before.
                //

                if(i < oldTagsInFreeText.size() && oldTagsInFreeText.get(i).equals(tag))
                {
                    // Example: after 'red car' produced red and car and the user deleted car,
                    // typing 'red car blue' keeps red, skips car at index 1 and adds blue; typing
                    // 'car red' moves car to index 0, so it leaves removedTags and is added again.
                    if(!removedTags.contains(tag))
                    {
                        newTagsToAdd.add(tag);
                    }
                }
                else
                {
                    removedTags.remove(tag);
                    newTagsToAdd.add(tag);
                }
            }
        }

        this.oldTagsInFreeText = tagsInFreeTextBox;

        // All generated tags are dropped before the new ones go in, so a word deleted from the
        // free text loses its tag while added tags stay.
        removePreviouslyGeneratedTags();
        addNewTags(newTagsToAdd);

        StringBuilder newTagsBoxTextBuilder = new StringBuilder();

        for(String tag: this.tags)
        {
            newTagsBoxTextBuilder.append(tag).append(this.tagsSeparator);
        }

        String normalizedTagsBoxText = normalizeTextForDerivingTags(tagsBox.getText().toString(),
                tagsBoxTagsTokenizersRegex,
                this.tagsSeparator);

        // If the tags box text doesn't end with a separator, its text after the last separator is
        // appended, so a tag the user is still typing survives the rebuild.
        if(!normalizedTagsBoxText.endsWith("" + tagsSeparator))
        {
            newTagsBoxTextBuilder.append(normalizedTagsBoxText.substring(normalizedTagsBoxText.lastIndexOf(this.tagsSeparator) + 1));
        }

        tagsBox.setText(newTagsBoxTextBuilder.toString());
    }

    private List<String> getTagsFromNormalizedFreeTextBox(String text, char tagsSeparatorToken)
    {
        List<String> ret = new ArrayList<String>();
        int index = -1;

        // Each separator closes one word, so two separators in a row yield an empty word that only
        // the validator can reject; 'red,car' yields 'red' here and 'car' from the tail check
        // below.
        while(text.indexOf(tagsSeparatorToken, index + 1) != -1)
        {
            String word = text.substring(index + 1, text.indexOf(tagsSeparatorToken, index + 1));

            if(freeTextBoxTagsValidator == null || freeTextBoxTagsValidator.tagIsValid(word))
            {
                ret.add(word);
            }

            index = text.indexOf(tagsSeparatorToken, index + 1);
        }

        if(!text.endsWith("" + tagsSeparator))
        {
            String lastWord = text.substring(text.lastIndexOf(this.tagsSeparator) + 1);

            if(freeTextBoxTagsValidator == null || freeTextBoxTagsValidator.tagIsValid(lastWord))
            {
                ret.add(lastWord);
            }
        }

        return ret;
    }

    /**
     * Characters from spanStar through spanEnd inclusive are removed, so spanEnd + 1 must not
     * exceed the text length: removing red with spans 0 and 3 from 'red,car,' leaves 'car,'.
     */
    public void removeTag(String tag, int spanStar, int spanEnd)
    {
        if(tagsInputType.get(tag) == TagInputType.GENERATED)
        {
            this.removedTags.add(tag);
        }

        this.tags.remove(tag);
        this.tagsInputType.remove(tag);

        StringBuilder newTagsBoxText = new StringBuilder();

        newTagsBoxText.append(tagsBox.getText().subSequence(0, spanStar));
        newTagsBoxText.append(tagsBox.getText().toString().substring(spanEnd + 1));

        tagsBox.setText(newTagsBoxText.toString());

        notifyOnTagsChangedListener();
    }

    private void addNewTags(List<String> newTagsToAdd)
    {
        // Walking backwards and inserting at index 0 keeps the new tags in their given order at
        // the front: [red, car] added to [x] gives [car, x], then [red, car, x]. A tag already in
        // the list keeps its place and only becomes GENERATED, so no second copy is added.
        for(int i = newTagsToAdd.size() - 1; i >= 0; i--)
        {
            String newTagToAdd = newTagsToAdd.get(i);

            if(tags.contains(newTagToAdd))
            {
                tagsInputType.remove(newTagToAdd);
            }
            else
            {
                tags.add(0, newTagToAdd);
            }

            tagsInputType.put(newTagToAdd, TagInputType.GENERATED);
        }

        notifyOnTagsChangedListener();
    }

    private void removePreviouslyGeneratedTags()
    {
        Set<String> tagsToRemove = new HashSet<String>();

        // Removal waits until after the loop, because removing from the list while iterating it
        // with for-each can throw ConcurrentModificationException.
        for(String tag: tags)
        {
            if(tagsInputType.get(tag) == TagInputType.GENERATED)
            {
                tagsToRemove.add(tag);
                tagsInputType.remove(tag);
            }
        }

        for(String tag: tagsToRemove)
        {
            tags.remove(tag);
        }
    }

    public void setFreeTextBoxTagsValidator(TagsValidator tagsValidator)
    {
        this.freeTextBoxTagsValidator = tagsValidator;
    }

    public void setTagsBoxTagsValidator(TagsValidator tagsValidator)
    {
        this.tagsBoxTagsValidator = tagsValidator;
    }

    public void setTagsChangedListener(TagsChangedListener tagsChangedListener)
    {
        this.tagsChangedListener = tagsChangedListener;
    }

    //
    // Helper methods
    //

    private void notifyOnTagsChangedListener()
    {
        if(tagsChangedListener != null)
        {
            tagsChangedListener.onTagsChanged(tags);
        }
    }

    //
    // Getters
    //

    public List<String> getTags()
    {
        // Returns the internal list itself; updateTagsMetadata replaces it with a new list, so a
        // reference taken before that call stops tracking later changes.
        return this.tags;
    }

    //
    // Helper interfaces
    //

    public interface TagsChangedListener
    {
        void onTagsChanged(List<String> tags);
    }

    public interface TagsValidator
    {
        public boolean tagIsValid(String tag);
    }
}
