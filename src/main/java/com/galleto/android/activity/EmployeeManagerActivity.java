/*
 * Shows a menu of three buttons that open the employee info, meal-expense approval and employee
 * assets screens. The per-diem button is removed when CompanyManager reports no per diem for the
 * company id held in ClockState, so ClockState must already carry the current company when this
 * screen is created. Each handler starts its screen with a plain intent carrying no extras and
 * expects nothing back.
 */
package com.galleto.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galleto.android.db.ClockState;
import com.galleto.android.db.CompanyManager;

public class EmployeeManagerActivity extends Activity {

    private Button mImgBtnEmpInfo;
    private Button mImgBtnPerDiem;
    private Button mImgBtnAssets;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MainActivity.updateLocal(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.employee_manager);
        initViews();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initViews() {
        mImgBtnEmpInfo = (Button) findViewById(R.id.image_btn_emp_info);
        mImgBtnPerDiem = (Button) findViewById(R.id.image_btn_meal_exp);
        mImgBtnAssets = (Button) findViewById(R.id.image_btn_emp_assets);

        CompanyManager mngr = CompanyManager.getInstance(this);
        ClockState ch = ClockState.getInstance(this);

        // GONE, unlike INVISIBLE, takes the button out of the layout so the remaining buttons
        // close up.
        if (!mngr.hasPerDiem(ch.getCompanyId())) {
            mImgBtnPerDiem.setVisibility(View.GONE);
                    }
        // The per-diem listener is still attached when the button is hidden, but a GONE view
        // receives no taps, so it is never reached.
        setClickListeners();
    }

    private void setClickListeners() {
        mImgBtnEmpInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                /// Launch other activity
                empInfoHandler();
            }
        });

        mImgBtnPerDiem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                /// Launch other activity
                mealExpHandler();
            }
        });

        mImgBtnAssets.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                /// Launch other activity
                assetsExpHandler();
            }
        });
    }

    /**
     * Opened from the per-diem button; the started screen returns no result here.
     */
    protected void mealExpHandler() {
        Intent intent = new Intent(this, MealExpenseApprovalActivity.class);
        startActivity(intent);
    }

    protected void assetsExpHandler() {
        Intent intent = new Intent(this, EmployeeAssetActivity.class);
        startActivity(intent);
    }

    protected void empInfoHandler() {
        Intent intent = new Intent(this, EmployeeInfoActivity.class);
        startActivity(intent);
    }
}
