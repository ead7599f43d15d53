/*
 * Static helpers that turn a TimeRecord's fields into display text, looking up names through the
 * matching manager singleton for the given Context. They produce the employee name as 'Last, First
 * Middle', a 12-hour clock time, and the job, cost code and equipment names. Special ids get fixed
 * text, and lookups that find nothing fall back to a fixed or empty string.
 */
package com.galleto.android.activity;

import android.content.Context;

import com.galleto.android.db.CostCodeManager;
import com.galleto.android.db.EmployeeManager;
import com.galleto.android.db.EquipmentManager;
import com.galleto.android.db.JobManager;
import com.galleto.android.dbmodel.CostCode;
import com.galleto.android.dbmodel.Employee;
import com.galleto.android.dbmodel.Equipment;
import com.galleto.android.dbmodel.TimeRecord;

public class SpotCheckUtility {
	
	
	public static String getFullNameFromTimeRecord(TimeRecord tr, Context ctx){
		String name;
		
		EmployeeManager mgr = EmployeeManager.getInstance(ctx);
		
		// Expects the employee to exist and to have a non-null middle name; an empty middle name
		// is left off.
		Employee e = mgr.findEmployeeById(tr.getEmployeeId());
	
		name = e.getLastName() + ", " + e.getFirstName();
		
		if(e.getMiddleName().length()>0){
			name += " " + e.getMiddleName();
		}
		
		return name;
	}
	
	
	public static String getDisplayableTime(TimeRecord tr){
		
		// e.g. 12:15PM
		
		
		String postfix = "";
		String displayHour = "";
		String displayMinute = "";
		String timeToDisplay;
		
		// Examples: hour 0, minute 5 gives 12:05AM; hour 12, minute 30 gives 12:30PM; hour 13,
		// minute 7 gives 1:07PM.
		if(tr.getHour()>=12){
			postfix="PM";
		}
		else {
			postfix="AM";
		}
		
		if(tr.getHour()>12){
			displayHour= new Integer(tr.getHour()-12).toString();
		}
		else if (tr.getHour()==0){
			displayHour="12";
		}
		else {
			displayHour=new Integer(tr.getHour()).toString();
		}
		
		if(tr.getMinutes()<10){
			displayMinute = "0" + (int)tr.getMinutes();
		}
		else {
			displayMinute= new Integer(tr.getMinutes()).toString();
		}
		
		timeToDisplay = displayHour + ":" + displayMinute + postfix;
		
		return timeToDisplay;
	}
	
	public static String getDisplayTextForJobName(TimeRecord tr, Context ctx){
		return getDisplayTextForJobName(tr.getJobId(), ctx);
	}
	
	public static String getDisplayTextForJobName(int jobId, Context ctx){
		// if 'multiple and different'
		if(jobId==-33){
			return "Multiple and Different";
		}
		
		// Zero or negative ids other than -33, or a blank name, fall back to 'Sample Location'.
		if(jobId>0){
			JobManager jmgr =JobManager.getInstance(ctx);
			String jobName = jmgr.findJobNameById(jobId, true);
			if(jobName.length()>0){
				return jobName;
			}
		}
		
		return "Sample Location";
	}
	
	
	public static String getDisplayTextForCodeCode(TimeRecord tr, Context ctx){
		
		String text ="";
		
		
		// If it’s an "IN" or "OUT"  punch:
	    //	1.	If costCodeId = -1, Display "IN" (check before "break")
	    //	2.	If costCodeId = -2, Display "OUT" (check before "break")
		if(tr.getCostCodeId()==-1){
			return "IN";
		}
		else if(tr.getCostCodeId()==-2){
			return "OUT";
		}
		
	
		// Any other id is looked up, and an unknown one yields the empty string.
		CostCodeManager ccmgr = CostCodeManager.getInstance(ctx);
		CostCode cc = ccmgr.findCostCodeByID(tr.getCostCodeId());
		if(cc!=null){
			return cc.getName();
		}
		
		return text;
	}
	
	
	/**
	 * Returns the equipment name, or an empty string when the id finds nothing.
	 */
	public static String getDisplayTextForEquipmentCode(TimeRecord tr, Context ctx){
		
		EquipmentManager emgr = EquipmentManager.getInstance(ctx);
		Equipment equip = emgr.findEquipmentByID(tr.getEquipmentId());
		if(equip!=null){
			return equip.getName();
		}
		
		return "";
	}

}
