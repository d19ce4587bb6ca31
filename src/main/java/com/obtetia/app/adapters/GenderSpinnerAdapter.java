/*
 * Spinner adapter over five label and gender pairs built from string resources: male, female,
 * other, an unspecified entry and a label entry, the last two with a null gender. getCount hides
 * the final pair, so the label is never listed as a row, yet getItem still returns it and
 * getPosition(null) returns its index. Row text is always taken from the array.
 */
package com.obtetia.app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obtetia.app.R;
import com.obtetia.app.models.entities.Gender;
import com.obtetia.app.utils.Pair;

public class GenderSpinnerAdapter extends ArrayAdapter<Pair<String,Gender>>
{
	
	private Pair<String, Gender> values[];
	
	@SuppressWarnings("unchecked")
	public GenderSpinnerAdapter(Context context, int textViewResourceId)
	{
		super(context, textViewResourceId);
		
		values = new Pair[] { new Pair<String, Gender>(context.getResources().getString(R.string.genderMale_spinnerItem_entry_signUpExtra), Gender.MALE),
				new Pair<String, Gender>(context.getResources().getString(R.string.genderFemale_spinnerItem_entry_signUpExtra), Gender.FEMALE),
				new Pair<String, Gender>(context.getResources().getString(R.string.genderOther_spinnerItem_entry_signUpExtra), Gender.OTHER),
				new Pair<String, Gender>(context.getResources().getString(R.string.genderUnspecified_spinnerItem_entry_signUpExtra), null),
				new Pair<String, Gender>(context.getResources().getString(R.string.genderLabel_spinnerItem_entry_signUpExtra), null),
				};
		
		// Also fills ArrayAdapter's own list, so super.getView has an item to bind before its text
		// is replaced.
		super.addAll(values);
	}

	@Override
	public int getCount()
	{
		// Five pairs minus the hidden label leave four rows, at positions 0 to 3.
		return super.getCount() - 1;
	}

	@Override
	public Pair getItem(int position)
	{
		// Reads the array, so position 4 still returns the label pair even though it is not
		// counted.
		return values[position];
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{	
		TextView label = (TextView) super.getView(position, convertView, parent);
		// super.getView fills the text from the item, and this replaces it with the pair's display
		// string.
		label.setText( values[position].getFirst());
		return label;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		TextView label = (TextView) super.getDropDownView(position, convertView, parent);
		label.setText(values[position].getFirst());
		return label;
	}
	
	public int getPosition(Gender value)
	{
		int position;
		
		// A null value returns the index of the label entry, the last of the two null entries.
		if(value == null)
			position = values.length - 1;
		else
		{
			position = 0;
			boolean found = false;
			
			for(int i = 0; i< values.length && !found; i++)
			{
				Pair<String, Gender> entry = values[i];
				
				// Stops at the first equal gender; for example, FEMALE gives 1.
				if(entry.getSecond().equals(value))
				{
					position = i;
					found = true;
				}
			}
			
			if(!found)
			{
				position = -1;
			}
		}
		
		return position;
	}
}
