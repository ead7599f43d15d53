/*
 * Collects an employee PIN from an on-screen keypad and returns the matching employee's id to the
 * calling activity. Each digit key appends the digit to gPinStr and a star to mPinSec, and mTxtPin
 * shows mPinSec; the clear key empties both. When the entry reaches the PIN length stored in the
 * system record, handlePinIn looks the PIN up. A match opens a yes/no confirmation whose Yes sets
 * RESULT_OK with the id under EMP_SIGN_OFF_ID and finishes; No, or a miss, resets the entry.
 */
package com.galleto.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galleto.android.db.EmployeeManager;
import com.galleto.android.db.SystemManager;
import com.galleto.android.dbmodel.Employee;

public class EmpAuthenticateActivity extends Activity {
	
	/**
	 * Intent extra key under which the confirmed employee's id is returned to the caller.
	 */
	public static final String EMP_SIGN_OFF_ID = "empSignOffId";
	
	private ImageButton mBbtnOne;
	private ImageButton mBtnTwo;
	private ImageButton mBtnThree;
	private ImageButton mBtnFour;
	private ImageButton mBtnFive;
	private ImageButton mBtnSix ;
	private ImageButton mBtnSeven;
	private ImageButton mBtnEight;
	private ImageButton mBtnNine;
	private ImageButton mBtnZero;
	private ImageButton mBtnClr;
	private TextView mTxtPin;
	/**
	 * Raw digits typed so far; mPinSec holds one star per digit so the field never shows the PIN
	 * itself. The two are reset together.
	 */
	private String gPinStr = "";
	private String mPinSec = "";
	/**
	 * Result of the last PIN lookup, or null after a miss; the Yes handlers read its id when the
	 * user confirms.
	 */
	private Employee foundEmp = null;
	
	private static final int DIALOG_CONFIRM = 0;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MainActivity.updateLocal(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authentificate_employee);
		setupViews();		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}	
	
	/**
	 * Builds the same confirmation dialog that handlePinIn shows directly and reads foundEmp, so a
	 * request for DIALOG_CONFIRM needs foundEmp to be non-null; any other id yields null.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog d;
		
		switch (id) {
		case DIALOG_CONFIRM:		    		    
		    AlertDialog.Builder builder = new AlertDialog.Builder(EmpAuthenticateActivity.this);
		    builder.setMessage("Are you " + foundEmp.getFirstName() + " " + foundEmp.getMiddleName() + " " + foundEmp.getLastName())
		           .setCancelable(false)
		           .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		                   Intent extras = new Intent();
		                   extras.putExtra(EMP_SIGN_OFF_ID, foundEmp.getEmployeeId());
		                   setResult(RESULT_OK, extras);
		                   finish();
		               }
		           })
		           .setNegativeButton("No", new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		            	   // Declining clears both buffers and the field so the next key press
		            	   // starts a fresh PIN.
		            	   gPinStr = "";
						   mTxtPin.setText("");
							mPinSec = "";
		                    dialog.cancel();
		               }
		           });
		    d = builder.create();
		    break;
		    		    
		default:
		    d = null;
		    break;
		}
		return d;
	}
	/**
	 * Each digit listener calls setPinField before handlePinIn, so the new star is already in
	 * mPinSec when handlePinIn copies it into the field at its end.
	 */
	private void setupViews(){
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
		mBtnClr = (ImageButton) findViewById(R.id.img_clear);
		mTxtPin = (TextView) findViewById(R.id.text_pin);
		mPinSec = "";
		
		mBbtnOne.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setPinField();
				handlePinIn("1");										
			}
		});
		mBtnTwo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				setPinField();
				handlePinIn("2");
				
			}
		});
		mBtnThree.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			
				setPinField();
				handlePinIn("3");
				
			}
		});
		mBtnFour.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			
				setPinField();
				handlePinIn("4");
				
			}
		});
		mBtnFive.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		
				setPinField();
				handlePinIn("5");
				
			}
		});
		mBtnSix.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				setPinField();
				handlePinIn("6");
				
			}
		});
		mBtnSeven.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		
				setPinField();
				handlePinIn("7");
				
			}
		});
		mBtnEight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		
				setPinField();
				handlePinIn("8");
				
			}
		});
		mBtnNine.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
	
				setPinField();
				handlePinIn("9");
				
			}
		});
		mBtnZero.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				setPinField();
				handlePinIn("0");
				
			}
		});
		// Clear empties the field first; handlePinIn("c") then resets both buffers, and its final
		// setText writes the empty mask again.
		mBtnClr.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
							
				mTxtPin.setText("");
				handlePinIn("c");
				
			}
		});
				
	}
	
	protected void setPinField(){
		mPinSec = mPinSec + "*";
		mTxtPin.setText(mPinSec);	
		
	}
	/**
	 * Appends the digit named by str to gPinStr, or resets both buffers on "c"; any other string
	 * leaves them unchanged. The length check below runs after every call, including after a
	 * clear.
	 */
	private void handlePinIn(String str){
		if (str.compareTo("1") == 0)
			gPinStr = gPinStr + "1";
		else if (str.compareTo("2") == 0)
			gPinStr = gPinStr + "2";
		else if (str.compareTo("3") == 0)
			gPinStr = gPinStr + "3";
		else if (str.compareTo("4") == 0)
			gPinStr = gPinStr + "4";
		else if (str.compareTo("5") == 0)
			gPinStr = gPinStr + "5";
		else if (str.compareTo("6") == 0)
			gPinStr = gPinStr + "6";
		else if (str.compareTo("7") == 0)
			gPinStr = gPinStr + "7";
		else if (str.compareTo("8") == 0)
			gPinStr = gPinStr + "8";
		else if (str.compareTo("9") == 0)
			gPinStr = gPinStr + "9";
		else if (str.compareTo("0") == 0)
			gPinStr = gPinStr + "0";
		else if (str.compareTo("c") == 0) {
			gPinStr = "";
			mPinSec = "";
		}
		
				
		// The required PIN length is read from the system record on every key press, so a change
		// to it applies from the next digit.
		short pinKeys = SystemManager.getInstance(this).getSystemRecord().getNumPinKeys();
		
		// Exact equality, so the lookup fires on the digit that completes the PIN. With a length
		// of 4, typing 1, 2, 3, 4 gives gPinStr "1234" and mPinSec "****", and the search runs on
		// the fourth press.
		if (gPinStr.length() == pinKeys) {
			Employee emp = null;
			
			emp=EmployeeManager.getInstance(this).findEmployeeByPin(gPinStr);
			// Stored so the dialog callbacks, which run later, can read the matched employee; a
			// miss stores null.
			foundEmp = emp;
			
			if (emp != null)
			{
				// Both result dialogs are non-cancelable, so the user must answer them; the
				// buffers are only reset inside their button handlers.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
			    builder.setMessage("Are you " + emp.getFirstName() + " " + emp.getMiddleName() + " " + emp.getLastName())
			           .setCancelable(false)
			           .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			               public void onClick(DialogInterface dialog, int id) {
			                   Intent extras = new Intent();
			                   extras.putExtra(EMP_SIGN_OFF_ID, foundEmp.getEmployeeId());
			                   setResult(RESULT_OK, extras);
			                   finish();
			               }
			           })
			           .setNegativeButton("No", new DialogInterface.OnClickListener() {
			               public void onClick(DialogInterface dialog, int id) {
			            	   gPinStr = "";
							   mTxtPin.setText("");
								mPinSec = "";
			                    dialog.cancel();
			               }
			           }).setCancelable(false)
			           .show();
			}
			else {
				// An empty entry shows no error; it can only get this far when the configured
				// length is zero.
				if (gPinStr.length() > 0) {
					// Tell the user that no employee matches the pin and reset the entry
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
				    builder.setMessage("No employee was found by that pin number. Please try again.")
				           .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				               public void onClick(DialogInterface dialog, int id) {
				            	   gPinStr = "";
								   mTxtPin.setText("");
									mPinSec = "";
				               }
				           }).setCancelable(false)
				           .show();
				}
			}
		}
		
		
		
		// Brings the field in line with the mask; after a lookup it still shows the full row of
		// stars until a dialog button resets it.
		mTxtPin.setText(mPinSec);
					
		
	}
	
}
