/*
 * Spinner adapter over "code,country" strings that reformats each item when it is read; the count
 * and ids pass through unchanged.
 */
package com.obtetia.app.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

public class DialingCodeSpinnerAdapter extends ArrayAdapter<String>
{

	public DialingCodeSpinnerAdapter(Context context, int resource, String[] objects)
	{
		super(context, resource,objects);
	}

	@Override
	public int getCount()
	{
		return super.getCount();
	}

	@Override
	public String getItem(int position)
	{
		// For example, "44,UK" yields "+44 (UK)"; an entry without a comma throws
		// ArrayIndexOutOfBoundsException at index 1.
		String[] codeCountryPair = super.getItem(position).split(",");
		return new StringBuilder("+").append(codeCountryPair[0]).append(" (").append(codeCountryPair[1]).append(")").toString();
	}

	@Override
	public long getItemId(int position)
	{
		return super.getItemId(position);
	}

	

}
