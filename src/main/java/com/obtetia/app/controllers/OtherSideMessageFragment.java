/*
 * Shows a Message on one side of the swap view and picks a layout by its type. Loading,
 * no-more-opportunities and swipe-to-start messages each get a fixed layout; every other type gets
 * a generic layout whose text view shows the message text in the light Roboto font. create() puts
 * the message both on the field and in the arguments, and onCreateView reads it back from the
 * arguments.
 */
package com.obtetia.app.controllers;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtetia.app.R;
import com.obtetia.app.models.entities.Message;
import com.obtetia.app.models.entities.OpportunitySideContent;
import com.obtetia.app.utils.FontCache;
import com.obtetia.app.utils.ViewHolder;

/**
 * Fragment containing opportunity that displays message
 */
public class OtherSideMessageFragment extends OpportunitySideFragment {

    private ViewHolder viewHolder;

    // Actual message
    public static final String ARG_MESSAGE = "message";
    Message message;


    /**
     * Create a new instance of OtherSideMessageFragment, adding the message as an argument.
     */
    public static OtherSideMessageFragment create(Message message) {
        OtherSideMessageFragment fragment = new OtherSideMessageFragment();
        // Setting the field here lets getContent() answer before onCreateView runs.
        fragment.setContent(message);
        // Supply message as an argument.
        Bundle args = new Bundle();
        args.putSerializable(ARG_MESSAGE, message);
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        viewHolder = new ViewHolder();

        // The copy in the arguments is used because it survives fragment recreation.
        message = (Message) getArguments().getSerializable(ARG_MESSAGE);

        View rootView;

        // The three fixed layouts show no message text, so they need no view registration and no
        // font setup.
        if (message.getMessageType() == Message.MessageType.LOADING_OPPORTUNITIES_OTHER_SIDE) {
            rootView = inflater.inflate(R.layout.othersideloadingopportunities_layout_browseopportunities, container, false);
        } else if (message.getMessageType() == Message.MessageType.NO_MORE_OPPORTUNITIES_OTHER_SIDE) {
            rootView = inflater.inflate(R.layout.othersidenomoreopportunities_layout_browseopportunities, container, false);
        } else if (message.getMessageType() == Message.MessageType.SWIPE_TO_START) {
            rootView = inflater.inflate(R.layout.othersidefirstopportunity_layout_browseopportunities, container, false);
        } else {

            rootView = inflater.inflate(R.layout.othersidemessage_layout_browseopportunities, container, false);

            // Only this generic branch registers views, so viewHolder stays empty for the three
            // fixed layouts.
            populateViewHolder(rootView);
            setupFonts();

            TextView messageTextView = (TextView) viewHolder.get(R.id.otherSideMessage_textView_browseOpportunities);
            messageTextView.setText(message.getText());
        }


        return rootView;
    }



    public void populateViewHolder(View rootView) {

        // Repeats the exclusion of two types. Within onCreateView it is only reached from the
        // generic branch, where neither of them can occur.
        if (message.getMessageType() != Message.MessageType.LOADING_OPPORTUNITIES_OTHER_SIDE &&
                message.getMessageType() != Message.MessageType.NO_MORE_OPPORTUNITIES_OTHER_SIDE) {
            viewHolder.putViewFromParent(rootView, R.id.otherSideMessage_textView_browseOpportunities);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Returns null before onCreateView has run, and an empty holder when one of the fixed layouts
     * was used.
     */
    public ViewHolder getViewHolder() {
        return viewHolder;
    }


    // OpportunitySideContent


    @Override
    public OpportunitySideContent getContent() {
        return message;
    }

    @Override
    public void setContent(OpportunitySideContent message) {
        this.message = (Message) message;
    }




    // Typeface


    private void setupFonts() {
        Typeface robotoLightTypeface = FontCache.getFont("roboto-light.ttf", this.getActivity());

        // Message text
        TextView previewTitleTextView = (TextView) viewHolder.get(R.id.otherSideMessage_textView_browseOpportunities);
        previewTitleTextView.setTypeface(robotoLightTypeface);
    }


}
