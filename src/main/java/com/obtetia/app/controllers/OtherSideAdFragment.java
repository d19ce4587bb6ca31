/*
 * Shows an ad on one side of the swap view. create() puts the AdReference both on the field and in
 * the fragment arguments, and onCreateView reads it back from the arguments, so a fragment
 * recreated by the system still finds it. The reference is resolved to an Ad through the
 * application's ads reference manager. If an ad is found, it is inflated with a binder that maps
 * its headline, image and icon to view IDs, and placed into the container. The title view then
 * gets the light Roboto font.
 */
package com.obtetia.app.controllers;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtetia.app.R;
import com.obtetia.app.ObtetiaApplication;
import com.obtetia.app.ads.AdContentBinder;
import com.obtetia.app.ads.ads.Ad;
import com.obtetia.app.ads.ads.AdReference;
import com.obtetia.app.ads.inflaters.AdInflater;
import com.obtetia.app.models.entities.OpportunitySideContent;
import com.obtetia.app.utils.FontCache;
import com.obtetia.app.utils.ViewHolder;

/**
 * Fragment containing opportunity that displays Ad
 */
public class OtherSideAdFragment extends OpportunitySideFragment {

    private ViewHolder viewHolder;


    // Ad attributes
    public static final String ARG_AD_REFERENCE = "adReference";
    /**
     * Package-private so the OpportunitySideFragment contract can read and replace it through
     * getContent and setContent.
     */
    AdReference adReference;


    /**
     * Create a new instance of OtherSideAdFragment
     */
    public static OtherSideAdFragment create(AdReference adReference) {
        OtherSideAdFragment fragment = new OtherSideAdFragment();
        // Setting the field here lets getContent() answer before any view has been created.
        fragment.setContent(adReference);

        // Supply ad reference as an argument.
        Bundle args = new Bundle();
        args.putSerializable(ARG_AD_REFERENCE, adReference);
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Model
        viewHolder = new ViewHolder();

        // Overwrites the field with the copy kept in the arguments, which is the one that survives
        // fragment recreation.
        adReference = (AdReference) getArguments().getSerializable(ARG_AD_REFERENCE);
        View rootView = inflater.inflate(R.layout.adcontainer_layout_browseopportunities, container, false);

        // Ad
        Ad adToShow = ObtetiaApplication.getInstance().getAdsReferenceManager().getAd(adReference);
        // When no Ad is found for the reference, the container keeps whatever the layout holds by
        // default.
        if (adToShow != null) {
            AdInflater adInflater = new AdInflater(inflater);
            View adView = adInflater.inflate(adToShow, R.layout.othersidead_layout_browseopportunities, (ViewGroup) rootView, new AdContentBinder() {
                @Override
                public Integer getHeadlineTextViewResourceId() {
                    return R.id.adTitle_textView_browseOpportunities;
                }

                @Override
                public Integer getMainImageImageViewResourceId() {
                    return R.id.adImage_imageView_browseOpportunities;
                }

                @Override
                public Integer getIconImageImageViewResourceId() {
                    return R.id.adIconImage_imageView_browseOpportunities;
                }

                @Override
                public Integer getCTATextViewResourceId() {
                    // Returning null gives no call-to-action view ID, so the ad layout binds only
                    // the headline, main image and icon.
                    return null;
                }
            });
            ((ViewGroup)rootView.findViewById(R.id.adContainer_frameLayout_browseOpportunities)).removeAllViews();
            ((ViewGroup)rootView.findViewById(R.id.adContainer_frameLayout_browseOpportunities)).addView(adView);
        }

        // Runs after the ad view has been added, because the title ID looked up here is the
        // headline view that the binder points into the ad layout.
        populateViewHolder(rootView);
        setupFonts();

        return rootView;
    }


    public void populateViewHolder(View rootView) {
        viewHolder.putViewFromParent(rootView, R.id.adTitle_textView_browseOpportunities);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    // OpportunitySideContent


    @Override
    public OpportunitySideContent getContent() {
        return adReference;
    }

    @Override
    public void setContent(OpportunitySideContent adReference) {
        this.adReference = (AdReference) adReference;
    }




    // Typeface


    private void setupFonts() {
        Typeface robotoLightTypeface = FontCache.getFont("roboto-light.ttf", this.getActivity());

        // Ad
        TextView adTitleTextView = (TextView) viewHolder.get(R.id.adTitle_textView_browseOpportunities);
        adTitleTextView.setTypeface(robotoLightTypeface);
    }

}
