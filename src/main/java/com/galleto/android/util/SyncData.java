/*
 * Asks the user to confirm a sync and then starts a sync service with the chosen command code.
 * sync picks a dialog title from the code. For send commands (1 and 4), when the company requires
 * approval, it adds counts of unsigned and signed time records to the message. After confirmation,
 * a Per Diem question may follow before finallySync starts the HTTP or the other sync service, as
 * ClockState selects. getInstance returns one shared instance and replaces its context on each
 * call, so dialogs appear in the most recent caller's context.
 */
package com.galleto.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.galleto.android.activity.SyncService;
import com.galleto.android.db.ClockState;
import com.galleto.android.db.TimeRecordManager;
import com.galleto.android.dbmodel.Company;
import com.galleto.android.http.SyncServiceHttp;

public class SyncData
{
	/**
	 * When false, a confirmed sync skips the Per Diem question.
	 */
	static boolean continueSync = true;

	// singleton instance
	private static SyncData instance;

	// current context
	private Context context;

	public SyncData(Context context)
	{
		this.context = context;
	}

	public static SyncData getInstance(Context context)
	{
		if (instance == null)
			instance = new SyncData(context);
		// The context is refreshed on every call, not only when the instance is created.
		instance.context = context;
		return instance;
	}

	public void finallySync(int command, boolean usePasswordForApprove)
	{
		// Both branches pass the same extras, userAction and requireApproval; only the target
		// service class differs.
		if (ClockState.getInstance(context).isUseHttpSyncMethod())
		{
			Intent i = new Intent(context, SyncServiceHttp.class);
			i.putExtra("userAction", command);
			i.putExtra("requireApproval", usePasswordForApprove);
			context.startService(i);
		}
		else
		{				
			Intent i = new Intent(context, SyncService.class);
			i.putExtra("userAction", command);
			System.out.println("requireApproval= " + usePasswordForApprove);
			i.putExtra("requireApproval", usePasswordForApprove);
			context.startService(i);
		}
	}

	public void sync(int command, int battery, Company company)
	{
		System.out.println("Command is: " + command);

		// A battery value of -1 or less blocks the sync with a warning dialog.
		if (battery > -1)
		{
			String msg = "";
			String title = "";

			// An unknown command keeps an empty title but still reaches the confirmation dialog.
			if (command == 4)
			{
				title = "Send/Receive Data";
			}
			else if (command == 2)
			{
				title = "Receive Data";
			}
			else if (command == 1)
			{
				title = "Send Data";
			}
			else if (command == 308)
			{
				title = "Sync Forms";
			}
			else if (command == 300)
			{
				title = "Get Templates";
			}

			boolean usePasswordForApprove = false;

			// Record counts appear only for commands 1 and 4 when requireapproval is 1. For
			// example, 3 unsigned and 5 signed records add a note that 3 will not be sent and 5
			// will. The counts change only the message, not what is sent.
			if (command == 1 || command == 4)
			{
				if (company != null)
				{
					System.out.println("company.requireapproval= "
							+ company.requireapproval);
					usePasswordForApprove = company.requireapproval == 1 ? true
							: false;

					if (usePasswordForApprove)
					{

						int unSignedRecords = unsignedTimeRecordsExist();
						if (unSignedRecords > 0)
							msg = "\nPlease note there are " + unSignedRecords
									+ " unsigned Record(s) that will NOT be sent"
									+ " and " + signedTimeRecordsExist()
									+ " signed Record(s) that will be sent.";
					}
				}
			}

			displayDialogSureYouWantToSync(title, command, company,
					msg, usePasswordForApprove);
		}
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage("The battery is below -1% charge. You must charge it before synching the device.");
			builder.setCancelable(true);
			builder.show();
		}
	}

	/** Displays the flow for Syncing data **/
	private void displayDialogSureYouWantToSync(String title, final int userAction, final Company company, String msg, final boolean usePasswordForApprove)
	{
		// The context is cast to Activity. If that Activity is finishing, no dialog is shown and
		// nothing is synced.
		boolean show = context != null && !((Activity) context).isFinishing();
		
		if (show)
		{
			AlertDialog.Builder build = new AlertDialog.Builder(context);
			// "Yes" sits on the negative button and "No" on the positive one, so the buttons
			// follow those roles on screen.
			build.setMessage("Are you sure you want to sync?" + msg)
					.setTitle(title).setNegativeButton("Yes",
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,int id)
								{
									if(continueSync)
									{
										// The Per Diem question is asked only for send commands,
										// when the company tracks Per Diem and the database does
										// not need a version update. Every other path syncs at
										// once.
										if (company != null && company.getTrackPerDiem() == 1 && Is.NOT(ClockState.getInstance(context).getDBMustUpdateToNewVersion()))
										{
											if (userAction == 1 || userAction == 4)
												displaySyncPerDiemDialog(userAction, usePasswordForApprove);
											else
												finallySync(userAction, usePasswordForApprove);
										}
										else
											finallySync(userAction, usePasswordForApprove);
									}
									else
										finallySync(userAction, usePasswordForApprove);
								}
							})
					.setPositiveButton("No", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id) {/*Do Nothing -- cancel*/}
					}).setCancelable(false).show();
		}
	}
	
	private int unsignedTimeRecordsExist()
	{
		return TimeRecordManager.getInstance(context).get_ALL_UnapprovedTimeRecords(false).size();
	}
	
	private int signedTimeRecordsExist()
	{
		return TimeRecordManager.getInstance(context).getAllSignedTimeRecordAsList(false).size();
	}

	/** Ask the user if they checked all diem records before syncing. */
	private void displaySyncPerDiemDialog(final int userAction, final boolean usePasswordForApprove)
	{
		// "Yes" starts the sync; "No" closes the dialog and nothing is synced.
		AlertDialog.Builder build = new AlertDialog.Builder(context);
		build.setMessage("Did you remember to check Per Diem records?")
				.setCancelable(false)
				.setNegativeButton("Yes",new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								finallySync(userAction, usePasswordForApprove);
							}
						}).setPositiveButton("No", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id) {}
				}).setCancelable(false).show();
	}

}
