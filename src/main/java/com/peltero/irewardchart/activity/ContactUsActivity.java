/*
 * Collects a message, plus a picked image copied into the cache for issue reports, and sends it
 * through a chain of asynchronous Zendesk calls. The SDK is configured first, then any attachment
 * is uploaded to get a token, then a request carrying the message and tokens is created. Each step
 * starts the next from its success callback. Every callback extends the inner Callback class, so a
 * failure at any step re-enables Send and shows the reason. The anonymous identity uses a device
 * id that is generated once and kept in the preferences.
 */
package com.peltero.irewardchart.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.peltero.irewardchart.R;
import com.peltero.irewardchart.Utils;
import com.peltero.irewardchart.data.DataHelper;
import com.peltero.irewardchart.util.StringUtils;
import com.zendesk.sdk.model.CreateRequest;
import com.zendesk.sdk.model.network.ErrorResponse;
import com.zendesk.sdk.model.network.Identity;
import com.zendesk.sdk.model.network.UploadResponseWrapper;
import com.zendesk.sdk.model.settings.MobileSettings;
import com.zendesk.sdk.network.impl.ZendeskCallback;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.sdk.network.impl.ZendeskRequestProvider;
import com.zendesk.sdk.network.impl.ZendeskUploadProvider;
import com.zendesk.sdk.storage.SdkStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Contact us, or report an issue with an attachment (the boolean extra "attachment"), as a support
 * request to the Zendesk account whose URL the "zendesk_url" setting names.
 */
public class ContactUsActivity extends Activity {

    /** The setting that names the Zendesk account's URL; R.string.zendesk_url when unset. */
    public static final String ZENDESK_URL_SETTING = "zendesk_url";
    /**
     * Request code that onActivityResult uses to recognise the image picker's reply.
     */
    private static final int PICK_ATTACHMENT = 1;
    /**
     * MIME type declared for the uploaded cache copy.
     */
    private static final String ATTACHMENT_TYPE = "image/jpeg";

    /**
     * Read from the "attachment" extra. It shows the attach button and makes an attachment
     * mandatory before sending.
     */
    private boolean attachmentRequired;
    private EditText messageEditText;
    private TextView attachmentTextView;
    /**
     * The cache copy of the picked image. It stays null until a pick succeeds, and a later pick
     * overwrites the same file.
     */
    private File attachment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_us);
        attachmentRequired = getIntent().getBooleanExtra("attachment", false);
        setTitle(attachmentRequired ? R.string.report_issue : R.string.contact_us);
        ((TextView) findViewById(R.id.contact_us_title)).setText(getTitle());
        messageEditText = (EditText) findViewById(R.id.contactMessageEditText);
        attachmentTextView = (TextView) findViewById(R.id.attachmentTextView);
        findViewById(R.id.attachButton).setVisibility(attachmentRequired ? View.VISIBLE : View.GONE);
    }

    public void attachButtonOnClick(View v) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_ATTACHMENT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and replies without a content URI are ignored, and any earlier
        // attachment is kept.
        if (requestCode == PICK_ATTACHMENT && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                attachment = copyToCache(data.getData());
                attachmentTextView.setText(attachment.getName());
            } catch (IOException e) {
                Utils.showErrorAlert(this, e.getMessage());
            }
        }
    }

    /**
     * Copies the content into a fixed cache file so the upload can read a File. A null stream from
     * openInputStream becomes an IOException, which the caller shows as an alert; Utils.copy
     * closes both streams.
     */
    private File copyToCache(Uri uri) throws IOException {
        File file = new File(getCacheDir(), "attachment.jpg");
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot read " + uri);
        }
        Utils.copy(in, new FileOutputStream(file));
        return file;
    }

    public void sendButtonOnClick(View v) {
        final String message = messageEditText.getText().toString().trim();
        if (StringUtils.isNullOrEmpty(message)) {
            Utils.showErrorAlert(this, R.string.enter_message);
            return;
        }
        if (attachmentRequired && attachment == null) {
            Utils.showErrorAlert(this, R.string.attachment_required);
            return;
        }
        // Send stays disabled while the calls run, so a second tap cannot create a duplicate
        // request. Only the error callback enables it again; success finishes the screen.
        findViewById(R.id.sendButton).setEnabled(false);
        // Sets an anonymous identity before the SDK calls below. It carries no name or email, only
        // the stored device id.
        SdkStorage.INSTANCE.identity().setIdentity(Identity.anonymous(null, null, getSupportDeviceId()));
        // A stored "zendesk_url" setting overrides the built-in account URL.
        String url = Utils.getSharedPreferences(this, ZENDESK_URL_SETTING, getString(R.string.zendesk_url));
        ZendeskConfig.INSTANCE.init(url, getString(R.string.zendesk_app_id), new Callback<MobileSettings>() {
            @Override
            public void onSuccess(MobileSettings settings) {
                if (attachment == null) {
                    createRequest(message, Collections.<String>emptyList());
                } else {
                    uploadAndCreateRequest(message);
                }
            }
        });
    }

    /**
     * Uploads the single attachment. The token from a successful upload is what links the file to
     * the request created next.
     */
    private void uploadAndCreateRequest(final String message) {
        new ZendeskUploadProvider().uploadAttachment(attachment.getName(), attachment, ATTACHMENT_TYPE,
                new Callback<UploadResponseWrapper.UploadResponse>() {
                    @Override
                    public void onSuccess(UploadResponseWrapper.UploadResponse upload) {
                        List<String> tokens = new ArrayList<String>();
                        tokens.add(upload.getToken());
                        createRequest(message, tokens);
                    }
                });
    }

    /**
     * The subject follows the same choice as the title, so issue reports and general messages can
     * be told apart. An empty token list means the request has no attachment.
     */
    private void createRequest(String message, List<String> attachmentTokens) {
        CreateRequest request = new CreateRequest();
        request.setSubject(getString(attachmentRequired ? R.string.report_issue : R.string.contact_us));
        request.setDescription(message);
        request.setAttachments(attachmentTokens);
        new ZendeskRequestProvider().createRequest(request, new Callback<CreateRequest>() {
            @Override
            public void onSuccess(CreateRequest result) {
                Toast.makeText(getApplicationContext(), R.string.message_sent, Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    /** A device id kept in the preferences, naming the anonymous user to the support desk. */
    private String getSupportDeviceId() {
        // The default is an empty string, so the first call generates a UUID and saves it, and
        // later calls return that same id.
        String id = Utils.getSharedPreferences(this, "zendesk_device_id", "");
        if (StringUtils.isNullOrEmpty(id)) {
            id = DataHelper.generateUUID();
            Utils.saveSharedPreferences(this, "zendesk_device_id", id);
        }
        return id;
    }

    /** Every failed step tells the user and lets them send again. */
    private abstract class Callback<T> extends ZendeskCallback<T> {
        /**
         * Runs when any of the three steps fails: init, upload or request creation. It re-enables
         * Send and puts the reason from the error response into the message text.
         */
        @Override
        public void onError(ErrorResponse error) {
            findViewById(R.id.sendButton).setEnabled(true);
            new AlertDialog.Builder(ContactUsActivity.this).setTitle(R.string.error)
                    .setMessage(getString(R.string.message_not_sent, error.getReason()))
                    .setNeutralButton(R.string.alert_dialog_ok, null).show();
        }
    }
}
