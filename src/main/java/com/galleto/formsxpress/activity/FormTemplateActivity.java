/*
 * Shows one input widget per template item, keeps the values in FormInstanceItem objects and
 * writes them through the database managers. onCreate reads the extras, and loadInstance builds
 * the parallel templateItems and instanceItems plus a table model for each table item. addItemView
 * then adds widgets that write into those objects as the user edits. saveForm checks required
 * items, stores tables before the instance so items can carry their table ids, and takes back the
 * new ids. exportPdf and onBackPressed rely on the isEdit flag that the widgets set.
 */
package com.galleto.formsxpress.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galleto.android.activity.MainActivity;
import com.galleto.android.activity.R;
import com.galleto.android.db.ClockState;
import com.galleto.formsxpress.database.FormInstanceItemManager;
import com.galleto.formsxpress.database.FormInstanceManager;
import com.galleto.formsxpress.database.FormItemChoiceManager;
import com.galleto.formsxpress.database.FormTableColumnManager;
import com.galleto.formsxpress.database.FormTableDefaultRowManager;
import com.galleto.formsxpress.database.FormTableInstanceManager;
import com.galleto.formsxpress.database.FormTableInstanceRowManager;
import com.galleto.formsxpress.database.FormTemplateItemManager;
import com.galleto.formsxpress.database.FormTemplateManager;
import com.galleto.formsxpress.databasemodel.FormInstance;
import com.galleto.formsxpress.databasemodel.FormInstanceItem;
import com.galleto.formsxpress.databasemodel.FormItemChoice;
import com.galleto.formsxpress.databasemodel.FormTableColumn;
import com.galleto.formsxpress.databasemodel.FormTableDefaultRow;
import com.galleto.formsxpress.databasemodel.FormTableInstance;
import com.galleto.formsxpress.databasemodel.FormTemplate;
import com.galleto.formsxpress.databasemodel.FormTemplateItem;
import com.galleto.formsxpress.databasemodel.FormTableInstanceRow;
import com.galleto.formsxpress.fxputil.PDFCreatorNew;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

/**
 * Fills in a form template, or edits a saved instance when the "instanceId" extra is given. Each
 * template item gets one FormInstanceItem, kept in template order, because the PDF export pairs
 * the two lists by position.
 */
public class FormTemplateActivity extends Activity {

	private static final String TAG = "FormTemplateActivity";

	// Item types, as named in PDFCreatorNew
	private static final int TYPE_BOOLEAN = 1;
	private static final int TYPE_INTEGER = 2;
	private static final int TYPE_REAL = 3;
	private static final int TYPE_STRING = 4;
	private static final int TYPE_TEXT = 5;
	private static final int TYPE_SINGLE_CHOICE = 6;
	private static final int TYPE_MULTIPLE_CHOICE = 7;
	private static final int TYPE_DATE = 8;
	private static final int TYPE_TIME = 9;
	private static final int TYPE_DATE_TIME = 10;
	private static final int TYPE_AUDIO = 11;
	private static final int TYPE_VIDEO = 13;
	private static final int TYPE_TABLE = 15;
	private static final int TYPE_LOCATION = 16;
	private static final int TYPE_HIDDEN = 17;

	private static final int REQUEST_VIDEO = 1;
	private static final int REQUEST_DESCRIPTION = 7;

	// Set by the item widgets
	public int currItemId;
	/**
	 * Whether anything changed since the last load or save; widgets and media results set it,
	 * saveForm clears it, and the back button and PDF export read it.
	 */
	public boolean isEdit = false;
	/**
	 * Read by onActivityResult to update the media item that started the activity.
	 */
	public static ImageButton currInfoButton;
	public static ImageView currImageView;
	public static FormInstanceItem currFormInstanceItem;

	private int formId;
	private FormInstance formInstance;
	private Vector<FormTemplateItem> templateItems;
	/**
	 * Once loaded, it is as long as templateItems, and position i in one matches position i in the
	 * other.
	 */
	private FormInstanceItem[] instanceItems;
	// Keyed by the item's position in the form
	private final HashMap<Integer, EditText> editTexts = new HashMap<Integer, EditText>();
	/**
	 * Table models exist only for TYPE_TABLE items, keyed by position; editTexts holds the boxes
	 * of the text and number items for isEmpty.
	 */
	private final HashMap<Integer, FormTableInstanceExtended> tables = new HashMap<Integer, FormTableInstanceExtended>();

	private LinearLayout mLayoutItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MainActivity.updateLocal(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_template);

		int instanceId = 0;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Missing extras leave formId and instanceId at 0, and an instanceId of 0 opens a new,
			// empty form.
			formId = extras.getInt("formId");
			instanceId = extras.getInt("instanceId");
		}

		FormTemplate template = FormTemplateManager.getInstance(this).getFormTemplateById(formId);
		// Without a template, the name view keeps its layout text.
		if (template != null) {
			((TextView) findViewById(R.id.text_template_name)).setText(template.getTemplateName());
		}
		mLayoutItems = (LinearLayout) findViewById(R.id.layout_form_items);

		// loadInstance must run before the widgets are built, because they read templateItems,
		// instanceItems and tables.
		loadInstance(instanceId);
		for (int i = 0; i < templateItems.size(); i++) {
			addItemView(i);
		}
		// Filling the fields above counts as no edit
		isEdit = false;

		findViewById(R.id.btn_form_save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A refused save keeps the screen open so the user can fill in the named item.
				if (saveForm()) {
					Toast.makeText(FormTemplateActivity.this, R.string.fxp_form_saved, Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		});
		findViewById(R.id.btn_form_pdf).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				exportPdf();
			}
		});
		findViewById(R.id.btn_form_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * Reads the template items and, when editing, the saved instance, its items and table rows. A
	 * new form gets one empty item per template item.
	 */
	private void loadInstance(int instanceId) {
		templateItems = FormTemplateItemManager.getInstance(this).getFormTemplateItemByFormTemplateId(formId);
		FormInstanceItem[] savedItems = null;
		// Only a positive id is looked up. If that instance is not found, formInstance stays null
		// and a new one is built below.
		if (instanceId > 0) {
			formInstance = FormInstanceManager.getInstance(this).getFormInstanceById(instanceId);
			savedItems = FormInstanceItemManager.getInstance(this).getFormInstanceItemsByInstanceId(instanceId);
		}
		// Read once, so the new instance and every new item carry the same clock id.
		int clockId = ClockState.getInstance(this).getClockId();
		if (formInstance == null) {
			formInstance = new FormInstance();
			Calendar today = Calendar.getInstance();
			formInstance.setFormTemplateId(formId);
			formInstance.setClockId(clockId);
			formInstance.setEmpId(ClockState.getInstance(this).getActiveEmployeeId());
			formInstance.setCreatedDateYear(today.get(Calendar.YEAR));
			// Calendar.MONTH is zero-based, so January is stored as 0.
			formInstance.setCreatedDateMonth(today.get(Calendar.MONTH));
			formInstance.setCreatedDateDay(today.get(Calendar.DATE));
			formInstance.setCreatedDateHour(today.get(Calendar.HOUR_OF_DAY));
			formInstance.setCreatedDateMinutes(today.get(Calendar.MINUTE));
			formInstance.setCreatedDateSeconds(today.get(Calendar.SECOND));
		}

		instanceItems = new FormInstanceItem[templateItems.size()];
		for (int i = 0; i < templateItems.size(); i++) {
			FormTemplateItem templateItem = templateItems.elementAt(i);
			// Saved items are matched to template items by position. With 5 template items and 3
			// saved ones, items 3 and 4 are new and empty; saved items past the template's length
			// are left out.
			if (savedItems != null && i < savedItems.length) {
				instanceItems[i] = savedItems[i];
			} else {
				FormInstanceItem item = new FormInstanceItem();
				item.setClockId(clockId);
				item.setItemType(templateItem.getItemType());
				item.setLabel(templateItem.getItemLabel());
				item.setChoiceListId(templateItem.getFormChoiceListId());
				instanceItems[i] = item;
			}

			if (templateItem.getItemType() == TYPE_TABLE) {
				FormTableInstanceExtended table = new FormTableInstanceExtended(this);
				table.formTemplateItemId = templateItem.getFormTemplateItemId();
				// The template id goes on the new table instance first and stays when no saved
				// instance is found; a found one replaces the whole object.
				table.formTableInstance.setFormTableTemplateId(templateItem.getFormTableTemplateId());
				int tableInstanceId = instanceItems[i].getTableInstanceId();
				if (tableInstanceId > 0) {
					FormTableInstance saved = FormTableInstanceManager.getInstance(this).getFormTableInstanceById(tableInstanceId);
					if (saved != null) {
						table.formTableInstance = saved;
					}
					// Saved rows are loaded even when the table instance itself is not found.
					table.formTableInstanceRows = FormTableInstanceRowManager.getInstance(this).getFormTableInstanceRows(tableInstanceId);
				}
				tables.put(i, table);
			}
		}
	}

	/** Adds the widget for the item at this position. */
	private void addItemView(int position) {
		FormTemplateItem templateItem = templateItems.elementAt(position);
		FormInstanceItem item = instanceItems[position];
		// An item id of 0 means the item was never saved, so the template's default value is shown
		// instead of a stored one.
		boolean isNew = item.getFormInstanceItemId() == 0;

		if (templateItem.getRequired() == 1) {
			TextView mark = new TextView(this);
			mark.setText(R.string.fxp_required_mark);
			mark.setTextColor(Color.RED);
			mark.setPadding(10, 10, 10, 0);
			mLayoutItems.addView(mark);
		}

		switch (templateItem.getItemType()) {
			case TYPE_BOOLEAN:
				mLayoutItems.addView(new FormTemplateItemCheckBox(this, templateItem, item));
				break;

			case TYPE_INTEGER:
			case TYPE_REAL:
			case TYPE_STRING:
			case TYPE_TEXT:
			case TYPE_LOCATION:
				{
					mLayoutItems.addView(createLabel(templateItem.getItemLabel()));
					EditText edit = createEditText(templateItem.getItemType(), item, null);
					String text;
					if (isNew) {
						text = templateItem.getDefaultValue();
					} else if (templateItem.getItemType() == TYPE_INTEGER) {
						text = String.valueOf(item.getIntValue());
					} else if (templateItem.getItemType() == TYPE_REAL) {
						text = String.valueOf(item.getDoubleValue());
					} else if (templateItem.getItemType() == TYPE_TEXT) {
						text = item.getTextValue();
					} else {
						text = item.getStringValue();
					}
					// setText fires the watcher from createEditText, which writes the text into
					// the item and sets isEdit. This is how a default value reaches a new item,
					// and why onCreate clears isEdit after building the views.
					edit.setText(text);
					// Kept so isEmpty can check the visible text of a required item.
					editTexts.put(position, edit);
					mLayoutItems.addView(edit);
				}
				break;

			case TYPE_SINGLE_CHOICE:
			case TYPE_MULTIPLE_CHOICE:
				// These widgets get the template item and the instance item at the same position.
				mLayoutItems.addView(new FormTemplateItemChoiceList(this, templateItem, item));
				break;

			case TYPE_DATE:
			case TYPE_TIME:
			case TYPE_DATE_TIME:
				mLayoutItems.addView(createLabel(templateItem.getItemLabel()));
				// Date and time items share one button type; the item is passed and the cell is
				// null.
				mLayoutItems.addView(createDateTimeButton(item, null));
				break;

			case TYPE_AUDIO:
				mLayoutItems.addView(new FormTemplateItemAudio(this, templateItem, item));
				break;

			case TYPE_VIDEO:
				mLayoutItems.addView(new FormTemplateItemVideo(this, templateItem, item));
				break;

			case TYPE_TABLE:
				mLayoutItems.addView(createLabel(templateItem.getItemLabel()));
				// The model for this position was created in loadInstance.
				mLayoutItems.addView(createTableView(tables.get(position)));
				break;

			case TYPE_HIDDEN:
				// No widget is shown; the item is still saved with what loadInstance gave it.
				break;

			default:
				// image, signature: no input on this screen
				mLayoutItems.addView(createLabel(templateItem.getItemLabel()));
				TextView notAvailable = new TextView(this);
				notAvailable.setText(R.string.fxp_not_available);
				notAvailable.setPadding(30, 0, 10, 10);
				mLayoutItems.addView(notAvailable);
				break;
		}
	}

	private TextView createLabel(String label) {
		TextView textLabel = new TextView(this);
		textLabel.setText(label + " ");
		textLabel.setTypeface(null, Typeface.BOLD_ITALIC);
		textLabel.setPadding(10, 10, 10, 0);
		return textLabel;
	}

	/**
	 * A text box that writes its value into the item or the table cell on every change. A number
	 * that does not parse is stored as 0.
	 */
	private EditText createEditText(final int type, final FormInstanceItem item, final FormTableInstanceRow cell) {
		EditText edit = new EditText(this);
		// Integer boxes accept a sign, and real boxes a sign and a decimal point; location and
		// string items get plain text.
		switch (type) {
			case TYPE_INTEGER:
				edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
				break;
			case TYPE_REAL:
				edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				break;
			case TYPE_TEXT:
				edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
				break;
			default:
				edit.setInputType(InputType.TYPE_CLASS_TEXT);
				break;
		}
		edit.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				// Only one of item and cell is non-null. For an integer item "12" stores 12, while
				// "" or "12a" stores 0; for a real item "3.5" stores 3.5.
				String text = s.toString().trim();
				if (type == TYPE_INTEGER) {
					int value = 0;
					try {
						value = Integer.parseInt(text);
					} catch (NumberFormatException ignored) {
					}
					if (item != null) item.setIntValue(value); else cell.setIntValue(value);
				} else if (type == TYPE_REAL) {
					double value = 0;
					try {
						value = Double.parseDouble(text);
					} catch (NumberFormatException ignored) {
					}
					if (item != null) item.setDoubleValue(value); else cell.setDoubleValue(value);
				} else if (type == TYPE_TEXT) {
					if (item != null) item.setTextValue(text); else cell.setTextValue(text);
				} else {
					if (item != null) item.setStringValue(text); else cell.setStringValue(text);
				}
				// Any change marks the form edited, including the setText made when the view is
				// built.
				isEdit = true;
			}
		});
		return edit;
	}

	/** A button that shows the date and time and opens SetDateTimeDialog for the item or cell. */
	private Button createDateTimeButton(final FormInstanceItem item, final FormTableInstanceRow cell) {
		final Button button = new Button(this);
		// A year of 0 means no value has been set.
		int year = item != null ? item.getDateTimeValueYear() : cell.getDateTimeValueYear();
		if (year > 0) {
			Calendar calendar = Calendar.getInstance();
			if (item != null) {
				// The stored month goes straight to Calendar.set, which takes it zero-based. The
				// label is MM/dd/yy followed by the time in AM/PM form.
				calendar.set(year, item.getDateTimeValueMonth(), item.getDateTimeValueDay());
				button.setText(new SimpleDateFormat("MM/dd/yy", Locale.getDefault()).format(calendar.getTime()) + " "
						+ MainFormsXActivity.getHourAndMinutesAsAmPm(item.getDateTimeValueHour(), item.getDateTimeValueMinutes()));
			} else {
				calendar.set(year, cell.getDateTimeValueMonth(), cell.getDateTimeValueDay());
				button.setText(new SimpleDateFormat("MM/dd/yy", Locale.getDefault()).format(calendar.getTime()) + " "
						+ MainFormsXActivity.getHourAndMinutesAsAmPm(cell.getDateTimeValueHour(), cell.getDateTimeValueMinutes()));
			}
		} else {
			button.setText(R.string.fxp_set_date_time);
		}
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The label before the dialog opens; comparing it on dismiss tells whether a value
				// was saved.
				final CharSequence before = button.getText().toString();
				SetDateTimeDialog dialog = new SetDateTimeDialog(FormTemplateActivity.this, item, cell, button);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface d) {
						// The dialog changes the button text only on save
						if (!before.equals(button.getText().toString())) {
							isEdit = true;
						}
					}
				});
				dialog.show();
			}
		});
		return button;
	}

	/**
	 * Column headers, one line of cells per table row and an "Add row" button. The rows are kept
	 * in the FormTableInstanceExtended as one FormTableInstanceRow per cell, row by row in column
	 * order.
	 */
	private View createTableView(final FormTableInstanceExtended table) {
		final Vector<FormTableColumn> columns = FormTableColumnManager.getInstance(this)
				.getFormTableColumnByFormTableTemplateId(table.formTableInstance.getFormTableTemplateId());
		// The model keeps the column count next to its flat cell list.
		table.ColumnsCount = columns.size();

		LinearLayout tableLayout = new LinearLayout(this);
		tableLayout.setOrientation(LinearLayout.VERTICAL);
		tableLayout.setPadding(20, 0, 10, 10);

		LinearLayout header = new LinearLayout(this);
		for (FormTableColumn column : columns) {
			TextView name = new TextView(this);
			name.setText(column.getColumnName());
			name.setTypeface(null, Typeface.BOLD);
			header.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		tableLayout.addView(header);

		final LinearLayout rowsLayout = new LinearLayout(this);
		rowsLayout.setOrientation(LinearLayout.VERTICAL);
		tableLayout.addView(rowsLayout);
		// Cells are grouped by column count: 3 columns and 7 cells give rows starting at 0 and 3,
		// and the seventh cell is not shown. With no columns the loop would never advance, so it
		// is skipped.
		if (columns.size() > 0) {
			for (int first = 0; first + columns.size() <= table.formTableInstanceRows.size(); first += columns.size()) {
				rowsLayout.addView(createTableRowView(table, columns, first));
			}
		}

		Button addRow = new Button(this);
		addRow.setText(R.string.fxp_add_row);
		// Without columns, no row can be added.
		addRow.setEnabled(columns.size() > 0);
		addRow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The new row's cells start at the current end of the list, which is the index
				// createTableRowView needs.
				int first = table.formTableInstanceRows.size();
				FormTableDefaultRowManager defaultRowManager = FormTableDefaultRowManager.getInstance(FormTemplateActivity.this);
				for (FormTableColumn column : columns) {
					// Each new cell copies the default row stored for its column and takes its
					// clock id from the table instance.
					FormTableDefaultRow defaultRow = defaultRowManager.getFormTableDefaultRowByColumnId(
							column.getFormTableTemplateId(), column.getFormTableColumnId());
					FormTableInstanceRow cell = new FormTableInstanceRow();
					cell.setClockId(table.formTableInstance.getClockId());
					cell.setFormTableColumnId(column.getFormTableColumnId());
					cell.setChoiceListId(column.getFormChoiceListId());
					cell.setIntValue(defaultRow.getIntValue());
					cell.setDoubleValue(defaultRow.getDoubleValue());
					cell.setStringValue(defaultRow.getStringValue());
					cell.setTextValue(defaultRow.getTextValue());
					cell.setIndexValue(defaultRow.getIndexValue());
					cell.setDateTimeValueYear(defaultRow.getDateTimeValueYear());
					cell.setDateTimeValueMonth(defaultRow.getDateTimeValueMonth());
					cell.setDateTimeValueDay(defaultRow.getDateTimeValueDay());
					cell.setDateTimeValueHour(defaultRow.getDateTimeValueHour());
					cell.setDateTimeValueMinutes(defaultRow.getDateTimeValueMinute());
					// Cells are appended in column order, keeping the row-by-row layout that the
					// grouping above relies on.
					table.formTableInstanceRows.add(cell);
				}
				rowsLayout.addView(createTableRowView(table, columns, first));
				isEdit = true;
			}
		});
		tableLayout.addView(addRow);
		return tableLayout;
	}

	/** One line of cell widgets for the cells starting at index first. */
	private View createTableRowView(FormTableInstanceExtended table, Vector<FormTableColumn> columns, int first) {
		LinearLayout rowLayout = new LinearLayout(this);
		for (int c = 0; c < columns.size(); c++) {
			final FormTableInstanceRow cell = table.formTableInstanceRows.elementAt(first + c);
			// The column's type, not the cell's, picks the widget.
			int type = columns.elementAt(c).getColumnType();
			View cellView;
			switch (type) {
				case TYPE_BOOLEAN:
					{
						CheckBox box = new CheckBox(this);
						// Booleans are stored as 1 when checked and 0 otherwise.
						box.setChecked(cell.getIntValue() == 1);
						box.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								cell.setIntValue(((CheckBox) v).isChecked() ? 1 : 0);
								isEdit = true;
							}
						});
						cellView = box;
					}
					break;

				case TYPE_SINGLE_CHOICE:
				case TYPE_MULTIPLE_CHOICE:
					{
						Vector<FormItemChoice> choices = FormItemChoiceManager.getInstance(this)
								.getFormChoiceItemsByFormChoiceListId(cell.getChoiceListId());
						Spinner spinner = new Spinner(this);
						ArrayAdapter<FormItemChoice> adapter = new ArrayAdapter<FormItemChoice>(this,
								android.R.layout.simple_spinner_item, choices);
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spinner.setAdapter(adapter);
						// A stored index outside the choice list leaves the spinner on its first
						// entry.
						if (cell.getIndexValue() >= 0 && cell.getIndexValue() < choices.size()) {
							spinner.setSelection(cell.getIndexValue());
						}
						spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
								// A spinner reports its selection once after layout. When that
								// matches the stored index, this check keeps it from marking the
								// form edited. With a stored -1, the first report stores 0 and
								// sets isEdit.
								if (position != cell.getIndexValue()) {
									cell.setIndexValue(position);
									isEdit = true;
								}
							}

							public void onNothingSelected(AdapterView<?> parent) {
							}
						});
						cellView = spinner;
					}
					break;

				case TYPE_DATE:
				case TYPE_TIME:
				case TYPE_DATE_TIME:
					cellView = createDateTimeButton(null, cell);
					break;

				default:
					{
						// The watcher is attached before setText, so showing the stored value
						// writes it back into the cell and sets isEdit.
						EditText edit = createEditText(type, null, cell);
						if (type == TYPE_INTEGER) {
							edit.setText(String.valueOf(cell.getIntValue()));
						} else if (type == TYPE_REAL) {
							edit.setText(String.valueOf(cell.getDoubleValue()));
						} else if (type == TYPE_TEXT) {
							edit.setText(cell.getTextValue());
						} else {
							edit.setText(cell.getStringValue());
						}
						cellView = edit;
					}
					break;
			}
			// Width 0 with weight 1 gives every cell an equal share, which lines the cells up with
			// the header columns.
			rowLayout.addView(cellView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		return rowLayout;
	}

	/** True when a required item has no value; only the items this screen can fill are checked. */
	private boolean isEmpty(int position) {
		FormInstanceItem item = instanceItems[position];
		switch (templateItems.elementAt(position).getItemType()) {
			case TYPE_INTEGER:
			case TYPE_REAL:
			case TYPE_STRING:
			case TYPE_TEXT:
			case TYPE_LOCATION:
				// Text items are judged by the trimmed box text, so spaces alone count as empty.
				return editTexts.get(position).getText().toString().trim().length() == 0;
			case TYPE_SINGLE_CHOICE:
			case TYPE_MULTIPLE_CHOICE:
				// An index below 0 means no choice has been made.
				return item.getIndexValue() < 0;
			case TYPE_DATE:
			case TYPE_TIME:
			case TYPE_DATE_TIME:
				return item.getDateTimeValueYear() == 0;
			case TYPE_AUDIO:
				return item.getBlobValue() == null;
			case TYPE_VIDEO:
				return item.getFilePath() == null || item.getFilePath().length() == 0;
			case TYPE_TABLE:
				return tables.get(position).formTableInstanceRows.size() == 0;
			// Check boxes, hidden items and the items shown as not available are never empty.
			default:
				return false;
		}
	}

	/**
	 * Refuses the save while a required item is empty. Otherwise writes the table instances and
	 * their rows, then the instance with its items (inserted when new, updated when edited).
	 */
	private boolean saveForm() {
		for (int i = 0; i < templateItems.size(); i++) {
			// Stops at the first required item that is empty and names its label in the message.
			if (templateItems.elementAt(i).getRequired() == 1 && isEmpty(i)) {
				Toast.makeText(this, getString(R.string.fxp_required_empty, templateItems.elementAt(i).getItemLabel()),
						Toast.LENGTH_LONG).show();
				return false;
			}
		}

		// Tables are written first so each table item carries its table instance id when the items
		// are saved.
		for (Integer position : tables.keySet()) {
			FormTableInstanceExtended table = tables.get(position);
			int tableInstanceId = FormTableInstanceManager.getInstance(this)
					.addFormTableInstance(table.formTableInstance, table.formTableInstanceRows);
			table.formTableInstance.setFormTableInstanceId(tableInstanceId);
			// The returned id is stored on both the table model and its item.
			instanceItems[position].setTableInstanceId(tableInstanceId);
		}

		boolean isNew = formInstance.getFormInstanceId() == 0;
		FormInstanceManager.getInstance(this).addFormInstance(formInstance, instanceItems);
		// Recovery works only when the manager has set the instance id on the first item; with no
		// items, the new id is not taken back.
		if (isNew && instanceItems.length > 0 && instanceItems[0].getFormInstanceId() > 0) {
			// The managers do not hand back the new ids; take them from the saved rows so a second
			// save updates instead of inserting again.
			formInstance.setFormInstanceId(instanceItems[0].getFormInstanceId());
			FormInstanceItem[] saved = FormInstanceItemManager.getInstance(this)
					.getFormInstanceItemsByInstanceId(formInstance.getFormInstanceId());
			// Saved items and the array are paired by position, up to the shorter of the two.
			for (int i = 0; saved != null && i < saved.length && i < instanceItems.length; i++) {
				instanceItems[i].setFormInstanceItemId(saved[i].getFormInstanceItemId());
			}
		}
		// Cleared so the back button and PDF export treat the form as saved.
		isEdit = false;
		return true;
	}

	/** Saves first when the form is new or changed, then writes the PDF and shows its file name. */
	private void exportPdf() {
		// A new or changed form is saved first; if a required item is empty, the save is refused
		// and no PDF is made.
		if ((formInstance.getFormInstanceId() == 0 || isEdit) && !saveForm()) {
			return;
		}
		try {
			// The PDF is built from the saved instance, and the returned name is shown.
			String fileName = PDFCreatorNew.createPDF(this, formInstance);
			Toast.makeText(this, getString(R.string.fxp_pdf_saved, fileName), Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			Log.e(TAG, "PDF export failed", e);
			Toast.makeText(this, R.string.fxp_pdf_failed, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onBackPressed() {
		// With nothing unsaved, the screen closes at once.
		if (!isEdit) {
			super.onBackPressed();
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so the user must pick: Yes leaves without saving, and No keeps the
		// screen open.
		builder.setMessage(R.string.fxp_leave_unsaved).setCancelable(false)
				.setPositiveButton(R.string.fxp_yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				}).setNegativeButton(R.string.fxp_no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		builder.create().show();
	}

	/**
	 * Request 1 comes back from VideoRecorderActivity, which sets no result: the item already holds
	 * the file path, so the thumbnail is shown when the file exists. Request 7 brings the file
	 * subject, description and name from DescriptionFileActivity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is not checked for the video request; the file on disk decides.
		if (requestCode == REQUEST_VIDEO) {
			for (int i = 0; i < templateItems.size(); i++) {
				// currItemId holds the template item id of the widget that started the recording.
				if (templateItems.elementAt(i).getFormTemplateItemId() == currItemId) {
					FormInstanceItem item = instanceItems[i];
					if (item.getFilePath() != null && new File(item.getFilePath()).exists()) {
						// The thumbnail and the enabled info button go to the views the item
						// widget left in the static fields.
						currImageView.setImageBitmap(ThumbnailUtils.createVideoThumbnail(item.getFilePath(),
								MediaStore.Video.Thumbnails.MICRO_KIND));
						currInfoButton.setEnabled(true);
						isEdit = true;
					} else {
						// A missing file clears the path, so isEmpty treats the video item as
						// empty.
						item.setFilePath(null);
					}
					break;
				}
			}
		} else if (requestCode == REQUEST_DESCRIPTION && resultCode == RESULT_OK && data != null
				&& currFormInstanceItem != null) {
			// The description values apply to whichever item was last stored in
			// currFormInstanceItem.
			currFormInstanceItem.setFileSubject(data.getStringExtra(DescriptionFileActivity.SUBJECT));
			currFormInstanceItem.setFileDescription(data.getStringExtra(DescriptionFileActivity.DESCRIPTION));
			currFormInstanceItem.setFileName(data.getStringExtra(DescriptionFileActivity.FILE_NAME));
			isEdit = true;
		}
	}
}
