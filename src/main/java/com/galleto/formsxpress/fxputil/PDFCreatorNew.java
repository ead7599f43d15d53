/*
 * Builds a PDF report of one filled-in form instance, writes it to the root of external storage
 * and returns the file name. createPDF first scans the instance's table items for the widest
 * table, which picks A4 landscape (7 to 12 columns) or portrait. It then draws a centered title
 * block, a four-column header table (employee, location, task, asset) and a two-column field/value
 * table of the template items. A table item interrupts that table: the rows so far are drawn, the
 * sub-table is drawn below them, and a fresh field/value table starts. The static point field
 * carries the last drawn position between these steps, so each block is placed under the previous
 * one. MultilineCell is a Cell that wraps its text at a character count and draws each line
 * itself.
 */
package com.galleto.formsxpress.fxputil;

import android.content.Context;
import android.os.Environment;

import com.galleto.android.db.AssetManager;
import com.galleto.android.db.ClockState;
import com.galleto.android.db.CompanyManager;
import com.galleto.android.db.CostCodeManager;
import com.galleto.android.db.EmployeeManager;
import com.galleto.android.db.JobManager;
import com.galleto.android.dbmodel.Asset;
import com.galleto.android.dbmodel.CostCode;
import com.galleto.formsxpress.activity.MainFormsXActivity;
import com.galleto.formsxpress.database.FormInstanceItemManager;
import com.galleto.formsxpress.database.FormItemChoiceManager;
import com.galleto.formsxpress.database.FormTableColumnManager;
import com.galleto.formsxpress.database.FormTableInstanceRowManager;
import com.galleto.formsxpress.database.FormTemplateItemManager;
import com.galleto.formsxpress.database.FormTemplateManager;
import com.galleto.formsxpress.databasemodel.FormInstance;
import com.galleto.formsxpress.databasemodel.FormInstanceItem;
import com.galleto.formsxpress.databasemodel.FormItemChoice;
import com.galleto.formsxpress.databasemodel.FormTableColumn;
import com.galleto.formsxpress.databasemodel.FormTableInstanceRow;
import com.galleto.formsxpress.databasemodel.FormTemplate;
import com.galleto.formsxpress.databasemodel.FormTemplateItem;
import com.pdfjet.A4;
import com.pdfjet.Align;
import com.pdfjet.Border;
import com.pdfjet.Cell;
import com.pdfjet.CoreFont;
import com.pdfjet.Font;
import com.pdfjet.Image;
import com.pdfjet.Page;
import com.pdfjet.Paragraph;
import com.pdfjet.Table;
import com.pdfjet.TextColumn;
import com.pdfjet.TextLine;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.apache.commons.lang3.text.WordUtils;

public class PDFCreatorNew
{
	/**
	 * Last drawn position as {x, y}; every drawOn overwrites it, and the next table is placed at
	 * point[1] + 10. It is static, so all calls share one value.
	 */
	static float[] point;

	// PDFjet 5.75's Table.drawOn gives a Point; the layout code reads its x and y as point[0], point[1].
	private static float[] xy(com.pdfjet.Point p) {
		return new float[] { p.getX(), p.getY() };
	}
	
	/**
	 * Instance items and template items are paired by index: instance item i is rendered with the
	 * label and settings of template item i. Any database, image or file failure propagates as an
	 * exception.
	 */
	public static String createPDF(final Context context, FormInstance pFormInstance) throws Exception
	{
		FormInstanceItem[] formInstanceItemsArray = FormInstanceItemManager.getInstance(context).getFormInstanceItemsByInstanceId(pFormInstance.getFormInstanceId());
		Vector<FormTemplateItem> formTemplateItemsVector = FormTemplateItemManager.getInstance(context).getFormTemplateItemByFormTemplateId(pFormInstance.getFormTemplateId());
		// Widest column count among table items that have at least one saved row; it decides the
		// page orientation for every page of the report.
		int theMaxTableColumns = 0;
		if (formInstanceItemsArray != null)
		{
			for (int i=0; i<formInstanceItemsArray.length; i++)
			{
				FormInstanceItem formInstanceItem = formInstanceItemsArray[i];
				FormTemplateItem formTemplateItem = formTemplateItemsVector.elementAt(i);
				if (formInstanceItem.getTableInstanceId() > 0)
				{
					int theCount = FormTableInstanceRowManager.getInstance(context).getFormTableInstanceRows(formInstanceItem.getTableInstanceId()).size();
					// A table item with no saved rows does not count toward the width, since it
					// prints only "Table is empty".
					if (theCount > 0)
					{
						// Existing table items for instance
						Vector<FormTableColumn> tableColumnsVector = FormTableColumnManager.getInstance(context).getFormTableColumnByFormTableTemplateId(formTemplateItem.getFormTableTemplateId());
						theMaxTableColumns = Math.max(theMaxTableColumns, tableColumnsVector.size());
					}
				}
			}
		}
		FormTemplate template = FormTemplateManager.getInstance(context).getFormTemplateById(pFormInstance.getFormTemplateId());
		Calendar calendar = Calendar.getInstance();
		// The hh and a patterns give a 12-hour clock with a marker, so a run at 2:05 PM ends the
		// stamp with "_0205PM"; two runs in the same minute produce the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_hhmma");
		String theDate = dateFormat.format(calendar.getTime());

		// Slashes are replaced so the template name cannot add a directory level: a template "A/B"
		// yields "A_B-" followed by the stamp and ".pdf".
		String filename = template.getTemplateName().replace("/", "_") + "-" + theDate + ".pdf";
		File pdfFile = new File(Environment.getExternalStorageDirectory(), filename);
		// Removes any earlier file of the same name before the stream is opened on it.
		pdfFile.delete();
		FileOutputStream fos = new FileOutputStream(pdfFile);
		com.pdfjet.PDF pdf = new com.pdfjet.PDF(fos);

		pdf.setAuthor(System.getProperty("user.name"));

		Font font2 = new Font(pdf, CoreFont.TIMES_BOLD);
		font2.setSize(12.0F);

		Font font3 = new Font(pdf, CoreFont.TIMES_BOLD);
		font3.setSize(20.0F);

		Font font4 = new Font(pdf, CoreFont.TIMES_ROMAN);
		font4.setSize(12.0F);
		
		Page page = null;
		// Despite its name, this is the usable content width: the A4 page width in points minus a
		// 40-point margin on each side, 595 - 80 = 515 portrait and 842 - 80 = 762 landscape.
		// Every column width below is derived from it.
		float textColHeight = 515.0f;
		// Tables of 7 to 12 columns need landscape; tables over 12 columns are printed as
		// name/value pairs in two columns, so portrait is enough for them.
		if ((theMaxTableColumns > 6) && (theMaxTableColumns <= 12))
		{
			page = new Page(pdf, A4.LANDSCAPE);
			textColHeight = 762.0f;
		}
		else
		{
			page = new Page(pdf, A4.PORTRAIT);
		}
			
		int x = 0;
		int y = 0;
		// All positions below are offsets from this origin, with a 40-point margin from the
		// top-left corner.
		TextColumn column = new TextColumn(x);
		column.setSpaceBetweenLines(5.0f);
		column.setSpaceBetweenParagraphs(10.0f);
		Paragraph aParagraph = new Paragraph();
		aParagraph.setAlignment(Align.CENTER);
		
		// The title uses the company of the current clock state, in 20-point bold, followed by the
		// template name on its own centered paragraph.
		aParagraph.add(new TextLine(font3, CompanyManager.getInstance(context).findCompanyById(ClockState.getInstance(context).getCompanyId()).getName()));
		Paragraph aParagraph3 = new Paragraph();
		aParagraph3.setAlignment(Align.CENTER);
		aParagraph3.add(new TextLine(font3, template.getTemplateName()));
		column.addParagraph(aParagraph);
		column.addParagraph(aParagraph3);
		column.setLocation(x+40, y+40);
		column.setSize(textColHeight, 100);
		// The header table below is placed at a fixed y of 110 rather than at this returned
		// position, so the 100-point title box must stay shorter than that offset.
		point = column.drawOn(page);

		// HEADER INFO: EMP NAME, JOB NAME, COST CODE, ASSET
		String employeeName = "not set";
		String jobName = "not set";
		String costCode = "not set";
		String assetName = "not set";
		// Each lookup runs only for a positive id; a zero or negative id leaves the "not set"
		// text.
		if (pFormInstance.getEmpId() > 0)
			employeeName = EmployeeManager.getInstance(context).getEmployeeFullNameFromId(pFormInstance.getEmpId());
		if (pFormInstance.getLocationId() > 0)
			jobName = JobManager.getInstance(context).findJobNameById(pFormInstance.getLocationId(), true);
		if (pFormInstance.getTaskId() > 0)
		{
			CostCode theCostCode = CostCodeManager.getInstance(context).findCostCodeByID(pFormInstance.getTaskId());
			// A missing cost code or asset, or one without a name, also keeps "not set".
			if ((theCostCode != null) && (theCostCode.getName() != null))
				costCode = theCostCode.getName();
		}
		if (pFormInstance.getAssetId() > 0)
		{
			Asset theAsset = AssetManager.getInstance(context).findAssetById(pFormInstance.getAssetId());
			if ((theAsset != null) && (theAsset.getName() != null))
				assetName = theAsset.getName();
		}
		
		Table infoTable = new Table();
		infoTable.wrapAroundCellText();

		List<List<Cell>> data = new ArrayList<List<Cell>>();
		// 1 row
		List<Cell> row = new ArrayList<Cell>();
		row.add(new Cell(font2, "Employee"));
		row.add(new Cell(font2, employeeName));
		row.add(new Cell(font2, "Location"));
		row.add(new Cell(font2, jobName));
		data.add(row);
		
		// 2 row
		row = new ArrayList<Cell>();
		row.add(new Cell(font2, "Task"));
		row.add(new Cell(font2, costCode));
		row.add(new Cell(font2, "Asset"));
		row.add(new Cell(font2, assetName));
		data.add(row);
		
		infoTable.setData(data);
		infoTable.setCellBordersColor(-1);
		infoTable.setPosition(x+40.0f, y+110.0f);
		// The widths 1/6, 1/3, 1/6, 1/3 add up to the full content width; in portrait that is
		// about 85.8, 171.7, 85.8 and 171.7 points.
		infoTable.setColumnWidth(0, textColHeight/6.0f);
		infoTable.setColumnWidth(1, textColHeight/3.0f);
		infoTable.setColumnWidth(2, textColHeight/6.0f);
		infoTable.setColumnWidth(3, textColHeight/3.0f);
		infoTable.wrapAroundCellText();
		
		// From here point holds the bottom of the header table, which the field/value table starts
		// 10 points below.
		point = xy(infoTable.drawOn(page));

		// With no instance items the report holds only the title and header table.
		if (formInstanceItemsArray != null && formInstanceItemsArray.length> 0)
		{
			Table table = new Table();
			table.wrapAroundCellText();

			data = new ArrayList<List<Cell>>();
			row = new ArrayList<Cell>();
			Cell cell = new Cell(font2, "Form field");
			cell.setTextAlignment(Align.CENTER);
			row.add(cell);
			cell = new Cell(font2, "Form value");
			cell.setTextAlignment(Align.CENTER);
			row.add(cell);
			data.add(row);
			// The loop runs over the template items and reads the instance array at the same
			// index.
			for (int i=0; i<formTemplateItemsVector.size(); i++)
			{
				FormInstanceItem formInstanceItem = formInstanceItemsArray[i];
				FormTemplateItem formTemplateItem = formTemplateItemsVector.elementAt(i);
				row = new ArrayList<Cell>();
				row.add(new Cell(font4, formTemplateItem.getItemLabel()));
				// The instance item's type picks how the value cell is built; a type outside these
				// cases leaves the row with only its label cell.
				switch (formInstanceItem.getItemType())
				{
					case 1: // boolean
						{
							String intValue = "No";
							// Only a stored 1 prints "Yes"; 0, negative values and anything else
							// print "No".
							if (formInstanceItem.getIntValue() == 1)
								intValue = "Yes";
							row.add(new Cell(font4, intValue));
						}
						break;
					
					case 2: // integer
						{
							row.add(new Cell(font4, String.valueOf(formInstanceItem.getIntValue())));
						}
						break;
					
					case 3: // real
						{
							row.add(new Cell(font4, String.valueOf(formInstanceItem.getDoubleValue())));
						}
						break;
					
					case 4: // string
						{
							if (formInstanceItem.getStringValue() != null)
								row.add(new Cell(font4, String.valueOf(formInstanceItem.getStringValue())));
							else
								row.add(new Cell(font4, ""));
						}
						break;
					
					case 5: // text
						{
							if (formInstanceItem.getTextValue() != null)
								row.add(new Cell(font4, String.valueOf(formInstanceItem.getTextValue())));
							else
								row.add(new Cell(font4, ""));
						}
						break;
					
					case 6: // single choice
					case 7: // multiple choice
						{
							Vector<FormItemChoice> formItemChoiceVector = FormItemChoiceManager.getInstance(context).getFormChoiceItemsByFormChoiceListId(formInstanceItem.getChoiceListId());
							// A negative index is clamped to 0, so the first choice is shown; an
							// index at or past the end of the list gives an empty cell.
							int indexToUse = formInstanceItem.getIndexValue();
							if (indexToUse < 0)
								indexToUse = 0;
							if (formItemChoiceVector.size() > indexToUse)
							{
								row.add(new Cell(font4, formItemChoiceVector.elementAt(indexToUse).getItemName()));
							}
							else
								row.add(new Cell(font4, ""));
						}
						break;
					
					case 8: // date
						{
							// A year of 0 or less is taken to mean no date was entered.
							if (formInstanceItem.getDateTimeValueYear() > 0)
							{
								SimpleDateFormat mFormatter = new SimpleDateFormat("MMM d yyyy", Locale.getDefault());
								Calendar tempCalendar = Calendar.getInstance();
								// Calendar.set takes a zero-based month, so a stored 0 prints as
								// January; the time of day is left at the current time and is not
								// printed.
								tempCalendar.set(formInstanceItem.getDateTimeValueYear(), formInstanceItem.getDateTimeValueMonth(), formInstanceItem.getDateTimeValueDay());
								row.add(new Cell(font4, mFormatter.format(tempCalendar.getTime())));
							}
							else
								row.add(new Cell(font4, ""));
						}
						break;
					
					case 9: // time
						{
							// Midnight (hour 0, minute 0) cannot be told apart from an unset time
							// and prints an empty cell.
							if ((formInstanceItem.getDateTimeValueHour() > 0) || (formInstanceItem.getDateTimeValueMinutes() > 0))
								row.add(new Cell(font4, MainFormsXActivity.getHourAndMinutesAsAmPm(formInstanceItem.getDateTimeValueHour(), formInstanceItem.getDateTimeValueMinutes())));
							else
								row.add(new Cell(font4, ""));
						}
						break;
					
					case 10: // date and time
						{
							if (formInstanceItem.getDateTimeValueYear() > 0)
							{
								SimpleDateFormat mFormatter = new SimpleDateFormat("MMM d yyyy", Locale.getDefault());
								Calendar tempCalendar = Calendar.getInstance();
								tempCalendar.set(formInstanceItem.getDateTimeValueYear(), formInstanceItem.getDateTimeValueMonth(), formInstanceItem.getDateTimeValueDay());
								row.add(new Cell(font4, mFormatter.format(tempCalendar.getTime()) + "  " + MainFormsXActivity.getHourAndMinutesAsAmPm(formInstanceItem.getDateTimeValueHour(), formInstanceItem.getDateTimeValueMinutes())));
							}
							else
								row.add(new Cell(font4, ""));
						}
						break;
					
					case 11: // audio
						{
							// Only the presence of a recording is reported; audio content is not
							// embedded.
							if (formInstanceItem.getBlobValue() != null)
								row.add(new Cell(font4, "Audio is recorded"));
							else
								row.add(new Cell(font4, "Audio is not recorded"));
						}
						break;

					case 12: // image
						{
							if (formInstanceItem.getBlobValue() != null)
							{
								Cell aCell = new Cell(font4);
								Image img = new Image(pdf, new ByteArrayInputStream(formInstanceItem.getBlobValue()), 0);
								img.setPosition(x+40.0F, y+40.0F);
								// Scales the image to fit a 50-point square keeping its aspect
								// ratio: a 200 by 100 image gets min(0.25, 0.5) = 0.25 and becomes
								// 50 by 25.
								img.scaleBy(Math.min(50.0f/img.getHeight(), 50.0f/img.getWidth()));
								aCell.setImage(img);
								row.add(aCell);
							}
							else
								row.add(new Cell(font4, "Image is absent"));
						}
						break;
					
					case 13: // video
						{
							// Video presence is judged by a non-empty file path, not by a stored
							// blob.
							if ((formInstanceItem.getFilePath() != null) && (formInstanceItem.getFilePath().length() > 0))
								row.add(new Cell(font4, "Video is recorded"));
							else
								row.add(new Cell(font4, "Video is not recorded"));
						}
						break;
					
					case 14: // signature
						{
							if (formInstanceItem.getBlobValue() != null)
							{
								Image img = new Image(pdf, new ByteArrayInputStream(formInstanceItem.getBlobValue()), 0);
								img.setPosition(x+40.0F, y+40.0F);
								// Same 50-point fit as the image case; the signature cell is also
								// centered.
								img.scaleBy(Math.min(50.0f/img.getHeight(), 50.0f/img.getWidth()));
								Cell aCell = new Cell(font4);
								aCell.setImage(img);
								aCell.setTextAlignment(Align.CENTER);
								row.add(aCell);
							}
							else
								row.add(new Cell(font4, "Form is not signed"));
						}
						break;
					
					case 15: // table
						{
							Vector<FormTableInstanceRow> tableInstanceRowsVector = FormTableInstanceRowManager.getInstance(context).getFormTableInstanceRows(formInstanceItem.getTableInstanceId());
							if (tableInstanceRowsVector.size() == 0)
								row.add(new Cell(font4, "Table is empty"));
							else
							{
								// The rows collected so far, ending with this "Table items below"
								// row, are drawn now so the sub-table follows them on the page.
								row.add(new Cell(font4, "Table items below"));
								data.add(row);
								table.setData(data);
								// A 45/55 split of the content width: 231.75 and 283.25 points in
								// portrait.
								table.setColumnWidth(0, textColHeight*0.45f);
								table.setColumnWidth(1, textColHeight*0.55f);
								table.setPosition(x+40.0F, y+point[1]+10.0f);
								table.wrapAroundCellText();
								// drawOn fills the current page and returns; while hasMoreData
								// reports rows left, a new page of the same orientation is added
								// and the table resumes at the top margin.
								while(true) {
									point = xy(table.drawOn(page));
									if(!table.hasMoreData()) {
										table.resetRenderedPagesCount();
										break;
									}
									table.setPosition(x+40.0F, y+40.0F);
									if ((theMaxTableColumns > 6) && (theMaxTableColumns <= 12))
										page = new Page(pdf, A4.LANDSCAPE);
									else
										page = new Page(pdf, A4.PORTRAIT);
								}
								
								// A separate table and data list hold the sub-table so the
								// field/value table can be restarted afterwards.
								table = new Table();
								table.wrapAroundCellText();
								data = new ArrayList<List<Cell>>();

								Vector<FormTableColumn> tableColumnsVector = FormTableColumnManager.getInstance(context).getFormTableColumnByFormTableTemplateId(formTemplateItem.getFormTableTemplateId());
								// Up to 12 columns, the sub-table gets a header row of column
								// names and one PDF row per record; beyond 12, each value becomes
								// its own name/value row instead.
								if (tableColumnsVector.size() <= 12)
								{
									// 1 row is column names (if <= 12 columns)
									row = new ArrayList<Cell>();
									for (FormTableColumn formTableColumn : tableColumnsVector)
									{
										row.add(new Cell(font4, formTableColumn.getColumnName()));
									}
									data.add(row);
								}
								
								// row = row data for each of the column names
								int index = 0;
								row = new ArrayList<Cell>();
								// Each stored row holds one cell value, and index walks the
								// columns in order; with 3 columns, values 1 to 3 fill the first
								// record and values 4 to 6 the next.
								for (FormTableInstanceRow formTableInstanceRow : tableInstanceRowsVector) {
									if (tableColumnsVector.size() > 12)
									{
										// column name cell followed by the data value cell
										row.add(new Cell(font4, tableColumnsVector.elementAt(index).getColumnName()));
									}
									// The column's type, not the value row, decides the
									// formatting; a column type outside these cases adds no cell
									// for that value.
									switch (tableColumnsVector.elementAt(index).getColumnType())
									{
										case 2: // integer
											{
												row.add(new Cell(font4, String.valueOf(formTableInstanceRow.getIntValue())));
											}
											break;
										
										case 1: // boolean
											{
												String intValue = "No";
												if (formTableInstanceRow.getIntValue() == 1)
													intValue = "Yes";
												row.add(new Cell(font4, intValue));
											}
											break;
										
										case 3: // real
											{
												row.add(new Cell(font4, String.valueOf(formTableInstanceRow.getDoubleValue())));
											}
											break;
										
										case 4: // string
											{
												if (formTableInstanceRow.getStringValue() != null)
													row.add(new Cell(font4, formTableInstanceRow.getStringValue()));
												else
													row.add(new Cell(font4, ""));
											}
											break;
										
										case 5: // text
											{
												if (formTableInstanceRow.getTextValue() != null)
													row.add(new Cell(font4, formTableInstanceRow.getTextValue()));
												else
													row.add(new Cell(font4, ""));
											}
											break;
										
										case 6: // single choice
										case 7: // multiple choice
											{
												Vector<FormItemChoice> formItemChoiceVector = FormItemChoiceManager.getInstance(context).getFormChoiceItemsByFormChoiceListId(formTableInstanceRow.getChoiceListId());
												// A negative index or an index past the end of the
												// choice list falls back to an empty cell.
												if (formItemChoiceVector.size() > formTableInstanceRow.getIndexValue() && formTableInstanceRow.getIndexValue() >= 0)
													row.add(new Cell(font4, formItemChoiceVector.elementAt(formTableInstanceRow.getIndexValue()).getItemName()));
												else
													row.add(new Cell(font4, ""));
											}
											break;
										
										case 8: // date
											{
												if (formTableInstanceRow.getDateTimeValueYear() > 0)
												{
													SimpleDateFormat mFormatter = new SimpleDateFormat("MMM d yyyy", Locale.getDefault());
													Calendar tempCalendar = Calendar.getInstance();
													tempCalendar.set(formTableInstanceRow.getDateTimeValueYear(), formTableInstanceRow.getDateTimeValueMonth(), formTableInstanceRow.getDateTimeValueDay());
													row.add(new Cell(font4, mFormatter.format(tempCalendar.getTime())));
												}
												else
													row.add(new Cell(font4, ""));
											}
											break;
										
										case 9: // time
											{
												if ((formTableInstanceRow.getDateTimeValueHour() > 0) || (formTableInstanceRow.getDateTimeValueMinutes() > 0))
													row.add(new Cell(font4, MainFormsXActivity.getHourAndMinutesAsAmPm(formTableInstanceRow.getDateTimeValueHour(), formTableInstanceRow.getDateTimeValueMinutes())));
												else
													row.add(new Cell(font4, ""));
											}
											break;
										
										case 10: // date and time
											{
												if (formTableInstanceRow.getDateTimeValueYear() > 0)
												{
													SimpleDateFormat mFormatter = new SimpleDateFormat("MMM d yyyy", Locale.getDefault());
													Calendar tempCalendar = Calendar.getInstance();
													tempCalendar.set(formTableInstanceRow.getDateTimeValueYear(), formTableInstanceRow.getDateTimeValueMonth(), formTableInstanceRow.getDateTimeValueDay());
													row.add(new Cell(font4, mFormatter.format(tempCalendar.getTime()) + "  " + MainFormsXActivity.getHourAndMinutesAsAmPm(formTableInstanceRow.getDateTimeValueHour(), formTableInstanceRow.getDateTimeValueMinutes())));
												}
												else
													row.add(new Cell(font4, ""));
											}
											break;
									}
									// In name/value mode every value closes its own two-cell row,
									// and index wraps with a modulo: with 15 columns the 16th
									// value reads column 0 again.
									if (tableColumnsVector.size() > 12)
									{
										// New row for next column data name/value
										data.add(row);
										row = new ArrayList<Cell>();
										index = (index + 1) % tableColumnsVector.size();
									}
									else
									{
										// Same row which is the row of data values
										index++;
										// In grid mode a PDF row is added only once it holds one
										// value per column; index then restarts at 0 for the next
										// record.
										if (index == tableColumnsVector.size())
										{
											data.add(row);
											row = new ArrayList<Cell>();
											index = 0;
										}
									}
								}
								
								table.setData(data);
								table.setCellBordersColor(-1);
								// The sub-table starts 10 points below wherever the field/value
								// rows ended, possibly on a new page.
								table.setPosition(x+40.0f, y+point[1]+10.0f);
								if (tableColumnsVector.size() <= 12)
								{
									for (int i2=0; i2<tableColumnsVector.size(); i2++)
									{
										// Columns share the width equally: 8 columns in landscape
										// get 762 / 8 = 95.25 points each.
										table.setColumnWidth(i2, textColHeight/tableColumnsVector.size());
									}
								}
								else
								{
									table.setColumnWidth(0, textColHeight*0.45f);
									table.setColumnWidth(1, textColHeight*0.55f);
								}
								table.wrapAroundCellText();
								while(true) {
									point = xy(table.drawOn(page));
									if(!table.hasMoreData()) {
										table.resetRenderedPagesCount();
										break;
									}
									table.setPosition(x+40.0F, y+40.0F);
									if ((theMaxTableColumns > 6) && (theMaxTableColumns <= 12))
										page = new Page(pdf, A4.LANDSCAPE);
									else
										page = new Page(pdf, A4.PORTRAIT);
								}
								
								// Fresh table and list for the remaining fields; row is set to
								// null so the add after the switch skips it, because the "Table
								// items below" row was already added before the flush.
								table = new Table();
								data = new ArrayList<List<Cell>>();
								row = null;
							}
						}
						break;
					
					case 16: // location
						{
							if (formInstanceItem.getStringValue() != null && formInstanceItem.getStringValue().length() > 0)
								row.add(new Cell(font4, formInstanceItem.getStringValue()));
							else
								row.add(new Cell(font4, "Location is not set"));
						}
						break;

					case 17: // hidden data
						{
							if (formTemplateItem.getDefaultValue() != null)
								row.add(new Cell(font4, formTemplateItem.getDefaultValue()));
							else
								row.add(new Cell(font4, ""));
						}
						break;
				}
				// row is null only right after a table item has been flushed.
				if (row != null)
					data.add(row);
			}


			// data is empty only when the last field was a table item, since that branch leaves a
			// new empty list behind.
			if(data.size() > 0) {
				table.setData(data);
				table.setColumnWidth(0, textColHeight*0.45f);
				table.setColumnWidth(1, textColHeight*0.55f);
				table.setPosition(x+40.0F, y+point[1]+10.0f);
				table.wrapAroundCellText();
			}
			
			table.getNumberOfPages(page);
			// Same paging loop as for the sub-tables: continuation pages follow the orientation
			// chosen at the start.
			while(true) {
				point = xy(table.drawOn(page));
				if(!table.hasMoreData()) {
					table.resetRenderedPagesCount();
					break;
				}
				table.setPosition(x+40.0F, y+40.0F);
				if ((theMaxTableColumns > 6) && (theMaxTableColumns <= 12))
					page = new Page(pdf, A4.LANDSCAPE);
				else
					page = new Page(pdf, A4.PORTRAIT);
			}
		}

		// Closing finishes the document and writes the remaining output to the stream.
		pdf.close();
		
		// Only the bare name is returned; callers must resolve it against the external storage
		// directory.
		return filename;
	}
	
	/**
	 * Cell whose text is hard-wrapped at characterCount characters with WordUtils.wrap; its height
	 * grows with the number of wrapped lines and it paints its own borders and lines of text.
	 */
	public static class MultilineCell extends Cell {
		private final int characterCount;
		
		public MultilineCell(Font font, String text, int characterCount) {
			super(font, text);
			
			this.characterCount = characterCount;
		}
		
		@Override
		public String getText() {
			// Anything reading the text through this method gets the wrapped form with line
			// separators inserted.
			return WordUtils.wrap(super.getText(), characterCount);
		}
		
		@Override
		public float getHeight() {
			// Height is one body height per wrapped line plus top and bottom padding: three lines
			// give 3 times the body height plus both paddings, while empty or single-line text
			// gives one body height plus paddings.
			float height = font.getBodyHeight();
			
			String text = getText();
			
			if(text != null) {
				// WordUtils.wrap without a separator argument inserts the system line separator,
				// so splitting on the same property recovers the lines.
				String[] lines = text.split(System.getProperty("line.separator"));
				
				if(lines.length > 1) {
					return ((lines.length * height) + top_padding + bottom_padding);
				}
			}
			
			return (height + top_padding + bottom_padding);
		}
		
		@Override
		protected void paint(Page page, float x, float y, float w, float h) throws Exception {
			// Pen color and width are set before borders are stroked; no background is filled.
			page.setPenColor(this.getPenColor());
			page.setPenWidth(this.lineWidth);
			drawBorders(page, x, y, w, h);
			drawText(page, x, y, w);
		}
		
		private void drawBorders(Page page, float x, float y, float w, float h) throws Exception {
			// With all four borders on, one rectangle is drawn; otherwise each enabled edge is
			// stroked as its own path.
			if(getBorder(Border.LEFT) && getBorder(Border.RIGHT)
					&& getBorder(Border.TOP) && getBorder(Border.BOTTOM)) {
				page.drawRect(x, y, w, h);
			}
			else {
				if(getBorder(Border.TOP)) {
					page.moveTo(x, y);
					page.lineTo(x + w, y);
					page.strokePath();
				}
				
				if(getBorder(Border.BOTTOM)) {
					page.moveTo(x, y + h);
					page.lineTo(x + w, y + h);
					page.strokePath();
				}
				
				if(getBorder(Border.LEFT)) {
					page.moveTo(x, y);
					page.lineTo(x, y + h);
					page.strokePath();
				}
				
				if(getBorder(Border.RIGHT)) {
					page.moveTo(x + w, y);
					page.lineTo(x + w, y + h);
					page.strokePath();
				}
			}
		}
		
		private void drawText(Page page, float x, float y, float w) throws Exception {
			// Reads super.getText so the text is wrapped exactly once; calling the overridden
			// getText would wrap text that is already wrapped.
			String text = WordUtils.wrap(super.getText(), characterCount);
			String[] lines = text.split(System.getProperty("line.separator"));
			float xx = x + left_padding;
			// The first baseline sits one ascent below the top padding, and each following line
			// moves down by one body height.
			float yy = y + font.getAscent() + top_padding;
			for(String line : lines) {
				page.drawString(font, line, xx, yy);
				yy += font.getBodyHeight();
			}
		}
	}
}
