/*
 * Hosts a two-tab screen: the first tab lists the company's form templates grouped by category in
 * an expandable list, and the second lists saved form instances with per-row checkmarks, a search
 * box and buttons to sync, send or delete the checked ones. Tapping a template opens
 * FormTemplateActivity for a new form, and tapping an instance reopens it for editing. Sync
 * requests carry the latest battery level, which a battery receiver keeps current. Progress
 * broadcasts from the sync services drive one shared progress dialog through showProgress, and on
 * completion both lists are rebuilt from the database. All receivers and the search watcher are
 * attached in onResume and removed in onPause, so they are active only while the screen is in
 * front.
 */
package com.galleto.formsxpress.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galleto.android.activity.MainActivity;
import com.galleto.android.activity.R;
import com.galleto.android.activity.SyncService;
import com.galleto.android.db.AssetManager;
import com.galleto.android.db.ClockState;
import com.galleto.android.db.CompanyManager;
import com.galleto.android.db.CostCodeManager;
import com.galleto.android.db.EmployeeManager;
import com.galleto.android.db.JobManager;
import com.galleto.android.dbmodel.Asset;
import com.galleto.android.dbmodel.Company;
import com.galleto.android.dbmodel.CostCode;
import com.galleto.android.dbmodel.Job;
import com.galleto.android.http.SyncServiceHttp;
import com.galleto.android.util.SyncData;
import com.galleto.formsxpress.database.FormInstanceManager;
import com.galleto.formsxpress.database.FormTemplateManager;
import com.galleto.formsxpress.databasemodel.FormInstance;
import com.galleto.formsxpress.databasemodel.FormTemplate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

public class MainFormsXActivity extends Activity {

	// ================================================================================
	// Constants
	// ================================================================================

	public static final String COMPANY_ID = "companyId";
	/**
	 * Intent extra keys read in onCreate; startFormTemplate and startFormTemplateEdit pass the
	 * same literal keys on to FormTemplateActivity.
	 */
	public static final String USER_ID = "userId";
	private static final String TAG = "MainFormsXActivity";



	// ===========================================================
	// Fields
	// ===========================================================

	private Context myContext;
	/**
	 * Replaced by a new adapter on every fillInstanceAdapter call and null until that first runs,
	 * which is why the search watcher checks for null before filtering.
	 */
	private InstanceAdapter instancesAdapter;
	private FormsAdapter formsAdapter;

	// Controls
	private TabHost mTabHost;
	private ListView mListInstance;
	private ExpandableListView mListForm;

    /**
     * Rebuilt by fillFormsAdapter; the child click listener reads the "itemName" entry from this
     * adapter to find which template was tapped.
     */
    private SimpleExpandableListAdapter adapterFormItem;
    private ArrayList<ArrayList<Map<String, String>>> childData;


	private Button mBtnUpdateFormsXPress;
	private Button mBtnSendFormsXPress, mBtnDeleteFormsXPress;
	private TextView mSearchTextView;


	// Params
	private int userId;
	/**
	 * Comes from the COMPANY_ID extra and selects which templates fillFormsAdapter and the child
	 * click listener load.
	 */
	private int companyId;
    /**
     * Looked up from the company id held in ClockState, not from the companyId extra, and handed
     * to every sync request.
     */
    private Company company;

	// Progress bar instance
	private static final int MAX_VALUE_PROGRESS_BAR = 100;
	/**
	 * Special values sent in the "progress" extra next to ordinary 0 to 100 values: -2 starts a
	 * new run, -1 reports an error and -3 reports completion; showProgress switches on them.
	 */
	private static final int NEW_PROGRESS_BAR = -2;
	private static final int ERROR_VALUE_PROGRESS_BAR = -1;
	private static final int COMPLETE_VALUE_PROGRESS_BAR = -3;

	// Variable for battery level
    private int mBatteryLevel;

	// Dialog
	static final private int DIALOG_REGISTER_DEVICE = 0;
	/**
	 * Created lazily by ShowDialog when a progress broadcast arrives and no dialog is showing;
	 * onResume dismisses any leftover one.
	 */
	private ProgressDialog progressDialog;

	// Current progress
	private int progress;

	// ===========================================================
	// Receivers
	// ===========================================================

	// === Batery level receiver
	private final BroadcastReceiver batteryLevelReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Both extras default to -1 so a broadcast without them leaves the stored level at -1
			// instead of dividing by a bad scale.
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			int intLevel = -1;
			if (level >= 0 && scale > 0) {
				// Converts the raw reading to a percentage, e.g. level 45 on scale 50 gives 4500 /
				// 50 = 90; integer division drops any fraction.
				intLevel = (level * 100) / scale;
			}
			// The level is stored both in ClockState and in mBatteryLevel, which the sync buttons
			// pass to SyncData.
			ClockState.getInstance(context).setBatteryStatus((short) intLevel);
            mBatteryLevel = intLevel;
		}
	};

	// ===========================================================
	// Handler change progress bar
	// ===========================================================

	BroadcastReceiver syncStatusReceiver = new BroadcastReceiver() {
		// The same receiver object is registered twice in onResume, once with the system for the
		// SyncServer action and once with the LocalBroadcastManager for SendTableDataToServer, so
		// progress from either source reaches showProgress.
		@Override
		public void onReceive(Context context, Intent intent) {
			//process progress from SyncService
			showProgress(intent);
		}
	};

	/**
	 * Registered only with the LocalBroadcastManager for GetDataFromSyncCenter broadcasts and
	 * routes them into the same progress dialog.
	 */
	BroadcastReceiver syncHttpGetServerData = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			//process request from http SyncServiceHttp
			showProgress(intent);
		}
	};

	/** Watch for text changes in the search text box. Updates list of filtered instances as text changes. */
	private final TextWatcher filterTextWatcher = new TextWatcher() {
		// An empty sequence makes the filter restore the adapter's full starting list, so clearing
		// the box shows every instance again.
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (instancesAdapter != null) {
				instancesAdapter.getFilter().filter(s);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
	};

	/** Listener for tab changed. */
	private final TabHost.OnTabChangeListener tabChangedListener = new TabHost.OnTabChangeListener() {
		@Override
		public void onTabChanged(String tabName) {
			// "tag1" is the Templates tab built in setupViews; clearing the search text also fires
			// the watcher, which refilters any instance list back to its full contents.
			if (tabName.equals("tag1")) {
				fillFormsAdapter();
				mSearchTextView.setText(null);
			} else {
				// Every other tab is the Forms tab, whose instance list is reloaded from the
				// database each time it is shown.
				fillInstanceAdapter();
			}
		}
	};


	// ===========================================================
	// Listeners
	// ===========================================================


	/** Listener for list Instance click. */
	private final AdapterView.OnItemClickListener listInstanceClickItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The item comes from the adapter's current, possibly filtered, list, so the position
			// matches what the user sees.
			FormInstance inst = (FormInstance) parent.getItemAtPosition(position);
			startFormTemplateEdit(inst);
		}
	};

	// ===========================================================
	// Private methods
	// ===========================================================

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// set locale for app
		MainActivity.updateLocal(this);
		// The locale is set before super.onCreate and setContentView so the inflated layout uses
		// the chosen language.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_fxp);

		myContext = this;

		// With no extras, companyId and userId stay 0 and company stays null.
		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			companyId = extras.getInt(COMPANY_ID);
			userId = extras.getInt(USER_ID);
            company = CompanyManager.getInstance(this).findCompanyById(ClockState.getInstance(this).getCompanyId());
		}

		// Views must exist before onResume runs, because onResume attaches the watcher to
		// mSearchTextView.
		setupViews();

	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Undoes each registration made in onResume; stopping both sync services here ends any
			// sync when the screen leaves the foreground, and any exception is only logged.
			mSearchTextView.removeTextChangedListener(filterTextWatcher);
			stopService(new Intent(this, SyncService.class));
			stopService(new Intent(this, SyncServiceHttp.class));
			unregisterReceiver(syncStatusReceiver);
			unregisterReceiver(batteryLevelReceiver);
			LocalBroadcastManager.getInstance(this).unregisterReceiver(syncHttpGetServerData);
			// syncStatusReceiver was also registered locally in onResume, so it is removed from
			// the local manager as well as from the system.
			LocalBroadcastManager.getInstance(this).unregisterReceiver(syncStatusReceiver);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Added here and removed in onPause so the watcher is attached exactly once per
			// visible period.
			mSearchTextView.addTextChangedListener(filterTextWatcher);
			if (this.progressDialog != null) {
				this.progressDialog.dismiss();
			}

			IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level
			// right after registering and mBatteryLevel is filled before any sync button is
			// pressed.
			registerReceiver(batteryLevelReceiver, batteryLevelFilter);

			IntentFilter syncFilter = new IntentFilter("com.galleto.android.SyncServer");
			registerReceiver(syncStatusReceiver, syncFilter);

			LocalBroadcastManager.getInstance(this).registerReceiver(syncHttpGetServerData, new IntentFilter("com.galleto.android.http.GetDataFromSyncCenter"));
			LocalBroadcastManager.getInstance(this).registerReceiver(syncStatusReceiver, new IntentFilter("com.galleto.android.http.SendTableDataToServer"));
		} catch (Exception ignored) {

		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

    // Create DialogBox
    @SuppressWarnings("deprecation")
	protected void ShowDialog(int id) {
        // Only DIALOG_REGISTER_DEVICE builds a dialog; any other id does nothing, leaving
        // progressDialog unchanged.
        if (id == DIALOG_REGISTER_DEVICE) {
            this.progressDialog = new ProgressDialog(this);
            this.progressDialog.setMax(MAX_VALUE_PROGRESS_BAR);
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            this.progressDialog.setCancelable(false);

            this.progressDialog.setMessage("");
            // The dialog is shown before its inner views are looked up, because the message and
            // progress views exist only once the dialog has been shown.
            this.progressDialog.show();

            TextView message = (TextView) this.progressDialog.findViewById(android.R.id.message);
            message.setTextColor(Color.parseColor("#008B8B"));
            message.setLines(2);
            // The message is sized to 70 percent of the screen width, e.g. 756 px on a 1080 px
            // wide display, and given two lines.
            FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(
                    (int) (getResources().getDisplayMetrics().widthPixels * 0.7),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            message.setLayoutParams(textParams);
            ((View) message.getParent()).setBackgroundColor(Color.WHITE);

            ProgressBar progressBar = (ProgressBar) this.progressDialog.findViewById(android.R.id.progress);
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress));
            progressBar.setBackgroundColor(Color.WHITE);
            ((View) progressBar.getParent()).setBackgroundColor(Color.WHITE);
            ((View) progressBar.getParent().getParent()).setBackgroundColor(Color.WHITE);
        }
    }

	protected void showProgress(Intent data) { // Get the current progress value from the message data
		// and update the progress bar.
		this.progress = data.getIntExtra("progress", 0);
		String msg = data.getStringExtra("message");
		// Any broadcast opens the dialog if none is showing, so the first message of a run creates
		// it whatever its code is.
		if (this.progressDialog == null || !this.progressDialog.isShowing()) {
            ShowDialog(DIALOG_REGISTER_DEVICE);
		}
		System.out.println("Progress = " + progress);
		// A new run resets the bar and message and pins the current orientation, so rotating
		// during a sync does not recreate the activity and lose the dialog.
		if (this.progress == NEW_PROGRESS_BAR) {
			System.out.println("Progress = " + progress);
			progressDialog.setProgress(0);
			System.out.println("Progress = " + progress);
			this.progressDialog.setMessage("");
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}

		} else if (this.progress == COMPLETE_VALUE_PROGRESS_BAR) {
			if (this.progress == COMPLETE_VALUE_PROGRESS_BAR || this.progress == MAX_VALUE_PROGRESS_BAR) {
				fillInstanceAdapter();
				System.out.println("Progress = " + progress);
				fillFormsAdapter();
				progressDialog.dismiss();
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}

		} else if (this.progress == ERROR_VALUE_PROGRESS_BAR) {
			System.out.println("Progress = " + progress);
			progressDialog.dismiss();
			showAlertDialog(msg);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

		} else {// progress update
			progressDialog.setProgress(progress);
			System.out.println("Progress = " + progress);
			progressDialog.setMessage(msg);
		}
	}

	/**
	 * Display alert dialog if error occurs
	 *
	 * @param msg message to be displayed
	 */
	private void showAlertDialog(String msg) {
		// The alert cannot be cancelled by the back key or an outside tap; only its OK button
		// closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/** Create tabs, set adapters and listeners to host and lists. */
	private void setupViews() {

		mTabHost = (TabHost) findViewById(R.id.tabhost);
		// setup() is required before adding tabs when the TabHost is found by id rather than
		// through a TabActivity.
		mTabHost.setup();
		TabHost.TabSpec spec_tab1 = mTabHost.newTabSpec("tag1");
		spec_tab1.setContent(R.id.tab1);
		spec_tab1.setIndicator("Templates");
		mTabHost.addTab(spec_tab1);

		TabHost.TabSpec spec_tab2 = mTabHost.newTabSpec("tag2");
		spec_tab2.setContent(R.id.tab2);
		spec_tab2.setIndicator("Forms");
		mTabHost.addTab(spec_tab2);
		// The listener is attached after setCurrentTab(0), so the initial selection does not
		// trigger a reload; the templates are loaded by the fillFormsAdapter call at the end of
		// this method.
		mTabHost.setCurrentTab(0);
		mTabHost.setOnTabChangedListener(tabChangedListener);

		mListForm = (ExpandableListView) findViewById(R.id.list_form_template);
		mListForm.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                                        long id) {
                // "itemName" is the key fillFormsAdapter puts on each child map, holding the
                // template name.
                String nameForm = ((Map<String, String>) adapterFormItem.getChild(groupPosition, childPosition)).get(
                        "itemName");
				try {
					// Templates are reloaded and matched by name, ignoring case; the first
					// template with that name is opened, and if none matches nothing happens.
					Vector<FormTemplate> forms = FormTemplateManager.getInstance(MainFormsXActivity.this).getFormTemplateByCompanyId(companyId);
					for (FormTemplate row : forms) {
                        if (row.getTemplateName().equalsIgnoreCase(nameForm)) {
							startFormTemplate(row);
							break;
						}
					}
				} catch (SQLiteException e) {
					Log.e(TAG, "can't open database", e);
				}
				// Returning false leaves the click unconsumed, so the list's default child-click
				// handling still runs.
				return false;
			}
		});

		mListInstance = (ListView) findViewById(R.id.list_form_instance);
		mListInstance.setOnItemClickListener(listInstanceClickItemListener);

		// Buttons
		mBtnUpdateFormsXPress = (Button) findViewById(R.id.btn_update_formsxpress_data_only);
		mBtnSendFormsXPress = (Button) findViewById(R.id.btn_send_formsxpress_data_only);
		mBtnDeleteFormsXPress = (Button) findViewById(R.id.btn_delete_form_instance);
		mSearchTextView = (TextView) findViewById(R.id.edit_search);

		// The update button and the search box each get half the screen width, e.g. 360 px each on
		// a 720 px display, with a 10 px top margin.
		int widthScreen = getResources().getDisplayMetrics().widthPixels;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((widthScreen / 2),
                LinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = 10;
		mBtnUpdateFormsXPress.setLayoutParams(params);
		mSearchTextView.setLayoutParams(params);

		mBtnUpdateFormsXPress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                //Sync FormsXPress data
				SyncData.getInstance(myContext).sync(300,mBatteryLevel,company);
			}
		});

		mBtnSendFormsXPress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendFormInstance();
			}
		});

		mBtnDeleteFormsXPress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteFormInstance();
			}
		});
		fillFormsAdapter();
	}

	private void sendFormInstance() {
		// Ids are collected from the adapter's current list, so a filtered list only sends the
		// checked instances still visible.
		Vector<Integer> lastInstanceIds = new Vector<Integer>();
		for (int i = 0; i < instancesAdapter.getCount(); i++) {
			if (instancesAdapter.getItem(i).isChecked()) {
				lastInstanceIds.add(instancesAdapter.getItem(i).getFormInstanceId());
			}
		}
		if (lastInstanceIds.size() > 0) {
			//remember the selected instances
			ClockState.getInstance(this).setLastFormInstanceIDs(lastInstanceIds);

			//fire sync request
			SyncData.getInstance(myContext).sync(308, mBatteryLevel, company);
		} else {
			Toast.makeText(this,"Select forms before send",Toast.LENGTH_LONG).show();
		}

	}

	private void deleteFormInstance() {
        // The first pass only checks that at least one instance is checked, so the confirmation
        // dialog is not shown for an empty selection.
        boolean checkForm = false;
        for (int i = 0; i < instancesAdapter.getCount(); i++) {
            if (instancesAdapter.getItem(i).isChecked()) {
                checkForm = true;
                break;
            }
        }
        if (checkForm) {
            AlertDialog.Builder builder = new AlertDialog.Builder(myContext);
            builder.setMessage("Are you sure you want to delete this record(s)?").setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Each checked instance in the adapter's current list is deleted, then
                            // the list is rebuilt from the database so deleted rows disappear.
                            for (int i = 0; i < instancesAdapter.getCount(); i++) {
                                if (instancesAdapter.getItem(i).isChecked()) {
                                    FormInstanceManager.getInstance(myContext).deleteFormInstance(
                                            instancesAdapter.getItem(i).getFormInstanceId(), true);
                                }
                            }
                            fillInstanceAdapter();
                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();

        } else {
            Toast.makeText(this,"Select forms before delete",Toast.LENGTH_LONG).show();
        }
    }

	private void startFormTemplate(FormTemplate model) {
		// Opens FormTemplateActivity for a new form: only company, user and template ids are
		// passed, with no instanceId.
		int formTemplateId = model.getTemplateId();
		Intent intent = new Intent(this,FormTemplateActivity.class);
		intent.putExtra("companyId", companyId);
		intent.putExtra("userId", userId);
		intent.putExtra("formId", formTemplateId);
		startActivity(intent);
	}

	private void startFormTemplateEdit(FormInstance model) {
		// Same extras as startFormTemplate plus instanceId, which marks the launch as editing an
		// existing saved form.
		int formTemplateId = model.getFormTemplateId();
		Intent intent = new Intent(this, FormTemplateActivity.class);
		intent.putExtra("companyId", companyId);
		intent.putExtra("userId", userId);
		intent.putExtra("formId", formTemplateId);
		intent.putExtra("instanceId", model.getFormInstanceId());
		startActivity(intent);
	}


	/** Fill list with Form and activate. */
	protected void fillFormsAdapter() {
		try {

            // Templates are grouped in two passes: first the distinct category names, then the
            // template names under each.
            Vector<FormTemplate> formsData = FormTemplateManager.getInstance(this).getFormTemplateByCompanyId(companyId);
            String nameCategory = "No Category";


            // list name category
            ArrayList<String> listCategoryItem = new ArrayList<>();
            // Builds the distinct category list in order of first appearance, comparing without
            // case and keeping the first spelling; null or empty categories fall into "No
            // Category". E.g. "Safety", "safety", "" gives the groups "Safety" and "No Category".
            for (FormTemplate row : formsData) {
                nameCategory = row.getFormCategoryName();
                if (nameCategory == null || nameCategory.length() == 0) {
                    nameCategory = "No Category";
                }
                boolean isExist = true;
                for (String name : listCategoryItem) {
                    if (name.equalsIgnoreCase(nameCategory)) {
                        isExist = false;
                    }
                }
                if (isExist) {
                    listCategoryItem.add(nameCategory);
                }
            }
            final ArrayList<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
            for (String name : listCategoryItem) {
                Map<String, String> curGroupMap = new HashMap<String, String>();
                curGroupMap.put("groupName", name);
                groupData.add(curGroupMap);
            }
            final String[] groupFrom = { "groupName" };
            final int[] groupTo = { android.R.id.text1 };

            childData = new ArrayList<ArrayList<Map<String, String>>>();
            // For each group, every template whose category (with the same fallback) matches
            // without case is added as a child, so childData.get(i) lines up with
            // groupData.get(i).
            for (String parent : listCategoryItem) {
                ArrayList<Map<String, String>> children = new ArrayList<Map<String, String>>();
                for (FormTemplate row : formsData) {
                    nameCategory = row.getFormCategoryName();
                    if (nameCategory == null || nameCategory.length() == 0) {
                        nameCategory = "No Category";
                    }
                    if (parent.equalsIgnoreCase(nameCategory)) {
                        Map<String, String> curChildMap = new HashMap<String, String>();
                        curChildMap.put("itemName", row.getTemplateName());
                        children.add(curChildMap);
                    }
                }
                childData.add(children);
            }
            // Set up our adapter
            String[] childFrom = { "itemName" };
            int[] childTo = { android.R.id.text1 };
            // Groups use the platform's expandable item layout and children its simple list item,
            // each binding one map key to text1.
            adapterFormItem = new SimpleExpandableListAdapter(this, groupData,
                    android.R.layout.simple_expandable_list_item_1, groupFrom, groupTo, childData,
                    android.R.layout.simple_list_item_1, childFrom, childTo);


            mListForm.setAdapter(adapterFormItem);
        } catch (SQLiteException e) {
            Log.e(TAG, "can't open database", e);
        }

	}

	/** Fill list List Instance. */
	protected void fillInstanceAdapter() {

		FormInstanceManager mngInstance = FormInstanceManager.getInstance(this);
		Vector<FormInstance> instances = null;
		try {
			// A new adapter is built over freshly loaded instances, so the search filter, which is
			// stored per adapter, starts over with each reload.
			instances = mngInstance.getFormInstances(true);
			instancesAdapter = new InstanceAdapter(this, R.layout.list_entry_fxp, instances);
			mListInstance.setAdapter(instancesAdapter);
		} catch (SQLiteException dbex) {
			Log.e(TAG, "can't open database", dbex);
		}
	}

	// ===========================================================
	// Adapters
	// ===========================================================

	/** Adapter for Form List */
	private class FormsAdapter extends ArrayAdapter<FormTemplate> {

		/**
		 * Inflater comes from the context's system service and is reused for every row this
		 * adapter creates.
		 */
		private final LayoutInflater mInflater;

		public FormsAdapter(Context context, int textViewResourceId, List<FormTemplate> listObjets) {
			super(context, textViewResourceId, listObjets);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused: a new row is inflated only when convertView is null, and its holder
			// is kept in the view tag so later binds skip the view lookups.
			FormTemplate model = getItem(position);
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_entry_form_template, null);
				ViewHolderForms viewHolder = new ViewHolderForms(convertView);
				convertView.setTag(viewHolder);
			}
			ViewHolderForms holder = (ViewHolderForms) convertView.getTag();

			TextView name = holder.getName();
			if (model.getTemplateName() != null) {
				name.setText(model.getTemplateName());
			}

			TextView nameCategory = holder.getNameCategory();
			if (model.getFormCategoryName() != null) {
				// A null category clears the text, so a reused row never keeps the category of the
				// entry it showed before.
				nameCategory.setText(getResources().getString(R.string.category_) + model.getFormCategoryName());
			} else {
				nameCategory.setText("");
			}

			return convertView;
		}
	}

	/** Adapter Forms Table */
	private class InstanceAdapter extends ArrayAdapter<FormInstance> implements Filterable {

		/**
		 * Copy of the list given at construction; publishResults clears and refills the adapter's
		 * own list, so this copy is what an empty search restores.
		 */
		private List<FormInstance> mInstances;
		private final LayoutInflater mInflater;
		private Filter mFilter;
		private final Context _context;

		public InstanceAdapter(Context context, int textViewResourceId, List<FormInstance> instances) {
			super(context, textViewResourceId, instances);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mInstances = new Vector<FormInstance>(instances);
			_context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated only when no recycled view is given; the holder stored in the tag
			// caches the child views.
			final FormInstance instance = getItem(position);
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_entry_fxp, null);
				ViewHolderInstance viewHolder = new ViewHolderInstance(convertView);
				convertView.setTag(viewHolder);
			}
			ViewHolderInstance holder = (ViewHolderInstance) convertView.getTag();

			TextView name = holder.getName();
			TextView description = holder.getDescription();
			ImageView chkSel = holder.getChkSel();

			// The checkmark is drawn from the model's checked flag on every bind, so a recycled
			// row shows the state of the instance it now holds.
			if (instance.isChecked()) {
				chkSel.setBackgroundResource(R.drawable.btn_check_on);
			} else {
				chkSel.setBackgroundResource(R.drawable.btn_check_off);
			}

			// The template name is read from the database for every bind; if it is missing, the
			// description keeps whatever text the row had before.
			FormTemplateManager mngTemplate = FormTemplateManager.getInstance(convertView.getContext());
			try {
				FormTemplate template = mngTemplate.getFormTemplateById(instance.getFormTemplateId());
				if (template != null) {
					description.setText(template.getTemplateName());
				}
			} catch (SQLiteException e) {
				Log.e(TAG, "can't open database", e);
			}

			Calendar calendar = Calendar.getInstance();
			// Only year, month and day are set; the current time of day left in the calendar is
			// not part of the "dd MMM yyyy" pattern, and the time shown comes from
			// getHourAndMinutesAsAmPm.
			calendar.set(instance.getCreatedDateYear(), instance.getCreatedDateMonth(), instance.getCreatedDateDay());
			SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());

			String hour = "  " + getHourAndMinutesAsAmPm(instance.getCreatedDateHour(),
                    instance.getCreatedDateMinutes());
			// The row title is the date, two spaces, then the twelve-hour time, e.g. hour 14 and
			// minute 30 end in "02:30PM".
			name.setText(sdf.format(calendar.getTime()) + hour);

			TextView tvEmployee = holder.getEmployee();
			TextView tvLocation = holder.getLocation();
			TextView tvTask = holder.getTask();
			TextView tvAsset = holder.getAsset();

			// Each lookup returns an empty string when the instance has no related id, so those
			// rows show blank fields.
			tvEmployee.setText(GetEmployee(instance));
			tvLocation.setText(GetLocation(instance));
			tvTask.setText(GetTask(instance));
			tvAsset.setText(GetAsset(instance));

			// region CheckSel Click
			chkSel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					instance.setChecked(!instance.isChecked());
					if (instance.isChecked()) {
						((ImageView) v).setBackgroundResource(R.drawable.btn_check_on);
					} else {
						((ImageView) v).setBackgroundResource(R.drawable.btn_check_off);
					}
				}
			});
			// endregion
			return convertView;
		}

		@Override
		public Filter getFilter() {
			// Created once per adapter and reused for every search.
			if (mFilter == null) {
				mFilter = new ArrayFilter();
			}
			return mFilter;
		}

		private class ArrayFilter extends Filter {
			@Override
			protected FilterResults performFiltering(CharSequence prefix) {
				FilterResults results = new FilterResults();
				String prefixString;
				if (mInstances == null) {
					mInstances = new Vector<FormInstance>();
				}
				// An empty or null search returns a fresh copy of the starting list, so clearing
				// the box restores every instance.
				if (prefix == null || prefix.length() == 0) {
					Vector<FormInstance> list = new Vector<FormInstance>(mInstances);
					results.values = list;
					results.count = list.size();
				} else {
					// The search text and each row's text are both lowercased with the default
					// locale, making the match ignore case.
					prefixString = prefix.toString().toLowerCase(Locale.getDefault());
					FormInstanceManager mngInstance = FormInstanceManager.getInstance(_context);
					Vector<FormInstance> instances = null;
					try {
						instances = mngInstance.getFormInstances(true);
					} catch (SQLiteException dbex) {
						Log.e(TAG, "can't open database", dbex);
					}

					int count = instances.size();
					Vector<FormInstance> filteredInstances = new Vector<FormInstance>(count);
					for (int i = 0; i < count; i++) {
						FormInstance instance = instances.get(i);
						String valueText = "";
						Calendar calendar = Calendar.getInstance();
						calendar.set(instance.getCreatedDateYear(), instance.getCreatedDateMonth(),
                                instance.getCreatedDateDay());
						SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
                        String hour = "  " + getHourAndMinutesAsAmPm(instance.getCreatedDateHour(),
                                instance.getCreatedDateMinutes());
                        // Each instance is turned into one searchable string: date and time, then
                        // "@" and the template name, employee, location, task and asset, so text
                        // typed from any of them matches.
                        valueText += sdf.format(calendar.getTime()) + hour;

						FormTemplateManager mngTemplate = FormTemplateManager.getInstance(_context);
						try {
                            FormTemplate formTemplate = mngTemplate.getFormTemplateById(instance
                                    .getFormTemplateId());
                            // If the template is not found, the lookup is tried once more after
                            // 100 ms; if it still fails, the template name is left out of the
                            // searchable text.
                            if (formTemplate == null) {
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                formTemplate = mngTemplate.getFormTemplateById(instance
                                        .getFormTemplateId());
                            }
                            if (formTemplate != null) {
                                valueText += "@" + formTemplate.getTemplateName();
                            }
						} catch (Exception ignored) {

						}
                        valueText += "@" + GetEmployee(instance) + "@" + GetLocation(instance)
                                + "@" + GetTask(instance) + "@" + GetAsset(instance);
						valueText = valueText.toLowerCase(Locale.getDefault());

						// A plain substring test: e.g. searching "insp" matches an instance whose
						// template is "Site Inspection".
						if (valueText.contains(prefixString)) {
							filteredInstances.add(instance);
						} else {
							boolean isMatched = false;
							String[] words = valueText.split(" ");
							for (String word : words) {
								if (word.contains(prefixString)) {
									isMatched = true;
									break;
								}
							}
							if (isMatched) {
								filteredInstances.add(instance);
							}
						}
					}
					results.values = filteredInstances;
					results.count = filteredInstances.size();
				}
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// The adapter's list is replaced by the results; with zero results it is left
				// empty and the view is told the data is invalid.
				InstanceAdapter.this.clear();
				if (results.count > 0) {
					Vector<FormInstance> values = (Vector<FormInstance>) results.values;
					for (FormInstance i : values) {
						InstanceAdapter.this.add(i);
					}
					InstanceAdapter.this.notifyDataSetChanged();
				} else {
					InstanceAdapter.this.notifyDataSetInvalidated();

				}
			}
		}

		private String GetAsset(FormInstance instance) {
			String assetname = "";
			// Ids of 0 or below mean no asset; an unknown asset or a null name also yields an
			// empty string.
			if (instance.getAssetId() > 0) {
				AssetManager admanager = AssetManager.getInstance(_context);
				Asset asset = admanager.findAssetById(instance.getAssetId());
				if (asset != null) {
					if (asset.getName() != null) {
						assetname = asset.getName();
					}
				}
			}
			return assetname;
		}

		private String GetTask(FormInstance instance) {
			String tkname = "";
			// Any exception from the cost code lookup is logged and yields an empty task name.
			if (instance.getTaskId() > 0) {
				try {
					CostCodeManager mngtask = CostCodeManager.getInstance(_context);
					CostCode costTask = mngtask.findCostCodeByID(instance.getTaskId());
					if (costTask.getName() != null) {
						tkname = costTask.getName();
					}
				} catch (Exception e) {
					Log.e("FormTemplateActivity", "can't open database", e);
				}
			}
			return tkname;
		}

		private String GetLocation(FormInstance instance) {
			String lcname = "";
			// Ids of 0 or below mean no location, giving an empty name.
			if (instance.getLocationId() > 0) {
				JobManager mnglocation = JobManager.getInstance(_context);
				Job job = mnglocation.findJobById(instance.getLocationId());
				if (job.getName() != null) {
					lcname = job.getName();
				}
			}
			return lcname;
		}

		private String GetEmployee(FormInstance instance) {
			String empname = "";
			// Ids of 0 or below mean no employee; lookup failures are logged and give an empty
			// name.
			if (instance.getEmpId() > 0) {
				EmployeeManager mngemploye = EmployeeManager.getInstance(_context);
				try {
					empname = mngemploye.getEmployeeFullNameFromId(instance.getEmpId());
				} catch (Exception e) {
					Log.e("FormTemplateActivity", "can't open database", e);
				}
			}
			return empname;
		}

	}

	public static String getHourAndMinutesAsAmPm(int hour, int minutes) {
		Calendar c = Calendar.getInstance();
		// The date part is a fixed placeholder because only hour and minute are formatted; e.g.
		// (14, 30) gives "02:30PM" and (0, 5) gives "12:05AM", with the AM/PM marker taken from
		// the default locale.
		c.set(2000, 1, 1, hour, minutes);
		SimpleDateFormat sdf = new SimpleDateFormat("hh:mma", Locale.getDefault());
		return sdf.format(c.getTime());
	}


	// ===========================================================
	// Inner classes
	// ===========================================================
	/** Class view holder for Forms List. */
	private class ViewHolderForms {

		/**
		 * Each child view is looked up once, on first access, and then cached for the life of the
		 * row.
		 */
		private final View mRow;
		private TextView name = null;
		private TextView nameCategory = null;

		public ViewHolderForms(View row) {
			mRow = row;
		}

		public TextView getName() {
			if (name == null) {
				name = (TextView) mRow.findViewById(R.id.name_entry);
			}
			return name;
		}

		public TextView getNameCategory() {
			if (nameCategory == null) {
				nameCategory = (TextView) mRow.findViewById(R.id.name_category);
			}
			return nameCategory;
		}
	}

	/** Class view Holder for Instance List. */
	private class ViewHolderInstance {

		/**
		 * The row whose child views are looked up lazily, once each, and cached for reuse when the
		 * row is recycled.
		 */
		private final View mRow;
		private TextView description = null;
		private TextView name = null;
		private ImageView chkSel = null;
		private TextView tvEmployee = null;
		private TextView tvLocation = null;
		private TextView tvTask = null;
		private TextView tvAsset = null;

		public ViewHolderInstance(View row) {
			mRow = row;
		}

		public TextView getDescription() {
			if (description == null) {
				description = (TextView) mRow.findViewById(R.id.description_entry);
			}
			return description;
		}

		public TextView getName() {
			if (name == null) {
				name = (TextView) mRow.findViewById(R.id.name_entry);
			}
			return name;
		}

		public TextView getEmployee() {
			if (tvEmployee == null) {
				// The field's id is written as text_emloyee in the layout resources and must match
				// that spelling.
				tvEmployee = (TextView) mRow.findViewById(R.id.text_emloyee);
			}
			return tvEmployee;
		}

		public TextView getLocation() {
			if (tvLocation == null) {
				tvLocation = (TextView) mRow.findViewById(R.id.text_location);
			}
			return tvLocation;
		}

		public TextView getTask() {
			if (tvTask == null) {
				tvTask = (TextView) mRow.findViewById(R.id.text_task);
			}
			return tvTask;
		}

		public TextView getAsset() {
			if (tvAsset == null) {
				tvAsset = (TextView) mRow.findViewById(R.id.text_asset);
			}
			return tvAsset;
		}

		public ImageView getChkSel() {
			if (chkSel == null) {
				// Holds the checkmark image that InstanceAdapter toggles between btn_check_on and
				// btn_check_off.
				chkSel = (ImageView) mRow.findViewById(R.id.checkInstance);
			}
			return chkSel;
		}
	}

}
