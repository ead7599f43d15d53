/*
 * Shows the company's disclaimer HTML and records the user's answer on each time record listed in
 * the comma-separated PRIMARY_IDS extra. Yes, No and Back each write a distinct answer value
 * through TimeRecordManager, then finish with RESULT_OK. When the extra is missing or empty, the
 * activity finishes with RESULT_CANCELED before any view is set up.
 */
package com.galleto.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.galleto.android.db.ClockState;
import com.galleto.android.db.CompanyManager;
import com.galleto.android.db.TimeRecordManager;
import com.galleto.android.util.UtilsMisc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shows the company disclaimer and stores the answer on the given time records.
 */

public class DisclaimerActivity extends Activity {

    private WebView mTxtQuestion;
    private Button mBtnNo;
    private Button mBtnYes;

    //answer values written to the disclaimer field of the time records
    public static final int ANSWER_YES = 1;
    public static final int ANSWER_NO = 2;
    /**
     * Written when the user leaves with the back button instead of answering.
     */
    public static final int ANSWER_BACK = 3;
    public static final String YES_NO_VALUE = "yesNoValue";
    String primaryIds = "";
    /**
     * Filled in onCreate and read by writeDisclaimerAnswer.
     */
    List<String> arPrimaryIds = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MainActivity.updateLocal(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.disclaimer);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            primaryIds = b.getString("PRIMARY_IDS");
        }

        if (primaryIds == null || primaryIds.length() < 1) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // Splits on commas, so "12,15" gives the entries "12" and "15".
        arPrimaryIds = new ArrayList<String>(Arrays.asList(primaryIds.split("\\,")));

        // A string made only of commas, such as ",,", splits into an empty list.
        if (arPrimaryIds.size() < 1) {
            setResult(RESULT_CANCELED);
            finish();
        }

        setupViews();
    }

    @Override
    public void onBackPressed() {
        writeDisclaimerAnswer(ANSWER_BACK);
        super.onBackPressed();
    }

    private void setupViews() {

        mTxtQuestion = (WebView) findViewById(R.id.tvDisclaimerQuestion);
        mBtnNo = (Button) findViewById(R.id.button_no);
        mBtnYes = (Button) findViewById(R.id.button_yes);

        mBtnNo.setOnClickListener(buttonNoClickListener);
        mBtnYes.setOnClickListener(buttonYesClickListener);

        String html = CompanyManager.getInstance(this).getDisclaimer(ClockState.getInstance(this).getCompanyId());
        // The disclaimer HTML is shown without script and with no base URL.
        mTxtQuestion.getSettings().setJavaScriptEnabled(false);
        mTxtQuestion.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    private View.OnClickListener buttonNoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            writeDisclaimerAnswer(ANSWER_NO);
        }
    };

    private View.OnClickListener buttonYesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            writeDisclaimerAnswer(ANSWER_YES);
        }
    };

    /**
     * Each entry is parsed with a default of -1, so a non-numeric id such as "x" is passed on as
     * -1.
     */
    private void writeDisclaimerAnswer(int answer) {

        int primaryId = -1;
        for (String id : arPrimaryIds) {
            primaryId = UtilsMisc.getIntegerFromString(id, -1);
            System.out.println("primaryId to modify, with this value: " + primaryId + " - " + answer);
            TimeRecordManager.getInstance(this).updateDisclaimerField(primaryId, answer);
        }

        setResult(RESULT_OK);
        finish();
    }
}
