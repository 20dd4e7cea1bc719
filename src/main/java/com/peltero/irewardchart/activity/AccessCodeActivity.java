/*
 * Decides once, at creation, whether a code is being set or checked, from whether a code is stored
 * in the default preferences. The OK handler then either stores the trimmed text as the code or
 * compares it with the stored code. Only a newly stored or matching code ends the screen with
 * RESULT_OK.
 */
package com.peltero.irewardchart.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.peltero.irewardchart.R;
import com.peltero.irewardchart.Utils;
import com.peltero.irewardchart.util.StringUtils;

/**
 * The parental access code. With no code set yet, the user sets one and the result is RESULT_OK;
 * with a code set, the user enters it and the result is RESULT_OK only when it matches.
 */
public class AccessCodeActivity extends Activity {

    private EditText codeEditText;
    private TextView messageTextView;
    private boolean settingCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.access_code);
        codeEditText = (EditText) findViewById(R.id.accessCodeEditText);
        messageTextView = (TextView) findViewById(R.id.accessCodeMessage);
        settingCode = !Utils.isLockSet(getApplicationContext());
        messageTextView.setText(settingCode ? R.string.set_access_code : R.string.enter_access_code);
        // Starting from RESULT_CANCELED means leaving by Cancel or the back button reports failure
        // to the caller, such as the request made by Utils.showLockMessage.
        setResult(RESULT_CANCELED);
    }

    public void accessCodeOkOnClick(View v) {
        String code = codeEditText.getText().toString().trim();
        if (StringUtils.isNullOrEmpty(code)) {
            messageTextView.setText(R.string.enter_access_code);
        } else if (settingCode) {
            Utils.saveSharedPreferences(getApplicationContext(), Utils.ACCESS_CODE, code);
            setResult(RESULT_OK);
            finish();
        } else if (code.equals(Utils.getSharedPreferences(getApplicationContext(), Utils.ACCESS_CODE, ""))) {
            setResult(RESULT_OK);
            finish();
        } else {
            codeEditText.setText("");
            messageTextView.setText(R.string.wrong_access_code);
        }
    }

    public void accessCodeCancelOnClick(View v) {
        finish();
    }
}
