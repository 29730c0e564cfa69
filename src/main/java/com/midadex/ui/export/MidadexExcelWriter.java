package com.midadex.ui.export;

import com.midadex.navigation.ENEConnection;
import com.midadex.navigation.ENEException;
import com.midadex.navigation.ENEQueryException;
import com.midadex.navigation.HttpENEConnection;
import com.midadex.navigation.Navigation;
import com.midadex.navigation.PropertyContainer;
import com.midadex.ui.AdvancedENEQuery;
import com.midadex.ui.UnifiedProperty;
import com.midadex.ui.UnifiedPropertyMap;
import com.util.http.QueryHandler;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * 
 * A class used for exporting records from Midadex into an Excel file for export.
 * Supports both Bulk and Aggregate Bulk record iteration. When no keys are
 * given, it performs a full iteration through the records to discover what
 * properties and dimensions exist. Excel templates are also supported: the
 * template file is opened and a sheet labeled "Midadex Records" is added to it.
 * 
 */
public class MidadexExcelWriter {

	private String templatePath;
	
	/**
	 * An ArrayList that holds all of the keys that the user wants to
	 * export. It should be filled out with String type objects.
	 * If no keys are given, it is filled with all keys found in the records.
	 */
	private List<String> keepKeys;
	
	private QueryHandler queryH;
	
	/**
	 * The AdvancedENEQuery object. Its object should be set at configure time. 
	 */
	private AdvancedENEQuery query;

	private static final short defaultWidth = 6500;
	
	/**
	 * Creates the writer and configures it from the given query string.
	 */
	public MidadexExcelWriter(String queryString) throws ExportException {
		keepKeys = new ArrayList<String>();
		this.configure(queryString);
	}

	/**
	 * Call this method to configure the Exporter object before exporting.
	 * 
	 * @param queryString a queryString that needs 'eneHost' and 'enePort' as params,
	 *        optionally 'Ek' (keys separated by '|') and 'Et' (template path)
	 * 
	 * @throws ExportException if the host or port is missing or the query cannot be built
	 */
	public void configure(String queryString) throws ExportException {
		try {
			QueryHandler qh = new QueryHandler(queryString, "UTF-8");
			String eneHost = null;
			String enePort = null;
			if(qh.getParam("eneHost") != null) eneHost = qh.getParam("eneHost");
			if(qh.getParam("enePort") != null) enePort = qh.getParam("enePort");

			if(eneHost == null || enePort == null) {
				throw new ExportException("ENE_Host and ENE_Port must be specified " +
						"as context parameters in web.xml");
			}
			
			ENEConnection eneConnection = new HttpENEConnection(eneHost, enePort);
	
			qh.addParam("Se", "0");
			query = new AdvancedENEQuery(qh.toString(), eneConnection);
			query.setBulkThreshold(0); // Make sure to pull everything
			keepKeys = new ArrayList<String>();
			if(qh.getParam("Ek") != null) {
				StringTokenizer keytokens = new StringTokenizer(qh.getParam("Ek"), "|");
				while(keytokens.hasMoreTokens())
					keepKeys.add(keytokens.nextToken());
			}
			if(qh.getParam("Et") != null) {
				templatePath = qh.getParam("Et");
			}
			queryH = qh;
		}
		catch(ENEException ene) {
			throw new ExportException(ene.getMessage());
		}
	}

	public void writeExcel(OutputStream out) throws ExportException, IOException {
		try {
			Navigation nav = this.query.process().getResult(0).getNavigation();
			int rows = 0;
			if(queryH.getParam("Nu") != null)
				rows = (int)nav.getTotalNumAggrERecs();
			else 
				rows = (int)nav.getTotalNumERecs();
			if(rows > 65000)
				throw new ExportException("Excel cannot handle more the 65,000 rows.");

			Map<String, String> propNames = new HashMap<String, String>(200);
			Map<String, String> dimNames = new HashMap<String, String>(200);

			List<PropertyContainer> reclist = new ArrayList<PropertyContainer>(rows);

			// Fall back to the aggregate bulk iterator when there is no plain one
			Iterator bulkIterator = nav.getBulkERecIter();
			if(bulkIterator == null) bulkIterator = nav.getBulkAggrERecIter();
			Iterator recIter = null;

			if( keepKeys.isEmpty()) {
				// Read all records to collect the dimension and property names
				while(bulkIterator.hasNext()) {
					PropertyContainer record = (PropertyContainer)bulkIterator.next();
					UnifiedPropertyMap properties = new UnifiedPropertyMap(record);
					reclist.add(record);
					Iterator uPropIt = properties.entrySet().iterator();
					for (; uPropIt.hasNext();) {
						UnifiedProperty uProp = (UnifiedProperty) uPropIt.next();
						String name = (String)uProp.getKey();
						if (uProp.isDimension())
							dimNames.put(name, null);
						else propNames.put(name, null);
					}
				}
				Iterator keepIter = dimNames.keySet().iterator();				
				while(keepIter.hasNext()) {
					keepKeys.add((String)keepIter.next());
				}
				Iterator propIter = propNames.keySet().iterator();
				while(propIter.hasNext()) {
					keepKeys.add((String)propIter.next());
				}
				recIter = reclist.iterator();
			}
			else {
				recIter = bulkIterator;
			}
			
			// Start from the template workbook if one was given
			HSSFWorkbook workBook = new HSSFWorkbook();
			FileInputStream fis = null;
			if(this.templatePath != null) {
				fis = new FileInputStream(this.templatePath);
				workBook = new HSSFWorkbook(fis);
				fis.close();
			}

			if(workBook.getSheetIndex("Midadex Records") >= 0)
				workBook.removeSheetAt(workBook.getSheetIndex("Midadex Records"));
			
			HSSFSheet workSheet = workBook.createSheet("Midadex Records");
			HSSFCellStyle headerStyle = workBook.createCellStyle();
			headerStyle.setFillBackgroundColor((short) 22);

			HSSFFont font = workBook.createFont();
			font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);

			headerStyle.setFont(font);
			
			HSSFRow headerRow = workSheet.createRow(0);
			short counter = 0; 
			Iterator keyIt = keepKeys.iterator();

			while(keyIt.hasNext()) {
				String prop = (String)keyIt.next();
				workSheet.setColumnWidth(counter, MidadexExcelWriter.defaultWidth);
				HSSFCell headerCell = headerRow.createCell(counter);
				headerCell.setCellStyle(headerStyle);
				headerCell.setCellValue(prop);
				counter++;
			}
						
			int rowcount = 1;
			short colcount = 0;
			while(recIter.hasNext()) {
				PropertyContainer record = (PropertyContainer)recIter.next();
				UnifiedPropertyMap properties = new UnifiedPropertyMap(record);
				HSSFRow recordRow = workSheet.createRow(rowcount);
				Iterator colKeyIt = keepKeys.iterator();
				while( colKeyIt.hasNext() ) {
					HSSFCell recordCell = recordRow.createCell(colcount);
					String prop = (String)colKeyIt.next();
					if(properties.get(prop) == null)
						recordCell.setCellValue("");
					else 
						recordCell.setCellValue((String)properties.get(prop));
					colcount++;
				}
				rowcount++;
				colcount = 0;
			}
			workBook.write(out);
		}
		catch(ENEQueryException eqe) {
			throw new ExportException(eqe.getMessage());
		}
	}
}
