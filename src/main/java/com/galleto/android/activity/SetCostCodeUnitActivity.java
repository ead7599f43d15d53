/*
 * A keypad screen for entering a unit quantity for one cost code, which it returns to the caller
 * as text. onCreate reads the cost code id and an optional source tag from the launching intent
 * and looks up the cost code's full name for the prompt. setupViews then wires the digit, period
 * and clear buttons so they edit a single TextView. Save returns that text and the echoed source
 * with RESULT_OK; Cancel returns RESULT_CANCELED with no data.
 */
package com.galleto.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galleto.android.db.CostCodeManager;

public class SetCostCodeUnitActivity extends Activity {

	/**
	 * The same key carries the int cost code id on the incoming intent and the String units value
	 * on the result intent.
	 */
	protected static final String COST_CODE_VALUE="cost_code_value";
	public static final String SOURCE = "source";

	private ImageButton mBbtnOne;
	private ImageButton mBtnTwo;
	private ImageButton mBtnThree;
	private ImageButton mBtnFour;
	private ImageButton mBtnFive;
	private ImageButton mBtnSix;
	private ImageButton mBtnSeven;
	private ImageButton mBtnEight;
	private ImageButton mBtnNine;
	private ImageButton mBtnZero;
	private ImageButton mBtnClr;
	private ImageButton mBtnPeriod;
	private TextView mTextUnitValue;
	private TextView mTextUnitMessage;
	private Button mBtnCancel;
	private Button mBtnSave;
	private String costCodeName;
	/**
	 * If the caller omits SOURCE, this empty default is what Save echoes back.
	 */
	private String callingSource = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MainActivity.updateLocal(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_units);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// getInt yields 0 when the key is absent, so the name lookup then runs with id 0.
			int ctid = extras.getInt(COST_CODE_VALUE);
			// When there are no extras, costCodeName stays null and the prompt keeps its text from
			// the layout.
			costCodeName = CostCodeManager.getInstance(this).findCostCodeFullNameById(ctid, true, "");
			if (extras.containsKey(SOURCE)) {
				callingSource = extras.getString(SOURCE);
			}
		}

		// Must run after costCodeName is resolved, because setupViews builds the prompt from it.
		setupViews();
	}

	private OnClickListener buttonCancelClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			SetCostCodeUnitActivity.this.setResult(Activity.RESULT_CANCELED);
			SetCostCodeUnitActivity.this.finish();
		}
	};

	private OnClickListener buttonSaveClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent resultIntent = new Intent();
			// The value is sent exactly as the keypad built it, so it may be empty or end in a
			// period, such as "12."; no numeric parsing happens here.
			resultIntent.putExtra(COST_CODE_VALUE, (String) mTextUnitValue.getText());
			resultIntent.putExtra(SOURCE, callingSource);
			setResult(Activity.RESULT_OK, resultIntent);
			SetCostCodeUnitActivity.this.finish();
		}
	};


	private void setupViews() {
		mBbtnOne = (ImageButton) findViewById(R.id.img_one);
		mBtnTwo = (ImageButton) findViewById(R.id.img_two);
		mBtnThree = (ImageButton) findViewById(R.id.img_three);
		mBtnFour = (ImageButton) findViewById(R.id.img_four);
		mBtnFive = (ImageButton) findViewById(R.id.img_five);
		mBtnSix = (ImageButton) findViewById(R.id.img_six);
		mBtnSeven = (ImageButton) findViewById(R.id.img_seven);
		mBtnEight = (ImageButton) findViewById(R.id.img_eight);
		mBtnNine = (ImageButton) findViewById(R.id.img_nine);
		mBtnZero = (ImageButton) findViewById(R.id.img_zero);
		mBtnClr= (ImageButton) findViewById(R.id.img_clear);
		mBtnPeriod = (ImageButton) findViewById(R.id.img_period);
		mBtnCancel = (Button) findViewById(R.id.image_button_cancel);
		mBtnSave = (Button) findViewById(R.id.image_button_save);

		mBtnCancel.setOnClickListener(buttonCancelClickListener);
		mBtnSave.setOnClickListener(buttonSaveClickListener);

		mTextUnitValue = (TextView) findViewById(R.id.text_unit_values);
		mTextUnitMessage = (TextView) findViewById(R.id.text_unit_prompt);
		if (costCodeName != null)
			mTextUnitMessage.setText(getResources().getString(R.string.enter_units_for_) + costCodeName + "' :");
		// Starting empty means the first digit press yields just that digit, such as "1".
		mTextUnitValue.setText("");

		mBbtnOne.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each digit handler appends one character: pressing 1, 2, 5 gives "125". There is
				// no length limit, and leading zeros are kept, so 0, 0, 7 gives "007".
				mTextUnitValue.setText(mTextUnitValue.getText() + "1");
			}
		});	
		mBtnTwo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mTextUnitValue.setText(mTextUnitValue.getText() + "2");
			}
		});
		mBtnThree.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mTextUnitValue.setText(mTextUnitValue.getText() + "3");
			}
		});
		mBtnFour.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mTextUnitValue.setText(mTextUnitValue.getText() + "4");
			}
		});	

		mBtnFive.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mTextUnitValue.setText(mTextUnitValue.getText() + "5");
			}
		});			
		mBtnSix.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mTextUnitValue.setText(mTextUnitValue.getText() + "6");
			}
		});	
		mBtnSeven.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mTextUnitValue.setText(mTextUnitValue.getText() + "7");
			}
		});
		mBtnEight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mTextUnitValue.setText(mTextUnitValue.getText() + "8");
			}
		});
		mBtnNine.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mTextUnitValue.setText(mTextUnitValue.getText() + "9");
			}
		});	
		mBtnZero.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mTextUnitValue.setText(mTextUnitValue.getText() + "0");
			}
		});	
		mBtnPeriod.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String str = (String) mTextUnitValue.getText();
				// The period is accepted only once: "12" becomes "12.", but "12.5" is left
				// unchanged. Pressing it first on an empty value gives ".".
				if (str.contains(".") == false) // only put in one period
					mTextUnitValue.setText(mTextUnitValue.getText() + ".");
			}
		});	
		mBtnClr.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clear wipes the whole value; no key removes a single character.
				mTextUnitValue.setText("");
			}
		});	


	}
}
