/*
 * Turns a report's book into a downloadable temp file. The two Excel entry points differ only in
 * the POI workbook type and the file suffix, and share one writer that copies the values of every
 * visible sheet cell by cell and, if asked, its merged blocks. The PDF entry point lays each
 * visible sheet out as rows of cell texts in equal-width columns within the page setup's margins.
 * Each entry point returns a new file from File.createTempFile that it does not delete, so the
 * caller owns the file and must remove it.
 */
package kd.bos.mservice.extreport.runtime.domain;

import com.dornemex.cosmic.ctrl.extcommon.variant.Variant;
import com.dornemex.cosmic.ctrl.kds.model.struct.Book;
import com.dornemex.cosmic.ctrl.kds.model.struct.Cell;
import com.dornemex.cosmic.ctrl.kds.model.struct.CellBlock;
import com.dornemex.cosmic.ctrl.kds.model.struct.MergeBlocks;
import com.dornemex.cosmic.ctrl.kds.model.struct.Sheet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.mservice.extreport.old.analysis.web.pagesetup.PageSetup;
import kd.bos.mservice.extreport.old.rpts.tobi.man.ReportImpl;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Writes the report's book (its visible sheets, cell values) to a local temp file: Excel 97 or 2007 workbooks,
 * with the merged blocks when asked, or a PDF whose pages hold the cell texts in a grid.
 */
public class ExportDomain {

	/**
	 * Converts millimetres from the page setup to PDF points (1/72 inch): 72 / 25.4 ≈ 2.835, so a
	 * sheet 210 mm wide becomes about 595.3 points.
	 */
	private static final float POINTS_PER_MM = 72f / 25.4f;

	/**
	 * Point size of every drawn text; it also fixes the row height (9 × 1.6 = 14.4 points) and
	 * scales the glyph widths in fit.
	 */
	private static final float FONT_SIZE = 9f;

	/**
	 * Tried in order by loadFont; the first path that names an existing file gives an embedded
	 * font that can show far more characters than the standard fallback.
	 */
	private static final String[] FONT_FILES = { "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf", "/usr/share/fonts/dejavu/DejaVuSans.ttf" };

	public File exportToXsl(ReportImpl reportImpl, boolean isMegerExport) throws IOException {
		return exportToExcel(new HSSFWorkbook(), reportImpl.getBook(), isMegerExport, ".xls");
	}

	public File exportToXlsx(ReportImpl reportImpl, boolean isMegerExport) throws IOException {
		return exportToExcel(new XSSFWorkbook(), reportImpl.getBook(), isMegerExport, ".xlsx");
	}

	/**
	 * Closes the workbook in every case, including when writing fails; the temp file is only
	 * created after all sheets are built, so a failure while copying cells leaves no file behind.
	 */
	private File exportToExcel(Workbook workbook, Book book, boolean isMegerExport, String suffix) throws IOException {
		try {
			// One date style is made per workbook and shared by every date cell, because a
			// workbook holds a limited number of cell styles and one style per cell could run past
			// that limit.
			CellStyle dateStyle = workbook.createCellStyle();
			dateStyle.setDataFormat(workbook.getCreationHelper().createDataFormat().getFormat("yyyy-mm-dd hh:mm:ss"));
			for (Sheet sheet : visibleSheets(book)) {
				org.apache.poi.ss.usermodel.Sheet target = workbook.createSheet(sheet.getSheetName());
				for (int r = 0; r <= sheet.getMaxRowIndex(); r++) {
					// The POI row is made lazily, on the first non-null value, so rows without
					// values stay absent from the output.
					Row row = null;
					for (int c = 0; c <= sheet.getMaxColIndex(); c++) {
						Cell cell = sheet.getCell(r, c, false);
						// Variant values are unwrapped first so that the type checks below see the
						// plain Java value.
						Object value = cell == null ? null : plain(cell.getValue());
						if (value == null) {
							continue;
						}
						if (row == null) {
							row = target.createRow(r);
						}
						org.apache.poi.ss.usermodel.Cell out = row.createCell(c);
						// Every Number is written as a double, since POI stores numeric cells as
						// doubles; anything that is not a number, date or boolean is written as
						// its toString text.
						if (value instanceof Number) {
							out.setCellValue(((Number) value).doubleValue());
						} else if (value instanceof Date) {
							out.setCellValue((Date) value);
							out.setCellStyle(dateStyle);
						} else if (value instanceof Boolean) {
							out.setCellValue(((Boolean) value).booleanValue());
						} else {
							out.setCellValue(value.toString());
						}
					}
				}
				MergeBlocks merger = sheet.getMerger(false);
				// The export flag is part of the loop condition, so with the flag off, or with no
				// merger, no region is added.
				for (int i = 0; isMegerExport && merger != null && i < merger.size(); i++) {
					CellBlock block = merger.getBlock(i);
					// Only blocks covering more than one cell become merged regions: rows 2–2 with
					// columns 1–3 is merged, while rows 2–2 with columns 1–1 is skipped because it
					// merges nothing.
					if (block.getRow2() > block.getRow() || block.getCol2() > block.getCol()) {
						target.addMergedRegion(new CellRangeAddress(block.getRow(), block.getRow2(), block.getCol(), block.getCol2()));
					}
				}
			}
			// Keeps at least one sheet in the written workbook when the book has no sheets or all
			// of them are hidden.
			if (workbook.getNumberOfSheets() == 0) {
				workbook.createSheet();
			}
			File file = File.createTempFile("extreport", suffix);
			OutputStream out = new FileOutputStream(file);
			try {
				workbook.write(out);
			} finally {
				out.close();
			}
			return file;
		} finally {
			workbook.close();
		}
	}

	/**
	 * Loads the font into the document and works out the page geometry once from the page setup.
	 * Each visible sheet then starts on a fresh page of that size.
	 */
	public File exportToPdf(ReportImpl reportImpl, PageSetup pageSetup) throws IOException {
		PDDocument document = new PDDocument();
		try {
			PDFont font = loadFont(document);
			// The PDF origin is the bottom left, so top is measured down from the page height: a
			// 297 mm page with 10 mm top and bottom margins gives height ≈ 841.9, top ≈ 813.5 and
			// bottom ≈ 28.3 points.
			float width = pageSetup.getPaperSizeWidth() * POINTS_PER_MM;
			float height = pageSetup.getPaperSizeHeight() * POINTS_PER_MM;
			float left = pageSetup.getPaperMaginLeft() * POINTS_PER_MM;
			float right = width - pageSetup.getPaperMaginRight() * POINTS_PER_MM;
			float top = height - pageSetup.getPaperMaginTop() * POINTS_PER_MM;
			float bottom = pageSetup.getPaperMaginBottom() * POINTS_PER_MM;
			// With 14.4-point rows, the A4 example above fits floor((813.5 − 28.3) / 14.4) = 54
			// rows per page.
			float lineHeight = FONT_SIZE * 1.6f;
			for (Sheet sheet : visibleSheets(reportImpl.getBook())) {
				int cols = sheet.getMaxColIndex() + 1;
				// Every column gets the same width, whatever its width in the sheet: 190 mm
				// between the margins and 10 columns gives about 53.9 points each. A sheet that
				// reports no columns gets one full-width slot, so the division never uses zero or
				// a negative count.
				float colWidth = cols <= 0 ? right - left : (right - left) / cols;
				PDPageContentStream content = null;
				// Starting just below the bottom margin makes the first row open a page. Each
				// sheet therefore begins on a new page, and content is set before any text is
				// drawn.
				float y = bottom - 1;
				try {
					for (int r = 0; r <= sheet.getMaxRowIndex(); r++) {
						// A new page is opened when the next row would fall below the bottom
						// margin; the previous page's stream is closed first, because a page's
						// content is only finished on close.
						if (y - lineHeight < bottom) {
							if (content != null) {
								content.close();
							}
							PDPage page = new PDPage(new PDRectangle(width, height));
							document.addPage(page);
							content = new PDPageContentStream(document, page);
							content.setFont(font, FONT_SIZE);
							y = top;
						}
						// y is the row's baseline, lowered one line before drawing, so the first
						// row of a page sits a full line below top.
						y -= lineHeight;
						for (int c = 0; c < cols; c++) {
							Cell cell = sheet.getCell(r, c, false);
							// The cell's displayed text is drawn, not its raw value; empty cells
							// draw nothing.
							String text = cell == null ? "" : cell.getText();
							if (text.isEmpty()) {
								continue;
							}
							content.beginText();
							content.newLineAtOffset(left + c * colWidth, y);
							// The text is cut to two points less than the column width so that
							// neighbouring columns do not touch.
							content.showText(fit(font, text, colWidth - 2));
							content.endText();
						}
					}
				} finally {
					// Closing here also finishes the sheet's last page when a later row throws.
					if (content != null) {
						content.close();
					}
				}
			}
			// A document with no pages gets one blank page of the paper size, so the saved PDF
			// always has a page.
			if (document.getNumberOfPages() == 0) {
				document.addPage(new PDPage(new PDRectangle(width, height)));
			}
			File file = File.createTempFile("extreport", ".pdf");
			document.save(file);
			return file;
		} finally {
			document.close();
		}
	}

	/**
	 * Keeps the book's order and leaves out sheets flagged hidden; both the Excel and PDF exports
	 * use it, so their sheet sets match.
	 */
	private static List<Sheet> visibleSheets(Book book) {
		List<Sheet> sheets = new ArrayList<Sheet>();
		for (int i = 0; i < book.getSheetCount(); i++) {
			if (!book.getSheet(i).isHide()) {
				sheets.add(book.getSheet(i));
			}
		}
		return sheets;
	}

	/**
	 * Only one level of Variant is unwrapped; any other value, including null, passes through
	 * unchanged.
	 */
	private static Object plain(Object value) {
		return value instanceof Variant ? ((Variant) value).getValue() : value;
	}

	/**
	 * Helvetica is one of the standard 14 PDF fonts and needs no file, so it serves when no listed
	 * font file exists; it covers far fewer characters, and fit replaces the rest.
	 */
	private static PDFont loadFont(PDDocument document) throws IOException {
		for (String path : FONT_FILES) {
			File file = new File(path);
			if (file.isFile()) {
				return PDType0Font.load(document, file);
			}
		}
		return PDType1Font.HELVETICA;
	}

	/**
	 * Characters the font cannot show become '?'; the text is cut to the column width.
	 */
	private static String fit(PDFont font, String text, float width) throws IOException {
		// Each character's width is its glyph width in thousandths of the font size: a glyph 500
		// units wide at 9 points takes 500 / 1000 × 9 = 4.5 points. Characters are added until the
		// next one would pass the width, so the text is cut, not wrapped or marked.
		StringBuilder sb = new StringBuilder();
		float used = 0;
		for (int i = 0; i < text.length(); i++) {
			// Control characters such as tabs and line breaks become spaces, because showText
			// cannot draw them.
			String ch = Character.isISOControl(text.charAt(i)) ? " " : String.valueOf(text.charAt(i));
			float w;
			try {
				w = font.getStringWidth(ch) / 1000 * FONT_SIZE;
			} catch (IllegalArgumentException e) {
				ch = "?";
				w = font.getStringWidth(ch) / 1000 * FONT_SIZE;
			}
			if (used + w > width) {
				break;
			}
			sb.append(ch);
			used += w;
		}
		return sb.toString();
	}
}
