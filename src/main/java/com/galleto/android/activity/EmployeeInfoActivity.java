/*
 * Shows the contact, work and emergency details of one chosen employee, and tapping the address
 * opens it on a map. Every onResume rebinds the views through setupViews, which ends by calling
 * loadEmployeeInfo for the static empId. The header button starts SetEmployeeActivity for a
 * result; onActivityResult stores the returned id in empId, and the following onResume shows that
 * employee. The more-info button passes empId to EmployeeInfoMoreActivity, or asks for a selection
 * when empId is 0.
 */
package com.galleto.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galleto.android.db.EmployeeManager;
import com.galleto.android.dbmodel.Employee;

public class EmployeeInfoActivity extends Activity {
	/**
	 * Request code that marks results coming back from SetEmployeeActivity.
	 */
	private static final int SET_EMPLOYEE_REQUEST = 1;
	
	private LinearLayout llEmpInfoTop;
	private Button mSpinnerEmployee;
	/**
	 * Static, so the chosen employee persists across new instances of this activity within the
	 * process; 0 means none chosen.
	 */
	private static int empId = 0;
	private TextView mTxtAddress;
	private TextView mTxtCity;
	private TextView mTxtState;
	private TextView mTxtHomePhone;
	private TextView mTxtCell;
	private TextView zipCode;
	private TextView tvEmail;
	private TextView tvDivision;
	private TextView tvDepartment;
	private TextView tvEmergencyContact;
	private TextView tvEmerPhone;
	private TextView tvEmerRelation;
	private Button btnMoreInfo; 
	private Animation myAnimation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MainActivity.updateLocal(this);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.employee_info);
	}

	@Override
	protected void onResume() {
		setupViews();
		super.onResume();
	}	
	
	/**
	 * Fills the fields from the employee record. When the lookup returns null nothing changes, and
	 * the header keeps the text set in setupViews.
	 */
	private void loadEmployeeInfo(final int employeeId) {
		final Employee employee = EmployeeManager.getInstance(this).findEmployeeById(employeeId, true);
		
		if (employee != null) {
			// A found record requested with an id of zero or below is labelled with the
			// all-employees header instead of a name.
			if (employeeId > 0) {
				mSpinnerEmployee.setText(employee.getFullNameWithLastNameFirst());
			} else {
				mSpinnerEmployee.setText(getString(R.string.all_employees_header));
			}			
			
			
			mTxtAddress.setText(employee.getAddress());
			mTxtCity.setText(employee.getCity());
			mTxtState.setText(employee.getState());
			zipCode.setText(employee.getZip());
			mTxtHomePhone.setText(employee.getPhone());
			mTxtCell.setText(employee.getCell());
			tvEmail.setText(employee.getEmail());
			tvDivision.setText(employee.getDivision());
			tvDepartment.setText(employee.getDepartment());
			tvEmergencyContact.setText(employee.getEmergencyContact());
			tvEmerPhone.setText(employee.getEmergencyPhone());
			tvEmerRelation.setText(employee.getRelationship());
			 	    
			    myAnimation = AnimationUtils.loadAnimation(this,R.anim.tv_anim);					
				mTxtAddress.setText(employee.getAddress());
			    
			    //Underline the address
			    if ((employee.getAddress() != null) && (employee.getAddress().length() > 0)) {
			    	SpannableString spanString = new SpannableString(employee.getAddress());
			    	spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
			    	mTxtAddress.setText(spanString);
			    } else {
			    	mTxtAddress.setText(employee.getAddress());
			    }

			    //Tapping the address shows it on a map
				mTxtAddress.setOnClickListener(new View.OnClickListener() {
						
					public void onClick(View v) {
						mTxtAddress.startAnimation(myAnimation);						
						// The map opens one second later, so the tap animation runs first.
						mTxtAddress.postDelayed(new Runnable() {
							public void run() {
								// Example: state "OR", city "Salem" and address "12 Main St" give
								// "USA, OR, Salem, 12 Main St". An empty state or city is skipped,
								// but the street part is always appended.
								String address = "USA";														
								if(employee.getState() != null && employee.getState().length() > 0){
									address += ", "+employee.getState();
								}
								if(employee.getCity() != null && employee.getCity().length() > 0){
									address += ", "+employee.getCity();
								}
								address += ", "+employee.getAddress();
								findLocation(address);
							}
						}, 1000);
					}
				});
		}
	}

	private void findLocation(String addressStr){
		Intent myIntent = new Intent();
		myIntent.setAction(Intent.ACTION_VIEW);
			//this will go directly to the map
		myIntent.setData(Uri.parse(String.format("geo:0,0?q=%s", Uri.encode(addressStr) )));

		startActivity(myIntent); 							
	}
	
	/**
	 * Runs on every resume, so views and listeners are rebound each time and the header is reset
	 * before loadEmployeeInfo overwrites it.
	 */
	private void setupViews(){		
		mSpinnerEmployee =  (Button) findViewById(R.id.spinner_employee);			
		mTxtAddress=(TextView)findViewById(R.id.text_address_value);
		mTxtCity=(TextView)findViewById(R.id.text_city_value);
		mTxtState=(TextView)findViewById(R.id.text_state_value);;
		zipCode=(TextView)findViewById(R.id.text_zip_value);		
		mTxtHomePhone=(TextView)findViewById(R.id.text_home_value);
		mTxtCell=(TextView)findViewById(R.id.text_cell);
		tvEmail = (TextView)findViewById(R.id.EmpInfoEmail);
		tvDivision = (TextView)findViewById(R.id.EmpInfoDivision);
		tvDepartment = (TextView)findViewById(R.id.EmpInfoDept);
		tvEmergencyContact = (TextView)findViewById(R.id.EmpInfoEmerContact);
		tvEmerPhone = (TextView)findViewById(R.id.EmpInfoEmerContactPhone);
		tvEmerRelation = (TextView)findViewById(R.id.EmpInfoEmerContactRelation);
		llEmpInfoTop = (LinearLayout) findViewById(R.id.LLEmpInfoTop);				
		
		//This caps the width of the top layout at 800px
		int width = getResources().getDisplayMetrics().widthPixels;
		// Only screens wider than 800 pixels are affected; narrower ones keep the layout's own
		// width.
		if (width > 800) {
			ViewGroup.LayoutParams params = llEmpInfoTop.getLayoutParams();
			params.width = 800;
			llEmpInfoTop.setLayoutParams(params);
		}
		
		mSpinnerEmployee.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				employeeSetHandler();
			}
		});
		
		// The dropdown background makes the button look like a spinner.
		mSpinnerEmployee.setText(getString(R.string.all_employees_header));			mSpinnerEmployee.setBackgroundResource(android.R.drawable.btn_dropdown);
		
		btnMoreInfo = (Button) findViewById(R.id.btnEmpInfoMore);
		
		btnMoreInfo.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				// With no employee chosen yet there is nothing to pass to the detail screen.
				if (empId == 0) {
					showSelectEmployeeDialog();	
				} else {
					Intent i = new Intent(EmployeeInfoActivity.this, EmployeeInfoMoreActivity.class);
					i.putExtra("empId", empId);
					startActivity(i);
				}
			}
		});
		
		loadEmployeeInfo(empId);
		
	}
	
	private void showSelectEmployeeDialog() {
				
		AlertDialog.Builder builder = new AlertDialog.Builder(EmployeeInfoActivity.this);
		builder.setMessage("You must select an employee.")
		           .setCancelable(false)
		           .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		                   dialog.cancel();
		               }
		           });
		builder.create().show();
	}
	
	protected void employeeSetHandler(){
		Intent i = new Intent(this, SetEmployeeActivity.class);
		startActivityForResult(i, SET_EMPLOYEE_REQUEST);
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Any result code is accepted as long as an intent came back; a missing employee_id extra
		// sets empId to 0, which clears the selection.
		if (requestCode == SET_EMPLOYEE_REQUEST && intent != null) {
			empId = intent.getIntExtra("employee_id", 0);
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
}
