/*
 * Shows the employees who worked on one chosen day and lets the active employee tick which of them
 * get a meal expense (per diem) record. fillAdapter builds two lists once per date: one from
 * unsent timesheets and one from time records. An entry starts checked when a matching per-diem
 * record already exists, and the two toggle buttons choose which list the ListView shows. The date
 * fields, the cached lists and the adapter are shared by every handler, and changing the date
 * nulls the caches so the next fill rebuilds them. Approving wipes the day's per-diem records and
 * writes one for every checked entry in both lists.
 */
package com.galleto.android.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galleto.android.db.ClockState;
import com.galleto.android.db.EmployeeManager;
import com.galleto.android.db.PerDiemManager;
import com.galleto.android.db.TimeRecordManager;
import com.galleto.android.db.TimeSheetManager;
import com.galleto.android.dbmodel.PerDiem;
import com.galleto.android.dbmodel.TimeRecord;
import com.galleto.android.dbmodel.Timesheet;
import com.galleto.android.dbmodel.TimesheetDetails;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

public class MealExpenseApprovalActivity extends Activity
{
	/**
	 * The selected date; mMonth is zero-based as Calendar and DatePickerDialog use it, so January
	 * is 0.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;

	/**
	 * Id passed to createDialog to open the date picker; it is the only id handled there.
	 */
	static final int DATE_DIALOG_ID = 0;

	private TextView mTxtDate;
	private ListView mListMeals;
	
	private Button mBtnSetDate;
	private Button mBtnCancel;
	
	private Button mBtnSelectAll;
	private Button mBtnApprove;
	
	    
	/**
	 * Two toggles kept mutually exclusive by their listeners: when mode_real is checked the
	 * time-record list is shown, otherwise the timesheet list.
	 */
	private ToggleButton mode_real;
	private ToggleButton mode_time;
	// the callback received when the user "sets" the date in the dialog
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() 
	{
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
		{
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDisplay();
			
			// All four caches must be cleared together, because fillAdapter tests only
			// sameIdVecReal before rebuilding all of them for the new date.
			sameIdVecReal = null;
			listDataReal = null;
			sameIdVecSheet = null;
			listDataSheet = null;
			fillAdapter();
		}
	};
    
    /**
     * One flag is shared by both lists, so after select-all in one mode the next press in the
     * other mode clears that list instead of selecting it.
     */
    private boolean selectAllModeOn;
		
    @Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	    MainActivity.updateLocal(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meal_expense);
		setupViews();
	}
      
	private View.OnClickListener btnSetDateClickListener = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			createDialog(DATE_DIALOG_ID);
		}
	};	    
	
	private View.OnClickListener btnCancelClickListener = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			finish();
		}
	};
	
	private View.OnClickListener btnSelectAllClickListener = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			selectAllHandler();
		}
	};
	
	private View.OnClickListener btnApproveClickListener = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			approveHandler();
		}
	};

	/**
	 * Replaces the whole day's per-diem set. Records for the date are cleared first, so an
	 * unchecked entry loses any record it had. Then one record is added per checked entry from
	 * both lists, whatever mode is showing. An employee checked in both lists gets two add calls.
	 */
	protected void approveHandler()
	{
		Calendar cal = Calendar.getInstance();
		cal.set(mYear, mMonth, mDay);

		// The month stays zero-based here, matching how fillAdapter builds the PerDiem used in its
		// existence check.
		PerDiemManager.getInstance(this).clearExpenseRecordsByDate((short)cal.get(Calendar.YEAR), 
			(short)cal.get(Calendar.MONTH), (short)cal.get(Calendar.DAY_OF_MONTH));
				
		// Both lists are created by the fillAdapter call in setupViews, so they exist before this
		// button can be pressed.
		int size = listDataReal.size();
		for(int i = 0;i < size;i++)
		{
			MealExpenseData data = listDataReal.elementAt(i);
			if(data.isChecked())
			{
				PerDiem perdiem = new PerDiem(data.getEmployeeId(), ClockState.getInstance
					(this).getCompanyId(), ClockState.getInstance(this).getActiveEmployeeId(), (short)cal.get(Calendar.YEAR), 
					(short)cal.get(Calendar.MONTH), (short)cal.get(Calendar.DAY_OF_MONTH), 
					data.job_id, data.cost_code_id);
				PerDiemManager.getInstance(this).addExpenseRecord(perdiem);
			}
		}
	    size = listDataSheet.size();
        for(int i = 0;i < size;i++)
        {
            MealExpenseData data = listDataSheet.elementAt(i);
            if(data.isChecked())
            {
                PerDiem perdiem = new PerDiem(data.getEmployeeId(), ClockState.getInstance
                    (this).getCompanyId(), ClockState.getInstance(this).getActiveEmployeeId(), (short)cal.get(Calendar.YEAR), 
                    (short)cal.get(Calendar.MONTH), (short)cal.get(Calendar.DAY_OF_MONTH), 
                    data.job_id, data.cost_code_id);
                PerDiemManager.getInstance(this).addExpenseRecord(perdiem);
            }
        }
		finish();
	}

	/**
	 * Flips the select-all flag and writes it to every entry of the list on screen only; the
	 * hidden list keeps its checks. With an empty list only the flag changes.
	 */
	protected void selectAllHandler()
	{
		if(selectAllModeOn)
		{
			selectAllModeOn = false;
		}
		else
		{
			selectAllModeOn = true;
		}
		
		int size = 0;
        if(mode_real.isChecked())
        {
            size = listDataReal.size();
        }
        else
        {
            size = listDataSheet.size();
        }
		for(int i = 0;i < size;i++)
		{


			MealExpenseData data;
			if(mode_real.isChecked())
            {
			    data = listDataReal.elementAt(i);
            }
            else
            {
                data = listDataSheet.elementAt(i);
            }
			data.setChecked(selectAllModeOn);
			// getView pushes each entry's flag into the ListView's checked state, so a refresh is
			// needed for the boxes to change.
			adapter.notifyDataSetChanged();
		}
	}
	
    private void setupViews()
    {
        mTxtDate = (TextView) this.findViewById(R.id.text_date);
        mListMeals = (ListView)this.findViewById(R.id.list_meals);
        mBtnSetDate = (Button) this.findViewById(R.id.button_set_date); 
        mBtnCancel = (Button)this.findViewById(R.id.image_button_cancel);
        
        mBtnSelectAll = (Button)this.findViewById(R.id.img_btn_select_all);
        mBtnApprove = (Button)this.findViewById(R.id.img_btn_approve);
        
        mBtnSetDate.setOnClickListener(btnSetDateClickListener);
        mBtnCancel.setOnClickListener(btnCancelClickListener);
        
        mBtnSelectAll.setOnClickListener(btnSelectAllClickListener);
        mBtnApprove.setOnClickListener(btnApproveClickListener);
                
        mListMeals.setOnItemClickListener(listener);
	    mListMeals.setItemsCanFocus(true);
	    // Multiple choice mode lets the ListView draw a check per row; getView keeps that state
	    // equal to each entry's checked flag.
	    mListMeals.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	    
	    // Defaults to today; the time of day does not matter later, because only year, month and
	    // day are compared or stored.
	    final Calendar c = Calendar.getInstance();
	    mYear = c.get(Calendar.YEAR);
	    mMonth = c.get(Calendar.MONTH);
	    mDay = c.get(Calendar.DAY_OF_MONTH);
	    
        mode_real = (ToggleButton) findViewById(R.id.mode_real);
        mode_time = (ToggleButton)findViewById(R.id.mode_time); 
        // Checking one toggle unchecks the other. Only this listener recolors and refills, but a
        // click on mode_time flips mode_real too, so it still runs. The echo stops because
        // setChecked with the current value fires no change.
        mode_real.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                mode_time.setChecked(isChecked ? false : true);
                colorizeToggle();
            }
        });
        mode_time.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                mode_real.setChecked(isChecked ? false : true);        
            }
        });
	    updateDisplay();
	    fillAdapter();
    }

    /**
     * White text marks the checked toggle and black the other. The list is refilled for the
     * checked one, which reuses the cached lists rather than querying again.
     */
    private void colorizeToggle()
    {
        if(mode_real.isChecked())
        {
            mode_real.setTextColor(Color.parseColor("#ffffff"));
            fillAdapter();
        }
        else
        {
            mode_real.setTextColor(Color.parseColor("#000000"));
        }
        if(mode_time.isChecked())
        {
            mode_time.setTextColor(Color.parseColor("#ffffff"));
            fillAdapter();
        }
        else
        {
            mode_time.setTextColor(Color.parseColor("#000000"));
        }
    }
    
	/**
	 * Only the model flag is toggled here; in multiple choice mode the ListView flips its own row
	 * check, keeping the two in step.
	 */
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener()
	{  
		public void onItemClick(AdapterView<?> l, View v, int position, long id) 
		{
			MealExpenseData data = (MealExpenseData)l.getItemAtPosition(position);
			data.toggleChecked();
		}
	};
	
	/**
	 * One row: an employee with the job and cost code used for their per-diem record, plus whether
	 * it is ticked.
	 */
	private class MealExpenseData
	{
		private int employeeId;
		private int job_id;
		private int cost_code_id;
		private String employeeName;
		private boolean checked;

		public MealExpenseData(int employeeId, int job_id, int cost_code_id, String employeeName, boolean checked)
		{
			this.employeeId = employeeId;
			this.employeeName = employeeName;
			this.job_id = job_id;
			this.cost_code_id = cost_code_id;
			this.checked = checked;
		}

		private int getEmployeeId()
		{
			return employeeId;
		}
		
		private String getEmployeeName()
		{
			return employeeName;
		}
		
	    private int getJob_id()
		{
			return job_id;
		}

		private int getCost_code_id()
		{
			return cost_code_id;
		}

		private boolean isChecked()
		{
			return checked;
		}

		private void setChecked(boolean checked)
		{
			this.checked = checked;
		}
		
		private void toggleChecked()
		{
			checked = !checked;
		}
		
	}
	
    /**
     * For each source, the rows plus the employee ids already added, so each employee appears at
     * most once per list. A null sameIdVecReal means the lists must be rebuilt.
     */
    private Vector<Integer> sameIdVecReal;
	private Vector<MealExpenseData> listDataReal;
    
	private Vector<Integer> sameIdVecSheet;
	private Vector<MealExpenseData> listDataSheet;
	
    private MealExpenseAdapter adapter;
    
    /**
     * Builds both lists only when the cache is empty, which is on first setup or after a date
     * change; a mode switch just wraps the cached list in a new adapter. The entry objects are
     * kept between adapters, so checks survive mode switches.
     */
    private void fillAdapter()
	{
		Calendar cal = Calendar.getInstance();
		cal.set(mYear, mMonth, mDay);
		
	    if(sameIdVecReal == null)
	    {
	        sameIdVecReal = new Vector<Integer>();
	        listDataReal = new Vector<MealExpenseData>();
		    sameIdVecSheet = new Vector<Integer>();
		    listDataSheet = new Vector<MealExpenseData>();
		    
	        TimeSheetManager tsm = TimeSheetManager.getInstance(this);
	        for(Timesheet timesheet : tsm.readUnsentTimeSheetRecordsFromDb())
	        {
	            // Dates worked are parsed as GMT and then read in the device time zone, so a late
	            // GMT time can land on the next local day (23:30 GMT falls on the following day at
	            // GMT+2). Unparsable rows are logged and skipped.
	            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
	            try
	            {
	                Date date = sdf.parse(timesheet.getDateWorked());
	                Calendar cal2 = Calendar.getInstance();
	                cal2.setTime(date);
	                if(cal2.get(Calendar.YEAR) == cal.get(Calendar.YEAR) && cal2.get(Calendar.MONTH) == cal.get(Calendar.MONTH) &&
	                        cal2.get(Calendar.DAY_OF_MONTH) == cal.get(Calendar.DAY_OF_MONTH))
	                {

	                    // Only the first matching timesheet per employee is listed, so its job and
	                    // first activity decide that employee's per-diem record.
	                    if(!sameIdVecSheet.contains(timesheet.getEmployeeId()))
	                    {

	                        String employeeName = EmployeeManager.getInstance(this).getEmployeeFullNameFromId(timesheet.getEmployeeId());
	                        
	                        // activity of the first detail row, or -1 when there is none
	                        int cost_code_id = -1;
                                                   
	                        List<TimesheetDetails> td = tsm.readTimeSheetDetailsById(timesheet.getPrimaryKeyTimeSheet());
	                        if(td.size() > 0)
	                        {
	                            cost_code_id = td.get(0).getActivityId();
	                        }
	                        
	                        PerDiem perDiem = new PerDiem(timesheet.getEmployeeId(), timesheet.getCompanyId(), 
	                            ClockState.getInstance(this).getActiveEmployeeId(), (short)cal.get(Calendar.YEAR), 
	                            (short)cal.get(Calendar.MONTH), (short)cal.get(Calendar.DAY_OF_MONTH), timesheet.getJobId(), cost_code_id);
		                    // The row starts checked when an identical per-diem record already
		                    // exists for this day, built with the zero-based month as
		                    // approveHandler uses it.
		                    boolean clicked = PerDiemManager.getInstance(this).expenseExists(perDiem);
	                        
	    		            MealExpenseData data = new MealExpenseData(timesheet.getEmployeeId(), timesheet.getJobId(), 
	                            cost_code_id, employeeName, clicked);
	                        listDataSheet.addElement(data);
	                        sameIdVecSheet.addElement(timesheet.getEmployeeId());
	                    }
	                }
	            }
	            catch(ParseException e)
	            {
	                e.printStackTrace();
	            }
	        }
	        
	    	TimeRecordManager trm = TimeRecordManager.getInstance(this);
	    	// The time-record query takes a one-based month, so a zero-based month of 0 is passed
	    	// as 1.
	    	List<TimeRecord> records = trm.getAllTimeRecordAsList(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, 
	    	    cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
			for(TimeRecord tr : records)
			{
                // As with timesheets, the first record per employee supplies the job and cost
                // code.
                if(!sameIdVecReal.contains(tr.getEmployeeId()))
                {
                    String employeeName = EmployeeManager.getInstance(this).getEmployeeFullNameFromId(tr.getEmployeeId());
                    
                    PerDiem perDiem = new PerDiem(tr.getEmployeeId(), tr.getCompanyId(), 
                        ClockState.getInstance(this).getActiveEmployeeId(), (short)cal.get(Calendar.YEAR), 
                        (short)cal.get(Calendar.MONTH), (short)cal.get(Calendar.DAY_OF_MONTH), tr.getJobId(), tr.getCostCodeId());
                    boolean clicked = PerDiemManager.getInstance(this).expenseExists(perDiem);
                    
                    MealExpenseData data = new MealExpenseData(tr.getEmployeeId(), tr.getJobId(), 
                        tr.getCostCodeId(), employeeName, clicked);
		            listDataReal.addElement(data);
                    sameIdVecReal.addElement(data.getEmployeeId());
                }
			}
		}
	    // A new adapter is made on every call so the ListView shows whichever cached list matches
	    // the toggle.
	    if(!mode_real.isChecked())
	    {
	        adapter = new MealExpenseAdapter(this, R.layout.checked_list, listDataSheet);
	    }
	    else
	    {
	        adapter = new MealExpenseAdapter(this, R.layout.checked_list, listDataReal);
	    }
		mListMeals.setAdapter(adapter);		
	}
	
	/**
	 * Binds entries to rows of the checked_list layout, reusing recycled rows through a ViewHolder
	 * stored as the row's tag.
	 */
	private class MealExpenseAdapter extends ArrayAdapter<MealExpenseData> implements Filterable
	{
		private final LayoutInflater mInflater;

		public MealExpenseAdapter(Context context, int textViewResId, List<MealExpenseData> objects) 
		{
			super(context, textViewResId, objects);
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			MealExpenseData model = getItem(position);
	        if (convertView == null) 
	        {
	            convertView = mInflater.inflate(R.layout.checked_list, null);
	            convertView.setTag(new ViewHolder(convertView));
	        }
	        ViewHolder holder = (ViewHolder) convertView.getTag();
	        holder.getDescription().setText(model.getEmployeeName());
			((ListView)parent).setItemChecked(position, model.isChecked());
			return convertView;
		}
	}
	
	/**
	 * Caches the row's CheckedTextView, so findViewById runs at most once per inflated row, on the
	 * first getDescription call.
	 */
	private class ViewHolder 
	{
		private View mRow;
		private CheckedTextView description = null;

		public ViewHolder(View row) 
		{
			mRow = row;
		}
		
		public CheckedTextView getDescription() 
		{
			if (description == null) 
			{
				description = (CheckedTextView)mRow.findViewById(R.id.checked_text_entry);
			}
			return description;
		}
	}
	
    /**
     * Formats the selected date as day, short month name and year in the device locale.
     */
    private void updateDisplay() 
    {
        Calendar cal = Calendar.getInstance();
        cal.set(mYear, mMonth, mDay);
		DateFormat formatter = new java.text.SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
		mTxtDate.setText(formatter.format(cal.getTime()));
    }

    /**
     * Ids other than DATE_DIALOG_ID do nothing; the dialog opens on the current selection and
     * reports back through mDateSetListener.
     */
    private void createDialog(int id) 
    {
        switch (id) 
        {
            case DATE_DIALOG_ID:
                new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay).show();
                break;
        }
    }
    

}
