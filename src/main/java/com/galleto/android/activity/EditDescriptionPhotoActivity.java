/*
 * Lets the user change only the description of a JobPhoto passed as a Parcelable extra under
 * JOB_PHOTOS. onCreate inflates the field note layout, wires Cancel and Save, then fills the text
 * box from the photo. Save writes the edited text through JobPhotoManager and shows a confirmation
 * while the screen stays open; Cancel simply finishes.
 */
package com.galleto.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galleto.android.db.JobPhotoManager;
import com.galleto.android.dbmodel.JobPhoto;

public class EditDescriptionPhotoActivity extends Activity {
    private final static String TAG = "EditDescriptionPhotoActivity";
    private JobPhoto jobPhoto;
    private Button mButtonCancel;
    private Button mButtonSave;
    private EditText mEditDescription;
    /**
     * Extra key under which the caller puts the JobPhoto parcel.
     */
    public static final String JOB_PHOTOS = "com.galleto.android.dbmodel.JobPhoto";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup exceptions are only logged, so the screen can open partly filled.
        try {
            MainActivity.updateLocal(this);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.field_note);
            setupViews();
            setupValues();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            Log.e(TAG, e.getMessage());
        }
    }

    // TODO convert this into a FieldNote and deprecate this page
    private void setupValues() {
        try {
            Bundle b = getIntent().getExtras();
            if (b != null) {
                // Stays null when the extra is absent, which leaves the text box empty.
                jobPhoto = (JobPhoto) b.getParcelable(JOB_PHOTOS);
            }

            if (jobPhoto != null) {
                mEditDescription.setText(jobPhoto.getDescription());
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
    }

    private void setupViews() {

        this.mEditDescription = (EditText) findViewById(R.id.edit_note);
        this.mButtonCancel = (Button) findViewById(R.id.image_button_cancel);
        this.mButtonSave = (Button) findViewById(R.id.image_button_save);

        this.mButtonCancel.setOnClickListener(buttonCancelListener);
        this.mButtonSave.setOnClickListener(buttonSaveListener);
    }

    private final View.OnClickListener buttonCancelListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private final View.OnClickListener buttonSaveListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            saveDescription();
        }
    };

    protected void saveDescription() {

        if (this.jobPhoto != null) {
            // The text is taken as typed, and an empty description is accepted.
            this.jobPhoto.setDescription(mEditDescription.getText().toString());
        }
        JobPhotoManager.getInstance(this).updateJobPhotoRecord(this.jobPhoto);

        // No result is set and the activity is not finished, so the user leaves with Cancel or
        // back.
        new AlertDialog.Builder(this).setMessage("Description Updated!")
                .setCancelable(true).show();

    }
}
