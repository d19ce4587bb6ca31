package com.obtetia.app.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Extends CustomMultiAutoCompleteTextView to add tags support
 *
 */
public class TouchableTagsCustomMultiAutoCompleteTextView extends CustomMultiAutoCompleteTextView {
	/**
	 * OnTagsChangedListener used to know when tags have changed
	 */

	private OnTagsChangedListener onTagsChangedListener;

	/**
	 * Gesture detector used to detect gestures, specially taps and clicks over
	 * the tags
	 */
	private GestureDetector gestureDetectorForTagsTapping;
	/**
	 * OnTagTappedListener used to know when tags have been tapped
	 */
	private OnTagTappedListener onTagTappedListener;
	/**
	 * OnValidateTagListener used to know when to ask for a tag to be
	 * considered valid or invalid
	 */
	private OnValidateTagListener onValidateTagListener;
	/**
	 * Whether the text is currently being replaced by its normalized form
	 */
	private boolean resetingText = false;
	/**
	 * The list of tags this contains
	 */
	private List<String> tags;
	/**
	 * The xml resource that defins the look of a valid tag
	 */
	private int validTagTextViewLayoutID;
	/**
	 * The xml resource that defins the look of an invalid tag
	 */
	private int invalidTagTextViewLayoutID;

	/**
	 * Character used to separate the tags. Defaults to white space
	 */
	private char tagsSeparatorToken = ' ';

	/**
	 * Defines whether tags repetition ia allowed or not. If not allowed, then
	 * if a tag is typed that's already in a tag, it won't be added. Not allowed
	 * by default;
	 */
	private boolean allowRepeatedTags = false;

	/**
	 * {@inheritDoc}
	 */
	public TouchableTagsCustomMultiAutoCompleteTextView(final Context context) {
		super(context);
		// The watcher normalizes the text and rebuilds tag spans after each edit.
		this.addTextChangedListener(new TextNormalizer(this));
		this.enableTags();
	}

	/**
	 * {@inheritDoc}
	 */
	public TouchableTagsCustomMultiAutoCompleteTextView(final Context context,
			final AttributeSet attrs) {
		super(context, attrs);
		this.addTextChangedListener(new TextNormalizer(this));
		this.enableTags();
	}

	/**
	 * {@inheritDoc}
	 */
	public TouchableTagsCustomMultiAutoCompleteTextView(final Context context,
			final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		this.addTextChangedListener(new TextNormalizer(this));
		this.enableTags();
	}

	/**
	 * Sets the OnTagsChangedListener
	 * 
	 * @param onTagsChangedListener
	 *            the listener
	 */
	public void setOnTagsChangedListener(
			final OnTagsChangedListener onTagsChangedListener) {
		this.onTagsChangedListener = onTagsChangedListener;
	}

	/**
	 * Sets the OnTagTappedListener
	 * 
	 * @param onTagTappedListener
	 *            the listener
	 */
	public void setOnTagTappedListener(
			final OnTagTappedListener onTagTappedListener) {
		this.onTagTappedListener = onTagTappedListener;
	}

	/**
	 * Sets the OnValidateTagListener
	 * 
	 * @param onValidateTagListener
	 *            the listener
	 */
	public void setOnValidateTagListener(
			final OnValidateTagListener onValidateTagListener) {
		this.onValidateTagListener = onValidateTagListener;
	}

	/**
	 * Sets the xml resource that defines the look of the valid resource
	 * 
	 * @param validTagTextViewLayoutID
	 *            the id of the xml resource that defines the look of the valid
	 *            resource
	 */
	public void setValidTagTextViewLayoutID(
			final int validTagTextViewLayoutID) {
		this.validTagTextViewLayoutID = validTagTextViewLayoutID;

	}

	/**
	 * Sets the xml resource that defines the look of the invalid resource
	 * 
	 * @param invalidTagTextViewLayoutID
	 *            the id of the xml resource that defines the look of the
	 *            invalid resource
	 */
	public void setInvalidTagTextViewLayoutID(
			final int invalidTagTextViewLayoutID) {
		this.invalidTagTextViewLayoutID = invalidTagTextViewLayoutID;

	}

	/**
	 * Sets the character used to separate the tags
	 * 
	 * @param tagsSeparatorToken
	 *            the character used to separate tags
	 */
	public void setTagsSeparatorToken(final char tagsSeparatorToken) {
		this.tagsSeparatorToken = tagsSeparatorToken;
	}

	/**
	 * Returns the actual tag separator used to separate de tags
	 * 
	 * @return the character used to separate the tags
	 */
	public char getTagsSeparatorToken() {
		return this.tagsSeparatorToken;
	}

	/**
	 * Sets whether if tags can be repeated or not
	 * 
	 * @param allowRepeatedTags
	 *            true if tags can be repeated, false otherwise
	 */
	public void setAllowRepeatedTags(final boolean allowRepeatedTags) {
		this.allowRepeatedTags = allowRepeatedTags;
	}

	/**
	 * Returns true if the tags can be repeated or false otherwise
	 * 
	 * @return whether tags can be repeated or false otherwise
	 */
	public boolean getAllowRepeatedTags() {
		return this.allowRepeatedTags;
	}

	/**
	 * Helper method containing logic to enable tags clicking, etc
	 */
	private void enableTags() {
		tags = new ArrayList<String>();
		this.gestureDetectorForTagsTapping = new GestureDetector(getContext(),
				new TagsSpansGestureListener(this) {

					/*
					 * (non-Javadoc)
					 * 
					 * @see android.view.GestureDetector.SimpleOnGestureListener
					 * #onDown(android.view.MotionEvent)
					 */
					@Override
					public boolean onDown(final MotionEvent e) {
						// Returning true claims the down event. Otherwise the detector drops the
						// gesture and onSingleTapConfirmed never fires.
						return true;
					}

					/*
					 * (non-Javadoc)
					 * 
					 * @see android.view.GestureDetector.SimpleOnGestureListener
					 * #onSingleTapConfirmed(android.view.MotionEvent)
					 */
					@Override
					public boolean onSingleTapConfirmed(
							final MotionEvent motionEvent) {
						int x = (int) motionEvent.getX();
						int y = (int) motionEvent.getY();

						// Converts the touch point to layout coordinates by subtracting padding
						// and adding scroll. Example: x 120 with 20 left padding and scrollX 0
						// gives 100.
						x -= tagsTextview.getTotalPaddingLeft();
						y -= tagsTextview.getTotalPaddingTop();

						x += tagsTextview.getScrollX();
						y += tagsTextview.getScrollY();

						final Layout layout = tagsTextview.getLayout();
						final int line = layout.getLineForVertical(y);
						final int off = layout.getOffsetForHorizontal(line, x);

						final Editable buffer = tagsTextview.getEditableText();
						final ClickableImageSpan[] link = buffer.getSpans(off,
								off, ClickableImageSpan.class);
						// Only the first span found at the offset is reported.
						if (link.length != 0) {
							link[0].onClick();
						}
						return false;
					}
				});

		this.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(final View view, final MotionEvent motionEvent) {
				gestureDetectorForTagsTapping.onTouchEvent(motionEvent);
				// Returning false leaves normal EditText touch handling in place; the detector
				// only observes.
				return false;
			}
		});

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.TextView#onSelectionChanged(int, int)
	 */
	@Override
	protected void onSelectionChanged(int selStart, final int selEnd) {
		super.onSelectionChanged(selStart, selEnd);

		if (this.hasFocus()) {

			// A range selection collapses to its end, so tag text cannot be selected as a block.
			if (selStart != selEnd) {
				setSelection(selEnd);
			} else // both selection indices are the same
			{
				// A caret before the end sits among finished tags, so cursor and keyboard are
				// hidden. They are shown only at the end, where the unfinished tag is typed.
				if (selStart < length()) {
					setCursorVisible(false);

					final InputMethodManager imm = (InputMethodManager) getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getWindowToken(), 0);
				} else {
					setCursorVisible(true);

					final InputMethodManager imm = (InputMethodManager) getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(this, 0);
				}
			}
		}
	}

	/**
	 * Returns whether a tag is valid or not using the listener
	 * 
	 * @return true if the tag is valid or there's no listener to ask, false in
	 *         case it isn't
	 */
	private boolean isValidTag(final String tag) {
		// With no listener, every tag counts as valid.
		return this.onValidateTagListener != null ? this.onValidateTagListener
				.tagIsValid(tag) : true;
	}


	/**
	 * Converts a view into a bitmap
	 * 
	 * @param tagView
	 *            the view
	 * @return the bitmap
	 */
	private static Bitmap convertTagViewToBitmap(final View tagView) {
		// UNSPECIFIED lets the tag view take its content size, capped only by the max width set
		// earlier.
		final int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		tagView.measure(spec, spec);
		tagView.layout(0, 0, tagView.getMeasuredWidth(),
				tagView.getMeasuredHeight());
		final Bitmap b = Bitmap.createBitmap(tagView.getMeasuredWidth(),
				tagView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		final Canvas c = new Canvas(b);
		c.translate(-tagView.getScrollX(), -tagView.getScrollY());
		tagView.draw(c);
		tagView.setDrawingCacheEnabled(true);

		final Bitmap cacheBmp = tagView.getDrawingCache();
		// The returned bitmap is a mutable ARGB_8888 copy of the drawing cache.
		return cacheBmp.copy(Bitmap.Config.ARGB_8888, true);
	}

	/**
	 * Sets the tag text to the tagTextView and limits its width to 90% of
	 * this view's width
	 * 
	 * @param tagTextView
	 *            the textview
	 * @param tag
	 *            the tag
	 */
	private void setTagTextViewProperties(final TextView tagTextView,
			final String tag) {

		tagTextView.setText(tag);

		// Example: a view 500px wide caps tags at 450px. Before this view is laid out getWidth()
		// is 0, so no cap is set.
		if (this.getWidth() > 0) {
			tagTextView.setMaxWidth((int) (this.getWidth() * 0.9));
		}
	}

	/**
	 * Creates an invalid tag box for the tag provided
	 * 
	 * @param tag
	 *            the tag to show inside the box
	 * @return the box as a bitmap drawable
	 */
	private BitmapDrawable createInvalidTagBox(final String tag) {
		// The context must be an Activity or this cast throws. The layout ID must be set before
		// the first tag is drawn, since it starts at 0.
		final TextView tagTextView = (TextView) ((Activity) getContext())
				.getLayoutInflater()
				.inflate(this.invalidTagTextViewLayoutID, null);
		setTagTextViewProperties(tagTextView, tag);
		final Bitmap tagBitmap = convertTagViewToBitmap(tagTextView);

		final BitmapDrawable tagBitmapDrawable = new BitmapDrawable(
				getContext().getResources(), tagBitmap);
		// Bounds give the ImageSpan its size; a drawable without bounds is drawn with zero size.
		tagBitmapDrawable
				.setBounds(0, 0, tagBitmapDrawable.getIntrinsicWidth(),
						tagBitmapDrawable.getIntrinsicHeight());

		return tagBitmapDrawable;
	}

	/**
	 * Creates a valid tag box for the tag provided
	 * 
	 * @param tag
	 *            the tag to show inside the box
	 * @return the box as a bitmap drawable
	 */
	private BitmapDrawable createValidTagBox(final String tag) {
		final TextView tagTextView = (TextView) ((Activity) getContext())
				.getLayoutInflater()
				.inflate(this.validTagTextViewLayoutID, null);

		/*
		 * Place text, restrict max size, etc
		 */
		setTagTextViewProperties(tagTextView, tag);

		final Bitmap tagBitmap = convertTagViewToBitmap(tagTextView);

		final BitmapDrawable tagBitmapDrawable = new BitmapDrawable(
				getContext().getResources(), tagBitmap);
		tagBitmapDrawable
				.setBounds(0, 0, tagBitmapDrawable.getIntrinsicWidth(),
						tagBitmapDrawable.getIntrinsicHeight());

		return tagBitmapDrawable;
	}

	/**
	 * Removes all ClickableImageSpan from the EditText
	 */
	private void clearSpans() {
		// remove clickableSpans
		final Editable e = getText();
		// Only ClickableImageSpans are removed; other spans on the text stay.
		final ClickableImageSpan[] toRemoveSpans = e.getSpans(0,
				e.length(), ClickableImageSpan.class);
		for (final ClickableImageSpan remove : toRemoveSpans) {
			getText().removeSpan(remove);
		}
	}

	/**
	 * Notifies the listener that one of the existing spans over a tag has been
	 * tapped
	 * 
	 * @param span
	 *            the span tapped
	 */
	private void onTagClickableSpanTapped(final ClickableImageSpan span) {
		if (this.onTagTappedListener != null) {
			final int spanStart = getEditableText().getSpanStart(span);
			final int spanEnd = getEditableText().getSpanEnd(span);
			final String tag = getText().subSequence(spanStart, spanEnd)
					.toString();
			this.onTagTappedListener.onTagTapped(tag, spanStart, spanEnd);
		}
	}

	/**
	 * Updates the span that set the look of the tags. In case a tag is invalid,
	 * it changes its look
	 * 
	 * @param normalizedText
	 *            the normalized text to search tags from
	 */
	private void updateSpans(final String normalizedText) {
		final List<ClickableImageSpan> spans = new ArrayList<ClickableImageSpan>();
		final List<Integer> spansStarts = new ArrayList<Integer>();
		final List<Integer> spansEnds = new ArrayList<Integer>();

		/*
		 * Get the spans to add
		 */
		int tagStart = 0;
		final StringTokenizer tokenizer = new StringTokenizer(normalizedText,
				tagsSeparatorToken + "");
		while (tokenizer.hasMoreElements()) {
			final String tag = (String) tokenizer.nextElement();

			// Same rule as normalization: the unfinished last token gets no box.
			if (tokenizer.hasMoreElements()
					|| normalizedText.endsWith(tagsSeparatorToken + "")) {
				BitmapDrawable tagBox;
				if (isValidTag(tag)) {
					tagBox = createValidTagBox(tag);
				} else {
					tagBox = createInvalidTagBox(tag);
				}
				// Each span reports itself, so the tap listener gets the span's offsets and text
				// as they are at tap time.
				final ClickableImageSpan tagSpan = new ClickableImageSpan(tagBox) {
					@Override
					public void onClick() {
						onTagClickableSpanTapped(this);
					}
				};
				spans.add(tagSpan);
				spansStarts.add(tagStart);
				spansEnds.add(tag.length() + tagStart);
			}
			// Assumes exactly one separator after every tag, which normalizeTagsAndText
			// guarantees. Example: "ab cd " gives spans [0,2) and [3,5).
			tagStart += tag.length() + 1;

		}

		/*
		 * Clear current spans
		 */
		clearSpans();

		/*
		 * Add new spans
		 */
		for (int i = 0; i < spans.size(); i++) {
			// Exclusive at both ends, so typing next to a tag does not stretch its box over the
			// new characters.
			getText().setSpan(spans.get(i), spansStarts.get(i),
					spansEnds.get(i), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * Handles the logic to normalize the text and tags, supporting for example
	 * that tags don't have repeated tags (if such option if off), that tags
	 * have spans to make them look and work differently, etc
	 * 
	 * @param editable
	 *            the editable text
	 */
	private void normalizeTagsAndText(final Editable editable) {
		// setText below fires afterTextChanged again before it returns. That nested pass finds
		// resetingText true, clears it and skips normalizing, so the rewrite cannot loop.
		if (!this.resetingText) {
			/* replace all tokens to one */
			final String tagsSeparatorTokenString = tagsSeparatorToken
					+ "";
			// Every match of the superclass regex becomes one separator. Only one leading
			// separator is then dropped, and substring(1) relies on the separator being a single
			// character.
			String normalizedText = editable.toString().replaceAll(
					getWordsTokenizersRegex(), tagsSeparatorTokenString);

			if (normalizedText.startsWith(tagsSeparatorTokenString)) {
				normalizedText = normalizedText.substring(1);
			}

			/* Remove repeated tags */
			tags = new ArrayList<String>();
			final StringTokenizer tokenizer = new StringTokenizer(
					normalizedText, tagsSeparatorTokenString);
			final StringBuilder normalizedTextNonRepeatedTags = new StringBuilder();

			while (tokenizer.hasMoreElements()) {
				final String possibleTag = (String) tokenizer.nextElement();

				// Only tokens followed by a separator are complete tags. The last token without
				// one is still being typed; it is always kept and never added to tags. Example
				// with repeats off: "a b a c" becomes "a b c".
				if (tokenizer.hasMoreElements()
						|| normalizedText
								.endsWith(tagsSeparatorTokenString)) {
					if (allowRepeatedTags || !tags.contains(possibleTag)) {

						tags.add(possibleTag);
						normalizedTextNonRepeatedTags.append(possibleTag)
								.append(tagsSeparatorTokenString);
					}
				} else {
					normalizedTextNonRepeatedTags.append(possibleTag);
				}

			}
			normalizedText = normalizedTextNonRepeatedTags.toString();

			/*
			 * Replace the text only when normalizing changed it; the nested
			 * call caused by setText is skipped through resetingText
			 */

			if (!normalizedText.equals(editable.toString())) {
				this.resetingText = true;
				this.setText(normalizedText);

			}

			// Spans are applied after setText, because setText replaces the text the spans must
			// sit on.
			updateSpans(normalizedText);

		} else {
			this.resetingText = false;
		}

		/*
		 * Notify the listener of the tags changed
		 */
		notifyOnTagsChangedListener();

	}

	/**
	 * Notifies the listener (if any) about the change of the tags
	 */
	private void notifyOnTagsChangedListener() {
		if (this.onTagsChangedListener != null) {
			this.onTagsChangedListener.tagsChanged(this.tags);
		}

	}

	/**
	 * Gesture listener for tags solving all types of detection for the tags
	 * using this view
	 * 
	 * 
	 */
	private class TagsSpansGestureListener extends
			GestureDetector.SimpleOnGestureListener {
		/**
		 * The tagstextview to handle clicks over
		 */
		protected TouchableTagsCustomMultiAutoCompleteTextView tagsTextview;

		/**
		 * Defines this gesture listener parameters
		 * 
		 * @param tagsTextview
		 *            the tagstextview to handle clicks over
		 */
		public TagsSpansGestureListener(
				final TouchableTagsCustomMultiAutoCompleteTextView tagsTextview) {
			this.tagsTextview = tagsTextview;
		}
	}

	/**
	 * class used to normalizer the tags and text typed to avoid repeated,
	 * invalid tags, etc
	 * 
	 * 
	 */
	private class TextNormalizer implements TextWatcher {
		/**
		 * The view whose text and tags are normalized
		 */
		private TouchableTagsCustomMultiAutoCompleteTextView autoCompletionTextView;

		/**
		 * Defines this normalizer parameters
		 * 
		 * @param autoCompletionTextView
		 *            the completiontextview
		 */
		public TextNormalizer(
				final TouchableTagsCustomMultiAutoCompleteTextView autoCompletionTextView) {
			this.autoCompletionTextView = autoCompletionTextView;
		}

		@Override
		public void onTextChanged(final CharSequence s, final int start,
				final int before, final int count) {
		}

		@Override
		public void beforeTextChanged(final CharSequence s, final int start,
				final int count, final int after) {
		}

		@Override
		public void afterTextChanged(final Editable editable) {
			// Moves the caret to the end after every edit; onSelectionChanged treats that as the
			// editing position.
			this.autoCompletionTextView.setSelection(this.autoCompletionTextView.length());
			this.autoCompletionTextView.normalizeTagsAndText(editable);

		}
	}

	/**
	 * Image span that can react to taps
	 */
	private abstract class ClickableImageSpan extends ImageSpan {
		/**
		 * {@inheritDoc}
		 */
		public ClickableImageSpan(final Drawable b) {
			super(b);
		}

		/**
		 * Method invoked when the drawable linked to the span is clicked
		 */
		public abstract void onClick();
	}

	/**
	 * Interface that all listeners must implement to be informed when the tags
	 * changed
	 * 
	 */
	public interface OnTagsChangedListener {

		/**
		 * Method invoked when the tags changed in the view
		 * 
		 * @param tags
		 *            the new tags
		 */
		public void tagsChanged(List<String> tags);
	}

	/**
	 * Interface that all listeners must implement to be informed when a tag was
	 * tapped using this view
	 * 
	 */
	public interface OnTagTappedListener {

		/**
		 * Method invoked when the a tag was tappped in the view
		 * 
		 * @param tag
		 *            the tag tapped
		 * @param iniIndex
		 *            the tag tapped start index
		 * @param endIndex
		 *            the tag tapped end index
		 */
		public void onTagTapped(String tag, int iniIndex, int endIndex);

	}

	/**
	 * Interface that all listeners must implement to be informed when a tag
	 * needs to validated using the view
	 * 
	 */
	public interface OnValidateTagListener {

		/**
		 * Method invoked when the a tag must be validated before forming a span
		 * over it 
		 * 
		 * @param tag
		 *            the tag to be analized
		 * @return returns true if the tag is valid or you dont want to manage
		 *         this listener (so that it's always considered valid) or false
		 *         in any other case to hace it follow the invalid tag design
		 */
		public boolean tagIsValid(String tag);

	}

}
