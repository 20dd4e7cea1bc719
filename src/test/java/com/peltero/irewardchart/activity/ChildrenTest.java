/*
 * Tests the chart's parent lock, the child setup panel and per-child reward editing by driving
 * ChartActivity's sliding menu under Robolectric. Each test starts its own chart through
 * ChartSupport.startWithoutHint, then clicks views found in the menu view, which changes as panels
 * open. Screens the chart starts for a result are handled in a fixed order: the test takes the
 * started intent, builds that activity from it, acts on it, and hands its result back to the chart
 * with receiveResult. Reward checks read two lists: the menu's reward list, whose last row is a
 * footer, and the payout panel in the secondary menu.
 */
package com.peltero.irewardchart.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.peltero.irewardchart.R;
import com.peltero.irewardchart.TestSupport;
import com.peltero.irewardchart.Utils;
import com.peltero.irewardchart.data.DatabaseAdapter;
import com.peltero.irewardchart.data.PersonsAvatars;
import com.peltero.irewardchart.data.Reward;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChildrenTest {

    /**
     * A new chart is built before every test, so each test begins with the lock, menus and dialogs
     * as ChartSupport leaves them.
     */
    private ChartActivity chart;

    @Before
    public void setUp() throws Exception {
        chart = ChartSupport.startWithoutHint();
    }

    @Test
    public void lockWithANewCodeRefusesGuardedActionsUntilTheRightCode() {
        // While unlocked, the lock row asks for a new code, and accepting it locks the app, so the
        // label switches to "Unlock".
        menu().findViewById(R.id.lock_holder).performClick();
        enterCode("1234", Activity.RESULT_OK);
        assertFalse(Utils.isUnlocked(chart));
        assertEquals("Unlock", ChartTest.text(menu(), R.id.lock));

        // A locked chart refuses a star tap with the app_is_locked message and leaves cell (0, 0)
        // empty; opening the children editor and paying out are refused the same way.
        ChartSupport.tap(chart, 0, 0);
        assertEquals(chart.getString(R.string.app_is_locked), ChartTest.latestMessage());
        assertEquals("", ChartSupport.cell(chart, 0, 0).getText().toString());
        menu().findViewById(R.id.childrenEdit).performClick();
        assertEquals(chart.getString(R.string.app_is_locked), ChartTest.latestMessage());
        // Clearing the recorded dialog means the next assertion can only pass on a message that
        // the payout itself showed, not on the earlier lock message.
        ShadowAlertDialog.reset();
        ChartTest.payout(chart, "Extra Screen Time");
        assertEquals(chart.getString(R.string.app_is_locked), ChartTest.latestMessage());

        // The lock message's Unlock button asks for the code.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's queued work so the code screen's start is recorded before enterCode
        // reads it.
        TestSupport.idle();
        // A wrong code is cancelled and never reaches the chart, so the app stays locked; the
        // right code from the lock row then unlocks it and the label goes back to "Lock".
        enterCode("9999", Activity.RESULT_CANCELED);
        assertFalse(Utils.isUnlocked(chart));
        menu().findViewById(R.id.lock_holder).performClick();
        enterCode("1234", Activity.RESULT_OK);
        assertTrue(Utils.isUnlocked(chart));
        assertEquals("Lock", ChartTest.text(menu(), R.id.lock));
    }

    @Test
    public void childSetupRenamesPicksAnAvatarAndKeepsTheLastChild() {
        // Renaming the first child to "Sam" retitles the chart to "Sam's Chart", and reopening
        // setup shows the saved name.
        openSetup();
        ((EditText) menu().findViewById(R.id.person_setup_nameEditText)).setText("Sam");
        menu().findViewById(R.id.done).performClick();
        assertEquals("Sam's Chart", ChartSupport.text(chart, R.id.chart_title));
        openSetup();
        assertEquals("Sam", ((EditText) menu().findViewById(R.id.person_setup_nameEditText)).getText().toString());

        // A device with its storage card in.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // The avatar button starts SelectImageActivity for a result; the picker opens its
        // photo-source dialog on setup, and its album button starts the album request.
        menu().findViewById(R.id.person_setup_avatarImageButton).performClick();
        Intent select = shadowOf(chart).getNextStartedActivityForResult().intent;
        SelectImageActivity picker = Robolectric.buildActivity(SelectImageActivity.class, select).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.pick_photo_source_dialog_photoAlbumButton).performClick();
        Intent album = shadowOf(picker).getNextStartedActivityForResult().intent;
        // A 96 x 96 blue bitmap comes back in the album result's "data" extra, with no Uri.
        Bitmap photo = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        shadowOf(picker).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Copies the picker's result so the same extras can be handed to the chart below.
        Intent result = new Intent(shadowOf(picker).getResultIntent());
        String path = result.getStringExtra("avatarPath");
        // The picker's answer names a file under CROPPED_IMAGES_PATH.
        assertTrue(path.startsWith(com.peltero.irewardchart.Constants.CROPPED_IMAGES_PATH));

        // Once the chart has the result, the picture becomes the button's background, and the
        // database holds only the file's name, not the full path, for the first person.
        shadowOf(chart).receiveResult(select, Activity.RESULT_OK, result);
        assertTrue(menu().findViewById(R.id.person_setup_avatarImageButton).getBackground() instanceof BitmapDrawable);
        // Nothing is drawn over the photo.
        assertEquals(null, ((android.widget.ImageButton) menu().findViewById(R.id.person_setup_avatarImageButton)).getDrawable());
        String personId = new DatabaseAdapter(chart).open().getPeople().get(0).getId();
        assertEquals(new java.io.File(path).getName(),
                PersonsAvatars.getPersonsAvatars(DatabaseAdapter.db, personId).getAvatarImageName());

        // Deleting the only child is refused with delete_person_reject, and the person count stays
        // at 1.
        menu().findViewById(R.id.deleteChild).performClick();
        assertEquals(chart.getString(R.string.delete_person_reject), ChartTest.latestMessage());
        assertEquals(1, new DatabaseAdapter(chart).open().getPeopleCount());
    }

    @Test
    public void aPhotoPickedAsAUriIsCroppedAndSaved() throws Exception {
        // Writes a 400 x 300 PNG with ImageIO and registers it under a content Uri, so any read of
        // that Uri through the resolver gets these bytes.
        java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(400, 300, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(picture, "png", png);
        android.net.Uri uri = android.net.Uri.parse("content://media/external/images/media/7");
        shadowOf(chart.getContentResolver()).registerInputStreamSupplier(uri, () -> new java.io.ByteArrayInputStream(png.toByteArray()));

        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // Built with no intent, unlike the picker started from the avatar button.
        SelectImageActivity picker = Robolectric.buildActivity(SelectImageActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.pick_photo_source_dialog_photoAlbumButton).performClick();
        Intent album = shadowOf(picker).getNextStartedActivityForResult().intent;
        // This picker answers with the photo's address and an extra of its own, but no bitmap.
        shadowOf(picker).receiveResult(album, Activity.RESULT_OK, new Intent().setData(uri).putExtra("orientation", 0));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        String path = shadowOf(picker).getResultIntent().getStringExtra("avatarPath");
        // The cropped picture is really written at the returned path.
        assertTrue(new java.io.File(path).exists());
    }

    @Test
    public void rewardsAreLinkedUnlinkedAddedEditedAndDeleted() {
        // Child setup's footer button opens that child's reward list, where each click toggles
        // whether the reward is linked: the first click takes "Extra Screen Time" out of the
        // payout panel and the second puts it back.
        openSetup();
        menu().findViewById(R.id.footer_button).performClick();
        clickReward("Extra Screen Time");
        assertFalse(payoutRewards().contains("Extra Screen Time"));
        clickReward("Extra Screen Time");
        assertTrue(payoutRewards().contains("Extra Screen Time"));

        ListView list = (ListView) menu().findViewById(R.id.list);
        // The footer row is the list's last adapter position, and its button opens the empty "Add
        // Reward" editor.
        footer(list).findViewById(R.id.footer_button).performClick();
        assertEquals("Add Reward", ChartTest.text(menu(), R.id.rewardTitle));
        // Done is checked one field at a time: an empty description gives
        // enter_reward_description, a description without a value gives enter_reward_value, and
        // only then is "Pizza" with 12 saved.
        menu().findViewById(R.id.done).performClick();
        assertEquals(chart.getString(R.string.enter_reward_description), ChartTest.latestMessage());
        ((EditText) menu().findViewById(R.id.reward_editor_descEditText)).setText("Pizza");
        menu().findViewById(R.id.done).performClick();
        assertEquals(chart.getString(R.string.enter_reward_value), ChartTest.latestMessage());
        ((EditText) menu().findViewById(R.id.reward_editor_valueEditText)).setText("12");
        menu().findViewById(R.id.done).performClick();
        assertTrue(payoutRewards().contains("Pizza"));

        // After tasksEdit, a click on a reward opens its editor instead of toggling it, as the
        // prefilled value "12" shows.
        menu().findViewById(R.id.tasksEdit).performClick();
        clickReward("Pizza");
        assertEquals("12", ChartTest.text(menu(), R.id.reward_editor_valueEditText));
        ((EditText) menu().findViewById(R.id.reward_editor_descEditText)).setText("Pizza Party");
        ((EditText) menu().findViewById(R.id.reward_editor_valueEditText)).setText("15");
        menu().findViewById(R.id.done).performClick();
        assertTrue(payoutRewards().contains("Pizza Party"));

        menu().findViewById(R.id.tasksEdit).performClick();
        clickReward("Pizza Party");
        // Delete asks for confirmation; after the positive button, the reward is gone from both
        // the payout panel and the reward list.
        menu().findViewById(R.id.deleteReward).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertFalse(payoutRewards().contains("Pizza Party"));
        assertFalse(rewardNames().contains("Pizza Party"));
    }

    /**
     * The primary sliding-menu view that every helper searches; whatever panel was last opened in
     * it is what findViewById sees.
     */
    private View menu() {
        return chart.getSlidingMenu().getMenu();
    }

    /**
     * Opens the chart menu, then the children editor, and clicks the first child's row; getView
     * builds a row view only so that performItemClick has one to pass.
     */
    private void openSetup() {
        chart.findViewById(R.id.chart_menu).performClick();
        menu().findViewById(R.id.childrenEdit).performClick();
        ListView children = (ListView) menu().findViewById(R.id.childrenList);
        children.performItemClick(children.getAdapter().getView(0, null, children), 0, 0);
    }

    /** Answers the access code screen that the chart opened. */
    private void enterCode(String code, int expectedResult) {
        // Takes and removes the next for-result intent the chart started, so each call answers
        // exactly one code request.
        Intent intent = shadowOf(chart).getNextStartedActivityForResult().intent;
        AccessCodeActivity access = Robolectric.buildActivity(AccessCodeActivity.class, intent).setup().get();
        ((EditText) access.findViewById(R.id.accessCodeEditText)).setText(code);
        access.accessCodeOkOnClick(null);
        assertEquals(expectedResult, shadowOf(access).getResultCode());
        // Only an accepted code is relayed to the chart, with no data, as if the code screen had
        // finished; for a wrong code, the code screen's own wrong_access_code message is checked
        // instead.
        if (expectedResult == Activity.RESULT_OK) {
            shadowOf(chart).receiveResult(intent, Activity.RESULT_OK, null);
        } else {
            assertEquals(chart.getString(R.string.wrong_access_code), ChartTest.text(access.getWindow().getDecorView(), R.id.accessCodeMessage));
        }
    }

    private static View footer(ListView list) {
        // For a list of n rewards plus the footer, the footer is at position n.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    private List<String> rewardNames() {
        ListView list = (ListView) menu().findViewById(R.id.list);
        List<String> names = new ArrayList<String>();
        // Stops one short of the count to skip the footer row; a list holding only the footer
        // gives an empty result.
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
            names.add(((Reward) list.getAdapter().getItem(i)).getDescription());
        }
        return names;
    }

    private void clickReward(String description) {
        ListView list = (ListView) menu().findViewById(R.id.list);
        // Positions from rewardNames match the adapter's positions because the footer comes after
        // every reward.
        int position = rewardNames().indexOf(description);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The rewards that the payout panel offers. */
    private List<String> payoutRewards() {
        // Opens the balance menu, lets it settle, then opens the payout panel; the panel stays
        // open afterwards, and unlike the menu list it has no footer, so every item is read.
        chart.findViewById(R.id.balance_menu).performClick();
        ChartSupport.settle();
        chart.getSlidingMenu().getSecondaryMenu().findViewById(R.id.payoutButton).performClick();
        ListView rewards = (ListView) chart.getSlidingMenu().getSecondaryMenu().findViewById(R.id.payout_rewardlistView);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < rewards.getAdapter().getCount(); i++) {
            names.add(((Reward) rewards.getAdapter().getItem(i)).getDescription());
        }
        return names;
    }
}
