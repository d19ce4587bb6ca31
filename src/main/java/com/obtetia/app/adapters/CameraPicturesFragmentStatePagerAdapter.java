/*
 * Supplies the pages of a photo pager: page 0 is a camera page while fewer than the maximum
 * pictures are held, followed by one image page per bitmap. addImage, removeImage and setImages
 * change the list and counters, then notify both the pager and an optional page indicator.
 * getItemPosition compares the counts before and after the latest change to decide which existing
 * fragments are kept and which are rebuilt. setMaxNumberOfPicturesTaken must be called first: with
 * the default 0 and an empty list the limit counts as reached and getCount is 0.
 */
package com.obtetia.app.adapters;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.obtetia.app.controllers.AddItemFragment;
import com.obtetia.app.controllers.CameraFrameFragment;
import com.obtetia.app.controllers.ImageFrameFragment;
import com.obtetia.app.widgets.pageindicator.PageIndicator;

import java.util.ArrayList;
import java.util.List;

public class CameraPicturesFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

	private AddItemFragment fragmentsController;

	private List<Bitmap> picturesTaken = new ArrayList<Bitmap>();

	private int maxNumberOfPicturesTaken;

	/**
	 * Count before the latest change, -1 until the first one; setImages sets it to size minus one
	 * so a bulk load looks like a single addition.
	 */
	private int numberOfPicturesTakenBefore = -1;

	private int numberOfPicturesTaken = 0;
	
	private PageIndicator pageIndicator;

	public CameraPicturesFragmentStatePagerAdapter(FragmentManager fm, AddItemFragment itemFragmentsController) {
		super(fm);

		this.fragmentsController = itemFragmentsController;
	}
	
	public List<Bitmap> getPicturesTaken()
	{
		return picturesTaken;
	}
	
	
	public void setMaxNumberOfPicturesTaken(int maxPicturesNumber) {
		this.maxNumberOfPicturesTaken = maxPicturesNumber;
	}
	
	public void setPageIndicator(PageIndicator indicator)
	{
		this.pageIndicator = indicator;
	}

	public boolean hasReachedImagesLimit()
	{
		// Exact equality: only a count equal to the maximum hides the camera page.
		return  picturesTaken.size() == maxNumberOfPicturesTaken;
	}
		


	@Override
	public Fragment getItem(int position) {
		Fragment fragment;
		
		boolean reachedLimit = hasReachedImagesLimit();
		
		// Example: with a maximum of 3 and 1 picture there are 2 pages, and position 1 maps to
		// index 0. At the limit, positions 0 to 2 map directly to indices 0 to 2.
		if(position == 0 && !reachedLimit)
		{
			// cam
			fragment = new CameraFrameFragment();
			((CameraFrameFragment)fragment).setListener(fragmentsController);
		}
		else
		{
			// image frames
			int index = position;
			
			if(!reachedLimit)
				index-= 1;
			
			fragment = new ImageFrameFragment();
			((ImageFrameFragment)fragment).setImage(picturesTaken.get(index));
			((ImageFrameFragment)fragment).setListener(fragmentsController);
		}
		return fragment;
	}

	@Override
	public int getCount() {
		// Below the limit one extra page holds the camera; for example, 2 pictures with a maximum
		// of 4 give 3 pages. This reads the counter, which only the three mutators keep in step
		// with the list.
		return hasReachedImagesLimit() ? maxNumberOfPicturesTaken : numberOfPicturesTaken+1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
	}
	
	public void setImages(List<Bitmap> images)
	{	
		// The given list is kept by reference, so later addImage and removeImage calls change the
		// caller's list.
		this.picturesTaken = images;
		numberOfPicturesTaken = images.size();
		numberOfPicturesTakenBefore = numberOfPicturesTaken -1;
		notifyDataSetChanged();
		if(pageIndicator != null)
			pageIndicator.notifyDataSetChanged();
	}
	
	public void addImage(Bitmap b)
	{
		numberOfPicturesTakenBefore = numberOfPicturesTaken;
		picturesTaken.add(b);
		numberOfPicturesTaken = picturesTaken.size();
		notifyDataSetChanged();
		if(pageIndicator != null)
			pageIndicator.notifyDataSetChanged();
	}

	public void removeImage(Bitmap bitmap) {
		numberOfPicturesTakenBefore = numberOfPicturesTaken;
		// Removes the first equal bitmap. If none matches, the counts before and after are equal,
		// which getItemPosition reads as a cancelled image.
		picturesTaken.remove(bitmap);
		numberOfPicturesTaken = picturesTaken.size();
		notifyDataSetChanged();
		if(pageIndicator != null)
			pageIndicator.notifyDataSetChanged();
	}
	
	@Override
	public int getItemPosition(Object object) {
		
		boolean canceledImage = (numberOfPicturesTakenBefore - numberOfPicturesTaken) == 0 ? true : false;
		
		// Example with a maximum of 3: going from 0 to 1 picture enters here, keeps the camera
		// page and older image pages, and rebuilds only the page of the last bitmap. Going from 2
		// to 3, or from 3 to 2, means the camera page appears or disappears, so the final return
		// rebuilds every page.
		if(canceledImage || !(numberOfPicturesTakenBefore == maxNumberOfPicturesTaken -1 || numberOfPicturesTakenBefore == maxNumberOfPicturesTaken))
		{
			if(!(numberOfPicturesTaken == maxNumberOfPicturesTaken) && numberOfPicturesTakenBefore < numberOfPicturesTaken)
			{
				
				if(object instanceof ImageFrameFragment)
				{
					ImageFrameFragment fragment = (ImageFrameFragment) object;
					if(picturesTaken.indexOf(fragment.getImage()) != (picturesTaken.size() -1))
					{
						return POSITION_UNCHANGED;
					}
					else
					{
						return POSITION_NONE;
					}
				}
				else
				{
					return POSITION_UNCHANGED;
				}
			}
			else if(!(numberOfPicturesTaken == maxNumberOfPicturesTaken) && numberOfPicturesTakenBefore > numberOfPicturesTaken)
			{
				if(object instanceof CameraFrameFragment)
				{
					return POSITION_UNCHANGED;
				}
				else
				{
					return POSITION_NONE;
				}
			}
		}

		return POSITION_NONE;
	}
	

}
