/*
 * Tests the Add item flow of ObtetiaActivity against StubServer. Each test signs in through
 * AppTestSupport and opens My items, then opens Add item, and most tests also choose a tags
 * language in the first-use dialog. Helpers find views by id and work the latest dialog, and they
 * advance the main looper's clock in 20 ms frames so that animations and posted work finish. The
 * local waitUntil also sleeps in real time, for results such as server replies that arrive on
 * their own. Assertions read the form through AddItemView and the backend state through
 * StubServer.store().
 */
package com.obtetia.app.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.obtetia.app.AppTestSupport;
import com.obtetia.app.R;
import com.obtetia.app.settings.GlobalAppSettings;
import com.obtetia.app.views.AddItemView;
import com.obtetia.app.widgets.CustomMultiAutoCompleteTextView;
import com.obtetia.app.widgets.category_viewpager.VelocityViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import stubserver.Store;
import stubserver.StubServer;

/** Adding an item from My items, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AddItemTest {

    /**
     * Set by myItemsAs, so every helper that reads it needs that call first.
     */
    private ObtetiaActivity activity;

    @Before
    public void setUp() {
        AppTestSupport.startServer();
    }

    /** Lets the clock run frame by frame, so that animations play to their end. */
    private static void idle(long millis) {
        // Worked example: idle(500) runs 25 frames of 20 ms. A length that is not a multiple of 20
        // rounds up, so idle(30) runs two frames, which is 40 ms.
        for (long run = 0; run < millis; run += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Like AppTestSupport.waitUntil, but lets the clock run: with the choreographer paused, a pending
     * layout pass holds the main looper's plain messages until its frame comes.
     */
    private static void waitUntil(String what, BooleanSupplier condition) {
        // A wall-clock limit of 20 s. Each round advances the looper by 20 ms and then sleeps 20
        // ms in real time, so work on other threads also gets time to finish.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            idle(20);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test at once instead of being swallowed and letting the
                // loop go on.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The screen currently in the main container, taken from the support fragment manager. The
     * dialogs checked by tag elsewhere live in the platform fragment manager instead.
     */
    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.rootContainer_frameLayout_obtetia);
    }

    /** Signs in, starts the main screen and opens My items. */
    private void myItemsAs(String email, String password) {
        AppTestSupport.signedInAs(email, password);
        activity = Robolectric.buildActivity(ObtetiaActivity.class).setup().get();
        // Each idle lets the screen that was just shown finish its animations before the next
        // click.
        idle(500);
        activity.findViewById(R.id.myItemsIconContainer_linearLayout_menu).performClick();
        idle(500);
    }

    private void clickAddItem() {
        activity.findViewById(R.id.addItem_frameLayout_myItems).performClick();
        waitUntil("the Add item screen", () -> screen() instanceof AddItemFragment);
        // After the screen appears, 2 s of clock let it finish opening, so the language dialog and
        // the camera controls are ready.
        idle(2000);
    }

    /** Chooses a language in the first-use dialog. */
    private void chooseLanguage(Locale language) {
        Spinner languages = (Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.languages_spinner_addItem);
        // Matches entries against the locale's display name in the default locale. If no entry
        // matches, the selection is left as it was and Confirm still takes whatever entry was
        // shown.
        for (int i = 0; i < languages.getCount(); i++) {
            if (languages.getItemAtPosition(i).equals(language.getDisplayName())) {
                languages.setSelection(i);
            }
        }
        clickDialogButton(R.id.positive_button_dialog);
    }

    /** Opens Add item as ana, writing tags in English (United States). */
    private void addItemAsAna() {
        myItemsAs("ana@example.com", "secret1");
        clickAddItem();
        chooseLanguage(Locale.US);
    }

    private void clickDialogButton(int id) {
        // Needs a dialog to have been shown already, since only the latest one is searched.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle(500);
    }

    private AddItemView form() {
        // Throws ClassCastException when the current screen is not the Add item form.
        return (AddItemView) screen().getView();
    }

    private void capture() {
        activity.findViewById(R.id.collapsedCaptureButtonContainer_frameLayout_camera_addItem).performClick();
        idle(1000);
    }

    private void type(int id, String text) {
        EditText box = (EditText) activity.findViewById(id);
        // Focus comes first and the cursor is moved to the end, so the field sees the text as
        // typed input.
        box.requestFocus();
        box.setText(text);
        box.setSelection(text.length());
    }

    private static Store.User ana() {
        return StubServer.store().userByEmail("ana@example.com");
    }

    @Test
    public void addItemWaitsForAVerifiedEmail() {
        // erin must verify her email first, as the toast checked below shows. The store record is
        // then marked verified directly, and a second click must open the form.
        myItemsAs("erin@example.com", "secret6");
        activity.findViewById(R.id.addItem_frameLayout_myItems).performClick();
        waitUntil("the toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.mailVerificationNeededToAddItem_toaster_text), ShadowToast.getTextOfLatestToast());
        assertTrue(screen() instanceof MyItemsFragment);

        StubServer.store().userByEmail("erin@example.com").verified = true;
        clickAddItem();
    }

    @Test
    public void firstUseAsksTheTagsLanguage() {
        myItemsAs("ana@example.com", "secret1");
        clickAddItem();
        chooseLanguage(new Locale("pt", "PT"));
        // The server stores the tag "pt-PT", while the hint shows only the language part, "pt", as
        // a display name in upper case.
        waitUntil("the language on the server", () -> "pt-PT".equals(ana().language));
        assertEquals(activity.getString(R.string.tagsHint_text_addItem, new Locale("pt").getDisplayLanguage().toUpperCase()),
                ((TextView) activity.findViewById(R.id.itemTags_editText_addItem)).getHint().toString());

        // Only on first use.
        activity.onBackPressed();
        // Going back and opening the form again must not show a new dialog, so the latest dialog
        // is the one already closed.
        idle(500);
        clickAddItem();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cameraTakesUpToThreeSquarePhotos() {
        addItemAsAna();
        CheckBox flash = (CheckBox) activity.findViewById(R.id.collapsedFlash_checkBox_camera_addItem);
        // Clicking the container toggles the checkbox inside it.
        activity.findViewById(R.id.collapsedFlashButtonContainer_frameLayout_addItem).performClick();
        assertTrue(flash.isChecked());
        View preview = activity.findViewById(R.id.cameraPreview_frameLayout_camera_addItem);
        // A tap on the preview's parent: down and up at (10, 10), 50 ms apart. After it, the
        // capture button must be enabled.
        long now = SystemClock.uptimeMillis();
        ((View) preview.getParent()).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ((View) preview.getParent()).dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        idle(1000);
        assertTrue(activity.findViewById(R.id.collapsedCaptureButtonContainer_frameLayout_camera_addItem).isEnabled());

        capture();
        List<Bitmap> photos = form().getItemPictures();
        assertEquals(1, photos.size());
        // Photos are kept as 1024 by 1024 squares.
        assertEquals(1024, photos.get(0).getWidth());
        assertEquals(1024, photos.get(0).getHeight());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.done_frameLayout_addItem).getVisibility());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.itemPhotos_viewPager_addItem);
        // After one photo the pager has two pages. Once three photos are taken there are three
        // pages and none is a CameraFrameFragment, so reaching the limit of three removes the
        // camera page.
        assertEquals(2, pager.getAdapter().getCount());

        // The camera is reached on page 0, so the pager is set back to that page before each
        // further capture.
        pager.setCurrentItem(0);
        idle(500);
        capture();
        pager.setCurrentItem(0);
        idle(500);
        capture();
        assertEquals(3, form().getItemPictures().size());
        assertEquals(3, pager.getAdapter().getCount());
        for (Fragment page : screen().getChildFragmentManager().getFragments()) {
            assertFalse(page instanceof CameraFrameFragment);
        }
    }

    private Uri picture(int width, int height) throws IOException {
        // The width is part of the file name, so each picture size gets its own file in the cache
        // directory.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery" + width + ".png");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private void pickFromGallery(Uri uri) {
        activity.findViewById(R.id.collapsedGalleryButtonContainer_frameLayout_addItem).performClick();
        // Peek leaves the request in place. The picked picture is then handed back as an
        // ACTION_PICK result carrying the file's Uri.
        Intent pick = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        idle(1000);
    }

    @Test
    public void galleryPhotoIsAddedWhenLargeEnough() throws IOException {
        addItemAsAna();
        // A 1600 by 1200 picture is taken and stored 1024 wide.
        pickFromGallery(picture(1600, 1200));
        assertEquals(1, form().getItemPictures().size());
        assertEquals(1024, form().getItemPictures().get(0).getWidth());

        ViewPager pager = (ViewPager) activity.findViewById(R.id.itemPhotos_viewPager_addItem);
        pager.setCurrentItem(0);
        idle(500);
        // An 800 by 1200 picture is refused with the resolution toast, and the count stays at 1.
        pickFromGallery(picture(800, 1200));
        assertEquals(activity.getString(R.string.insufficientResolution_toaster_text_addItem), ShadowToast.getTextOfLatestToast());
        assertEquals(1, form().getItemPictures().size());

        // A square picture of the final size is kept as it is, not recycled.
        pickFromGallery(picture(1024, 1024));
        assertEquals(2, form().getItemPictures().size());
        assertFalse(form().getItemPictures().get(1).isRecycled());
    }

    @Test
    public void removingThePhoto() {
        addItemAsAna();
        capture();
        assertEquals(1, form().getItemPictures().size());
        // The first ImageFrameFragment among the form's child fragments holds the photo just
        // taken.
        Fragment photo = screen().getChildFragmentManager().getFragments().stream()
                .filter(page -> page instanceof ImageFrameFragment).findFirst().get();
        photo.getView().findViewById(R.id.deletePhotoButtonContainer_frameLayout_takenPicture_addItem).performClick();
        idle(2000);
        assertEquals(0, form().getItemPictures().size());
        // With no photo left, the Done button is hidden again.
        assertEquals(View.GONE, activity.findViewById(R.id.done_frameLayout_addItem).getVisibility());
    }

    @Test
    public void titleSuggestionsComeFromTheSuggestServiceAndGoWhenItFails() {
        addItemAsAna();
        type(R.id.itemTitle_editText_addItem, "acou");
        CustomMultiAutoCompleteTextView title = (CustomMultiAutoCompleteTextView) activity.findViewById(R.id.itemTitle_editText_addItem);
        // Suggestions come from StubServer and arrive on their own time, so the test waits for a
        // filled adapter. For "acou" exactly one suggestion is expected.
        waitUntil("suggestions", () -> title.getAdapter() != null && title.getAdapter().getCount() > 0);
        ListAdapter suggestions = title.getAdapter();
        assertEquals(1, suggestions.getCount());
        assertEquals("Acoustic guitar", suggestions.getItem(0));
        // The preview title mirrors the text as typed, without the suggestion being applied.
        assertEquals("acou", ((TextView) activity.findViewById(R.id.previewTitle_textView_addItem)).getText().toString());

        // With the server stopped, the next lookup fails, and the suggestions must then be
        // cleared.
        StubServer.stop();
        type(R.id.itemTitle_editText_addItem, "acous");
        waitUntil("suggestions cleared", () -> title.getAdapter().getCount() == 0);
    }

    @Test
    public void categoryFromTheCarouselOrTheDialog() {
        addItemAsAna();
        type(R.id.itemTitle_editText_addItem, "Lamp");
        capture();
        VelocityViewPager categories = (VelocityViewPager) activity.findViewById(R.id.categoryChooser_velocityViewPager_addItem);

        // No category chosen: the dialog asks, and Confirm takes the category shown.
        activity.findViewById(R.id.done_frameLayout_addItem).performClick();
        idle(500);
        // The category dialog is looked up by its tag in the platform fragment manager.
        assertTrue(activity.getFragmentManager().findFragmentByTag(AskForCategoryDialogFragment.TAG) != null);
        clickDialogButton(R.id.positive_button_dialog);
        // Confirm on the category dialog leads to the quality dialog, and Cancel there leaves the
        // form open.
        assertTrue(activity.getFragmentManager().findFragmentByTag(ItemQualityDialogFragment.TAG) != null);
        clickDialogButton(R.id.negative_button_dialog);

        // Swiping the carousel chooses one.
        long now = SystemClock.uptimeMillis();
        // Worked drag at mid-height: down at x 250, then five moves of 30 px each 20 ms apart to x
        // 250 − 5·30 = 100, then up at x 100 at 120 ms. That is a 150 px swipe to the left.
        float y = categories.getHeight() / 2f;
        categories.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 250, y, 0));
        for (int step = 1; step <= 5; step++) {
            categories.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * step, MotionEvent.ACTION_MOVE, 250 - 30 * step, y, 0));
        }
        categories.dispatchTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_UP, 100, y, 0));
        idle(1500);
        assertTrue(categories.wasVoluntarlySet());
        // The category the form holds is the one at the carousel's current index.
        assertEquals(GlobalAppSettings.itemCategories.get(categories.getCurrentItem()), form().getItemCategory());
    }

    @Test
    public void unfinishedItemIsOfferedBack() {
        addItemAsAna();
        type(R.id.itemTitle_editText_addItem, "Desk lamp");
        capture();
        // Going back with a title and a photo keeps them, so the next opening offers them back in
        // the recover dialog.
        activity.onBackPressed();
        idle(1000);

        clickAddItem();
        assertTrue(activity.getFragmentManager().findFragmentByTag(RecoverAddItemStateDialogFragment.TAG) != null);
        clickDialogButton(R.id.positive_button_dialog);
        assertEquals("Desk lamp", ((TextView) activity.findViewById(R.id.itemTitle_editText_addItem)).getText().toString());
        assertEquals(1, form().getItemPictures().size());

        activity.onBackPressed();
        idle(1000);
        clickAddItem();
        // Declining the offer starts the form empty.
        clickDialogButton(R.id.negative_button_dialog);
        assertEquals(0, form().getItemPictures().size());
    }

    @Test
    public void submittedItemIsUploadedAndShownInMyItems() {
        addItemAsAna();
        // The title has a double space and a trailing space, and the server is expected to store
        // "Desk lamp". The tags field's text is what arrives as the item's description.
        type(R.id.itemTitle_editText_addItem, "Desk  lamp ");
        type(R.id.itemTags_editText_addItem, "Brass, works well");
        capture();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.itemPhotos_viewPager_addItem);
        pager.setCurrentItem(0);
        idle(500);
        capture();
        activity.findViewById(R.id.done_frameLayout_addItem).performClick();
        idle(500);
        VelocityViewPager categories = (VelocityViewPager) activity.findViewById(R.id.categoryChooser_velocityViewPager_addItem);
        // Read before confirming, because Confirm takes the category shown in the carousel.
        String category = GlobalAppSettings.itemCategories.get(categories.getCurrentItem()).toString();
        // The first Confirm answers the category dialog and the second answers the quality dialog.
        clickDialogButton(R.id.positive_button_dialog);
        clickDialogButton(R.id.positive_button_dialog);

        // ana starts with two items, so the upload makes three and the new item is at index 2.
        waitUntil("the upload", () -> StubServer.store().itemsOf(ana().id).size() == 3);
        Store.Item item = StubServer.store().itemsOf(ana().id).get(2);
        assertEquals("Desk lamp", item.title);
        assertEquals("Brass, works well", item.description);
        assertEquals(category, item.category);
        // The language tag comes from the English (United States) choice made in addItemAsAna.
        assertEquals("en-US", item.language);
        // Two captures give two images.
        assertEquals(2, item.images.size());

        waitUntil("My items again", () -> screen() instanceof MyItemsFragment);
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.itemsList_recyclerView_myItems);
        waitUntil("the new item in the grid", () -> grid.getAdapter().getItemCount() == 3);
    }

    @Test
    public void submitChecksComeInOrder() {
        addItemAsAna();
        View done = activity.findViewById(R.id.done_frameLayout_addItem);
        done.performClick();
        // The checks run in this order: title, photos, description length, then the category
        // dialog. Each step fixes the previous fault and expects the next message.
        assertEquals(activity.getString(R.string.itemTitleIsEmpty_toaster_text_addItem), ShadowToast.getTextOfLatestToast());

        type(R.id.itemTitle_editText_addItem, "Desk lamp");
        done.performClick();
        assertEquals(activity.getString(R.string.itemPhotosEmpty_toaster_text_addItem), ShadowToast.getTextOfLatestToast());

        capture();
        StringBuilder description = new StringBuilder();
        for (int i = 0; i < 601; i++) {
            description.append('a');
        }
        type(R.id.itemTags_editText_addItem, description.toString());
        done.performClick();
        // Worked example: 601 characters against a limit of 600, and both numbers are formatted
        // into the message.
        assertEquals(activity.getString(R.string.itemDescriptionTooLong_toaster_text_addItem, 601, 600), ShadowToast.getTextOfLatestToast());

        type(R.id.itemTags_editText_addItem, "Brass");
        done.performClick();
        idle(500);
        assertTrue(activity.getFragmentManager().findFragmentByTag(AskForCategoryDialogFragment.TAG) != null);
        // The store still holds two items, so nothing is uploaded before the category dialog is
        // answered.
        assertEquals(2, StubServer.store().itemsOf(ana().id).size());
    }
}
