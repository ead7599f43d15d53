package com.galleto.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.galleto.android.db.ClockState;
import com.galleto.android.db.CostCodeManager;
import com.galleto.android.db.EmployeeManager;
import com.galleto.android.db.EquipmentManager;
import com.galleto.android.db.JobManager;
import com.galleto.android.db.TimeRecordManager;
import com.galleto.android.dbmodel.CostCode;
import com.galleto.android.dbmodel.Employee;
import com.galleto.android.dbmodel.TimeRecord;
import com.galleto.android.http.SyncServiceHttp;

import java.util.Calendar;
import java.util.Vector;

/**
 * Last step of a clock in: shows who is clocked in to which job, task and equipment, and on Confirm
 * writes one punch per employee through TimeRecordManager.addTimeRecord (job_code_id = the cost code,
 * or -1 for a plain IN), which applies rounding and time restrictions and keeps the job history and
 * last cost code. A manager clocks in the crew kept by ClockInOutManagerActivity; anyone else, empId.
 */
public class ClockInConfirmationActivityCamera2 extends Activity {

	private Vector<Integer> employeeIds = new Vector<Integer>();
	private int jobId;
	private int costCodeId;
	private int equipmentId;
	private int cl1Id;
	private int cl2Id;
	private int cl3Id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MainActivity.updateLocal(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clock_in_confirmation);

		ClockState state = ClockState.getInstance(this);
		Intent intent = getIntent();
		// Without an "empId" extra the punch goes to the active employee.
		int empId = intent.getIntExtra("empId", state.getActiveEmployeeId());
		// -1 means no task; it reaches addPunch as the cost code, which makes a plain IN punch.
		costCodeId = intent.getIntExtra(SetCostCodeActivity.COST_CODE_ID, -1);
		equipmentId = intent.getIntExtra("equipment_id", -1);
		cl1Id = intent.getIntExtra("cl1_id", 0);
		cl2Id = intent.getIntExtra("cl2_id", 0);
		cl3Id = intent.getIntExtra("cl3_id", 0);
		// Both Confirm and Cancel reset the temp job to 0, so a job chosen for one clock in never
		// carries into the next.
		jobId = state.getTempJobId();

		Employee active = EmployeeManager.getInstance(this).findEmployeeById(state.getActiveEmployeeId());
		// A manager's saved crew list replaces the single empId, which is then ignored. If there
		// is no active employee row, only empId is clocked in.
		if (active != null && active.canClockInOthers()) {
			employeeIds = state.getLastEmpIDList(false);
		} else {
			employeeIds.add(empId);
		}

		StringBuilder summary = new StringBuilder();
		for (int id : employeeIds) {
			summary.append(EmployeeManager.getInstance(this).getEmployeeFullNameFromId(id)).append("\n");
		}
		summary.append("\n").append(getString(R.string.clk_job)).append(JobManager.getInstance(this).findJobNameById(jobId, true));
		// Only positive ids are looked up, so -1 and 0 add no task line.
		CostCode costCode = costCodeId > 0 ? CostCodeManager.getInstance(this).findCostCodeByID(costCodeId) : null;
		if (costCode != null)
			summary.append("\n").append(getString(R.string.clk_task)).append(costCode.getName());
		if (equipmentId > 0)
			summary.append("\n").append(getString(R.string.clk_equipment)).append(EquipmentManager.getInstance(this).findEquipmentNameByID(equipmentId));
		((TextView) findViewById(R.id.text_confirm_summary)).setText(summary.toString());

		((Button) findViewById(R.id.btn_confirm)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				confirm();
			}
		});
		((Button) findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancel also drops the chosen job, so the next clock in starts with no job.
				ClockState.getInstance(ClockInConfirmationActivityCamera2.this).setTempJobId(0);
				finish();
			}
		});
	}

	private void confirm() {
		for (int id : employeeIds) {
			// With no "equipment_id" extra the value is -1, and the punch gets 0 for it.
			addPunch(this, id, jobId, costCodeId, equipmentId > 0 ? equipmentId : 0, cl1Id, cl2Id, cl3Id);
		}
		// the job chosen for this punch is not kept for the next one
		ClockState.getInstance(this).setTempJobId(0);
		// This is sent once after the loop, so a single sync carries the whole crew's punches.
		autoSend(this);
		Toast.makeText(this, R.string.clk_punch_saved, Toast.LENGTH_SHORT).show();
		finish();
	}

	/**
	 * 2 when the active employee tracks equipment, the cost code uses equipment and the company has
	 * some to choose from; 0 otherwise.
	 */
	static int isEquipmentSettingNeeded(CostCode costCode, Context context) {
		ClockState state = ClockState.getInstance(context);
		Employee employee = EmployeeManager.getInstance(context).findEmployeeById(state.getActiveEmployeeId());
		if (costCode == null || costCode.getTrackEquipment() == 0 || employee == null || !employee.canTrackEquipment())
			return 0;
		if (EquipmentManager.getInstance(context).getAllEquipmentAsVector(state.getCompanyId()).size() == 0)
			return 0;
		return 2;
	}

	/**
	 * Writes one punch stamped now. Missing coordinates are stored as "0", which the job history
	 * needs to parse.
	 */
	static int addPunch(Context context, int empId, int jobId, int costCodeId, int equipmentId, int cl1Id, int cl2Id, int cl3Id) {
		ClockState state = ClockState.getInstance(context);
		Calendar now = Calendar.getInstance();
		String lat = state.getLat();
		String lon = state.getLon();
		// Both coordinates are replaced when either is missing, so a punch never pairs one real
		// coordinate with a "0".
		if (lat == null || lat.length() == 0 || lon == null || lon.length() == 0) {
			lat = "0";
			lon = "0";
		}
		TimeRecord timeRecord = new TimeRecord(state.getCompanyId(), state.getClockId(), empId, jobId, costCodeId,
				(short) now.get(Calendar.YEAR), (short) (now.get(Calendar.MONTH) + 1), (short) now.get(Calendar.DAY_OF_MONTH),
				(short) now.get(Calendar.HOUR_OF_DAY), (short) now.get(Calendar.MINUTE), (short) now.get(Calendar.SECOND),
				state.getActiveEmployeeId(), "", "", "", "", lat, lon, equipmentId, "",
				cl1Id, cl2Id, cl3Id, state.getAuthenticationMethod(), TimeRecord.DISCLAIMER_UNUSED, 0);
		return TimeRecordManager.getInstance(context).addTimeRecord(timeRecord);
	}

	/**
	 * The OUT punch goes to the job of the employee's last IN or task punch.
	 */
	static void clockOut(Context context, int empId) {
		TimeRecord last = TimeRecordManager.getInstance(context).getLastTimeRec(empId, 0);
		// An employee with no earlier record is clocked out of the job ClockState holds as
		// current.
		int jobId = last != null ? last.getJobId() : ClockState.getInstance(context).getJobIdThatIsCurrent();
		addPunch(context, empId, jobId, TimeRecord.CLOCK_OUT, 0, 0, 0, 0);
	}

	/**
	 * In when the employee's latest punch (by time, then by id) is not an OUT.
	 */
	static boolean isClockedIn(Context context, int empId) {
		TimeRecord last = null;
		long lastTime = 0;
		for (TimeRecord rec : TimeRecordManager.getInstance(context).getAllTimeRecordAsList(0, 0, 0, empId, false)) {
			// Punches are compared in whole seconds, the finest unit a punch stores. Two punches
			// in the same second are ordered by the higher id.
			long time = rec.getDateFromTimeRecord().getTime() / 1000;
			if (last == null || time > lastTime || (time == lastTime && rec.getId() > last.getId())) {
				last = rec;
				lastTime = time;
			}
		}
		// An employee with no records at all counts as out.
		return last != null && last.getCostCodeId() != TimeRecord.CLOCK_OUT;
	}

	/**
	 * With pref autoSyncEnabled the new punches are sent at once (userAction 5).
	 */
	static void autoSend(Context context) {
		ClockState state = ClockState.getInstance(context);
		if (!state.isAutoSyncEnabled())
			return;
		Intent intent = new Intent(context, state.isUseHttpSyncMethod() ? SyncServiceHttp.class : SyncService.class);
		intent.putExtra("userAction", 5);
		context.startService(intent);
	}
}
