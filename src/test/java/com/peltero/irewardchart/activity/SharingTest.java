/*
 * Tests Twitter and Facebook account setup, the sharing settings panel and the compose-and-send
 * path from the chart, against a LocalServer and the com.facebook Session and Request classes.
 * signInToTwitter runs the whole OAuth round trip, and connectFacebook connects an account; tests
 * that share call one of them before starting the chart. The chart's share buttons start
 * ComposeMessageActivity for a result, startCompose builds it from that intent, and sending either
 * posts, shows a prompt, or returns a result code the chart acts on. Tweets and Facebook photo
 * posts are then checked as the server and Request.getExecutedRequests recorded them.
 */
package com.peltero.irewardchart.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Session;
import com.peltero.irewardchart.R;
import com.peltero.irewardchart.TestSupport;
import com.peltero.irewardchart.Utils;
import com.peltero.irewardchart.stub.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SharingTest {

    /**
     * The local server, reset in setUp, that records tweets and answers the OAuth calls.
     */
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        server = TestSupport.server();
    }

    @Test
    public void twitterSetupSignsInThroughOAuthAndDisconnects() throws Exception {
        // A fresh setup screen shows the signed-in name; disconnect shows "Not set" and stores an
        // empty screen_name.
        signInToTwitter();
        ActivityController<TwitterSettingActivity> again = Robolectric.buildActivity(TwitterSettingActivity.class).setup();
        assertEquals("StarParent", ((TextView) again.get().findViewById(R.id.twitterId)).getText().toString());
        again.get().disconnectButtonOnClick(null);
        assertEquals("Not set", ((TextView) again.get().findViewById(R.id.twitterId)).getText().toString());
        assertEquals("", Utils.getSharedPreferences(again.get(), "screen_name", ""));
    }

    @Test
    public void aFailedTwitterSignInSaysSoAndStopsWaiting() throws Exception {
        // Swaps the request-token path for one that doesn't exist, so sign-in fails; the finally
        // block puts the JVM-wide property back for the tests that follow.
        String tokenUrl = System.getProperty("twitter4j.oauth.requestTokenURL");
        System.setProperty("twitter4j.oauth.requestTokenURL", tokenUrl.replace("request_token", "no_such_page"));
        try {
            TwitterSettingActivity activity = Robolectric.buildActivity(TwitterSettingActivity.class).setup().get();
            activity.signinButtonOnClick(null);
            // Waits up to 100 polls, 50 ms apart, for the failure toast, then checks that the
            // progress indicator is hidden.
            for (int i = 0; i < 100 && org.robolectric.shadows.ShadowToast.getLatestToast() == null; i++) {
                Thread.sleep(50);
                TestSupport.idle();
            }
            assertTrue(org.robolectric.shadows.ShadowToast.getLatestToast() != null);
            assertEquals(android.view.View.GONE, activity.findViewById(R.id.progressLogin).getVisibility());
        } finally {
            System.setProperty("twitter4j.oauth.requestTokenURL", tokenUrl);
        }
    }

    @Test
    public void facebookSetupConnectsAndDisconnects() {
        // After connecting, a fresh setup screen shows the account's name, and disconnect resets
        // it to "Not set".
        connectFacebook();
        ActivityController<FacebookSettingActivity> again = Robolectric.buildActivity(FacebookSettingActivity.class).setup();
        assertTrue(TestSupport.shows(again.get(), "Facebook Setup"));
        TextView name = (TextView) again.get().findViewById(R.id.facebookId);
        assertEquals("Local Facebook User", name.getText().toString());
        again.get().findViewById(R.id.disconnectButton).performClick();
        assertEquals("Not set", name.getText().toString());
    }

    @Test
    public void sharingPanelSavesTriggersAndPerChildSharing() {
        ChartActivity chart = ChartSupport.start();
        chart.twitterButtonOnClick(null);
        // The Twitter dialog's third button opens the sharing settings in the primary sliding
        // menu.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_three).performClick();
        android.view.View panel = chart.getSlidingMenu().getMenu();
        // Each account's row says which network it is for.
        assertEquals("Twitter", rowLabel(panel, R.id.twitterSetupButton));
        assertEquals("Facebook", rowLabel(panel, R.id.facebookSetupButton));
        CheckBox manual = (CheckBox) panel.findViewById(R.id.onlyPublishManuallyCheckBox);
        CheckBox perfectTask = (CheckBox) panel.findViewById(R.id.onPerfectTaskCheckBox);
        assertTrue(perfectTask.isChecked());

        // Clicking the label of "only publish manually" checks it and clears the trigger boxes;
        // each read uses the opposite default, so a pass proves that a value was stored.
        panel.findViewById(R.id.onlyPublishManuallyCheckBoxTxt).performClick();
        assertTrue(manual.isChecked());
        assertFalse(perfectTask.isChecked());
        assertFalse(Utils.getSharedPreferences(chart, "On Perfect Task", true));
        assertFalse(Utils.getSharedPreferences(chart, "At Reward Payouts", true));

        // Checking a trigger again clears manual-only, and both settings are stored.
        perfectTask.performClick();
        assertFalse(manual.isChecked());
        assertTrue(Utils.getSharedPreferences(chart, "On Perfect Task", false));
        assertFalse(Utils.getSharedPreferences(chart, "Only publish manually", true));

        // Clicking the child's row turns off Twitter updates for the first person in the database.
        panel.findViewById(R.id.person_item).performClick();
        assertFalse(new com.peltero.irewardchart.data.DatabaseAdapter(chart).open().getPeople().get(0).getTwitterUpdateEnabled());
    }

    @Test
    public void progressIsTweetedWithTheChartImage() throws Exception {
        signInToTwitter();
        ChartActivity chart = ChartSupport.start();
        // One tap on cell (0, 0) gives the 1 star in the prefilled message; the Twitter dialog's
        // second button starts the compose screen.
        ChartSupport.tap(chart, 0, 0);
        chart.twitterButtonOnClick(null);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_two).performClick();
        ComposeMessageActivity compose = startCompose(chart);
        assertEquals("My Child earned 1 stars this week & has a balance of 1 stars to spend.",
                ((EditText) compose.findViewById(R.id.messageEditText)).getText().toString());

        compose.findViewById(R.id.send).performClick();
        // The tweet is sent off the main thread, so the test polls up to 100 times, 50 ms apart,
        // for the screen to finish.
        for (int i = 0; i < 100 && !compose.isFinishing(); i++) {
            Thread.sleep(50);
            TestSupport.idle();
        }
        assertTrue(compose.isFinishing());
        LocalServer.Tweet tweet = server.tweets().get(server.tweets().size() - 1);
        // The sent text gains " (via @iRewardChart)", and the tweet carries media: the chart
        // image.
        assertEquals("My Child earned 1 stars this week & has a balance of 1 stars to spend. (via @iRewardChart)", tweet.text);
        assertTrue(tweet.media.length > 0);
    }

    @Test
    public void aPayoutIsPostedToFacebook() {
        connectFacebook();
        // With Twitter sharing turned off before the chart starts, the send below goes only to
        // Facebook.
        Utils.saveSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication(), "twitter_enabled", false);
        ChartActivity chart = ChartSupport.start();
        // Earns the 5 stars named in the message, then pays out "Extra Screen Time" and confirms.
        ChartSupport.tapTimes(chart, 0, 2, 5);
        ChartTest.payout(chart, "Extra Screen Time");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        ComposeMessageActivity compose = startCompose(chart);
        assertEquals("My Child has earned 5 stars and was awarded \"Extra Screen Time\"",
                ((EditText) compose.findViewById(R.id.messageEditText)).getText().toString());

        int posted = photos().size();
        // One send asks for the publish permission and, once it is granted, posts.
        compose.findViewById(R.id.send).performClick();
        TestSupport.idle();
        assertTrue(compose.isFinishing());
        // Exactly one new "me/photos" request is made, and no progress dialog is left showing.
        assertEquals(posted + 1, photos().size());
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof android.app.ProgressDialog && dialog.isShowing());
        }
        Request photo = photos().get(posted);
        assertTrue(photo.getBitmap() != null);
        // The posted photo carries a bitmap, and its message gains the same " (via @iRewardChart)"
        // suffix as tweets.
        assertEquals("My Child has earned 5 stars and was awarded \"Extra Screen Time\" (via @iRewardChart)",
                photo.getParameters().getString("message"));
    }

    @Test
    public void aPermissionGrantedLaterPostsThePendingPhotoOnce() {
        connectFacebook();
        Utils.saveSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication(), "twitter_enabled", false);
        ChartActivity chart = ChartSupport.start();
        chart.facebookButtonOnClick(null);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_two).performClick();
        ComposeMessageActivity compose = startCompose(chart);
        // The permission screen covers the compose screen, which hears the answer when it is back.
        compose.onPause();
        compose.findViewById(R.id.send).performClick();
        compose.onResume();
        int posted = photos().size();
        // Granting publish_actions afterwards posts the pending photo: the count rises by exactly
        // one and the screen finishes.
        Session.getActiveSession().requestNewPublishPermissions(
                new Session.NewPermissionsRequest(compose, java.util.Arrays.asList("publish_actions")));
        TestSupport.idle();
        assertEquals(posted + 1, photos().size());
        assertTrue(compose.isFinishing());
    }

    @Test
    public void withoutAnAccountTheSetupPromptLeadsToTheSharingSettings() {
        ChartActivity chart = ChartSupport.start();
        chart.twitterButtonOnClick(null);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_two).performClick();
        ComposeMessageActivity compose = startCompose(chart);
        // With no Twitter account, send shows the connect prompt, and its positive button finishes
        // compose with result code 10.
        compose.findViewById(R.id.send).performClick();
        assertEquals("You have to connect a valid Twitter account before you can share the progress.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(10, shadowOf(compose).getResultCode());

        // Peeks at the compose intent without taking it, so the chart can be handed result 10 for
        // that request.
        Intent started = shadowOf(chart).peekNextStartedActivityForResult().intent;
        shadowOf(chart).receiveResult(started, 10, null);
        ChartSupport.settle();
        // Result 10 makes the chart open its sliding menu on the sharing settings panel.
        assertTrue(chart.getSlidingMenu().isMenuShowing());
        assertTrue(chart.getSlidingMenu().getMenu().findViewById(R.id.onlyPublishManuallyCheckBox) != null);
    }

    @Test
    public void withSharingOffTheEnablePromptShows() {
        // With this preference saved as true before the chart starts, a Facebook send shows the
        // enable-sharing prompt instead.
        Utils.saveSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication(), "SharingSetting_initDefaultSettings", true);
        ChartActivity chart = ChartSupport.start();
        chart.facebookButtonOnClick(null);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_two).performClick();
        ComposeMessageActivity compose = startCompose(chart);
        compose.findViewById(R.id.send).performClick();
        assertEquals("You have to enable Facebook sharing before you can share the progress.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    private static String rowLabel(android.view.View panel, int button) {
        // The network label is the first child of the row that holds the setup button.
        android.view.ViewGroup row = (android.view.ViewGroup) panel.findViewById(button).getParent();
        return ((TextView) row.getChildAt(0)).getText().toString();
    }

    private static java.util.List<Request> photos() {
        java.util.List<Request> photos = new java.util.ArrayList<Request>();
        for (Request request : Request.getExecutedRequests()) {
            // Keeps only requests to graph path "me/photos", in the order they ran, so an index
            // taken before a send picks out the new post.
            if ("me/photos".equals(request.getGraphPath())) {
                photos.add(request);
            }
        }
        return photos;
    }

    /** Builds the compose screen that the Activity started, laid out so that its chart image can be drawn. */
    static ComposeMessageActivity startCompose(Activity from) {
        // Peeks rather than takes, so the intent stays queued for a later
        // peekNextStartedActivityForResult or receiveResult on the same chart.
        Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
        assertEquals(ComposeMessageActivity.class.getName(), intent.getComponent().getClassName());
        ComposeMessageActivity compose = Robolectric.buildActivity(ComposeMessageActivity.class, intent).setup().get();
        android.view.View root = compose.getWindow().getDecorView();
        // Measures and lays out the window at exactly 480 x 1600 so the chart view has a size to
        // be drawn at.
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1600, android.view.View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
        return compose;
    }

    private void signInToTwitter() throws Exception {
        ActivityController<TwitterSettingActivity> controller = Robolectric.buildActivity(TwitterSettingActivity.class).setup();
        TwitterSettingActivity activity = controller.get();
        activity.signinButtonOnClick(null);
        Intent browser = null;
        // The request token is fetched off the main thread, so the test polls up to 100 times, 50
        // ms apart, for the browser intent.
        for (int i = 0; i < 100 && browser == null; i++) {
            Thread.sleep(50);
            browser = shadowOf(activity).getNextStartedActivity();
        }
        // The browser: the server's authorization page answers with a redirect to the callback.
        HttpURLConnection page = (HttpURLConnection) new URL(browser.getData().toString()).openConnection();
        page.setInstanceFollowRedirects(false);
        String callback = page.getHeaderField("Location");
        // Delivers the callback as a new intent, as the browser would return to the screen, then
        // waits for the screen to finish.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(callback)));
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
        }
        TestSupport.idle();
        // Both the stored screen_name and the screen's label show the signed-in "StarParent".
        assertEquals("StarParent", Utils.getSharedPreferences(activity, "screen_name", ""));
        assertTrue(activity.isFinishing());
        // The screen shows the name that was just signed in.
        assertEquals("StarParent", ((TextView) activity.findViewById(R.id.twitterId)).getText().toString());
    }

    private void connectFacebook() {
        FacebookSettingActivity activity = Robolectric.buildActivity(FacebookSettingActivity.class).setup().get();
        // Connect runs its queued work on idle, after which the screen shows "Local Facebook
        // User".
        activity.findViewById(R.id.connectButton).performClick();
        TestSupport.idle();
        assertEquals("Local Facebook User", ((TextView) activity.findViewById(R.id.facebookId)).getText().toString());
    }
}
