/*
 * Lets the user pick a company from a searchable list, store its id as the clock's company and
 * return it to the caller. Each onResume rebuilds the adapter from CompanyManager's full list and
 * hooks the search box's TextWatcher, which feeds every edit into CompanyAdapter's filter. The
 * filter matches names case-insensitively on a worker thread, then publishResults refills the
 * adapter on the UI thread. Tapping a row writes the company id to ClockState, sets RESULT_OK with
 * a "company_id" extra and finishes. An empty list instead disables the search box and shows an
 * activation notice.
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
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import com.galleto.android.db.ClockState;
import com.galleto.android.db.CompanyManager;
import com.galleto.android.dbmodel.Company;

import java.util.List;
import java.util.Vector;

public class SetCompanyActivity extends Activity {

    private ListView mListCompany;
    private TextView mSearchTextView;
    private CompanyAdapter companyListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MainActivity.updateLocal(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_company);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running this on each resume rebuilds the adapter from the current company list.
        setupViews();
    }

    /**
     * Defined by the OnItemClickListener object that will wait for the user to
     * select an item in the Company list.
     */
    private AdapterView.OnItemClickListener listCompanyClickItemListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> listView, View itemView, int position, long id) {
            // The item comes from the adapter's current, possibly filtered, contents, so the
            // position is matched against the rows the user actually sees.
            Company company = (Company) listView.getItemAtPosition(position);
            setCompany(company.getCompanyId());
            // The caller reads the chosen id from the "company_id" extra; ClockState has already
            // been updated by this point.
            setResult(RESULT_OK, new Intent().putExtra("company_id", company.getCompanyId()));
            finish();
        }

        private void setCompany(int companyId) {
            ClockState.getInstance(SetCompanyActivity.this).setCompanyId(companyId);
        }
    };

    private class CompanyAdapter extends ArrayAdapter<Company> implements Filterable {

        private final LayoutInflater mInflater;
        private List<Company> mCompanies;
        private Filter mFilter;
        private Context _context;
        public CompanyAdapter(Context context, int textViewResourceId, List<Company> objects) {
            super(context, textViewResourceId, objects);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A separate copy is kept because ArrayAdapter uses the passed list as its backing
            // store, and clear() in publishResults empties that list; an empty search restores
            // from this copy.
            mCompanies = new Vector<Company>(objects);
            this._context = context;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            Company i = getItem(position);
            View view;
            // A recycled row already carries its ViewHolder tag, so only a new row is inflated and
            // tagged.
            if (convertView == null) {
                view = mInflater.inflate(R.layout.list_entry, null);
                ViewHolder holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                view = convertView;
            }

            ViewHolder holder = (ViewHolder) view.getTag();
            // The secondary text is blanked on each bind, so a recycled row shows only the company
            // name.
            holder.getItem().setText("");
            holder.getDescription().setText(i.getName());
            return view;
        }

        @Override
        public Filter getFilter() {
            // The filter is created lazily on first use and then reused for every search.
            if (mFilter == null) {
                mFilter = new ArrayFilter();
            }
            return mFilter;
        }

        private class ArrayFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence prefix) {
                FilterResults results = new FilterResults();

                if (mCompanies == null) {
                    mCompanies = new Vector<Company>();
                }

                // An empty or null query yields a copy of the list the adapter was built with, for
                // example all companies loaded at setup.
                if (prefix == null || prefix.length() == 0) {
                    Vector<Company> list = new Vector<Company>(mCompanies);
                    results.values = list;
                    results.count = list.size();
                } else {
                    // A non-empty query reloads all companies from CompanyManager instead of using
                    // mCompanies. For example, "Bak" becomes "bak" and keeps "Main Bakery",
                    // because the lowercased name contains it.
                    String prefixString = prefix.toString().toLowerCase();
                    // Match against the company names, case-insensitively
                    Vector<Company> newCompanies = CompanyManager.getInstance(_context)
                            .getAllCompany();
                    final int count = newCompanies.size();
                    final Vector<Company> newValues = new Vector<Company>(count);

                    for (int i = 0; i < count; i++) {
                        final Company value = newCompanies.get(i);
                        final String cmpName = value.getName();
                        final String cmpNameLowerCase = cmpName.toLowerCase();
                        if (cmpNameLowerCase.contains(prefixString)) {
                            newValues.add(value);
                        } else {
                            // Names without a full-name match are checked word by word, split on
                            // single spaces; the break adds a company at most once even if several
                            // words match.
                            final String[] words = cmpNameLowerCase.split(" ");
                            final int wordCount = words.length;

                            // Also check each word of the name
                            for (int k = 0; k < wordCount; k++) {
                                if (words[k].contains(prefixString)) {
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

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // clear() and add() change the adapter's backing list. A positive count notifies
                // observers of new data, while a count of zero marks the data set invalid so the
                // ListView shows no rows.
                clear();
                if (results.count > 0) {
                    // The unchecked cast holds because both branches of performFiltering store a
                    // Vector<Company> in results.values.
                    for (Company i : (Vector<Company>) results.values) {
                        add(i);
                    }
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }

    }

    /**
     * Caches the row's two TextViews, looking each up with findViewById only on first access.
     */
    private class ViewHolder {
        private View mRow;
        private TextView description = null;
        private TextView item = null;

        public ViewHolder(View row) {
            mRow = row;
        }

        public TextView getDescription() {
            if (description == null) {
                description = (TextView) mRow.findViewById(R.id.name_entry);
            }
            return description;
        }

        public TextView getItem() {
            if (item == null) {
                item = (TextView) mRow.findViewById(R.id.next_entry);
            }
            return item;
        }
    }

    private TextWatcher filterTextWatcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (companyListAdapter != null) {
                // Each keystroke starts asynchronous filtering; while the adapter is still null,
                // before setupViews has run, the edit is skipped.
                companyListAdapter.getFilter().filter(s);
            }
        }

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

    };

    private void setupViews() {
        mSearchTextView = (TextView) findViewById(R.id.edit_search);
        mListCompany = (ListView) findViewById(R.id.list_company);
        mListCompany.setOnItemClickListener(listCompanyClickItemListener);
        mSearchTextView.addTextChangedListener(filterTextWatcher);
        companyListAdapter = new CompanyAdapter(this, R.layout.list_entry, CompanyManager
                .getInstance(this).getAllCompany());
        mListCompany.setAdapter(companyListAdapter);

        // With no companies the search box is reused as a notice and disabled, so nothing can be
        // filtered.
        if (companyListAdapter.getCount() == 0) {
            // no company, not active
            mSearchTextView.setText(getResources().getString(
                    R.string.notification_please_activate_this_clock));
            mSearchTextView.setEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the watcher so text changes after destruction no longer reach the adapter.
        mSearchTextView.removeTextChangedListener(filterTextWatcher);
    }
}
