/*
 * Tests the Contact Us and Report Issue screens, which post support requests and uploads to a
 * LocalServer, and the chart's about and review links with and without a network. setUp points the
 * stored Zendesk URL setting at the local server before any screen is opened. Sends finish off the
 * main thread, so tests poll: they sleep and idle the main looper until the screen finishes or a
 * dialog appears. Request counts are taken before each send and compared after, so requests
 * already on the server don't affect the result.
 */
package com.peltero.irewardchart.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.peltero.irewardchart.R;
import com.peltero.irewardchart.TestSupport;
import com.peltero.irewardchart.Utils;
import com.peltero.irewardchart.stub.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactUsTest {

    private LocalServer server;
    private ChartActivity chart;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        server = TestSupport.server();
        chart = ChartSupport.start();
        // Every ContactUsActivity built later reads this setting, so all of its calls go to the
        // local server.
        Utils.saveSharedPreferences(chart, ContactUsActivity.ZENDESK_URL_SETTING, server.url());
    }

    @Test
    public void contactUsSendsTheMessageAsASupportRequest() throws Exception {
        // Button one of the chart's web dialog opens Contact Us; sending an empty message shows
        // enter_message and posts nothing.
        ContactUsActivity contact = open(R.id.button_one);
        assertTrue(TestSupport.shows(contact, "Contact Us"));
        contact.sendButtonOnClick(null);
        assertEquals(chart.getString(R.string.enter_message), ChartTest.latestMessage());

        int before = server.supportRequests().size();
        type(contact, "The chart is great");
        contact.sendButtonOnClick(null);
        waitUntilFinished(contact);
        List<JsonObject> requests = server.supportRequests();
        assertEquals(before + 1, requests.size());
        // The new request sits at index before, just after the ones already there.
        assertEquals("The chart is great", requests.get(before).get("description").getAsString());
    }

    @Test
    public void reportIssueNeedsAnAttachmentAndSendsItsUploadToken() throws Exception {
        // Report Issue refuses to send text without an attachment, showing attachment_required.
        ContactUsActivity report = open(R.id.button_two);
        assertTrue(TestSupport.shows(report, "Report Issue"));
        type(report, "Stars vanish");
        report.sendButtonOnClick(null);
        assertEquals(chart.getString(R.string.attachment_required), ChartTest.latestMessage());

        // A five-byte file in the screen's files directory is picked through the
        // ACTION_GET_CONTENT result as a file Uri.
        File screenshot = new File(report.getFilesDir(), "screenshot.jpg");
        try (FileOutputStream out = new FileOutputStream(screenshot)) {
            out.write(new byte[]{1, 2, 3, 4, 5});
        }
        report.attachButtonOnClick(null);
        Intent pick = shadowOf(report).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(report).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(screenshot)));
        report.sendButtonOnClick(null);
        waitUntilFinished(report);

        // The latest request's first attachment is an upload token, and the server maps that token
        // to the uploaded bytes, so a length of 5 shows that the whole file was uploaded.
        JsonObject request = server.supportRequests().get(server.supportRequests().size() - 1);
        String token = request.getAsJsonArray("attachments").get(0).getAsString();
        assertEquals(5, server.uploads().get(token).length);
        assertEquals("Stars vanish", request.get("description").getAsString());
    }

    @Test
    public void aFailedTokenOrRequestCallTellsTheUser() throws Exception {
        ContactUsActivity contact = open(R.id.button_one);
        type(contact, "Hello");
        int before = server.supportRequests().size();
        // Fails the anonymous-token call in one pass and the request call in the next, each once
        // with HTTP 500.
        for (String path : new String[]{"/access/sdk/anonymous", "/api/mobile/requests.json"}) {
            // Clears the dialog record so the wait below only stops on this pass's dialog; it
            // polls at most 200 times, 10 ms apart.
            ShadowAlertDialog.reset();
            server.failNext(path, 500);
            contact.sendButtonOnClick(null);
            for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
                Thread.sleep(10);
                TestSupport.idle();
            }
            assertTrue(ChartTest.latestMessage().startsWith("Your message could not be sent: 500"));
            // A failed send keeps the screen open, and neither pass adds a request.
            assertFalse(contact.isFinishing());
        }
        assertEquals(before, server.supportRequests().size());
    }

    @Test
    public void aboutAndReviewOpenTheBrowserAndStoreOnlyWhenOnline() {
        // Online, the web dialog's third button opens the site, and review opens a "market:" Uri.
        chart.webButtonOnClick(null);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_three).performClick();
        assertEquals(Uri.parse("http://www.starboard.example"), shadowOf(chart).getNextStartedActivity().getData());
        chart.reviewButtonOnClick(null);
        assertEquals("market", shadowOf(chart).getNextStartedActivity().getData().getScheme());

        ConnectivityManager connectivity = (ConnectivityManager) chart.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means offline: both buttons show internet_not_availabe and start
        // nothing, while the starts above were already taken from the queue.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        chart.webButtonOnClick(null);
        assertEquals(chart.getString(R.string.internet_not_availabe), ChartTest.latestMessage());
        // Cleared between the two clicks so the second check reads the review button's own dialog.
        ShadowAlertDialog.reset();
        chart.reviewButtonOnClick(null);
        assertEquals(chart.getString(R.string.internet_not_availabe), ChartTest.latestMessage());
        assertEquals(null, shadowOf(chart).getNextStartedActivity());
    }

    /** Opens contact us (button one) or report issue (button two) from the chart's web dialog. */
    private ContactUsActivity open(int button) {
        chart.webButtonOnClick(null);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(button).performClick();
        // The contact screen is started without a result request, so the plain started-activity
        // queue holds its intent.
        Intent intent = shadowOf(chart).getNextStartedActivity();
        return Robolectric.buildActivity(ContactUsActivity.class, intent).setup().get();
    }

    private static void type(ContactUsActivity activity, String message) {
        ((EditText) activity.findViewById(R.id.contactMessageEditText)).setText(message);
    }

    private static void waitUntilFinished(Activity activity) throws InterruptedException {
        // Polls up to 200 times, 10 ms apart, idling each time so the background send's posted
        // result can run on the main thread.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            TestSupport.idle();
        }
        assertTrue(activity.isFinishing());
    }
}
