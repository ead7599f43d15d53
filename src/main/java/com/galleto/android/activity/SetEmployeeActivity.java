/*
 * Shows the employee list in a searchable ListView and returns the tapped employee's id to the
 * calling activity. fillEmployeeAdapter loads the employees from EmployeeManager into an
 * EmployeeAdapter, which keeps its own full copy of them. Each edit of the search box passes the
 * text to the adapter's Filter. The Filter matches the full copy and rebuilds the adapter's
 * visible list from the matches. The click listener reads the item from that visible list, puts
 * its id in a result Intent under EMPLOYEE_ID, sets RESULT_OK and finishes.
 */
package com.galleto.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galleto.android.db.EmployeeManager;
import com.galleto.android.dbmodel.Employee;

import java.util.List;
import java.util.Vector;

public class SetEmployeeActivity extends Activity {
    /**
     * Extra key under which the chosen employee's id goes into the result Intent; callers read it
     * from the data Intent in onActivityResult.
     */
    public static final String EMPLOYEE_ID = "employee_id";


    private ListView mListEmployes;
    private EditText mSearchTextView;
    private EmployeeAdapter employeeAdapter;

    /**
     * getItemAtPosition reads from the adapter's current, possibly filtered, list, so position
     * refers to what is on screen, not to the original employee order.
     */
    private AdapterView.OnItemClickListener listEmployeeClickItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // the user clicked on list[position]
            Employee employee = (Employee) parent.getItemAtPosition(position);

            Intent returnIntent = new Intent();
            returnIntent.putExtra(EMPLOYEE_ID, employee.getEmployeeId());
            setResult(RESULT_OK,returnIntent);
            finish();
        }
    };

    /**
     * Only onTextChanged acts; the other two callbacks are required by the interface and do
     * nothing.
     */
    private TextWatcher filterTextWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {}

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs the filter on every keystroke; Filter does the matching off the UI thread and
            // delivers publishResults on it, and a newer request replaces a pending one.
            employeeAdapter.getFilter().filter(s);
        }
    };

    @Override
    protected void onCreate(Bundle icicle) {
        MainActivity.updateLocal(this);

        super.onCreate(icicle);

        setContentView(R.layout.set_employee);
        setupViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters the watcher added in setupViews, so no filter request is started from this
        // destroyed activity's views.
        this.mSearchTextView.removeTextChangedListener(filterTextWatcher);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    private void setupViews() {
        this.mSearchTextView = (EditText) this.findViewById(R.id.edit_search);
        this.mListEmployes = (ListView) this.findViewById(R.id.list_employes);

        this.mListEmployes.setOnItemClickListener(listEmployeeClickItemListener);
        // The watcher is attached before fillEmployeeAdapter sets employeeAdapter; this works only
        // because onTextChanged fires on user edits, which come after setupViews returns.
        this.mSearchTextView.addTextChangedListener(this.filterTextWatcher);

        this.fillEmployeeAdapter();
    }

    protected void fillEmployeeAdapter() {
        EmployeeManager employees = EmployeeManager.getInstance(this);
        Vector<Employee> employeeVector = employees.getEmployeeList();

        this.employeeAdapter = new EmployeeAdapter(this, R.layout.list_entry_small, employeeVector);
        this.mListEmployes.setAdapter(this.employeeAdapter);

    }

    private class EmployeeAdapter extends ArrayAdapter<Employee> implements Filterable {
        /**
         * Full, unfiltered employee list that each filter pass starts from; the adapter's own list
         * is cleared and refilled by publishResults, so it cannot serve as the source.
         */
        private List<Employee> mEmployes;
        private final LayoutInflater mInflater;
        private Filter mFilter;

        public EmployeeAdapter(Context context, int textViewResourceId,
                               List<Employee> objects) {
            super(context, textViewResourceId, objects);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Copies the list because ArrayAdapter works directly on the List it is given, and
            // clear() in publishResults would otherwise empty the source as well.
            mEmployes = new Vector<Employee>(objects);

        }

        /**
         * Recycles convertView when the ListView supplies one and reuses the ViewHolder kept in
         * its tag, so row views are inflated only for new rows.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            Employee employee = getItem(position);

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_entry, null);

                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.getDescription().setText(employee.getFullNameWithLastNameFirst());
            TextView next = holder.getNext();
            // Hides the next_entry view and sets its weight and width to zero, so the name takes
            // the whole row; the cast needs that view's parent to be a LinearLayout.
            next.setVisibility(View.GONE);
            LinearLayout.LayoutParams nextEntryLayoutParams;
            nextEntryLayoutParams = (LinearLayout.LayoutParams) next.getLayoutParams();
            nextEntryLayoutParams.weight = 0;
            nextEntryLayoutParams.width = 0;


            return convertView;
        }

        /**
         * Creates the Filter lazily once and hands back the same instance afterwards, so
         * consecutive filter requests share it.
         */
        public Filter getFilter() {
            if (this.mFilter == null) {
                this.mFilter = new ArrayFilter();
            }

            return this.mFilter;
        }

        private class ArrayFilter extends Filter {

            protected FilterResults performFiltering(CharSequence prefix) {

                FilterResults results = new FilterResults();

                if (mEmployes == null) mEmployes = new Vector<Employee>();

                // Worked example: "Smith John" is lowered to "smith john", so a typed "JO" becomes
                // "jo" and matches because the whole value contains it; both sides are lowered
                // with the default locale.
                if (prefix != null && prefix.length() != 0) {
                    String prefixString = prefix.toString().toLowerCase();

                    // This cast holds because mEmployes is only ever assigned a Vector in this
                    // class.
                    Vector<Employee> employees = (Vector<Employee>) mEmployes;

                    final int count = employees.size();
                    final Vector<Employee> newValues = new Vector<Employee>(count);

                    for (int i = 0; i < count; i++) {
                        final Employee employee = employees.get(i);
                        final String valueText = employee.getFullNameWithLastNameFirst().toLowerCase();

                        // First match against the whole, non-splitted value
                        if (valueText.contains(prefixString)) {
                            newValues.add(employee);
                        } else {
                            final String[] words = valueText.split(" ");
                            final int wordCount = words.length;

                            for (int k = 0; k < wordCount; k++) {
                                if (words[k].contains(prefixString)) {
                                    newValues.add(employee);
                                    break;
                                }
                            }
                        }
                    }

                    results.values = newValues;
                    results.count = newValues.size();
                } else {
                    // A null or empty query returns a copy of the whole list, which restores every
                    // employee after the search box is cleared.
                    Vector<Employee> employees = new Vector<Employee>(mEmployes);
                    results.values = employees;
                    results.count = employees.size();
                }

                return results;
            }

            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Empties the visible list and then adds the matches one by one; the source copy
                // in mEmployes stays untouched.
                EmployeeAdapter.this.clear();

                if (results.count > 0) {
                    for (Employee employee : (Vector<Employee>) results.values) {
                        EmployeeAdapter.this.add(employee);
                    }

                    notifyDataSetChanged();
                } else {
                    // With no matches the list is reported invalid rather than changed.
                    notifyDataSetInvalidated();
                }
            }

        }
    }


    /**
     * Caches a row's two TextViews after the first findViewById call for each, so rebinding a
     * recycled row does not search the view tree again.
     */
    private class ViewHolder {
        private TextView description = null;
        private TextView next = null;
        private View mRow;

        public ViewHolder(View row) {
            mRow = row;
        }

        public TextView getDescription() {
            if (description == null) {
                description = (TextView) mRow.findViewById(R.id.name_entry);
            }
            return (description);
        }

        public TextView getNext() {
            if (next == null) {
                next = (TextView) mRow.findViewById(R.id.next_entry);
            }
            return next;
        }
    }


}
