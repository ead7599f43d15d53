/*
 * Manages a manager's employee groups on one screen: a filterable list of the manager's groups,
 * and two tabs for the group that is open, one for its members and one for the other employees.
 * The static selGroup holds the open group. currListid tells the shared search box which list it
 * filters: 0 for groups, 1 for members, 2 for the others. Tapping an employee in either tab adds
 * them to or removes them from selGroup through GroupManager and reloads that list. The back key
 * closes the open group before it leaves the screen, unless the screen was entered straight into a
 * group.
 */
package com.galleto.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.galleto.android.db.ClockState;
import com.galleto.android.db.EmployeeManager;
import com.galleto.android.db.GroupManager;
import com.galleto.android.dbmodel.Employee;
import com.galleto.android.dbmodel.Group;

import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class SetGroupActivity extends Activity {
  private LinearLayout groupLayout;
  private TextView mSearchTextView;
  private Button addButton;
  private ListView listViewGroup;
  private ListView listViewGroupEmolyee;
  private ListView listViewNoGroupEmolyee;
  private Vector<Group> groups;
  private Employee manager;
  private GroupAdapter groupAdapter;
  public static final String ADD_MODE="add_mode";
  /**
   * Static, so the open group stays set across instances of this activity; onCreate opens it
   * directly whenever it is still non-null and add mode did not clear it.
   */
  public static Group selGroup;
  private TabHost mTabHost;
  private int currListid = 0;
  /**
   * True only when onCreate opened straight into selGroup; onBackPressed then finishes the
   * activity instead of returning to the group list.
   */
  private boolean isIN_OUT = false;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Runs before super.onCreate so the locale change applies before any views or resources load.
    MainActivity.updateLocal(this);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.set_employee_group);
    setupViews();
    Bundle extras = getIntent().getExtras();
    if (extras!=null)
    {
      // With the ADD_MODE extra set, the group list stays visible, the create dialog opens at
      // once, and any leftover selGroup is cleared so the branch below is skipped.
      boolean addMode=extras.getBoolean(ADD_MODE);
      if (addMode)
      {
        groupLayout.setVisibility(View.VISIBLE);
        addGroup();//add new group;
        selGroup=null;
      }
    }
    // Any other start with a group already held skips the group list and shows that group's
    // members.
    if (selGroup!=null)
    {
      groupLayout.setVisibility(View.GONE);
      fillListGroupEmployee("");
      setTitle(selGroup.getName());
      isIN_OUT=true;
    }
  }
  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Detaches the watcher registered in setupViews.
    mSearchTextView.removeTextChangedListener(filterTextWatcher);
  }
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  private void setupViews() {
	setTitle(getResources().getString(R.string.employee_groups));
	groupLayout = (LinearLayout) findViewById(R.id.groupLayout);
    mSearchTextView = (TextView) findViewById(R.id.edit_search);
    listViewGroup = (ListView) findViewById(R.id.list_group);
    listViewGroupEmolyee = (ListView) findViewById(R.id.list_group_employee);
    listViewNoGroupEmolyee = (ListView) findViewById(R.id.list_employee);
    listViewNoGroupEmolyee.setOnItemClickListener(listViewEmployeeNoGroupClickItemListener);
    listViewGroupEmolyee.setOnItemClickListener(listViewEmployeeGroupClickItemListener);
    listViewGroup.setOnItemClickListener(listViewGroupClickItemListener);
    addButton = (Button) findViewById(R.id.btn_new);
    addButton.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      addGroup();    
    }
    });
    mSearchTextView.addTextChangedListener(filterTextWatcher);
    // get current user
    ClockState clockState = ClockState.getInstance(this);
    manager = EmployeeManager.getInstance(this).findEmployeeById(clockState.getActiveEmployeeId());
    fillGroupAdapter();
    mTabHost=(TabHost)findViewById(R.id.tabhost);
    mTabHost.setup();  
    TabHost.TabSpec spec=mTabHost.newTabSpec("tag1");  
    spec.setContent(R.id.tab1);  
    spec.setIndicator("In group");  
    mTabHost.addTab(spec); 
    spec=mTabHost.newTabSpec("tag2");  
    spec.setContent(R.id.tab2);  
    spec.setIndicator("Others");
    mTabHost.addTab(spec); 
    // Runs after both tabs exist so the tab widget has children to colour.
    initTabColors();
    mTabHost.setOnTabChangedListener(tabChangedListener);
  
  }

  private void initTabColors() {
    // Paints every tab in the unselected colour, then tab 0 in the selected colour.
    for(int i=0;i<mTabHost.getTabWidget().getChildCount();i++)
    {
      mTabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#1A682E")); //Unselected Tabs
   
    }
    mTabHost.getTabWidget().setCurrentTab(0);
    mTabHost.getTabWidget().getChildAt(0).setBackgroundColor(Color.parseColor("#2d9b47")); // selected Tab
    mTabHost.setCurrentTab(0);
    
  }

  private TabHost.OnTabChangeListener tabChangedListener = new TabHost.OnTabChangeListener()
  {
    @Override
    public void onTabChanged(String tabId)
    {
      // Clears the search first so the new tab's list is loaded unfiltered, matching the empty
      // box.
      mSearchTextView.setText("");
      if(tabId.equals("tag1"))
      {
        fillListGroupEmployee("");
        // Later typing reloads this tab's list from the database instead of filtering groups.
        currListid = 1;
      }
      else
      {
        fillListNoGroupEmployee("");
        currListid = 2;
      }
      for(int i=0;i<mTabHost.getTabWidget().getChildCount();i++)
      {
        mTabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#1A682E")); //Unselected Tabs
     
      }
      mTabHost.getTabWidget().getChildAt(mTabHost.getCurrentTab()).setBackgroundColor(Color.parseColor("#2d9b47")); // selected Tab
    }
  };
  private void delGroup(Group group) {
    // Called from a row's delete label with no confirmation step; rebuilding the adapter shows the
    // full group list again, even if search text remains.
    GroupManager.getInstance(this).deleteGroup(group);
    fillGroupAdapter();
  }

  private void addGroup() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    LinearLayout.LayoutParams param; 
    LinearLayout layout = new LinearLayout(this); 
    param = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
    param.gravity=Gravity.CENTER;
    layout.setLayoutParams(param); 
    layout.setOrientation(LinearLayout.VERTICAL); 
    TextView tvtimeclock=new TextView(this); 
    tvtimeclock.setText(getResources().getString(R.string.group_title));
    tvtimeclock.setPadding(10, 10, 10, 10); 
    tvtimeclock.setGravity(Gravity.CENTER); 
    tvtimeclock.setTextColor(Color.BLACK); 
    tvtimeclock.setTypeface(null,Typeface.BOLD); 
    tvtimeclock.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
    TextView tvmessage=new TextView(this); 
    tvmessage.setText(getResources().getString(R.string.enter_group_title));
    tvmessage.setPadding(10, 10, 10, 20); 
    tvmessage.setGravity(Gravity.CENTER); 
    tvmessage.setTextColor(Color.BLACK); 
    tvmessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
    layout.addView(tvtimeclock); 
    layout.addView(tvmessage); 
    final EditText input = new EditText(this);
    input.setTextColor(Color.BLACK);
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
    InputFilter[] FilterArray = new InputFilter[1];
    // Caps the typed group name at 100 characters.
    FilterArray[0] = new InputFilter.LengthFilter(100);
    input.setFilters(FilterArray);
    input.setLayoutParams(lp);
    input.setSingleLine(false);
    input.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
    layout.addView(input);
    builder.setView(layout);
    // The labels are literal strings: the positive slot carries Cancel and does nothing, and the
    // negative slot carries Create.
    builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() { 
      @Override 
      public void onClick(DialogInterface dialog, int which) { 
      } 
    }); 
    builder.setNegativeButton("Create", new DialogInterface.OnClickListener() { 
          @Override 
          public void onClick(DialogInterface dialog, int which) {    
            String value = input.getText().toString();
            if (value!=null)
            {
              // Duplicate names are refused without regard to case, so "Sales" is rejected when
              // "sales" exists.
              if (uniqGroup(value))
              {
                Group group = new Group();
                // The new group is owned by the employee active when the screen opened.
                group.setManagerId(manager.getEmployeeId());
                group.setName(value);
                
                GroupManager.getInstance(SetGroupActivity.this).addGroup(group);
                fillGroupAdapter();
              } else
              {
                Toast.makeText(SetGroupActivity.this, "Group with the same name exists!", Toast.LENGTH_LONG).show(); 
              }
            }
            dialog.cancel();
          } 
    }); 
    builder.show(); 
  }

  /**
   * Checks only the groups cached by the last fillGroupAdapter call, which are this manager's
   * groups.
   */
  private boolean uniqGroup(String name) {
    for (Group group : groups)
    {
      if (group.getName().equalsIgnoreCase(name))
      {
        return false;
      }
    }
    return true;
  }

  private TextWatcher filterTextWatcher = new TextWatcher() {
    public void afterTextChanged(Editable s) {
    }
    public void beforeTextChanged(CharSequence s, int start, int count,
        int after) {
    }
    public void onTextChanged(CharSequence s, int start, int before, int count) {
     // currListid is 0 while the group list shows, so typing filters it in memory. The member
     // lists are queried again from the database with the text.
     if (currListid==0){
      groupAdapter.getFilter().filter(s);
     }else if(currListid==1)
     {
       fillListGroupEmployee(s.toString());
     }else if(currListid==2)
     {
       fillListNoGroupEmployee(s.toString());
     }
    }
  };
  protected void fillGroupAdapter() {
    // Kept in a field so uniqGroup can check names against it.
    groups = GroupManager.getInstance(this).getGroupForManager(manager);
    // The adapter gets its own copy, because filtering clears and refills the adapter's list and
    // would otherwise empty groups.
    groupAdapter = new GroupAdapter(this, R.layout.list_entry_group, new Vector<Group>(groups));
    listViewGroup.setAdapter(groupAdapter);
  }

  private AdapterView.OnItemClickListener listViewGroupClickItemListener = new AdapterView.OnItemClickListener() {
     public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
       mSearchTextView.setText("");
       // The search box now filters the list of the tab shown for the opened group.
       currListid = mTabHost.getCurrentTab() + 1;
       // The clicked row's group becomes the open group for both tabs and for later add or remove
       // taps.
       selGroup = (Group)parent.getItemAtPosition(position);
       groupLayout.setVisibility(View.GONE);
       // Member list is loaded whichever tab is showing; the other-employees list only loads when
       // its tab is picked or searched.
       fillListGroupEmployee("");
       setTitle(selGroup.getName());
     }
  };
  private AdapterView.OnItemClickListener listViewEmployeeNoGroupClickItemListener = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
        long id) {
        Employee emp = (Employee)parent.getItemAtPosition(position);
        // Links the tapped employee to the open group, then reloads the list with the search text
        // kept.
        GroupManager.getInstance(SetGroupActivity.this).addEmployeeGroup(selGroup, emp);
        fillListNoGroupEmployee(mSearchTextView.getText().toString());         
    }
  };
  private AdapterView.OnItemClickListener listViewEmployeeGroupClickItemListener = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
        long id) {
      Employee emp = (Employee)parent.getItemAtPosition(position);
      // Unlinks the tapped employee from the open group and reloads the members with the search
      // text kept.
      GroupManager.getInstance(SetGroupActivity.this).deleteEmployeeGroup(selGroup, emp);
      fillListGroupEmployee(mSearchTextView.getText().toString());      
    }
  };
  /**
   * Builds a new adapter from a fresh database query each time; the filter text is passed to
   * GroupManager, not matched here.
   */
  private void fillListGroupEmployee(String filter) {
    ArrayAdapter<Employee> lvAdapter = new ArrayAdapter<Employee>(this, android.R.layout.simple_list_item_1,
        GroupManager.getInstance(this).getEmployeeVectorForGroup(selGroup, filter));
    listViewGroupEmolyee.setAdapter(lvAdapter);
  }
  private void fillListNoGroupEmployee(String filter) {
    // Detaches the old adapter before the query and the new adapter are built.
    listViewNoGroupEmolyee.setAdapter(null);
    ArrayAdapter<Employee> lvAdapter = new ArrayAdapter<Employee>(this, android.R.layout.simple_list_item_1,
    GroupManager.getInstance(this).getEmployeeVectorNoGroup(selGroup, filter));
    listViewNoGroupEmolyee.setAdapter(lvAdapter);
  }
  @Override
  public void onBackPressed() {    
    if (groupLayout.getVisibility()==View.VISIBLE)
    {
      super.onBackPressed();
    } else
    {
      if (isIN_OUT)
      {
        super.onBackPressed();
      } else
      {
        // currListid is reset before the box is cleared, so the text watcher filters the group
        // adapter with empty text and the full group list comes back.
        currListid = 0;
        groupLayout.setVisibility(View.VISIBLE);
        mSearchTextView.setText("");
        setTitle(R.string.employee_groups);
      }
    }
    
  }
  /**
   * Finds each of a row's three text views on first use and caches it, so recycled rows skip
   * repeat lookups.
   */
  private class ViewHolder {
    private View mRow;
    private TextView description = null;
    private TextView value = null;
    private TextView delete = null;
    
    public ViewHolder(View row) {
        mRow = row;
    }
    
    public TextView getDescription() {
      if (description == null) {
        description = (TextView)mRow.findViewById(R.id.name_entry);
      }
      return description;
    }
    
    public TextView getvalue() {
      if (value == null) {
          value = (TextView)mRow.findViewById(R.id.next_entry);
      }
      return value;
    }
    public TextView getdelete()
    {
      if (delete == null) {
          delete = (TextView)mRow.findViewById(R.id.delete_entry);
      }
      return delete;
    }
  }
  /**
   * Keeps mGroups as a master copy of all groups, while the adapter's own list holds only the
   * current filter matches.
   */
  private class GroupAdapter extends ArrayAdapter<Group> implements Filterable {
    private final LayoutInflater mInflater;
    private List<Group> mGroups;
    private Filter mFilter;
    
    public GroupAdapter(Context context, int textViewResourceId, List<Group> objects) {
      super(context, textViewResourceId, objects);
      mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      mGroups = new Vector<Group>(objects);
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
      // A recycled row keeps its ViewHolder in its tag, so only new rows are inflated.
      Group entry = getItem(position);
      if (convertView == null) {
        convertView = mInflater.inflate(R.layout.list_entry_group, null);
        convertView.setTag(new ViewHolder(convertView));
      }     
      ViewHolder viewHolder = (ViewHolder) convertView.getTag();
      TextView tvcount = (TextView) viewHolder.getvalue();
      // Member count is queried from the database for each row drawn, with an empty filter; a
      // group with three members shows "(3)".
      int count = GroupManager.getInstance(SetGroupActivity.this).getEmployeeVectorForGroup(entry, "").size();
      tvcount.setText("("+String.valueOf(count)+")");
      tvcount.setTextSize(15);
      TextView description = (TextView) viewHolder.getDescription();
      description.setText(entry.getName());
      description.setMaxLines(1);
      description.setTag(entry);
      TextView tvdelete = viewHolder.getdelete();
      // The row's group is read back from the tag on click, so a recycled row deletes the group it
      // currently shows.
      tvdelete.setTag(entry);
      tvdelete.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        delGroup((Group)v.getTag());
      }
      });
      return convertView;
    }

    /**
     * Created on first request and reused after.
     */
    public Filter getFilter() {
      if (mFilter == null) {
          mFilter = new ArrayFilter();
      }
      return mFilter;
    }
    
    private class ArrayFilter extends Filter {
      @Override
      protected FilterResults performFiltering(CharSequence prefix) {
        FilterResults results = new FilterResults();

        if (mGroups == null) {
          mGroups = new Vector<Group>();
        }

        // Empty or null text yields a copy of every group.
        if (prefix == null || prefix.length() == 0) {
          Vector<Group> list = new Vector<Group>(mGroups);
          results.values = list;
          results.count = list.size();
        } else {
          // Matching ignores case in the default locale and finds the text anywhere in the name:
          // "ke" matches "Bakery" but not "Kitchen".
          String prefixString = prefix.toString().toLowerCase(Locale.getDefault());

          // mGroups is only ever created as a Vector, in the constructor or just above, so this
          // cast matches.
          Vector<Group> values = (Vector<Group>) mGroups;
          int count = values.size();

          Vector<Group> newValues = new Vector<Group>(count);

          for (int i = 0; i < count; i++) {
            Group value = values.get(i);
            String valueText = value.getName().toLowerCase(Locale.getDefault());
            if (valueText.contains(prefixString)) {
              newValues.add(value);
            } else {
              String[] words = valueText.split(" ");
              for (String word : words) {
                if (word.contains(prefixString)) {
                  newValues.add(value);
                  break;
                }
              }
            }
          }
          results.values = newValues;
          results.count = newValues.size();
        }

        return results;
      }

      @SuppressWarnings("unchecked")
      @Override
      protected void publishResults(CharSequence constraint, FilterResults results) {
        // Replaces the adapter's rows with the matches; with no match the list stays empty and is
        // marked invalid.
        clear();
        if (results.count > 0) {
          Vector<Group> results2 = (Vector<Group>) results.values;
          for (Group result : results2) {
            add(result);
          }
          notifyDataSetChanged();
        } else {
          notifyDataSetInvalidated();
        }
      }
    }

  }

}
