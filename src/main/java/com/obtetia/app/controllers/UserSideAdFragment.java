/*
 * Fills one side panel with an ad. The fragment looks up the ad for its reference through the
 * application's ads reference manager and inflates a clickable ad button into a container. Below
 * the button, an incentive sentence and a background image are picked by a generator seeded with
 * the reference number, so the same reference always gets the same pair. The view holder caches
 * the sentence and image views after inflation, and the font setup and the random picks read from
 * it, so populateViewHolder must run before them.
 */
package com.obtetia.app.controllers;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

import java.util.Random;

public class UserSideAdFragment extends OpportunitySideFragment {

    /**
     * Argument key under which create stores the reference and from which onCreateView reads it
     * back.
     */
    public static final String ARG_AD_REFERENCE = "adReference";

    /**
     * Content for this panel; create sets it through setContent, and onCreateView replaces it with
     * the copy read from the arguments.
     */
    AdReference adReference;

    /**
     * View holder
     */
    private ViewHolder viewHolder;

    /**
     * Create
     * @param adReference
     * @return
     */
    public static UserSideAdFragment create(AdReference adReference) {
        // The reference is both set directly and saved in the arguments, so a fragment that the
        // framework re-creates from its arguments still gets it in onCreateView.
        UserSideAdFragment userSideAdFragment = new UserSideAdFragment();
        userSideAdFragment.setContent(adReference);
        Bundle args = new Bundle();
        args.putSerializable(ARG_AD_REFERENCE, adReference);
        userSideAdFragment.setArguments(args);
        return userSideAdFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Create view holder
        viewHolder = new ViewHolder();
        // Precondition: the fragment was built through create, because the reference is read only
        // from the arguments.
        adReference = (AdReference)getArguments().getSerializable(ARG_AD_REFERENCE);

        // Inflate view
        View view = inflater.inflate(R.layout.usersidead_layout_browseopportunities, container, false);

        // Inflate ad button
        Ad ad = ObtetiaApplication.getInstance().getAdsReferenceManager().getAd(adReference);
        // When no ad is found for the reference, the button container keeps what the layout
        // declares, and only the sentence and background are set.
        if (ad != null) {
            AdInflater adInflater = new AdInflater(inflater);
            View adButtonView = adInflater.inflate(
                    ad,
                    R.layout.usersideadbutton_layout_browseopportunities,
                    (ViewGroup) view,
                    new AdContentBinder() {
                        // Only the call-to-action gets a view id; headline, main image and icon
                        // return null.
                        @Override
                        public Integer getHeadlineTextViewResourceId() {
                            return null;
                        }

                        @Override
                        public Integer getMainImageImageViewResourceId() {
                            return null;
                        }

                        @Override
                        public Integer getIconImageImageViewResourceId() {
                            return null;
                        }

                        @Override
                        public Integer getCTATextViewResourceId() {
                            return R.id.clickAd_button_browseOpportunities;
                        }
                    }
            );

            // Insert in view
            ((ViewGroup)view.findViewById(R.id.adButtonContainer_frameLayout_browseOpportunities)).removeAllViews();
            ((ViewGroup)view.findViewById(R.id.adButtonContainer_frameLayout_browseOpportunities)).addView(adButtonView);
        }

        // Populate view holder
        populateViewHolder(view);

        // Setup fonts
        setupFonts();

        // Randomize ad bottom texts
        Random randomGenerator = new Random(adReference.getReferenceNumber());
        // Headline
        TextView adSentenceTextView = (TextView)viewHolder.get(R.id.adSentence_textView_browseOpportunities);
        // Because the generator is seeded with the reference number, its draws depend only on that
        // number. The sentence is drawn first with nextInt(7), an index from 0 to 6, then the
        // background with nextInt(5), from 0 to 4. Reordering or adding draws changes which pair
        // each reference shows.
        int[] possibleSentenceStringIds = new int[] { R.string.adIncentive1_text_browseOpportunities, R.string.adIncentive2_text_browseOpportunities, R.string.adIncentive3_text_browseOpportunities, R.string.adIncentive4_text_browseOpportunities, R.string.adIncentive5_text_browseOpportunities, R.string.adIncentive6_text_browseOpportunities, R.string.adIncentive7_text_browseOpportunities };
        adSentenceTextView.setText(getString(possibleSentenceStringIds[randomGenerator.nextInt(possibleSentenceStringIds.length)]));
        // Image
        ImageView adBackgroundImageView = (ImageView)viewHolder.get(R.id.userSideAdBackgroundImage_imageView_browseOpportunities);
        int[] possibleBackgroundImageIds = new int[] { R.drawable.adbottom_background1, R.drawable.adbottom_background2, R.drawable.adbottom_background3, R.drawable.adbottom_background4, R.drawable.adbottom_background5 };
        adBackgroundImageView.setImageResource(possibleBackgroundImageIds[randomGenerator.nextInt(possibleBackgroundImageIds.length)]);

        // We're done
        return view;
    }

    /**
     * Update view holder
     *
     * @param view
     */
    public void populateViewHolder(View view) {
        // Caches the two views that setupFonts and onCreateView later fetch by id; both ids must
        // exist in the inflated layout.
        viewHolder.putViewFromParent(view, R.id.adSentence_textView_browseOpportunities);
        viewHolder.putViewFromParent(view, R.id.userSideAdBackgroundImage_imageView_browseOpportunities);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public OpportunitySideContent getContent() {
        return adReference;
    }

    @Override
    public void setContent(OpportunitySideContent opportunitySideContent) {
        // Any content that is not an AdReference makes this cast throw ClassCastException.
        adReference = (AdReference)opportunitySideContent;
    }

    /**
     * Setup fonts
     */
    private void setupFonts() {

        // Set font
        Typeface fontLight = FontCache.getFont("roboto-light.ttf", getActivity());

        // Set fonts - light
        TextView textView = (TextView)viewHolder.get(R.id.adSentence_textView_browseOpportunities);
        // Only the incentive sentence gets the light Roboto face, which is loaded through the font
        // cache.
        textView.setTypeface(fontLight);
    }
}
