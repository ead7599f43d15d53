/*
 * Moves a clock in or clock out through a chain of screens. clockInOut_1stStep starts the first
 * screen, and onActivityResult uses each request code and result to start the next one. A clock
 * out goes through sign-off, then the disclaimer if the company turns it on and records were
 * signed, then each feedback question in turn. The OUT punch is written only after the last
 * question. The questions and questionIndex fields carry the feedback position from one result to
 * the next, so askFeedback must be entered with 0 before any higher index. Subclasses override the
 * status, handler and photo hooks to act on a crew instead of one employee.
 */
package com.galleto.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.galleto.android.db.ClockState;
import com.galleto.android.db.CompanyManager;
import com.galleto.android.db.EmployeeManager;
import com.galleto.android.db.FeedbackManager;
import com.galleto.android.dbmodel.Company;
import com.galleto.android.dbmodel.Employee;
import com.galleto.android.dbmodel.FeedbackAnswer;
import com.galleto.android.dbmodel.FeedbackQuestion;
import com.galleto.android.util.HiddenPhotoManager;

import java.util.Calendar;
import java.util.Vector;

/**
 * The active employee clocks themself in or out. Clock in: job (SetJobActivity, temp clock mode),
 * then cost code (SetCostCodeActivity, clock mode), which goes on to ClockInConfirmationActivityCamera2
 * where the punch is written. Clock out: the employee signs off their records, answers the disclaimer
 * and each active feedback question, then the OUT punch is written. With facialRecognitionPriv the
 * photo is taken first and HiddenPhotoManager calls clockInOut_1stStep back.
 */
public class ClockInOutNonManagerActivity extends Activity {

	/**
	 * Step codes for clockInOut_1stStep, which the photo callback also passes in. Any other value
	 * makes that method do nothing.
	 */
	protected static final int CLOCK_IN_STEP = 10;
	protected static final int CLOCK_OUT_STEP = 20;

	/**
	 * Request codes that onActivityResult switches on to choose the next screen. They must stay
	 * distinct, or a result would start the wrong step.
	 */
	private static final int SET_JOB_REQUEST = 1;
	private static final int APPROVE_REQUEST = 2;
	private static final int DISCLAIMER_REQUEST = 3;
	private static final int FEEDBACK_REQUEST = 4;

	/**
	 * A subclass can hide this status line and show its own view, as the manager screen does with
	 * its employee list.
	 */
	protected TextView mTxtStatus;
	/**
	 * askFeedback(0) loads these questions, and questionIndex is the one on screen. Each
	 * FEEDBACK_REQUEST result moves on from questionIndex, so both must hold until the last answer
	 * comes back.
	 */
	private Vector<FeedbackQuestion> questions;
	private int questionIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MainActivity.updateLocal(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clock_in_out);

		mTxtStatus = (TextView) findViewById(R.id.text_clock_status);
		// An unknown active employee, or id 0, closes the screen before any button is wired. That
		// is why later handlers call activeEmployee() without a null check, and why subclasses
		// test isFinishing after super.onCreate.
		Employee employee = activeEmployee();
		if (employee == null || employee.getEmployeeId() == 0) {
			finish();
			return;
		}
		((TextView) findViewById(R.id.text_clock_name)).setText(employee.getFullNameWithFirstLast());

		((Button) findViewById(R.id.btn_clock_in)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clockInHandler();
			}
		});
		((Button) findViewById(R.id.btn_clock_out)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clockOutHandler();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed on every resume, so the status picks up punches written by the confirmation
		// screen after it closes.
		showStatus();
	}

	protected Employee activeEmployee() {
		return EmployeeManager.getInstance(this).findEmployeeById(ClockState.getInstance(this).getActiveEmployeeId());
	}

	protected void showStatus() {
		boolean isIn = ClockInConfirmationActivityCamera2.isClockedIn(this, ClockState.getInstance(this).getActiveEmployeeId());
		mTxtStatus.setText(isIn ? R.string.clk_status_in : R.string.clk_status_out);
	}

	protected void clockInHandler() {
		takePhotoThen(true);
	}

	protected void clockOutHandler() {
		// Clock out is refused when the latest punch is already an OUT, so a second OUT is never
		// written. Clock in has no such check.
		if (!ClockInConfirmationActivityCamera2.isClockedIn(this, ClockState.getInstance(this).getActiveEmployeeId())) {
			Toast.makeText(this, R.string.clk_not_clocked_in, Toast.LENGTH_LONG).show();
			return;
		}
		takePhotoThen(false);
	}

	/**
	 * HiddenPhotoManager writes temp_emp.jpg, which TimeRecordManager copies for the next punch.
	 */
	protected void takePhotoThen(boolean isIn) {
		// With the facial recognition privilege, HiddenPhotoManager takes the photo before the
		// steps run. Without it, the steps start at once with the matching step code.
		if (activeEmployee().getFacialRecognitionPriv() == 1) {
			HiddenPhotoManager.takePictureNoPreview(this, false, isIn);
		} else {
			clockInOut_1stStep(isIn ? CLOCK_IN_STEP : CLOCK_OUT_STEP);
		}
	}

	public void clockInOut_1stStep(int step) {
		if (step == CLOCK_IN_STEP) {
			// Without the job privilege the job screen is skipped, and the confirmation uses
			// whatever temp job ClockState already holds.
			if (activeEmployee().canSetJobs()) {
				Intent intent = new Intent(this, SetJobActivity.class);
				intent.putExtra(SetJobActivity.JOB_MODE, SetJobActivity.TEMP_CLOCK_JOB_MODE);
				startActivityForResult(intent, SET_JOB_REQUEST);
			} else {
				startCostCodeStep();
			}
		} else if (step == CLOCK_OUT_STEP) {
			// Clock out starts with the sign-off screen. Its result code and PRIMARY_IDS extra
			// decide what follows in onActivityResult.
			startActivityForResult(new Intent(this, ApproveRecordsActivity.class), APPROVE_REQUEST);
		}
	}

	/**
	 * SetCostCodeActivity starts the confirmation itself; without the cost code privilege the
	 * confirmation comes straight away with no task (-1).
	 */
	private void startCostCodeStep() {
		Employee employee = activeEmployee();
		Intent intent;
		if (employee.canSetCostCodes()) {
			intent = new Intent(this, SetCostCodeActivity.class);
			intent.putExtra(SetCostCodeActivity.COST_CODE_MODE, SetCostCodeActivity.CLOCK_COSTCODE_MODE);
		} else {
			intent = new Intent(this, ClockInConfirmationActivityCamera2.class);
			// The employee id is passed explicitly. The confirmation falls back to the active
			// employee only when this extra is absent.
			intent.putExtra("empId", employee.getEmployeeId());
			intent.putExtra(SetCostCodeActivity.COST_CODE_ID, -1);
		}
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SET_JOB_REQUEST:
			// Backing out of the job picker ends the clock in with nothing written.
			if (resultCode == RESULT_OK)
				startCostCodeStep();
			break;
		case APPROVE_REQUEST:
			// Backing out of the sign-off cancels the clock out.
			if (resultCode != RESULT_OK) {
				Toast.makeText(this, R.string.clk_clock_out_cancelled, Toast.LENGTH_LONG).show();
				break;
			}
			String ids = data != null ? data.getStringExtra(ApproveRecordsActivity.PRIMARY_IDS) : null;
			Company company = CompanyManager.getInstance(this).findCompanyById(ClockState.getInstance(this).getCompanyId());
			// The disclaimer appears only when the company row exists, turns it on, and has a
			// non-empty string of signed record ids to attach. In every other case the chain goes
			// straight to feedback.
			if (company != null && company.enableClockOutDisclaimer != 0 && ids != null && ids.length() > 0) {
				Intent intent = new Intent(this, DisclaimerActivity.class);
				intent.putExtra(ApproveRecordsActivity.PRIMARY_IDS, ids);
				startActivityForResult(intent, DISCLAIMER_REQUEST);
			} else {
				askFeedback(0);
			}
			break;
		case DISCLAIMER_REQUEST:
			// Any disclaimer result, including back, moves on to feedback, so the disclaimer never
			// stops the clock out.
			askFeedback(0);
			break;
		case FEEDBACK_REQUEST:
			// A cancelled question saves no answer but still moves to the next one, so skipping
			// questions never blocks the punch.
			if (resultCode == RESULT_OK && data != null)
				saveFeedbackAnswer(data);
			askFeedback(questionIndex + 1);
			break;
		default:
			break;
		}
	}

	private void askFeedback(int index) {
		// Index 0 reloads the active questions, so each new clock out sees the current list;
		// higher indexes reuse the loaded list.
		if (index == 0)
			questions = FeedbackManager.getInstance(this).getFBQuestionList();
		questionIndex = index;
		// A null list, an empty list or an index past the end writes the punch. For example, with
		// 2 questions, indexes 0 and 1 open FeedBackActivity and index 2 clocks out.
		if (questions != null && index < questions.size()) {
			Intent intent = new Intent(this, FeedBackActivity.class);
			intent.putExtra(FeedBackActivity.FEEDBACK_QUESTION, questions.elementAt(index));
			startActivityForResult(intent, FEEDBACK_REQUEST);
		} else {
			int empId = ClockState.getInstance(this).getActiveEmployeeId();
			// clockOut takes the job from the employee's last IN or task punch. autoSend sends the
			// punch only when auto sync is on.
			ClockInConfirmationActivityCamera2.clockOut(this, empId);
			ClockInConfirmationActivityCamera2.autoSend(this);
			Toast.makeText(this, R.string.clk_punch_saved, Toast.LENGTH_SHORT).show();
			// The screen stays open after the punch, so the status is redrawn here rather than in
			// onResume.
			showStatus();
		}
	}

	/**
	 * The month is stored from 0, as FeedbackManager.getFBAnswerListJson reads it back.
	 */
	private void saveFeedbackAnswer(Intent data) {
		ClockState state = ClockState.getInstance(this);
		Calendar now = Calendar.getInstance();
		// If an extra is missing, the question id, yes/no value and numeric value each default to
		// 0.
		FeedbackAnswer answer = new FeedbackAnswer(state.getCompanyId(), state.getClockId(), state.getActiveEmployeeId(),
				(short) now.get(Calendar.YEAR), (short) now.get(Calendar.MONTH), (short) now.get(Calendar.DAY_OF_MONTH),
				(short) now.get(Calendar.HOUR_OF_DAY), (short) now.get(Calendar.MINUTE), (short) now.get(Calendar.SECOND),
				data.getIntExtra(FeedBackActivity.FEEDBACK_QUESTION_ID, 0),
				data.getIntExtra(FeedBackActivity.YES_NO_VALUE, 0),
				data.getDoubleExtra(FeedBackActivity.NUMERIC_VALUE, 0));
		FeedbackManager.getInstance(this).addFBAnswerRecord(answer);
	}
}
