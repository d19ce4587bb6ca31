/*
 * Builds an optional sign-up form for date of birth, gender and phone number, and hands what the
 * user enters to a listener. After inflation, onFinishInflate caches the child views in the view
 * holder, fills the gender spinner and the sorted dial-code spinner, and wires the clicks; every
 * later step reads views from that holder, so it must be filled first. Values given through the
 * setters appear in the form only when update() runs, while the update button and saveState() push
 * field contents back to the listener. Losing window focus or being detached also calls
 * saveState(), and the date picker writes its result into the birth date field through onDateSet.
 */
package com.obtetia.app.views;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.obtetia.app.R;
import com.obtetia.app.adapters.DialingCodeSpinnerAdapter;
import com.obtetia.app.adapters.GenderSpinnerAdapter;
import com.obtetia.app.contracts.controllers.SignUpExtraViewInterface;
import com.obtetia.app.contracts.views.SignUpExtraViewListener;
import com.obtetia.app.controllers.DatePickerFragment;
import com.obtetia.app.controllers.WhyExtraDialogFragment;
import com.obtetia.app.models.entities.Gender;
import com.obtetia.app.utils.Pair;
import com.obtetia.app.utils.ViewHolder;
import com.obtetia.app.widgets.ExtendedFrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**-------------------------------------------------------------------------------------------------
* The sign up extra view. This view is responsible for retrieving some of the user information. The
* user may choose to input his date of birth, gender and phone number.
*-------------------------------------------------------------------------------------------------*/
public class SignUpExtraView extends ExtendedFrameLayout implements SignUpExtraViewInterface, DatePickerDialog.OnDateSetListener
{
	/**
	 * One holder per instance, so each inflate puts only its own views into it.
	 */
	private ViewHolder viewHolder = new ViewHolder();
		
	/**
	 * Receives the form values and the update, skip and terms events; the update and skip handlers
	 * and saveState() call it without a null check, so it must be set before any of them runs.
	 */
	private SignUpExtraViewListener listener;
	
	/**
	 * Drives whether the activity's progress container is shown; it changes only through
	 * setUpdatingInformation.
	 */
	private boolean updatingInformation = false;
	
	/**
	 * Together with gender and phoneNumber, holds a value given by a setter until update() copies
	 * it into the form; a null value leaves its widget untouched.
	 */
	private String dateOfBirth;
	
	private Gender gender;
	
	private String phoneNumber;
	
// Constructors

	public SignUpExtraView(Context context)
	{
		super(context);
	}
	
	public SignUpExtraView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public SignUpExtraView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

// SignUpExtra Private Methods
	
	private void populateViewHolder()
	{
		// Each id that a later method reads from the holder must be added here first.
		viewHolder.putViewFromParent(this, R.id.tos_textView_signUpExtra);
		viewHolder.putViewFromParent(this, R.id.gender_spinner_signUpExtra);
		viewHolder.putViewFromParent(this, R.id.phoneDialCode_spinner_signUpExtra);
		viewHolder.putViewFromParent(this, R.id.dateOfBirth_editText_signUpExtra);
		viewHolder.putViewFromParent(this, R.id.updateInfo_button_signUpExtra);
		viewHolder.putViewFromParent(this, R.id.phoneNumber_editText_signUpExtra);
		viewHolder.putViewFromParent(this, R.id.skip_button_signUpExtra);
		viewHolder.putViewFromParent(this, R.id.whyExtraInfo_textView_signUpExtra);
	}
	
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		
		// Edit mode is the layout preview, where setup that needs resources, the telephony service
		// and an activity context is skipped.
		if( ! isInEditMode())
		{
			populateViewHolder();
			formatFonts();
			correctSpinnerPaddings();
			setSpinners();
			setButtonsActions();
		}
	}

	private void formatFonts()
	{
		// getText keeps any styling spans in the resource text, which getString would drop.
		CharSequence tosText = getContext()
							   .getText(R.string.tos_textView_text_signUpExtra);
		TextView tosTextView = (TextView) viewHolder.get(R.id.tos_textView_signUpExtra);
		tosTextView.setText(tosText);
	}
	
	private void correctSpinnerPaddings()
	{
		Spinner genderSpinner = (Spinner) viewHolder.get(R.id.gender_spinner_signUpExtra);
		Spinner countryDialingCodesSpinner = (Spinner) viewHolder
											 .get(R.id.phoneDialCode_spinner_signUpExtra);
		
		// Replaces only the left padding with a dimension resource, truncated to whole pixels, and
		// keeps the other three sides; the dial-code spinner below copies those three sides from
		// the gender spinner.
		genderSpinner.setPadding((int) getResources().getDimension(R.dimen
								 .spinnerCorrectDrawablePadding_singForms), 
								 genderSpinner.getPaddingTop(), 
								 genderSpinner.getPaddingRight(), 
								 genderSpinner.getPaddingBottom());
		
		countryDialingCodesSpinner.setPadding((int) getResources().getDimension(R.dimen
											  .spinnerCorrectDrawablePadding_singForms), 
											  genderSpinner.getPaddingTop(), 
											  genderSpinner.getPaddingRight(), 
											  genderSpinner.getPaddingBottom());
	}
	
	private void setSpinners()
	{
		setGenderSpinnerValues();
		setCountryDialingCodesSpinnerValues();
	}

	private void setGenderSpinnerValues()
	{
		Spinner genderSpinner = (Spinner) viewHolder.get(R.id.gender_spinner_signUpExtra);
		GenderSpinnerAdapter spinnerAdapter = new GenderSpinnerAdapter(getContext(), 
							    						 R.layout.item_spinner_layout_signforms);
		genderSpinner.setAdapter(spinnerAdapter);
		spinnerAdapter.setDropDownViewResource(R.layout.dropdown_spinner_layout_signforms);
	    genderSpinner.setSelection(spinnerAdapter.getCount());
	}
	
	private void setCountryDialingCodesSpinnerValues()
	{
		Spinner phoneSpinner = (Spinner) viewHolder.get(R.id.phoneDialCode_spinner_signUpExtra);
		
		// The resource array is copied into a list so that Collections.sort can order it.
		List<String> dialCodes = new ArrayList<String>();
		
		String[] entries;
		
		entries = getResources()
				  .getStringArray(R.array.countryDialingCodes_Spinner_entries_signUpExtra);
		
		for(String dialCode : entries)
		{
			dialCodes.add(dialCode);
		}
		
		// For an entry with no comma, indexOf returns -1, so the substring starts at 0 and the
		// whole entry is compared; when two entries have the same text after the comma, compareTo
		// returns 0 and the stable sort keeps their resource order.
		Collections.sort(dialCodes, new Comparator<String>()
		{
    		@Override
    		// Sorts the entries by the text after the first comma (the country part)
    		public int compare(String s1, String s2)
    		{
    			return s1.substring(s1.indexOf(",") + 1).compareTo(s2.substring(s2.indexOf(",") + 1));
    		}
		});
		
		// The adapter takes an array, so the sorted list is copied back in list order; adapter
		// positions therefore follow the sorted order.
		String[] orderedAlphabethicallyDialCodes = new String[dialCodes.size()];
		int i = 0;
		
		for(String dialCode : dialCodes)
		{
			orderedAlphabethicallyDialCodes[i++] = dialCode;
		}
		
		DialingCodeSpinnerAdapter spinnerAdapter = new DialingCodeSpinnerAdapter(getContext(),
								R.layout.item_spinner_layout_signforms, orderedAlphabethicallyDialCodes);
		phoneSpinner.setAdapter(spinnerAdapter);
		spinnerAdapter.setDropDownViewResource(R.layout.dropdown_spinner_layout_signforms);
		
		// Runs after the adapter is set, because the chosen index refers to the sorted array held
		// by that adapter.
		setCountryDialingCodesSpinnerDefaultValue(phoneSpinner, orderedAlphabethicallyDialCodes);
	}
	
	private void setCountryDialingCodesSpinnerDefaultValue(Spinner s, String[] dialCodes)
	{
		boolean found = false;
		int codeIndex;
		
		TelephonyManager manager = (TelephonyManager) getContext()
								   .getSystemService(Context.TELEPHONY_SERVICE);
		// Uppercased and trimmed so it can match the trimmed second comma-separated field of an
		// entry.
		String countryID = manager.getSimCountryIso().toUpperCase().trim();
		
		// The loop stops at the first match, but the update step runs once more after found is
		// set, so codeIndex ends one past the match. For example, a match at index 3 leaves
		// codeIndex at 4 and index 3 is selected. Every entry checked must contain a comma, since
		// split(",")[1] is read.
		for(codeIndex = 0; codeIndex < dialCodes.length && ! found; codeIndex++)
		{
			if(dialCodes[codeIndex].split(",")[1].trim().equals(countryID))
			{
				found = true;
			}
		}
		
		// With no match, for example when the SIM reports no country, the spinner keeps its
		// current selection.
		if(found)
		{
			s.setSelection(codeIndex - 1);
		}
	}
	
	private void setButtonsActions()
	{
		EditText birthdayText = (EditText) viewHolder.get(R.id.dateOfBirth_editText_signUpExtra);
		// Tapping the birth date field opens a date picker, and the result comes back through
		// onDateSet.
		birthdayText.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showBirthdayPicker();
			}
		});
		
		Button updateInfoButton = (Button) viewHolder.get(R.id.updateInfo_button_signUpExtra);
		updateInfoButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String dialCode = "";
				
				EditText dateOfBirthField = (EditText) viewHolder
											.get(R.id.dateOfBirth_editText_signUpExtra);
				
				Spinner phoneDialCodeSpinner = (Spinner) viewHolder
											   .get(R.id.phoneDialCode_spinner_signUpExtra);
				// If the spinner is missing, dialCode stays empty and the phone number starts with
				// a single space.
				if(phoneDialCodeSpinner != null)
				{
					int phoneCodeIndex = phoneDialCodeSpinner.getSelectedItemPosition();
					String phoneCode = ((String) phoneDialCodeSpinner.getAdapter()
									   .getItem(phoneCodeIndex));
					// The dial code is the selected entry up to its first space, so each entry
					// must contain a space; otherwise indexOf gives -1 and substring throws.
					dialCode = phoneCode.substring(0, phoneCode.indexOf(" "));
				}
				
				Spinner genderSpinner = (Spinner) viewHolder.get(R.id.gender_spinner_signUpExtra);
				int genderIndex = genderSpinner.getSelectedItemPosition();
				
				Pair<String, Gender> itemGender = ((GenderSpinnerAdapter) genderSpinner.getAdapter())
												   .getItem(genderIndex);
				
				EditText phoneNumberField = (EditText) viewHolder.get(R.id
															  .phoneNumber_editText_signUpExtra);

				listener.setDateOfBirth(dateOfBirthField.getText().toString());
				listener.setGender(itemGender.getSecond());
				// An empty phone field is reported as null rather than as a bare dial code.
				// Otherwise the number is the dial code, one space and the typed text, so "+44"
				// and "7700" give "+44 7700".
				if(phoneNumberField.getText().toString().isEmpty())
				{
					listener.setPhoneNumber(null);
				}
				else
				{
					listener.setPhoneNumber(dialCode + " " + phoneNumberField.getText().toString());
				}
				
				// Called last, after the three setters, so the listener already holds every value
				// when it handles the update.
				listener.onUpdateInformation();
			}
		});
		
		Button skipButton = (Button) viewHolder.get(R.id.skip_button_signUpExtra);
		skipButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				listener.onSkipUpdateInformation();
			}
		});
		
		viewHolder.get(R.id.whyExtraInfo_textView_signUpExtra).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				WhyExtraDialogFragment whyExtraDialogFragment = WhyExtraDialogFragment.newInstance();
				// The context must be an Activity, since its fragment manager hosts the
				// explanation dialog; showBirthdayPicker relies on the same cast.
				whyExtraDialogFragment.show(((Activity) getContext()).getFragmentManager()
							 							     .beginTransaction(), 
							 							     WhyExtraDialogFragment.TAG);
			}
		});
		
		viewHolder.get(R.id.tos_textView_signUpExtra).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Unlike the other handlers, this one checks the listener and does nothing when it
				// is unset.
				if(listener != null)
				{
					listener.onTermsAndConditions();
				}
			}
		});
	}
	
	private void showBirthdayPicker()
	{
		Activity activity = (Activity) getContext();
		
		DatePickerFragment datePickerFragment = new DatePickerFragment();
		// This view is the date-set listener, so onDateSet fills the birth date field when the
		// user confirms.
		datePickerFragment.setListener(SignUpExtraView.this);

		datePickerFragment.show(activity.getFragmentManager(), "datePicker");
	}
	
	private void showOrHideInProgressDialog()
	{
		Activity activity = (Activity) getContext();

		if(activity != null)
		{
			// The progress container is looked up in the whole activity, not inside this view, so
			// it must exist in the enclosing layout.
			FrameLayout progressBar = (FrameLayout) activity
									  .findViewById(R.id
									   .progressBarContainer_frameLayout_swappflowauthenticator);
			if(updatingInformation)
			{
				progressBar.setVisibility(View.VISIBLE);
			}
			else
			{
				progressBar.setVisibility(View.GONE);
			}
		}
	}
	
// SignUpExtraViewInterface methods
// ----------------------------------------------------------------------------------------------------------
	
	public void saveState()
	{
		// Getting current data
		EditText dateOfBirthField = (EditText) viewHolder
									.get(R.id.dateOfBirth_editText_signUpExtra);
		EditText phoneNumberField = (EditText) viewHolder
									.get(R.id.phoneNumber_editText_signUpExtra);
		Spinner genderSpinner = (Spinner) viewHolder.get(R.id.gender_spinner_signUpExtra);
		
		int genderIndex = genderSpinner.getSelectedItemPosition();
		Pair<String, Gender> itemGender = ((GenderSpinnerAdapter) genderSpinner.getAdapter())
										   .getItem(genderIndex);
		
		// Persisting data
		listener.setDateOfBirth(dateOfBirthField.getText().toString());
		listener.setGender(itemGender.getSecond());
		// Unlike the update button, this passes the raw phone field text, with no dial code, and
		// an empty field goes through as an empty string.
		listener.setPhoneNumber(phoneNumberField.getText().toString());
	}
	
	@Override
	public void update()
	{
		// Updating data
		if(dateOfBirth != null)
		{
			EditText dateOfBirthField = (EditText) viewHolder
										.get(R.id.dateOfBirth_editText_signUpExtra);
			dateOfBirthField.setText(dateOfBirth);
		}
		
		if(gender != null)
		{
			Spinner genderSpinner = (Spinner) viewHolder.get(R.id.gender_spinner_signUpExtra);
			// The adapter maps the stored gender back to its position so the spinner can show it.
			int position = ((GenderSpinnerAdapter) genderSpinner.getAdapter()).getPosition(gender);
	    	genderSpinner.setSelection(position);
		}
		
		if(phoneNumber != null)
		{
			EditText phoneNumberField = (EditText) viewHolder
										.get(R.id.phoneNumber_editText_signUpExtra);
			phoneNumberField.setText(phoneNumber);
		}
	}
	
	@Override
	public void setUpdatingInformation(boolean updatingInformation)
	{
		this.updatingInformation = updatingInformation;
		// The new flag takes effect on the progress container at once.
		showOrHideInProgressDialog();
	}

	@Override
	public void setDateOfBirth(String dateOfBirth)
	{
		this.dateOfBirth = dateOfBirth;
	}
	
	@Override
	public void setGender(Gender gender)
	{
		this.gender = gender;
	}
	
	@Override
	public void setPhoneNumber(String phoneNumber)
	{
		this.phoneNumber = phoneNumber;
	}
	
	@Override
	public void setListener(SignUpExtraViewListener listener)
	{
		this.listener = listener;
	}
	
// View lifecycle callbacks
// ------------------------------------------------------------------------------------------------------
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus)
	{
		// Current field values go to the listener when focus is lost, so update() can put them
		// back later.
		if( ! hasWindowFocus)
		{
			saveState();
		}
		
		super.onWindowFocusChanged(hasWindowFocus);
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		// Values are pushed before the superclass detaches the view.
		saveState();
		
		super.onDetachedFromWindow();
	}

// DatePickerDialog.OnDateSetListener implementation
// ----------------------------------------------------------------------------------------------------------

	@Override
	public void onDateSet(DatePicker datePicker, int year, int month, int day)
	{
		StringBuilder sb = new StringBuilder();
		
		sb.append(year).append("-");
		
		// DatePickerDialog gives a zero-based month, so one is added, and month and day are padded
		// to two digits; year 1990, month 0, day 5 gives "1990-01-05".
		if(month + 1 < 10)
		{
			sb.append("0");
		}
		sb.append(month + 1).append("-");
		
		if(day < 10)
		{
			sb.append("0");
		}
		sb.append(day);
		
		// Looked up directly rather than through the holder; both reach the same child.
		EditText birthdayText = (EditText) findViewById(R.id.dateOfBirth_editText_signUpExtra);
		birthdayText.setText(sb.toString());
	}	
} // SignUpExtraView
