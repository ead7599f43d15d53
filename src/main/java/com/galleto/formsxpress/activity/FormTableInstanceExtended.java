/*
 * Carries a table instance, its rows, a column count and a template item id between components as
 * a Parcelable. The public constructor stamps a new instance with the current date and time and
 * with the clock id from ClockState, and the private one rebuilds an object from a parcel.
 * writeToParcel and the parcel constructor must keep the same field order: column count, template
 * item id, the instance, the row count, then the row array only when the count is positive.
 */
package com.galleto.formsxpress.activity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.galleto.android.db.ClockState;
import com.galleto.formsxpress.databasemodel.FormTableInstance;
import com.galleto.formsxpress.databasemodel.FormTableInstanceRow;

import java.util.Calendar;
import java.util.Vector;

public class FormTableInstanceExtended implements Parcelable {
	public int ColumnsCount = 0;
	public int formTemplateItemId = 0;
	public FormTableInstance formTableInstance;
	public Vector<FormTableInstanceRow> formTableInstanceRows = new Vector<FormTableInstanceRow>();
	
	public FormTableInstanceExtended(Context context) {
		formTableInstance = new FormTableInstance();
		
		Calendar today = Calendar.getInstance();
		formTableInstance.setCreatedDateYear(today.get(Calendar.YEAR));
		// Calendar.MONTH is zero-based, so January is stored as 0.
		formTableInstance.setCreatedDateMonth(today.get(Calendar.MONTH));
		formTableInstance.setCreatedDateDay(today.get(Calendar.DATE));
		formTableInstance.setCreatedDateHour(today.get(Calendar.HOUR_OF_DAY));
		formTableInstance.setCreatedDateMinutes(today.get(Calendar.MINUTE));
		formTableInstance.setCreatedDateSeconds(today.get(Calendar.SECOND));
		// The context is needed only so ClockState can supply the clock id.
		formTableInstance.setClockId(ClockState.getInstance(context).getClockId());
	}
	
	private FormTableInstanceExtended(Parcel in) {
		ColumnsCount = in.readInt();
		formTemplateItemId = in.readInt();
		formTableInstance = in.readParcelable(getClass().getClassLoader());
		
		// The count decides whether a row array follows; zero means none was written, so none is
		// read.
		int count = in.readInt();
		
		if(count > 0) {
			// readParcelableArray returns a Parcelable[], so each element is cast individually
			Parcelable[] itemsArray = in.readParcelableArray(FormTableInstanceRow.class.getClassLoader());
			for(int i=0; i<count; i++) {
				// Each element comes back as a plain Parcelable and is cast to a row before it is
				// added.
				formTableInstanceRows.add((FormTableInstanceRow) itemsArray[i]);
			}
		}
	}

	public static final Parcelable.Creator<FormTableInstanceExtended> CREATOR = new Parcelable.Creator<FormTableInstanceExtended>() {
		public FormTableInstanceExtended createFromParcel(Parcel in) {
			return new FormTableInstanceExtended(in);
		}

		public FormTableInstanceExtended[] newArray(int size) {
			return new FormTableInstanceExtended[size];
		}
	};

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(ColumnsCount);
		out.writeInt(formTemplateItemId);
		// Flag 1 is PARCELABLE_WRITE_RETURN_VALUE.
		out.writeParcelable(formTableInstance, 1);
		out.writeInt(formTableInstanceRows.size());
		
		// For example, 3 rows write the int 3 and then a 3-element array, while 0 rows write only
		// the int 0, matching the reader's count check.
		if(formTableInstanceRows.size() > 0) {
			FormTableInstanceRow[] itemsArray = new FormTableInstanceRow[formTableInstanceRows.size()];
			for(int i=0; i<formTableInstanceRows.size(); i++) {
				itemsArray[i] = formTableInstanceRows.elementAt(i);
			}
			out.writeParcelableArray(itemsArray, 1);
		}
	}
}
