/*
 * Drives the screen for publishing a new item. It validates the title, description, category and
 * photos entered in the inflated view, confirms through a quality dialog, and uploads the item
 * with a loader aimed at the current user's items endpoint. Form contents live in the
 * application's unfinished-item slot, written on submit and on each pause, so a draft can be
 * offered back on the next resume and restored into the view. Photos come from the camera frame or
 * the gallery and are cropped to a centred square and scaled before joining the view. Tag and
 * title words are checked locally and completed with suggestions fetched over Volley.
 */
package com.obtetia.app.controllers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obtetia.app.R;
import com.obtetia.app.ObtetiaApplication;
import com.obtetia.app.analytics.EventTracker;
import com.obtetia.app.analytics.TrackedSupportFragment;
import com.obtetia.app.contracts.controllers.AddItemViewInterface;
import com.obtetia.app.contracts.controllers.ScreenFeaturesDemander;
import com.obtetia.app.contracts.views.AddItemListener;
import com.obtetia.app.contracts.views.AddItemViewListener;
import com.obtetia.app.contracts.views.CameraFrameFragmentListener;
import com.obtetia.app.contracts.views.ImageFrameFragmentListener;
import com.obtetia.app.daos.SuggestionDAO;
import com.obtetia.app.daos.UserDAO;
import com.obtetia.app.loaders.AddItemLoader;
import com.obtetia.app.loaders.LoaderResult;
import com.obtetia.app.models.application.AddItemForm;
import com.obtetia.app.models.entities.Category;
import com.obtetia.app.models.entities.User;
import com.obtetia.app.settings.GlobalAppSettings;
import com.obtetia.app.testpackage.TagsAutoCompletionStub;
import com.obtetia.app.utils.ImageUtils;
import com.obtetia.app.utils.Log;
import com.obtetia.app.utils.ScreenFeaturesSettings;
import com.obtetia.app.widgets.CustomAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Acts as listener for its own view, the camera and image frames, and the upload loader, so every
 * user action and load result comes back through this one object.
 */
public class AddItemFragment extends TrackedSupportFragment
    implements ScreenFeaturesDemander, AddItemViewListener, CameraFrameFragmentListener,
        ImageFrameFragmentListener, LoaderManager.LoaderCallbacks<LoaderResult<Boolean>>
{

    public static final String TAG = "AddItemFragment";
    /**
     * Loader id and image request code are both 1, but they belong to separate namespaces (loader
     * manager versus activity results), so they do not clash.
     */
    private static final int LOADER_ADD_ITEM_ID = 1;
    private static int IMAGE_PICKER_INTENT_REQUEST_CODE = 1;
    /**
     * The inflated layout root, cast to the view contract; every screen update goes through it.
     */
    private AddItemViewInterface view;
    private TagsAutoCompletionStub tagsAutoCompletionStub;
    /**
     * Form built when the user confirms; read by onCreateLoader, so it must be set before the
     * loader is restarted.
     */
    private AddItemForm newItem;
    private AddItemListener addItemListener;
    /**
     * Becomes true only after a successful upload and decides whether onPause clears or saves the
     * draft.
     */
    private boolean itemAdded=false;
    /**
     * Starts true so the result of the initial initLoader call, made before any submission, is
     * ignored by onLoadFinished.
     */
    private boolean loaderAlreadyFinished=true;
    /**
     * Set in onCreateView and consumed on a resume that does not show the language prompt.
     */
    private boolean askToRecoverItem=false;
    private boolean askForLanguage=false;
    /**
     * Receives the success message from onLoadFinished, so the host's itemAdded callback runs as a
     * separate message rather than inside the loader callback.
     */
    private Handler handler=new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // arg1 equal to 1 marks success; any other value would leave the draft to be saved on
            // pause.
            itemAdded=(msg.arg1==1);
            addItemListener.itemAdded();
        }
    };



    /**
     * Captures the host as the add-item listener; any host that does not implement it fails here
     * with a descriptive ClassCastException instead of later at the first callback.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        try
        {
            addItemListener=(AddItemListener)activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement AddItemListener");
        }

    }

    /**
     * Chooses which view box, title or tags, receives a suggestion response.
     */
    private enum SugestionCompletionType
    {
        TITLE,
        TAGS
    };

    /**
     * Inflates the layout, applies the user's stored writing locale when one exists, arms the
     * resume-time prompts and registers the upload loader.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.d("Lifecycle", "AddItemFragment: onCreateView");

        // The layout's root view must implement AddItemViewInterface; the same object is returned
        // as the fragment's View.
        view=(AddItemViewInterface)inflater.inflate(R.layout.additem_fragment, container, false);
        Locale language=ObtetiaApplication.getInstance().getUserData().getUser().getUserPreferences().retrieveLocale();
        if (language!=null)
        {
            view.setLanguage(language, false);
            view.updateLanguage();
        }
        view.setListener(this);
        askToRecoverItem=true;
        tagsAutoCompletionStub = new TagsAutoCompletionStub();
        // The language prompt is wanted only while the user has not yet specified a writing
        // language for tags.
        askForLanguage = !ObtetiaApplication.getInstance().getUserData().isHasSpecifiedLanguageToWriteTags();
        // initLoader here only registers the loader; the real upload starts with restartLoader in
        // onAddItem.
        getLoaderManager().initLoader(LOADER_ADD_ITEM_ID, null, this);
        return (View)view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The image pager is set up only once the view hierarchy exists.
        this.view.setItemCameraImagesViewPager();
    }

    /**
     * Shows at most one prompt per resume: the language question takes priority, and the recovery
     * question then waits for a later resume because askToRecoverItem stays true.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if (askForLanguage)
        {
            askForLanguage=false;
            // The flag is stored before the prompt is shown, so the user is asked only once even
            // if they dismiss it.
            ObtetiaApplication.getInstance().getUserData().setHasSpecifiedLanguageToWriteTags(true);
            Locale language=ObtetiaApplication.getInstance().getUserData().getUser().getUserPreferences().retrieveLocale();
            view.askForLanguageToWrite(language);
        }
        else if (askToRecoverItem)
        {
            askToRecoverItem = false;
            AddItemForm unfinishedItemToAdd = ObtetiaApplication.getInstance().getApplicationData().getUnfinishedItemToAdd();
            // A draft is offered back only when the stored form holds something.
            if (!unfinishedItemToAdd.isEmpty())
            {
                view.decideOnRecoverAddItem();
            }
        }

    }

    // Rawpictures = conversion to bytes
    private static List<byte[]> serializeBitmaps(List<Bitmap> bitmaps)
    {
        // Each bitmap becomes one byte array, in the same order as the input list, so indices line
        // up with the thumbnail list.
        List<byte[]> rawPictures = new ArrayList<byte[]>();
        for (Bitmap bitmap : bitmaps)
        {
            byte[] byteArray = ImageUtils.serializeBitmap(bitmap, 80);
            rawPictures.add(byteArray);
        }
        return rawPictures;
    }

    private static List<byte[]> extractAndSerializeThumbnails(List<Bitmap> bitmaps)
    {
        List<byte[]> rawPicturesThumbnails = new ArrayList<byte[]>();
        for (Bitmap bitmap : bitmaps)
        {
            // Thumbnails are reduced to 350 pixels square and stored as JPEG at quality 90, one
            // per photo in input order.
            Bitmap bitmapThumbnail = ImageUtils.reduceSquareBitmapResolution(bitmap, 350, 350, 350, Bitmap.Config.ARGB_8888);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmapThumbnail.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            byte[] byteArray = stream.toByteArray();
            rawPicturesThumbnails.add(byteArray);
        }
        return rawPicturesThumbnails;
    }

    /**
     * Saves the current view contents as a draft whenever the screen pauses, unless an upload
     * already succeeded, in which case the draft slot is cleared.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        if (itemAdded)
        {
            ObtetiaApplication.getInstance().getApplicationData().setUnfinishedItemToAdd(null);
        }
        else
        {
            // Title, description, category and pictures are copied from the view into the stored
            // form, and the pictures are serialized again on each pause.
            AddItemForm unfinishedItemToAdd = ObtetiaApplication.getInstance().getApplicationData().getUnfinishedItemToAdd();
            unfinishedItemToAdd.setItemTitle(view.getItemTitle());
            unfinishedItemToAdd.setItemDescription(view.getItemDescription());
            unfinishedItemToAdd.setItemCategory(view.getItemCategory());
            unfinishedItemToAdd.setItemRawPictures(serializeBitmaps(view.getItemPictures()));
            ObtetiaApplication.getInstance().getApplicationData().setUnfinishedItemToAdd(unfinishedItemToAdd);
        }
        Log.d("Lifecycle", "AddItemFragment: onPause()");
    }

    /**
     * Checks input in order: non-empty title, non-null description, at least one photo,
     * description of at most 600 characters, then a chosen category. Each failure stops the check
     * with a toast or a category prompt; only full success opens the quality dialog.
     */
    @Override
    public void onAddItem(final String title, final String description, final Category category, final List<Bitmap> photos)
    {
        if ((title != null) && (!title.isEmpty()))
        {
            if (description != null)
            {
                if ((photos != null) && (!photos.isEmpty()))
                {
                    // For example, a 650-character description shows a toast with 650 and the
                    // limit of 600.
                    if (description.length() > 600)
                    {
                        Toast toast = Toast.makeText(getActivity(), getString(R.string.itemDescriptionTooLong_toaster_text_addItem, description.length(), 600), Toast.LENGTH_LONG);
                        toast.show();
                    }
                    else
                    {
                        if (category == null)
                        {
                            view.askForCategory();
                        }
                        else
                        {
                            // The upload starts only from the dialog's click listener, so the user
                            // must acknowledge the quality dialog first.
                            final ItemQualityDialogFragment itemQualityDialogFragment = new ItemQualityDialogFragment();
                            final AddItemFragment fragment = this;
                            itemQualityDialogFragment.setOnClickListener(new CustomAlertDialog.OnClickListener()
                            {
                                @Override
                                public void onClick(View alertDialogRootView, View clickedView)
                                {
                                    User user = ObtetiaApplication.getInstance().getUserData().getUser();
                                    // Photos are serialized and thumbnailed at click time, and the
                                    // language is taken from the user's preferences.
                                    newItem = new AddItemForm(title, description, category, serializeBitmaps(photos),
                                            extractAndSerializeThumbnails(photos), user.getUserPreferences().getLanguage());
                                    // Storing the new form as the draft keeps it recoverable if
                                    // the upload does not complete.
                                    ObtetiaApplication.getInstance().getApplicationData().setUnfinishedItemToAdd(newItem);
                                    view.setAddingItem(true);
                                    // Must be cleared before restarting so that onLoadFinished
                                    // handles this submission's result.
                                    loaderAlreadyFinished=false;
                                    // restartLoader makes onCreateLoader run again and build a new
                                    // loader with the just-built newItem; onContentChanged then
                                    // asks that loader to load.
                                    getLoaderManager().restartLoader(LOADER_ADD_ITEM_ID, null, fragment);
                                    getLoaderManager().getLoader(LOADER_ADD_ITEM_ID).onContentChanged();
                                    itemQualityDialogFragment.getDialog().dismiss();
                                }
                            });
                            itemQualityDialogFragment.show(getActivity().getFragmentManager().beginTransaction(), ItemQualityDialogFragment.TAG);
                        }
                    }
                }
                else
                {
                    Toast toast = Toast.makeText(getActivity(), getString(R.string.itemPhotosEmpty_toaster_text_addItem), Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        }
        else
        {
            Toast toast = Toast.makeText(getActivity(), getString(R.string.itemTitleIsEmpty_toaster_text_addItem), Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Accepts runs of letters or digits joined by single hyphens, 2 to 50 characters long:
     * "eco-friendly" and "a1" pass, while "a--b", "-ab" and "a" fail.
     */
    @Override
    public boolean onValidateTagFromTagsBox(String tag)
    {
        return (tag.matches("([\\p{L}\\p{Digit}]+)(-([\\p{L}\\p{Digit}]+))*") && (tag.length() >= 2) && (tag.length() <= 50));
    }

    /**
     * Same pattern as the tags box but with a minimum of 3 characters, so "ab" is a valid tag yet
     * rejected as a word from the title.
     */
    @Override
    public boolean onValidateTagFromTitleBox(String tag)
    {
        return (tag.matches("([\\p{L}\\p{Digit}]+)(-([\\p{L}\\p{Digit}]+))*") && (tag.length() >= 3) && (tag.length() <= 50));
    }

    @Override
    public void onFetchAutoCompleteSuggestionsForTags(String word)
    {
        doGetSuggestion(word, SugestionCompletionType.TAGS);
    }

    @Override
    public void onFetchAutoCompleteSuggestionsForTitle(String word)
    {
        doGetSuggestion(word, SugestionCompletionType.TITLE);
    }

    /**
     * Refills the view from the stored draft, decoding its raw pictures back into bitmaps, then
     * refreshes the view.
     */
    @Override
    public void onRecoverUnfinishedAddItem()
    {
        AddItemForm addItemForm = ObtetiaApplication.getInstance().getApplicationData().getUnfinishedItemToAdd();
        if (addItemForm != null)
        {
            view.setItemTitle(addItemForm.getItemTitle());
            view.setItemDescription(addItemForm.getItemDescription());
            view.setItemCategory(addItemForm.getItemCategory());
            view.setItemPictures(convertRawPictures(addItemForm.getItemRawPictures()));
            view.update();
        }
    }

    /**
     * Applies the locale to the in-memory user preferences at once. Only when the user chose it is
     * the language-only update also sent to the server.
     */
    @Override
    public void setLanguage(Locale language, boolean definedByUser)
    {
        ObtetiaApplication.getInstance().getUserData().getUser().getUserPreferences().defineLanguageByLocale(language);
        view.updateLanguage();
        if (definedByUser)
        {
            ObtetiaApplication obtetiaApplication=ObtetiaApplication.getInstance();
            long userId=obtetiaApplication.getUserData().getUser().getUserId();
            UserDAO userDAO = new UserDAO(getActivity());
            // A fresh User carries only the new language, and UpdateType.LANGUAGE marks that as
            // the field to update.
            User updateUser = new User();
            updateUser.getUserPreferences().defineLanguageByLocale(language);
            userDAO.updatePreferences (userId, updateUser, User.UpdateType.LANGUAGE,
                    new Response.Listener<User>()
                    {
                        @Override
                        public void onResponse(User response)
                        {
                            if (response != null)
                            {
                                // The language the server returns replaces the local one; on an
                                // error the locally applied locale is kept.
                                ObtetiaApplication.getInstance().getUserData().getUser().setLanguage(response.getLanguage());
                            }
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                        }
                    }
            );
        }
    }

    /**
     * Cuts the largest centred square: the side is the smaller dimension. For a 4000x3000 image
     * the centre is (2000,1500), the side is 3000, and the crop starts at (500,0).
     */
    private static Bitmap cropBitmapToMaxCenteredSquare(Bitmap bitmap)
    {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int centeredSquareX = width / 2;
        int centeredSquareY = height / 2;
        if (width >= height)
        {
            width = height;
        }
        int x1 = centeredSquareX - (width / 2);
        int y1 = centeredSquareY - (width / 2);
        return Bitmap.createBitmap(bitmap, x1, y1, width, width);
    }

    /**
     * Crops to a square, scales down, and accepts the picture only if both sides still reach 1024
     * pixels. Intermediate bitmaps are recycled to free memory.
     */
    @Override
    public void onPictureObtained(Bitmap picture)
    {

        if (picture != null)
        {
            Bitmap pictureCropped=cropBitmapToMaxCenteredSquare(picture);
            // Bitmap.createBitmap can return the source itself when the crop covers the whole
            // image, so the original is recycled only when a new bitmap was made.
            if (pictureCropped!=picture)
            {
                picture.recycle();
            }
            // The same identity check follows, so a bitmap that was not replaced by scaling is
            // never recycled while still in use.
            Bitmap pictureScaled = ImageUtils.reduceSquareBitmapResolution(pictureCropped, 1024, 1024, 1024, Bitmap.Config.ARGB_8888);
            if (pictureScaled!=pictureCropped)
            {
                pictureCropped.recycle();
            }
            // A 900x900 photo, for example, is refused with the insufficient-resolution toast.
            if ((pictureScaled.getWidth() >= 1024) && (pictureScaled.getHeight() >= 1024))
            {
                view.addItemPicture(pictureScaled);
            }
            else
            {
                Toast toast = Toast.makeText(getActivity(), getString(R.string.insufficientResolution_toaster_text_addItem), Toast.LENGTH_SHORT);
                toast.show();
            }
        }
        else
        {
            Toast toast = Toast.makeText(getActivity(), getString(R.string.errorObtainingPicture_toaster_text_addItem), Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * The picked image comes back through onActivityResult under the same request code.
     */
    @Override
    public void onPickPictureFromGallery()
    {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, IMAGE_PICKER_INTENT_REQUEST_CODE);
    }

    /**
     * Handles only successful gallery picks carrying data; it decodes the chosen image through a
     * read-only file descriptor and sends it down the same path as camera pictures.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if ((requestCode == IMAGE_PICKER_INTENT_REQUEST_CODE) && (resultCode == Activity.RESULT_OK) && (data != null))
        {
            Uri uri = data.getData();
            try
            {
                ParcelFileDescriptor parcelFileDescriptor = getActivity().getContentResolver().openFileDescriptor(uri, "r");
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                // The descriptor is closed right after decoding; an image that fails to decode
                // returns null and is skipped without a message.
                parcelFileDescriptor.close();
                if (bitmap != null)
                {
                    onPictureObtained(bitmap);
                }
            }
            catch (FileNotFoundException e)
            {
                // This catch must precede the IOException one because FileNotFoundException is its
                // subclass.
                Toast toast = Toast.makeText(getActivity(), getString(R.string.cantLocateImage_toaster_text_addItem), Toast.LENGTH_SHORT);
                toast.show();
            }
            catch (IOException e)
            {
                Toast toast = Toast.makeText(getActivity(), getString(R.string.problemObtainingImage_toaster_text_addItem), Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }

    @Override
    public void onImageRemoved(Bitmap bitmap)
    {
        EventTracker.track(EventTracker.Category.ADD_ITEM, "Remove", "");
        view.removeItemPicture(bitmap);
    }

    /**
     * Decodes each stored byte array in order; an array BitmapFactory cannot decode yields null in
     * the returned list.
     */
    private static List<Bitmap> convertRawPictures(List<byte[]> rawPictures)
    {
        List<Bitmap> bitmapPictures = new ArrayList<Bitmap>();
        BitmapFactory.Options options=new BitmapFactory.Options();
        options.inPreferQualityOverSpeed=true;
        for (byte[] rawPicture : rawPictures)
        {
            Bitmap bitmap = BitmapFactory.decodeByteArray(rawPicture, 0, rawPicture.length, options);
            bitmapPictures.add(bitmap);
        }
        return bitmapPictures;
    }


    /**
     * Builds the upload loader for the current user's items endpoint, using the user id and
     * whatever newItem holds at that moment.
     */
    @Override
    public Loader<LoaderResult<Boolean>> onCreateLoader(int id, Bundle args)
    {
        long userId=ObtetiaApplication.getInstance().getUserData().getUser().getUserId();
        String url=String.format("https://app.service.example/api/users/%d/items", userId);
        return new AddItemLoader(getActivity(), url, newItem);
    }

    /**
     * Ignores results unless a submission is pending, and clears the pending flag first so a
     * repeated delivery is handled once.
     */
    @Override
    public void onLoadFinished(Loader<LoaderResult<Boolean>> loaderResultLoader, LoaderResult<Boolean> result)
    {
        if (!loaderAlreadyFinished)
        {
            loaderAlreadyFinished=true;
            view.setAddingItem(false);
            // On failure only the message is logged; itemAdded stays false, so the draft is kept
            // on the next pause.
            if (result.hasException())
            {
                Log.d("AddItemFragment", result.getException().getMessage());
            }
            else
            {
                // arg1 of 1 tells the handler that the upload succeeded.
                Message m=new Message();
                m.arg1=1;
                handler.sendMessage(m);
            }
        }
    }

    /**
     * No cached loader data is held here, so there is nothing to release.
     */
    @Override
    public void onLoaderReset(Loader<LoaderResult<Boolean>> loaderResultLoader)
    {
    }

    /**
     * Picks a suggestion index named by the language code when that language is supported and
     * English otherwise; the word is URI-encoded into the query.
     */
    private String getSuggestionsUrl(String language, String word)
    {
        if (GlobalAppSettings.suggestionsSupportedLanguages.contains(language))
        {
            return String.format("http://app.service.example:8983/solr/%s/suggest?q=%s", language, Uri.encode(word));
        }
        else
        {
            return String.format("http://app.service.example:8983/solr/en/suggest?q=%s", Uri.encode(word));
        }
    }

    /**
     * Fires an asynchronous GET for suggestions and routes the parsed list to the title or tags
     * box by type.
     */
    private void doGetSuggestion(final String word, final SugestionCompletionType sugestionCompletionType)
    {
        Locale language=ObtetiaApplication.getInstance().getUserData().getUser().getUserPreferences().retrieveLocale();
        String url=getSuggestionsUrl(language.getLanguage(), word);

        // The null body makes this a plain GET with no JSON payload.
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(JsonObjectRequest.Method.GET, url, (JSONObject) null,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        List<String> suggestions = SuggestionDAO.getSuggestions(response, word);
                        switch(sugestionCompletionType)
                        {
                            case TAGS:
                                view.setAutoCompleteSuggestionsForItemTags(suggestions);
                                break;
                            case TITLE:
                                view.setAutoCompleteSuggestionsForItemTitle(suggestions);
                                break;
                        }

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // On error the matching box gets an empty list, so old suggestions are
                        // cleared instead of left showing.
                        switch(sugestionCompletionType)
                        {
                            case TAGS:
                                view.setAutoCompleteSuggestionsForItemTags(new ArrayList<String>());
                                break;
                            case TITLE:
                                view.setAutoCompleteSuggestionsForItemTitle(new ArrayList<String>());
                                break;
                        }
                    }
                }
        );
        // Requests are queued with the fragment's TAG, which groups them under one tag in the
        // application's queue.
        ObtetiaApplication.getInstance().addToRequestQueue(jsonObjectRequest, TAG);
    }

    @Override
    public ScreenFeaturesSettings getDemandedScreenFeatures()
    {
        return new ScreenFeaturesSettings(false, true, false, false);
    }
}
