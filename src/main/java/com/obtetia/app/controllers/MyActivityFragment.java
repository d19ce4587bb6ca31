/*
 * Drives the "my activity" list. It fetches the user's negotiations through UserDAO, stores them
 * on the application's User, and rebuilds the view's entries when the User notifies with
 * NEGOTIATIONS. onViewCreated registers the fragment as an observer, turns on the loading state,
 * orders a NEGOTIATIONS update from the data already held, and then starts the fetch. The fetch
 * response replaces the User's negotiations and orders another update, which brings control back
 * to update. The fragment also reacts to entry clicks, rating, sharing and refresh requests from
 * the view, and forwards navigation to the host activity through MyActivityListener.
 */
package com.obtetia.app.controllers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obtetia.app.R;
import com.obtetia.app.ObtetiaApplication;
import com.obtetia.app.analytics.EventTracker;
import com.obtetia.app.analytics.TrackedSupportFragment;
import com.obtetia.app.contracts.controllers.MyActivityViewInterface;
import com.obtetia.app.contracts.controllers.ScreenFeaturesDemander;
import com.obtetia.app.contracts.views.AskToRemoveItemsAfterRateDialogFragmentListener;
import com.obtetia.app.contracts.views.MyActivityListener;
import com.obtetia.app.contracts.views.MyActivityViewListener;
import com.obtetia.app.daos.UserDAO;
import com.obtetia.app.models.entities.ActivityEntry;
import com.obtetia.app.models.entities.ActivityEntryRecentFirstByDateComparator;
import com.obtetia.app.models.entities.Item;
import com.obtetia.app.models.entities.Negotiation;
import com.obtetia.app.models.entities.ReputationType;
import com.obtetia.app.models.entities.User;
import com.obtetia.app.utils.Log;
import com.obtetia.app.utils.Misc;
import com.obtetia.app.utils.ScreenFeaturesSettings;
import com.obtetia.app.views.SwapDetailsShareView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

public class MyActivityFragment extends TrackedSupportFragment implements MyActivityViewListener, Observer, ScreenFeaturesDemander, AskToRemoveItemsAfterRateDialogFragmentListener {

    public static String TAG = "MyActivityFragment";
    /**
     * Derived from TAG, so its value is "MyActivityFragment_Go_Back".
     */
    public static String GO_BACK_TAG = TAG + "_Go_Back";

    private MyActivityViewInterface view;
    private MyActivityListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The host activity must implement MyActivityListener. Otherwise attaching throws a
            // ClassCastException that names the activity.
            listener = (MyActivityListener) activity;
        } catch (ClassCastException ex) {
            throw new ClassCastException(activity.toString() + " must implement MyActivityInterface");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("Lifecycle", "MyActivityFragment: onCreateView");

        view = (MyActivityViewInterface) inflater.inflate(R.layout.myactivity_fragment, container, false);
        view.setListener(this);

        return (View) view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Setup registers to listen to Obtetia app data properly
        ObtetiaApplication obtetiaApplication = ObtetiaApplication.getInstance();
        User user = obtetiaApplication.getUserData().getUser();

        user.addObserver(this);

        // The loading state is switched on before any data is requested. Only the fetch callbacks
        // in doGetNegotiationsConnection switch it off.
        this.view.setLoadingEntries(true);
        // Orders an update from the negotiations already cached on the User, so the list shows the
        // known entries while the network request is still running.
        user.orderUpdate(User.UpdateType.NEGOTIATIONS);        // Ask for activity properly to update data
        doGetNegotiationsConnection();
    }

    @Override
    public void onResume() {
        Log.d("Obtetia", "onResume");
        super.onResume();

        // The view refreshes on every resume, not only on the first creation.
        view.refresh();
    }

    @Override
    public void onDestroyView() {
        // Removes this observer before the view goes away, so update never touches a destroyed
        // view.
        ObtetiaApplication.getInstance().getUserData().getUser().deleteObserver(this);
        super.onDestroyView();
    }

    public void onEntryClicked(ActivityEntry activityEntry) {
        if (listener != null) {
            // Only the newest entry of a negotiation opens it. Clicks on older entries do nothing,
            // and so do clicks while no listener is attached.
            if (activityEntry.isLastInNegotiation()) {
                listener.onActivityEntryClicked(activityEntry);
            }
        }
    }

    /**
     * Returns Pictures/ObtetiaDirectory/PIC_<yyyyMMdd_HHmmss>.jpg in public external storage.
     * Returns null when storage is not mounted or the directory cannot be created.
     */
    private static File getOutputImageFile() {
        File mediaStorageDir = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ObtetiaDirectory");

            // Create the storage directory if it does not exist
            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    Log.d(TAG, "Failed to create directory to save pictures to share");
                    return null;
                }
            }
        } else {
            return null;
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile;

        mediaFile = new File(mediaStorageDir.getPath() + File.separator + "PIC_" + timeStamp + ".jpg");
        return mediaFile;
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to a new file from getOutputImageFile and returns
     * a file Uri for it. If any step throws, it returns null. That includes a null file, because
     * FileOutputStream throws NullPointerException for a null File and the catch block takes any
     * Exception.
     */
    private static Uri saveBitmapToLocalMemory(Bitmap bitmap) {
        FileOutputStream out = null;
        Uri imageUri = null;

        File imageFile = getOutputImageFile();
        try {
            out = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            // The Uri is assigned only after compress returns, so a write that throws leaves
            // imageUri null.
            imageUri = Uri.fromFile(imageFile);

        } catch (Exception e) {
            
        } finally {
            // The stream is closed whether or not the write succeeded. A failure while closing is
            // only printed.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return imageUri;
    }

    @Override
    public void onConfirmsRemoval(ActivityEntry activityEntry) {
        List<Long> itemsIds = new ArrayList<>();

        // Collects the ids of the user's own items in the entry's proposal.
        for (Item item : activityEntry.getProposal().getUserItems()) {
            itemsIds.add(item.getItemId());
        }

        ObtetiaApplication obtetiaApplication = ObtetiaApplication.getInstance();
        long userId = obtetiaApplication.getUserData().getUser().getUserId();
    }

    /**
     * Called once the share view has been composed, measured and laid out.
     */
    private interface ShareViewPreparedListener {
        void onShareViewPrepared(View sharedView);
    }

    /**
     * Inflates the swap-share layout into the container with the given id, fills it from the
     * entry's proposal, up-shot and other party, and then waits for composeView to finish. The
     * container must already have been measured, because its size is used for the share view.
     */
    private void prepareShareView(Activity activity,
                                  ActivityEntry entry,
                                  View rootView,
                                  final Integer shareViewContainerId,
                                  final ShareViewPreparedListener shareViewPreparedListener) {
        LayoutInflater inflater = activity.getLayoutInflater();
        final FrameLayout containerView = (FrameLayout) rootView.findViewById(shareViewContainerId);
        // With attachToRoot set to true, inflate returns the container, so findViewById is needed
        // to reach the share view's root.
        final SwapDetailsShareView swapDetailsShareView = (SwapDetailsShareView) inflater.inflate(R.layout.swapdetailsshare_layout, containerView, true).findViewById(R.id.root_view_swapdetailsshare);
        swapDetailsShareView.setExhibitedSwap(entry.getProposal());
        swapDetailsShareView.setUpShot(entry.getUpShot());
        swapDetailsShareView.setOtherPartyLocation(entry.getOtherParty().getLocation());
        swapDetailsShareView.setOtherPartyReputationValues(entry.getOtherParty().getReputation(), entry.getOtherParty().getReputationConfidence());
        swapDetailsShareView.composeView(new SwapDetailsShareView.ViewComposedListener() {
            @Override
            public void onViewComposed() {
                // EXACTLY specs force the share view to the container's measured size. For
                // example, a 720x400 container gives a 720x400 share view, laid out at the origin
                // without waiting for a layout pass.
                int measuredWidth = View.MeasureSpec.makeMeasureSpec(containerView.getMeasuredWidth(), View.MeasureSpec.EXACTLY);
                int measuredHeight = View.MeasureSpec.makeMeasureSpec(containerView.getMeasuredHeight(), View.MeasureSpec.EXACTLY);
                swapDetailsShareView.measure(measuredWidth, measuredHeight);
                swapDetailsShareView.layout(0, 0, swapDetailsShareView.getMeasuredWidth(), swapDetailsShareView.getMeasuredHeight());

                shareViewPreparedListener.onShareViewPrepared(swapDetailsShareView);
            }
        });
    }

    /**
     * The host activity must be a ObtetiaActivity, or this cast throws.
     */
    public void onShareSwap(ActivityEntry activityEntry) {
        EventTracker.track(EventTracker.Category.SHARE, "Share swap", "From activity");
        // The fragment's root view and the view's share container are both passed on. The cast
        // requires the host to be an ObtetiaActivity.
        Misc.shareSwap((ObtetiaActivity) getActivity(), getResources(), activityEntry, (View) view, view.getShareContainerLayout());
    }

    public void onSwapinsClicked() {
        listener.swapinsButtonActionOnMyActivity();
    }

    /**
     * Sends the rating to the server. On a successful response it records the rating on the local
     * User and orders a NEGOTIATIONS update, so the list is rebuilt through update. Each outcome
     * shows a toast only while the fragment is still attached, because the callbacks can arrive
     * after it has left its activity.
     */
    public void onRateSwap(final ActivityEntry activityEntry, final ReputationType rate) {
        ObtetiaApplication obtetiaApplication = ObtetiaApplication.getInstance();
        long userId = obtetiaApplication.getUserData().getUser().getUserId();

        UserDAO userDAO = new UserDAO(getActivity());

        userDAO.rateNegotiation(userId, activityEntry.getProposal().getNegotiationId(), rate, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonResponse) {
                try {
                    // The server replies with a boolean under "response". If that field is missing
                    // or not a boolean, a JSONException is raised and caught, and no toast is
                    // shown.
                    boolean successful = jsonResponse.getBoolean("response");

                    if (successful) {
                        ObtetiaApplication obtetiaApplication = ObtetiaApplication.getInstance();
                        User user = obtetiaApplication.getUserData().getUser();
                        user.rateNegotiation(activityEntry.getProposal().getNegotiationId(), rate);
                        user.orderUpdate(User.UpdateType.NEGOTIATIONS);

                        // The server has already stored the rating at this point, so the local
                        // User changes even when the fragment has detached and no toast is shown.
                        if (getActivity() != null) Toast.makeText(getActivity(), getString(R.string.rateSwapSent_toaster_text_myActivity), Toast.LENGTH_LONG).show();
                    } else if (getActivity() != null) {
                        Toast.makeText(getActivity(), getString(R.string.rateSwapNotSent_toaster_text_myActivity), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure reuses the connection-error string of the browse screen.
                if (getActivity() != null) Toast.makeText(getActivity(), getString(R.string.connectionError_toaster_text_browseOpportunities), Toast.LENGTH_LONG).show();
            }
        });

        if (rate != ReputationType.NEUTRAL) {

        }
    }

    /**
     * Shows the removal question with this fragment as its listener, so a confirmation comes back
     * through onConfirmsRemoval. It is shown through the activity's fragment manager, under
     * RateSwapDialogFragment's tag.
     */
    private void askToRemoveItemsAfterRate(ActivityEntry activityEntry) {
        AskToRemoveItemsAfterRateDialogFragment askToRemoveItemsAfterRateDialogFragment = AskToRemoveItemsAfterRateDialogFragment.newInstance(activityEntry);
        askToRemoveItemsAfterRateDialogFragment.setListener(this);
        askToRemoveItemsAfterRateDialogFragment.show(getActivity().getFragmentManager().beginTransaction(), RateSwapDialogFragment.TAG);
    }

    @Override
    public void onRefreshList() {
        // A refresh request from the view triggers a full refetch rather than a rebuild from
        // cached data.
        doGetNegotiationsConnection();
    }

    public void update(Observable o, Object arg) {
        if (arg instanceof User.UpdateType) {
            User user = (User) o;
            User.UpdateType updateType = (User.UpdateType) arg;

            // NEGOTIATIONS rebuilds the whole entry list. GLOBAL only updates the swap-ins flag.
            // Any other type is ignored.
            switch (updateType) {
                case NEGOTIATIONS:
                    // The TreeSet orders entries newest first through the comparator. It also
                    // drops any entry that the comparator rates equal to one already added. For
                    // example, two entries that compare as 0 leave just the first one seen.
                    Set<ActivityEntry> orderedByDateEntries = new TreeSet<>(new ActivityEntryRecentFirstByDateComparator());

                    for (Negotiation negotiation : user.getNegotiations()) {
                        List<ActivityEntry> entries = negotiation.getActivityEntries();
                        for (ActivityEntry activityEntry : entries) {
                            orderedByDateEntries.add(activityEntry);
                        }
                    }

                    List<ActivityEntry> ret = new ArrayList<>();
                    // Copied into a list in the set's order, because setEntries takes a List.
                    ret.addAll(orderedByDateEntries);
                    view.setEntries(ret);
                    view.setHasSwapins(user.getSwapins().size() > 0);
                    view.update();
                    break;
                case GLOBAL:
                    view.setHasSwapins(user.getSwapins().size() > 0);
                    view.update();
                    break;
            }
        }
    }

    @Override
    public ScreenFeaturesSettings getDemandedScreenFeatures() {
        return new ScreenFeaturesSettings(false, true, false, false);
    }

    private void doGetNegotiationsConnection() {
        ObtetiaApplication obtetiaApplication = ObtetiaApplication.getInstance();
        long userId = obtetiaApplication.getUserData().getUser().getUserId();

        // The loading state is set again here, because onRefreshList calls this without going
        // through onViewCreated.
        view.setLoadingEntries(true);

        UserDAO userDAO = new UserDAO(getActivity());

        userDAO.getNegotiations(userId, new Response.Listener<List<Negotiation>>() {
            @Override
            public void onResponse(List<Negotiation> negotiationsRetrieved) {
                // Both callbacks clear the loading state, so it ends whether the fetch succeeds or
                // fails.
                view.setLoadingEntries(false);

                ObtetiaApplication obtetiaApplication = ObtetiaApplication.getInstance();
                User user = obtetiaApplication.getUserData().getUser();

                // The fetched list replaces the User's negotiations. The ordered update then
                // reaches update, which rebuilds the entries from this list.
                user.setNegotiations(negotiationsRetrieved);
                user.orderUpdate(User.UpdateType.NEGOTIATIONS);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed fetch leaves the User's cached negotiations and the list as they were.
                // It only stops the loading state.
                view.setLoadingEntries(false);
            }
        });
    }

}
