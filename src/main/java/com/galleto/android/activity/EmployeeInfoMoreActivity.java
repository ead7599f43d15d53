/*
 * Shows a read-only detail page for one employee. onCreate reads the "empId" extra, binds the
 * views in setupViews, then loadEmployeeInfo fills them from the record EmployeeManager returns
 * for that id. The hire date is reformatted from its dash-separated stored form before display. On
 * screens wider than 800 pixels the top block is held at 800 pixels wide, and the back button
 * simply finishes the activity.
 */
package com.galleto.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galleto.android.db.EmployeeManager;
import com.galleto.android.dbmodel.Employee;
import com.galleto.android.util.UtilsTime;

public class EmployeeInfoMoreActivity extends Activity {
	private TextView tvEmpInfoMoreName;
	private Button btnBack;
	/**
	 * Stays 0 when the intent has no extras or no "empId" key, and that 0 is then passed to the
	 * lookup as it is.
	 */
	private int empId;
	private LinearLayout llEmpInfoMoreTop;
	
	private TextView tvHireDate;
	private TextView tvWage;
	private TextView tvPerDiem;
	private TextView tvOccupation;
	private TextView tvPayGroup;
	private TextView tvUnion;
	private TextView tvWCState;
	private TextView tvCraftCode;
	private TextView tvWorkerClass;
	
    @Override	
    protected void onCreate(Bundle savedInstanceState) {
    	MainActivity.updateLocal(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.employee_info_more);
        
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
        	empId = bundle.getInt("empId", 0);
        }
        
        // Views must be bound before loadEmployeeInfo, which writes into every one of them.
        setupViews();
        loadEmployeeInfo(empId);
    }

    private void loadEmployeeInfo(int empId) {
    	Employee employee = EmployeeManager.getInstance(this).findEmployeeById(empId, true);
    	// With no matching employee, every view keeps whatever text the layout gives it.
    	if (employee != null) {
    		tvEmpInfoMoreName.setText(String.valueOf(employee.getFullNameWithLastNameFirst()));
    		String hireDate = prepHireDateForDisplay(employee.getHireDate());
    		tvHireDate.setText(hireDate);
    		tvWage.setText(String.valueOf(employee.getWage()));
    		tvPerDiem.setText(String.valueOf(employee.getPerDiem()));
    		tvOccupation.setText(employee.getOccupation());
    		tvPayGroup.setText(employee.getPayGroup());
    		tvUnion.setText(employee.getUnionCode());
    		tvWCState.setText(employee.getWcState());
    		tvCraftCode.setText(employee.getCraftCode());
    		tvWorkerClass.setText(employee.getWorkerClass());
		}
	}
    
    // Turns "yyyy-MM-dd" into "dd <month>, yyyy"
    private String prepHireDateForDisplay(String datePrep) {
        // Returns an empty string for null input, or for any value that doesn't split into exactly
        // three dash-separated parts, leaving the hire date view blank. The middle part goes
        // through Integer.valueOf, so "03" becomes 3 before UtilsTime converts it, and a
        // non-numeric month throws NumberFormatException.
        String result = "";
        if (datePrep != null) {
        	String[] parts = datePrep.split("-");
        	if (parts.length == 3) {
        		String mon = UtilsTime.convertIntegerToMonth(Integer.valueOf(parts[1]));
        		// Parts [Y, M, D] become "D mon, Y": day first, then the month text, a comma, then
        		// the year.
        		result = parts[2] + " " + mon + ", " + parts[0];
        	}        
        }
        return result;
    }

	private void setupViews() {
		tvEmpInfoMoreName = (TextView) findViewById(R.id.TVEmpInfoMoreName);
		tvHireDate = (TextView) findViewById(R.id.EmpMoreInfoHireDate);
		tvWage = (TextView) findViewById(R.id.EmpMoreInfoWage);
		tvPerDiem = (TextView) findViewById(R.id.EmpInfoMorePerDiem);
		tvOccupation = (TextView) findViewById(R.id.EmpInfoMoreOccupation);
		tvPayGroup = (TextView) findViewById(R.id.EmpInfoMorePayGroup);
		tvUnion = (TextView) findViewById(R.id.EmpInfoMoreUnion);
		tvWCState = (TextView) findViewById(R.id.EmpInfoMoreWCState);
		tvCraftCode = (TextView) findViewById(R.id.EmpInfoMoreCraftCode);
		tvWorkerClass = (TextView) findViewById(R.id.EmpInfoMoreWorkerClass);

		llEmpInfoMoreTop = (LinearLayout) findViewById(R.id.LLEmpInfoMoreTop);
		// This width is in physical pixels from the display metrics, not in density-independent
		// units.
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		// On a 1080-pixel-wide screen the top block is set to exactly 800 pixels, while a
		// 720-pixel screen keeps the layout's own width.
		if (screenWidth > 800) {
		
			ViewGroup.LayoutParams layoutParams = (LinearLayout.LayoutParams)llEmpInfoMoreTop.getLayoutParams();
			layoutParams.width = 800;
			// Setting the params back makes the view lay itself out again with the new width.
			llEmpInfoMoreTop.setLayoutParams(layoutParams);
		}
			
		btnBack = (Button) findViewById(R.id.btnEmpInfoMoreBack);

		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
