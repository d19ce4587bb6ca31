/*
 * Static helpers for date reinterpretation, joining, reputation text lookup, linear range mapping,
 * great-circle distance, a tap feedback animation, and two share flows. In the swap flow,
 * shareSwap shows progress and calls prepareShareView. That method inflates the share layout into
 * the given container, fills it and waits for a composed callback. It then sizes the view to the
 * container, and the callback in shareSwap draws the view into a bitmap, removes it, saves it as a
 * JPEG and opens a send chooser. shareApp does the decode and save on a background thread, then
 * builds its chooser on the main thread.
 */
package com.obtetia.app.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.obtetia.app.R;
import com.obtetia.app.controllers.ObtetiaActivity;
import com.obtetia.app.models.entities.ActivityEntry;
import com.obtetia.app.models.entities.DistanceUnit;
import com.obtetia.app.models.entities.GPS;
import com.obtetia.app.models.entities.UpShot;
import com.obtetia.app.views.SwapDetailsShareView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class Misc {
    /**
     * Formats the date using the device's default time zone, then has Joda read that offset-free
     * text as UTC. The wall-clock fields are kept and the instant shifts by the device offset. For
     * example, on a device at UTC-3, a date whose local fields read 10:00 becomes the instant
     * 10:00 UTC, shown locally as 07:00.
     */
    public static Date convertDateFromUTC(Date dateToConvert){
        DateTimeZone zone = DateTimeZone.UTC;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        String dateConvertedRaw = simpleDateFormat.format(dateToConvert);
        DateTime dateTimeTo = new DateTime(dateConvertedRaw, zone);
        return dateTimeTo.toDate();
    }

    /**
     * The separator goes before every item except the first, so [3, 7, 9] with ',' gives "3,7,9".
     * An empty list gives "", and a null element appends "null".
     */
    public static String longListJoinner(List<Long> arrayToJoin, char joinnerChar){
        StringBuilder sb = new StringBuilder();

        for (Long itemToAdd : arrayToJoin) {
            if(sb.length()>0){
                sb.append(joinnerChar);
            }

            sb.append(itemToAdd);
        }

        return  sb.toString();
    }

    /**
     * Rounds the reputation and clamps it to 1..5, and buckets confidence at one third and two
     * thirds into 1..3. It then looks up the string resource named "reputationLevel" + confidence
     * + reputation + "_text". For example, reputation 3.6 with confidence 0.5 selects
     * reputationLevel24_text. If no such resource exists, getIdentifier returns 0 and getString
     * throws Resources.NotFoundException.
     */
    public static String descriptionForReputation(double reputation, double reputlationConfidence, Context context){
        int actualReputation = (int)Math.round(reputation);
        int actualConfidence;

        if(actualReputation<1){
            actualReputation = 1;
        }

        if(actualReputation>5){
            actualReputation = 5;
        }

        // Confidence is split into three levels
        if(reputlationConfidence<(1f/3f)){
            actualConfidence = 1;
        } else if(reputlationConfidence<(2f/3f)){
            actualConfidence = 2;
        } else {
            actualConfidence = 3;
        }

        return context.getResources().getString(context.getResources().getIdentifier("reputationLevel"+ actualConfidence +actualReputation+"_text","string", context.getPackageName()));
    }

    /**
     * Maps a value linearly, with no clamping, so values outside the old range extrapolate. For
     * example, with an old range of 0..10 and a new range of 100..200, the value 5 gives 150. A
     * zero-width old range returns newRangeMin rather than dividing by zero.
     */
    public static double convertValueToNewRange(double oldRangeMin, double oldRangeMax, double newRangeMin, double newRangeMax, double oldValue){
        double oldRange = oldRangeMax - oldRangeMin;
        double newRangeValue;
        if (oldRange == 0){
            newRangeValue = newRangeMin;
        } else {
            double newRange = (newRangeMax - newRangeMin);
            newRangeValue = (((oldValue-oldRangeMin) * newRange) / oldRange) + newRangeMin;
        }
        return newRangeValue;
    }

    public static double distanceBetweenCoordinates(GPS coordinate1, GPS coordinate2,
                                                    DistanceUnit distanceUnit) {
        return distanceBetweenCoordinates(coordinate1.getLatitude(), coordinate1.getLongitude(),
                coordinate2.getLatitude(), coordinate2.getLongitude(),
                distanceUnit);
    }

    /**
     * Haversine formula on a spherical Earth. Any unit other than KM, including null, uses the
     * mile radius. For example, (0,0) to (0,1) in km gives a ≈ 7.615e-5 and c ≈ 0.017453 rad, so
     * the result is about 111.19 km.
     */
    public static double distanceBetweenCoordinates(double latPoint1, double longPoint1, double latPoint2, double longPoint2,
                                                    DistanceUnit distanceUnit){
        int averageEarthRadius;
        if(distanceUnit==DistanceUnit.KM) {
            averageEarthRadius = 6371; //In km
        } else {
            averageEarthRadius = 3959; //In miles
        }

        double distanceLatitude = Math.toRadians(latPoint2-latPoint1);
        double distanceLongitude = Math.toRadians(longPoint2-longPoint1);
        double a = Math.sin(distanceLatitude/2) * Math.sin(distanceLatitude/2) +
                Math.cos(Math.toRadians(latPoint1)) * Math.cos(Math.toRadians(latPoint2)) *
                        Math.sin(distanceLongitude/2) * Math.sin(distanceLongitude/2)
                ;
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return averageEarthRadius * c;
    }

    /**
     * Plays a scale-up and fade-out together on the view. Both the start alpha and the scale are
     * read as float dimen resources, and all three animators share one duration and a decelerate
     * curve.
     */
    public static void playRippleButtonFeedback(View buttonFeedbackElement, Context context){

        // The view must be visible for the animation to show. Nothing resets it afterwards, so it
        // stays VISIBLE at alpha 0 and at the enlarged scale until the next call restarts from
        // scale 1.
        buttonFeedbackElement.setVisibility(View.VISIBLE);


        int animationDuration = context.getResources().getInteger(R.integer.buttonFeedback_animation_duration);

        TypedValue alphaStartValue = new TypedValue();
        context.getResources().getValue(R.dimen.buttonFeedback_animation_startAlpha, alphaStartValue, true);
        float animationStartAlpha = alphaStartValue.getFloat();

        TypedValue animationScaleValue = new TypedValue();
        context.getResources().getValue(R.dimen.buttonFeedback_animation_scale, animationScaleValue, true);
        float animationScale = animationScaleValue.getFloat();

        ObjectAnimator scaleAnimationX = ObjectAnimator.ofFloat(buttonFeedbackElement, "scaleX",  1f, animationScale );
        scaleAnimationX.setDuration(animationDuration);
        scaleAnimationX.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator scaleAnimationY = ObjectAnimator.ofFloat(buttonFeedbackElement, "scaleY",  1f, animationScale);
        scaleAnimationY.setDuration(animationDuration);
        scaleAnimationY.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(buttonFeedbackElement, "alpha", animationStartAlpha, 0f);
        alphaAnimation.setDuration(animationDuration);
        alphaAnimation.setInterpolator(new DecelerateInterpolator());

        AnimatorSet feedbackAnimationsSet = new AnimatorSet();
        feedbackAnimationsSet.play(scaleAnimationX).with(scaleAnimationY).with(alphaAnimation);

        feedbackAnimationsSet.start();
    }

    /**
     * Callers must keep the container laid out, because the share view is sized to the container's
     * measured width and height.
     */
    public static void shareSwap(final ObtetiaActivity activity, final Resources resources, final ActivityEntry activityEntryToShare, View rootView, final FrameLayout shareContainerLayout){

        ShareViewPreparedListener shareViewPreparedListener = new ShareViewPreparedListener() {
            @Override
            public void onShareViewPrepared(View swapDetailsShareView) {

                // The measured size comes from prepareShareView. A zero width or height makes
                // createBitmap throw.
                Bitmap bitmapToShare = Bitmap.createBitmap(swapDetailsShareView.getMeasuredWidth(), swapDetailsShareView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bitmapToShare);
                swapDetailsShareView.draw(c);

                // The view is only needed to render the bitmap, so it is taken out of the
                // container as soon as it is drawn.
                shareContainerLayout.removeView(swapDetailsShareView);
                if(bitmapToShare!=null){

                    Uri bitmapToShareUri = saveBitmapToLocalMemory(bitmapToShare);
                    String appStoreLink = "http://play.google.com/store/apps/details?id="+ activity.getPackageName();

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    // A null Uri means saving failed. The intent then falls back to text only,
                    // which names the other party's first item, so that party needs a non-empty
                    // item list.
                    if(bitmapToShareUri!=null) {
                        intent.putExtra(Intent.EXTRA_STREAM, bitmapToShareUri);
                        intent.setType("image/*");

                        // An entry with no UpShot gets the same text as an accepted one.
                        if(activityEntryToShare.getUpShot()!=null) {
                            if (activityEntryToShare.getUpShot().getUpShotState() == UpShot.UpshotState.ACCEPTED) {
                                intent.putExtra(Intent.EXTRA_TEXT, resources.getString(R.string.shareAcceptedSwapTextWithImage_text_myActivity, appStoreLink));
                            } else {
                                intent.putExtra(Intent.EXTRA_TEXT, resources.getString(R.string.shareNotAcceptedSwapTextWithImage_text_myActivity, appStoreLink));
                            }
                        } else {
                            intent.putExtra(Intent.EXTRA_TEXT, resources.getString(R.string.shareAcceptedSwapTextWithImage_text_myActivity, appStoreLink));
                        }
                    } else {
                        intent.setType("text/plain");
                        if(activityEntryToShare.getUpShot()!=null) {
                            if (activityEntryToShare.getUpShot().getUpShotState() == UpShot.UpshotState.ACCEPTED) {
                                intent.putExtra(Intent.EXTRA_TEXT, resources.getString(R.string.shareAcceptedSwapTextWithoutImage_text_myActivity, activityEntryToShare.getOtherParty().getItems().get(0).getTitle(), appStoreLink));
                            } else {
                                intent.putExtra(Intent.EXTRA_TEXT, resources.getString(R.string.shareNotAcceptedSwapTextWithoutImage_text_myActivity, activityEntryToShare.getOtherParty().getItems().get(0).getTitle(), appStoreLink));
                            }
                        } else {
                            intent.putExtra(Intent.EXTRA_TEXT, resources.getString(R.string.shareAcceptedSwapTextWithoutImage_text_myActivity, activityEntryToShare.getOtherParty().getItems().get(0).getTitle(), appStoreLink));
                        }
                    }
                    activity.startActivity(Intent.createChooser(intent, resources.getString(R.string.shareTo_text_myActivity)));

                    // Progress is hidden after the chooser starts, in both branches, matching the
                    // showInProgress call made before preparation.
                    activity.hideInProgress();
                } else {
                    activity.hideInProgress();
                }
            }
        };

        // Progress is shown first, because the share view is only ready once the composed callback
        // fires.
        activity.showInProgress();
        prepareShareView(activity, activityEntryToShare, rootView, shareContainerLayout, shareViewPreparedListener);
    }

    /**
     * Returns null when external storage is not mounted or the folder cannot be created. The name
     * uses a timestamp down to the second, so two saves within the same second get the same path
     * and the later one overwrites the earlier.
     */
    private static File getOutputImageFile() {
        File imageFile = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), "ObtetiaDirectory");
            // Create the storage directory if it does not exist
            if (! mediaStorageDir.exists() && ! mediaStorageDir.mkdirs()){
                Log.d(" Bla ", "Failed to create directory to save pictures to share");
            } else {
                // Create a media file name
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                imageFile = new File(mediaStorageDir.getPath() + File.separator +
                        "PIC_"+ timeStamp + ".jpg");
            }
        }

        return imageFile;
    }

    /**
     * A null file from getOutputImageFile makes the FileOutputStream constructor throw. The catch
     * turns this, and any other failure while opening or compressing, into a null return, which
     * the callers treat as "share text only".
     */
    private static Uri saveBitmapToLocalMemory(Bitmap bitmapToShare){
        File mediaFile = getOutputImageFile();

        Uri mediaFileUri = null;
        FileOutputStream fileOutputStream = null;

        try {
            fileOutputStream = new FileOutputStream(mediaFile);
            // Quality 100 is the highest JPEG quality.
            bitmapToShare.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
        } catch (Exception e) {
            return null;
        } finally {
            if(fileOutputStream!=null){
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The result is a file-scheme Uri pointing at the public pictures folder.
        mediaFileUri = Uri.fromFile(mediaFile);

        return mediaFileUri;
    }

    /**
     * Because attachToRoot is true, inflate returns the container itself, so the share view is
     * found by id inside it.
     */
    private static void prepareShareView(final Activity activity, ActivityEntry activityEntry, View rootView, final FrameLayout shareContainerLayout, final ShareViewPreparedListener shareViewPreparedListener){
        LayoutInflater layoutInflater = activity.getLayoutInflater();

        final View rootSwapDetailsShareView = layoutInflater.inflate(R.layout.swapdetailsshare_layout, shareContainerLayout, true);
        final SwapDetailsShareView swapDetailsShareView = (SwapDetailsShareView) rootSwapDetailsShareView.findViewById(R.id.root_view_swapdetailsshare);

        swapDetailsShareView.setExhibitedSwap(activityEntry.getProposal());
        swapDetailsShareView.setUpShot(activityEntry.getUpShot());
        swapDetailsShareView.setOtherPartyLocation(activityEntry.getOtherParty().getLocation());
        swapDetailsShareView.setOtherPartyReputationValues(activityEntry.getOtherParty().getReputation(), activityEntry.getOtherParty().getReputationConfidence());

        swapDetailsShareView.composeView(new SwapDetailsShareView.ViewComposedListener() {
            @Override
            public void onViewComposed() {
                // Measures with EXACTLY at the container's size, then lays out at the origin, so
                // that draw renders the whole view at that size.
                swapDetailsShareView.measure(View.MeasureSpec.makeMeasureSpec(shareContainerLayout.getMeasuredWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(shareContainerLayout.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
                swapDetailsShareView.layout(0, 0, swapDetailsShareView.getMeasuredWidth(), swapDetailsShareView.getMeasuredHeight());
                shareViewPreparedListener.onShareViewPrepared(swapDetailsShareView);
            }
        });
    }

    /**
     * Callback that hands the measured and laid-out share view from prepareShareView to shareSwap.
     */
    private interface ShareViewPreparedListener {
        public void onShareViewPrepared(View swapDetailsShareView);
    }

    public static void shareApp(final Activity activity, final Resources resources) {
        (new AsyncTask<Void, Void, Uri>() {
            @Override
            protected void onPostExecute(Uri bitmapToShareURI) {
                super.onPostExecute(bitmapToShareURI);

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                if(bitmapToShareURI!=null) {
                    sendIntent.putExtra(Intent.EXTRA_STREAM, bitmapToShareURI);
                    sendIntent.setType("image/*");
                } else {
                    sendIntent.setType("text/plain");
                }

                // The message always carries the app store link, whether or not the image was
                // saved.
                String appStoreLink = "http://play.google.com/store/apps/details?id="+ activity.getPackageName();
                sendIntent.putExtra(Intent.EXTRA_TEXT, resources.getString(R.string.shareAppMessage_Settings, appStoreLink));
                activity.startActivity(Intent.createChooser(sendIntent, resources.getString(R.string.shareTo_text_myActivity)));
            }

            @Override
            protected Uri doInBackground(Void... params) {
                // Runs off the main thread. A drawable that fails to decode, or a failed save,
                // leads to a text-only intent in onPostExecute.
                Bitmap bitmapToShare = BitmapFactory.decodeResource(activity.getResources(),
                        R.drawable.shareapp_image);

                return (bitmapToShare!=null) ?  saveBitmapToLocalMemory(bitmapToShare) : null;
            }
        }).execute();
    }
}
