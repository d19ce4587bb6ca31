/*
 * Renders a message card for the viewer's side of the opportunity browser, picking one of four
 * layouts by the message type: a loading placeholder, a no-more-opportunities card with a share
 * button, a no-items card with an add-item button, or a plain text card for any other type. As
 * with the item card, create puts the message in both the field and the arguments, and
 * onCreateView reads it back from the arguments. populateViewHolder registers only the view that
 * the chosen layout holds, so it must run after inflation and before any viewHolder.get. The
 * add-item button asks the server whether the email is verified before handing control to the
 * hosting activity.
 */
package com.obtetia.app.controllers;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obtetia.app.R;
import com.obtetia.app.ObtetiaApplication;
import com.obtetia.app.analytics.EventTracker;
import com.obtetia.app.contracts.views.BrowseOpportunitiesListener;
import com.obtetia.app.daos.UserDAO;
import com.obtetia.app.models.entities.Message;
import com.obtetia.app.models.entities.OpportunitySideContent;
import com.obtetia.app.models.entities.User;
import com.obtetia.app.utils.FontCache;
import com.obtetia.app.utils.ViewHolder;

public class UserSideMessageFragment extends OpportunitySideFragment {
    public static final String ARG_MESSAGE = "message";

    Message message;

    private ViewHolder viewHolder;

    public static UserSideMessageFragment create(Message message) {
        UserSideMessageFragment fragment = new UserSideMessageFragment();
        fragment.setContent(message);
        Bundle args = new Bundle();
        args.putSerializable(ARG_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        viewHolder = new ViewHolder();

        // Reading from the arguments rather than the field keeps the message after Android
        // recreates the fragment with an empty field.
        message = (Message) getArguments().getSerializable(ARG_MESSAGE);

        View rootView = null;

        // The loading layout gets no ViewHolder entries and no listeners, so its card is static.
        if(message.getMessageType() == Message.MessageType.LOADING_OPPORTUNITIES_USER_SIDE) {
            rootView = inflater.inflate(R.layout.usersideloadingopportunities_layout_browseopportunities, container, false);
        } else if(message.getMessageType() == Message.MessageType.NO_MORE_OPPORTUNITIES_USER_SIDE) {
            rootView = inflater.inflate(R.layout.usersidenomoreopportunities_layout_browseopportunities, container, false);

            populateViewHolder(rootView);

            Button shareHelpButton = (Button)viewHolder.get(R.id.shareAndHelp_button_browseOpportunities);
            shareHelpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tracking happens first. The ACTION_SEND intent then lets the system pick an
                    // app that accepts plain text, and it carries the localized share text.
                    EventTracker.track(EventTracker.Category.SHARE, "Share swap", "From no opport");

                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.shareHelp_text_browseOpportunities));
                    sendIntent.setType("text/plain");
                    startActivity(sendIntent);
                }
            });

        } else if(message.getMessageType() == Message.MessageType.NO_ITEMS_USER_SIDE) {
            rootView = inflater.inflate(R.layout.usersidenoitems_layout_browseopportunities, container, false);

            populateViewHolder(rootView);

            Button addItemButton = (Button)viewHolder.get(R.id.addItem_button_browseOpportunities);
            addItemButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToAddItemIfEmailIsConfirmed();
                }
            });
        } else {
            // Any type other than the three above lands here. Only this layout has the message
            // text view, which is why setupFonts is called in this branch alone.
            rootView = inflater.inflate(R.layout.usersidemessage_layout_browseopportunities, container, false);

            populateViewHolder(rootView);
            setupFonts();

            TextView messageTextView = (TextView)viewHolder.get(R.id.userSideMessage_textView_browseOpportunities);
            messageTextView.setText(message.getText());
        }

        return rootView;
    }

    /**
     * Reaches the add-item screen through the hosting activity, which must implement
     * BrowseOpportunitiesListener for the cast to work. A cached verified flag goes straight
     * through; an unverified one starts a network lookup whose callbacks run later, so the tap
     * returns before the answer arrives.
     */
    private void goToAddItemIfEmailIsConfirmed(){

        User user = ObtetiaApplication.getInstance().getUserData().getUser();

        if (!user.isVerified()) { //Let's check directly on the server, and not on the app !
            // The lookup uses the cached user's id. With Volley-style listeners, one callback
            // receives the fetched User and the other receives the error.
            long userId = user.getUserId();
            UserDAO userDAO = new UserDAO(getActivity());
            userDAO.find(userId, new Response.Listener<User>() {
                @Override
                public void onResponse(User userFromServer) {

                    // The server's answer decides, and the cached user object is not updated here.
                    // A card that has left the screen has no activity to open the add-item screen in.
                    if (getActivity() == null) return;
                    if (userFromServer.isVerified()) {
                        ((BrowseOpportunitiesListener) getActivity()).addItemButtonActionOnBrowseOpportunities();
                    } else {
                        // If the server still reports the email as unverified, a long toast says
                        // verification is needed and nothing opens.
                        Toast.makeText(getActivity(), getString(R.string.mailVerificationNeededToAddItem_toaster_text), Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a failed request the user sees a connection-error toast, again only while
                    // the fragment has an activity.
                    if (getActivity() != null) Toast.makeText(getActivity(), getString(R.string.connectionError_toaster_text_browseOpportunities), Toast.LENGTH_LONG).show();
                }
            });
        } else { //The app already knows the email is verified
            ((BrowseOpportunitiesListener) getActivity()).addItemButtonActionOnBrowseOpportunities();
        }
    }

    /**
     * This registers only the view the chosen layout contains. The outer check excludes
     * LOADING_OPPORTUNITIES_USER_SIDE, whose layout has none of these views.
     */
    public void populateViewHolder(View rootView) {

        if(message.getMessageType() != Message.MessageType.LOADING_OPPORTUNITIES_USER_SIDE) {

            if(message.getMessageType() == Message.MessageType.NO_MORE_OPPORTUNITIES_USER_SIDE) {
                viewHolder.putViewFromParent(rootView, R.id.shareAndHelp_button_browseOpportunities);
            } else if(message.getMessageType() == Message.MessageType.NO_ITEMS_USER_SIDE) {
                viewHolder.putViewFromParent(rootView, R.id.addItem_button_browseOpportunities);
            } else {
                viewHolder.putViewFromParent(rootView, R.id.userSideMessage_textView_browseOpportunities);
            }

        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Null until onCreateView runs; for the loading layout it stays empty.
     */
    public ViewHolder getViewHolder() {
        return viewHolder;
    }

    @Override
    public OpportunitySideContent getContent() {
        return message;
    }

    /**
     * Only a Message may be passed; any other OpportunitySideContent makes the cast throw
     * ClassCastException.
     */
    @Override
    public void setContent(OpportunitySideContent content) {
        this.message = (Message)content;
    }

    /**
     * Called only from the plain-text branch, where the message text view has been registered.
     */
    private void setupFonts() {
        Typeface robotoLightTypeface = FontCache.getFont("roboto-light.ttf", getActivity());
        TextView previewTitleTextView = (TextView) viewHolder.get(R.id.userSideMessage_textView_browseOpportunities);
        previewTitleTextView.setTypeface(robotoLightTypeface);
    }
}
