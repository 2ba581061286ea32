/*
 * Turns a report template into a filled book. prepare gathers the template's parameters into
 * allUnionParam, and execute then fills them with the given values or their defaults;
 * executeSubReport builds its parameter map from the caller's maps instead. Both go through run,
 * which unpacks a fresh copy of the packed book, runs every data set with the same parameter map,
 * reads each result into memory and resolves the field references on every sheet. The result
 * replaces the book held here; until a run, getBook unpacks the template lazily.
 */
package kd.bos.mservice.extreport.runtime.domain;

import com.dornemex.bos.datawizard.edd.ctrlreport.datasetfactory.ExtendReportFactory;
import com.dornemex.bos.datawizard.edd.ctrlreport.datasetfactory.IExtendReport;
import com.dornemex.bos.datawizard.edd.ctrlreport.model.ExtBizData;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.data.DesignParameter;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.exception.CtrlReportException;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.model.RunReportParam;
import com.dornemex.bos.extreport.manage.model.ExtReportBO;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.cosmic.ctrl.kds.exec.ExecutionContext;
import com.dornemex.cosmic.ctrl.kds.expans.model.data.ExtDataSet;
import com.dornemex.cosmic.ctrl.kds.expans.model.data.ExtDataSetManager;
import com.dornemex.cosmic.ctrl.kds.expans.model.data.IParameter;
import com.dornemex.cosmic.ctrl.kds.io.BookIOUtil;
import com.dornemex.cosmic.ctrl.kds.model.struct.Book;
import com.dornemex.cosmic.ctrl.kds.model.struct.Cell;
import com.dornemex.cosmic.ctrl.kds.model.struct.Sheet;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs a report: the parameter values given for its data sets are checked and applied, each data
 * set of the book runs, and the book is filled from the results. A cell holding "=alias.field"
 * takes that field of the data set with that alias, row by row downward from the cell.
 */
public class WebParamAdapter {

	/**
	 * Group 1 is the alias up to the first dot and group 2 is the rest: "=sales.amount" gives
	 * sales and amount, and "=a.b.c" gives a and b.c. A value without a leading = or without a dot
	 * is not a reference.
	 */
	private static final Pattern FIELD_REF = Pattern.compile("^=([^.]+)\\.(.+)$");

	/**
	 * Passed to each data set run and to the execution context; it is the only constructor
	 * argument kept.
	 */
	private final QingContext ctx;
	private ExtReportBO extReportBO;
	/**
	 * The last run's result, or the template unpacked by getBook; setExtReportBO clears it when
	 * the template changes.
	 */
	private Book book;
	/**
	 * Filled by prepare or setAllUnionParam. execute sets each entry's current value, so a run's
	 * values stay on these objects afterwards.
	 */
	private List<DesignParameter> allUnionParam;

	public WebParamAdapter(QingContext ctx, IDBExcuter dbExcuter, String extReportID) {
		this.ctx = ctx;
	}

	/**
	 * The report's template (packed book). The book shown before any run is the template.
	 */
	public void setExtReportBO(ExtReportBO extReportBO) {
		this.extReportBO = extReportBO;
		// Dropping the book makes getBook unpack the new template on next use, instead of
		// returning a book built from the old one.
		this.book = null;
	}

	public void setBook(Book book) {
		this.book = book;
	}

	public Book getBook() throws IOException {
		// Null when neither a book nor a template is set.
		if (book == null && extReportBO != null) {
			book = BookIOUtil.unpack(extReportBO.getData());
		}
		return book;
	}

	public List<DesignParameter> getAllUnionParam() {
		return allUnionParam;
	}

	public void setAllUnionParam(List<DesignParameter> allUnionParam) {
		this.allUnionParam = allUnionParam;
	}

	/**
	 * Collects the parameters of all data sets of the template, each name once.
	 */
	@SuppressWarnings("unchecked")
	public void prepare() throws IOException, CtrlReportException {
		// Unpacks a separate copy, so the book held here is not touched; extReportBO must be set
		// before this call.
		Book template = BookIOUtil.unpack(extReportBO.getData());
		ExtDataSetManager manager = template.getDataSetManager();
		ExtDataSet[] dataSets = new ExtDataSet[manager.size()];
		for (int i = 0; i < dataSets.length; i++) {
			dataSets[i] = manager.getAt(i);
		}
		// The execution context gets this adapter's context before the parameters are collected
		// from it.
		ExecutionContext context = manager.getExecutionContext();
		context.setContext(ctx);
		List<DesignParameter> params = new ArrayList<DesignParameter>();
		RunReportParam.cacheDbSourceModel(context, dataSets, params, null);
		allUnionParam = params;
	}

	public void preapareForSubReport() throws IOException, CtrlReportException {
		prepare();
	}

	/**
	 * Data set alias to the id of the stored data set it reads (the define's DbSourceID).
	 */
	public Map<String, String> getSqlDbMap() throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		// The template is unpacked on each call. When two data sets share an alias, the later one
		// wins; a define without DbSourceID maps its alias to null.
		ExtDataSetManager manager = BookIOUtil.unpack(extReportBO.getData()).getDataSetManager();
		for (int i = 0; i < manager.size(); i++) {
			ExtDataSet ds = manager.getAt(i);
			map.put(ds.getAlias(), RunReportParam.splitDefineToMap(ds.getDefine()).get("DbSourceID"));
		}
		return map;
	}

	/**
	 * Runs the template with the given values (parameter name to value; several values joined by
	 * "0xx1xx") and their display texts. A parameter without a value takes its default.
	 */
	public void execute(Map<String, String> paramMap, Map<String, String> aliasMap, String paramCacheId) throws Exception {
		// Parameters are keyed by name. Without prepare or setAllUnionParam the map stays empty,
		// and the template runs without parameters.
		Map<String, DesignParameter> runParams = new HashMap<String, DesignParameter>();
		if (allUnionParam != null) {
			for (DesignParameter dp : allUnionParam) {
				String value = paramMap == null ? null : paramMap.get(dp.getName());
				// A missing key and a key with a null value both fall back to the default; an
				// empty string is kept as given.
				if (value == null) {
					value = dp.getDefaultValue();
				}
				// The value is checked against its parameter before it is stored and passed to the
				// run.
				RunReportParam.isValidInput(dp, value);
				dp.setCurentValue(value);
				dp.setCurentValueAlias(aliasMap == null ? null : aliasMap.get(dp.getName()));
				runParams.put(dp.getName(), dp);
			}
		}
		// The run starts from the packed template, not from the book held now, so nothing from an
		// earlier run carries over.
		book = run(extReportBO.getData(), runParams);
	}

	/**
	 * Runs a sub-report from its packed book: the link's parameter values first, then the given
	 * list parameters.
	 */
	public Book executeSubReport(Map<String, IParameter> params, Map<String, DesignParameter> mapDesignParam, byte[] bookData)
			throws Exception {
		// Copied so that the caller's map is not changed; a list parameter with the same name
		// replaces the linked one.
		Map<String, DesignParameter> runParams = new HashMap<String, DesignParameter>(mapDesignParam);
		if (params != null) {
			for (IParameter p : params.values()) {
				DesignParameter dp = new DesignParameter();
				dp.setName(p.getName());
				// Only the name and the value are set on these new parameters; the value is its
				// toString text, so the Integer 12 becomes "12", and null stays null.
				dp.setCurentValue(p.getValue() == null ? null : p.getValue().toString());
				runParams.put(p.getName(), dp);
			}
		}
		book = run(bookData, runParams);
		return book;
	}

	/**
	 * Results are keyed by alias, so a later data set with the same alias replaces an earlier
	 * result. Every row of every data set is held in memory before any sheet is filled.
	 */
	private Book run(byte[] template, Map<String, DesignParameter> runParams) throws Exception {
		Book result = BookIOUtil.unpack(template);
		ExtDataSetManager manager = result.getDataSetManager();
		Map<String, DataRows> data = new HashMap<String, DataRows>();
		for (int i = 0; i < manager.size(); i++) {
			ExtDataSet ds = manager.getAt(i);
			IExtendReport extendReport = ExtendReportFactory.getExtendReport(ctx, ds.getDefine());
			ExtBizData bizData = new ExtBizData();
			bizData.setParams(runParams);
			bizData.execute(extendReport, 0, -1);
			data.put(ds.getAlias(), DataRows.read(bizData.getRs()));
		}
		// Every sheet, hidden ones included, is filled from the same results.
		for (int s = 0; s < result.getSheetCount(); s++) {
			fill(result.getSheet(s), data);
		}
		return result;
	}

	/**
	 * References are collected before any cell is written, so the iterator never meets cells the
	 * fill creates. For example, "=sales.amount" at row 3, column 2 with 4 result rows writes rows
	 * 3 to 6 of column 2, each copying the reference cell's SSA, and the first value replaces the
	 * reference itself.
	 */
	private static void fill(Sheet sheet, Map<String, DataRows> data) {
		List<Cell> refCells = new ArrayList<Cell>();
		Sheet.ICellsIterator it = sheet.getCellsIterator(0, 0, sheet.getMaxRowIndex(), sheet.getMaxColIndex(), false, false);
		while (it.hasNext()) {
			Cell cell = (Cell) it.next();
			if (cell.getValue() instanceof String && FIELD_REF.matcher((String) cell.getValue()).matches()) {
				refCells.add(cell);
			}
		}
		for (Cell cell : refCells) {
			Matcher m = FIELD_REF.matcher((String) cell.getValue());
			m.matches();
			DataRows rows = data.get(m.group(1));
			int col = rows == null ? -1 : rows.indexOf(m.group(2));
			// An unknown alias or field clears the cell, so no "=alias.field" text is left
			// showing.
			if (col < 0) {
				cell.setValue(null);
				continue;
			}
			for (int r = 0; r < rows.rows.size(); r++) {
				// Cells below are created when missing and overwritten when present, replacing
				// whatever they held.
				Cell target = r == 0 ? cell : sheet.getCell(cell.getRow() + r, cell.getCol(), true);
				target.setSSA(cell.getSSA());
				target.setValue(rows.rows.get(r)[col]);
			}
			// With zero rows the loop wrote nothing and the reference text would remain, so it is
			// cleared here.
			if (rows.rows.isEmpty()) {
				cell.setValue(null);
			}
		}
	}

	/**
	 * An in-memory copy of one result set: its column labels and its rows in order, each row an
	 * array indexed like labels.
	 */
	private static class DataRows {
		private final List<String> labels = new ArrayList<String>();
		private final List<Object[]> rows = new ArrayList<Object[]>();

		/**
		 * A null result set gives an empty copy. The result set is closed in every case, including
		 * when reading fails.
		 */
		static DataRows read(ResultSet rs) throws SQLException {
			DataRows d = new DataRows();
			if (rs == null) {
				return d;
			}
			try {
				ResultSetMetaData md = rs.getMetaData();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					// Labels come from getColumnLabel, so references must name a column's alias
					// from the query.
					d.labels.add(md.getColumnLabel(i));
				}
				while (rs.next()) {
					Object[] row = new Object[d.labels.size()];
					for (int i = 0; i < row.length; i++) {
						row[i] = rs.getObject(i + 1);
					}
					d.rows.add(row);
				}
			} finally {
				rs.close();
			}
			return d;
		}

		/**
		 * The match ignores case and the first matching label wins, so "AMOUNT" finds a column
		 * labelled amount; when none matches it returns -1.
		 */
		int indexOf(String field) {
			for (int i = 0; i < labels.size(); i++) {
				if (labels.get(i).equalsIgnoreCase(field)) {
					return i;
				}
			}
			return -1;
		}
	}
}
