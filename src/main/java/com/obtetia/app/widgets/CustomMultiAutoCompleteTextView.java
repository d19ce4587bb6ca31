/*
 * Extends the platform multi-token autocomplete field so that suggestions come from an outside
 * provider rather than a fixed list. When the cursor stops right after a word that is long enough,
 * a task waits for the hold time and then checks that the text, focus and cursor are unchanged. If
 * they are, it shows the progress bar, records a text-and-cursor snapshot and asks the provider
 * for suggestions for that word. The provider replies through updateAutoCompletionSuggestions. The
 * reply is shown only if the snapshot still matches the view. It is then filtered by the word as a
 * prefix and shown in the drop-down.
 */
package com.obtetia.app.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.MultiAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

public class CustomMultiAutoCompleteTextView extends MultiAutoCompleteTextView {
    /**
     * The pending delayed task, kept so that a later cursor move or focus gain can cancel it
     * before it fires.
     */
    private CustomWordCompletionAsyncTask completionAsyncTask;
    /**
     * Together with the next field, this is the snapshot taken when a request goes to the
     * provider. Suggestions are shown only while the text and cursor still equal it.
     */
    private String textBeforeLastRequestForSuggestions;
    private int cursorPositionBeforeLastRequestForSuggestions;
    /**
     * Each single character is tested against this regex, and a character that matches separates
     * words.
     */
    private String wordsTokenizersRegex = "\\s+"; // default value of whitespace tokenizer
    /**
     * How long the cursor must stay still before a request is made; it applies to tasks started
     * after it is set.
     */
    private long holdTimeBeforeAutoCompletionAttemptInMillis = 1000L;
    /**
     * The last word found before the cursor. It is sent to the provider and used as the adapter's
     * filter prefix, and each firstWordBeforeIndex call overwrites it.
     */
    private String wordForAutoCompletion;
    /**
     * A request is made only when this is set, because onPostExecute checks it for null.
     */
    private SuggestionsFetchProgressBar suggestionsFetchProgressBar;

    private AutoCompleteSuggestionsProvider autoCompleteSuggestionsProviderListener;

    private void setRequestForSuggestionsComparators(String text, int cursorPosition) {
        textBeforeLastRequestForSuggestions = text;
        cursorPositionBeforeLastRequestForSuggestions = cursorPosition;
    }

    /**
     * The snapshot is null until the first request, so a reply that arrives before any request is
     * dropped.
     */
    private boolean isValidToShowAutoCompletionSuggestion() {
        return textBeforeLastRequestForSuggestions != null &&
                textBeforeLastRequestForSuggestions.compareTo(getText().toString()) == 0 &&
                hasFocus() &&
                getSelectionEnd() == cursorPositionBeforeLastRequestForSuggestions;
    }

    /**
     * Can be called from any thread, because the work is posted to the UI thread through the
     * view's context, which must therefore be an Activity. A null list is ignored.
     */
    public void updateAutoCompletionSuggestions(final List<String> suggestions) {
        if (suggestions != null) {
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Drops a stale reply if the text was edited, focus was lost or the cursor
                    // moved since the request, so suggestions for an older word never appear.
                    if (!isValidToShowAutoCompletionSuggestion()) {
                        return;
                    }
                    if (suggestionsFetchProgressBar != null) {
                        suggestionsFetchProgressBar.hide();
                    }
                    updateAutoCompletionData(suggestions);
                }
            });
        }
    }

    public CustomMultiAutoCompleteTextView(Context context) {
        super(context);
    }

    public CustomMultiAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomMultiAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SuggestionsFetchProgressBar getSuggestionsFetchProgressBar() {
        return suggestionsFetchProgressBar;
    }

    public void setSuggestionsFetchProgressBar(SuggestionsFetchProgressBar suggestionsFetchProgressBar) {
        this.suggestionsFetchProgressBar = suggestionsFetchProgressBar;
    }

    public void setWordsTokenizersRegex(String wordsTokenizersRegex) {
        this.wordsTokenizersRegex = wordsTokenizersRegex;
    }

    public String getWordsTokenizersRegex() {
        return wordsTokenizersRegex;
    }



    public void setAutoCompleteSuggestionsProviderListener(AutoCompleteSuggestionsProvider autoCompleteSuggestionsProviderListener) {
        this.autoCompleteSuggestionsProviderListener = autoCompleteSuggestionsProviderListener;
    }

    public void setHoldTimeBeforeAutoCompletionAttemptInMillis(long holdTimeBeforeAutoCompletionAttemptInMillis) {
        this.holdTimeBeforeAutoCompletionAttemptInMillis = holdTimeBeforeAutoCompletionAttemptInMillis;
    }

    /**
     * Scans backwards from index - 1 to the nearest separator and returns the text between it and
     * index, also storing it in wordForAutoCompletion.
     */
    private String firstWordBeforeIndex(String text, int index) {
        boolean foundAChar = false;
        int i;
        for (i = index - 1; i >= 0 && !foundAChar; i--) {
            if (text.substring(i, i+1).matches(wordsTokenizersRegex))
                foundAChar = true;
        }
        // The loop's i-- runs once more after the match, so a separator at p leaves i = p - 1 and
        // i + 2 is the first letter. For "hi there" with index 8, the space is at 2, i ends at 1
        // and the result is substring(3, 8) = "there".
        wordForAutoCompletion =  foundAChar ? text.substring(i + 2, index) : text.substring(0, index);
        return wordForAutoCompletion;
    }

    /**
     * True when the cursor sits at the end of a word and that word has at least getThreshold()
     * characters. For "cat dog", index 3 qualifies because the next character is a space and the
     * previous one is 't', so "cat" is checked. Index 4 fails because the character before it is a
     * space.
     */
    private boolean isTheIndexRightAfterWordForCompletion(int index) {
        String text = getText().toString();
        return  (index == text.length() && (index - 1 >= 0) &&
                text.substring(index-1, index).matches(wordsTokenizersRegex) == false) || (index < text.length() && text.substring(index, index+1).matches(wordsTokenizersRegex) == true &&
                (index - 1 >= 0) && text.substring(index - 1, index).matches(wordsTokenizersRegex) == false) ? firstWordBeforeIndex(text, index).length() >= getThreshold() : false;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Only a collapsed cursor past position 0 can follow a word. A selected range hides the
        // progress bar instead.
        if (selStart == selEnd && selStart != 0) {
            if (isTheIndexRightAfterWordForCompletion(selStart)) {
                // Cancelling and restarting makes the hold time count from the latest cursor move,
                // so a burst of typing yields a single request.
                if (completionAsyncTask != null) {
                    completionAsyncTask.cancel(true);
                }
                completionAsyncTask = new CustomWordCompletionAsyncTask();
                completionAsyncTask.execute(holdTimeBeforeAutoCompletionAttemptInMillis);
            } else if (suggestionsFetchProgressBar != null) {
                suggestionsFetchProgressBar.hide();
            }
        } else {
            if (suggestionsFetchProgressBar != null) {
                suggestionsFetchProgressBar.hide();
            }
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused) {
            // On gaining focus, the same check runs at the current selection start, so a word left
            // in place can be completed without moving the cursor.
            if (isTheIndexRightAfterWordForCompletion(getSelectionStart())) {
                if (completionAsyncTask != null) {
                    completionAsyncTask.cancel(true);
                }
                completionAsyncTask = new CustomWordCompletionAsyncTask();
                completionAsyncTask.execute(holdTimeBeforeAutoCompletionAttemptInMillis);
            } else if (suggestionsFetchProgressBar != null) {
                suggestionsFetchProgressBar.hide();
            }
        } else {
            if (suggestionsFetchProgressBar != null) {
                suggestionsFetchProgressBar.hide();
            }
        }
    }

    /**
     * Whatever the provider returns is only shown once it is passed back through
     * updateAutoCompletionSuggestions.
     */
    private void getAutoCompleteSuggestions() {
        if (autoCompleteSuggestionsProviderListener != null) {
            autoCompleteSuggestionsProviderListener.fetchAutoCompleteSuggestions(wordForAutoCompletion);
        }

    }

    /**
     * A new adapter is built for every reply. Filtering is then started and the drop-down is
     * opened only if the field still has focus.
     */
    private void updateAutoCompletionData(List<String> suggestions) {
        CustomAdapter dataAdapter = new CustomAdapter(getContext(), android.R.layout.simple_list_item_1);
        dataAdapter.setPrefix(wordForAutoCompletion);
        dataAdapter.setAllSuggestions(suggestions);
        setAdapter(dataAdapter);
        performFiltering(getText().subSequence(0, getText().length()), 0);
        if (hasFocus()) {
            showDropDown();
        }
    }

    /**
     * init and show are called before each request. hide is called when suggestions arrive, when
     * the cursor is not after a word, when a range is selected or when focus is lost.
     */
    public static interface SuggestionsFetchProgressBar {
        void init();
        void show();
        void hide();
    }

    public static interface AutoCompleteSuggestionsProvider {
        void fetchAutoCompleteSuggestions(String wordForAutoCompletion);
    }

    private class CustomWordCompletionAsyncTask extends AsyncTask<Long, Void, Void> {
        private String text;
        private int cursorPosition;
        /**
         * Runs on the UI thread when the task is created, capturing the text and cursor that
         * onPostExecute compares against.
         */
        public CustomWordCompletionAsyncTask() {
            text = getText().toString();
            cursorPosition = getSelectionEnd();
        }

        @Override
        protected Void doInBackground(Long... threadSleepTimeInMillis) {
            try {
                // cancel(true) interrupts this sleep. The exception is swallowed, so the task
                // simply returns early.
                Thread.sleep(threadSleepTimeInMillis[0]);
            } catch (InterruptedException e) {}
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (text.compareTo(getText().toString()) == 0 && hasFocus() &&
                    getSelectionEnd() == cursorPosition && isCancelled() == false &&
                    suggestionsFetchProgressBar != null) {
                suggestionsFetchProgressBar.init();
                suggestionsFetchProgressBar.show();
                // The snapshot is recorded before the provider is called. This means that a
                // provider replying synchronously on the UI thread already finds it set.
                setRequestForSuggestionsComparators(text, cursorPosition);
                getAutoCompleteSuggestions();
            }
        }
    }

    private class CustomAdapter extends ArrayAdapter<String> {
        private String prefix;
        private List<String> allSuggestions;

        public CustomAdapter(Context context, int resource) {
            super(context, resource);
        }

        private void setPrefix(String prefix) {
            this.prefix = prefix;
        }

        public void setAllSuggestions(List<String> allSuggestions) {
            this.allSuggestions = allSuggestions;
        }

        @Override
        public Filter getFilter() {
            Filter nameFilter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results;
                    // The constraint is only checked for null. Matching uses the stored prefix
                    // instead.
                    if (constraint != null) {
                        List<String> filteredList = new ArrayList<String>();
                        for (String value : allSuggestions) {
                            boolean added = false;
                            int i = 0;
                            // A suggestion is kept if any hyphen-separated part starts with the
                            // prefix, ignoring case. With prefix "ma", "new-mask" splits into
                            // "new" and "mask" and is kept.
                            String []split = value.split("-");
                            while (i < split.length && !added) {
                                if (split[i++].toLowerCase().startsWith(prefix.toLowerCase())) {
                                    added = true;
                                    filteredList.add(value);
                                }
                            }
                        }
                        results = new FilterResults();
                        results.values = filteredList;
                        results.count = filteredList.size();
                    } else {
                        results = new FilterResults();
                    }
                    return results;
                }

                @Override
                protected void publishResults(CharSequence contraint, FilterResults results) {
                    ArrayList<String> filteredList = (ArrayList<String>) results.values;
                    // An empty result leaves the adapter's current contents in place rather than
                    // clearing them.
                    if (results != null && results.count > 0) {
                        clear();
                        for (String value : filteredList) {
                            add(value);
                        }
                        notifyDataSetChanged();
                    }
                }
            };
            return nameFilter;
        }
    }
}
