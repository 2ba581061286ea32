/*
 * Turns a spreadsheet Book model into what a web report view receives: the names and tab colors of
 * visible sheets, and for each row a list of CellModel objects. buildCell is the main path. For
 * each column it reads the Book cell, or the sheet's display style when no cell exists, and fills
 * in the value, CSS style and border, links, tree state and diagonal header. Report links come
 * from the cell's hyperlink formula, whose alias and parameters are evaluated against the cell's
 * ExtProps and then copied into HyperLink objects. Merged cells get a border style rebuilt from
 * the borders around the whole merge block.
 */
package kd.bos.mservice.extreport.old.rpts.web.util;

import com.dornemex.bos.datawizard.edd.ctrlreport.model.CtrlReportUtil;
import com.dornemex.bos.datawizard.edd.web.filter.DataType;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.cosmic.ctrl.ext.rd.celltree.TreeCellUtil;
import com.dornemex.cosmic.ctrl.extcommon.variant.Variant;
import com.dornemex.cosmic.ctrl.kdf.util.render.splitrectangle.TriangleInfo;
import com.dornemex.cosmic.ctrl.kdf.util.style.ShareStyleAttributes;
import com.dornemex.cosmic.ctrl.kdf.util.style.Style;
import com.dornemex.cosmic.ctrl.kdf.util.style.StyleAttributes;
import com.dornemex.cosmic.ctrl.kdf.util.style.StyleParser;
import com.dornemex.cosmic.ctrl.kdf.util.style.Styles;
import com.dornemex.cosmic.ctrl.kds.expans.model.ExtConst;
import com.dornemex.cosmic.ctrl.kds.expans.model.ExtProps;
import com.dornemex.cosmic.ctrl.kds.expans.model.collection.SortedExtPropFormulasArray;
import com.dornemex.cosmic.ctrl.kds.expans.model.data.ETTargets;
import com.dornemex.cosmic.ctrl.kds.expans.model.data.ExtTransitionTarget;
import com.dornemex.cosmic.ctrl.kds.expans.model.data.HyperlinkCalculableProps;
import com.dornemex.cosmic.ctrl.kds.expans.model.data.ICalculableProps;
import com.dornemex.cosmic.ctrl.kds.expans.model.data.ParameterImpl;
import com.dornemex.cosmic.ctrl.kds.expans.model.innerlink.exec.ChartInnerLinkExec;
import com.dornemex.cosmic.ctrl.kds.expans.model.innerlink.model.ChartDataItemInfo;
import com.dornemex.cosmic.ctrl.kds.expans.model.innerlink.model.InnerLinkTargets;
import com.dornemex.cosmic.ctrl.kds.expans.model.innerlink.model.InnerLinkTransitionTarget;
import com.dornemex.cosmic.ctrl.kds.io.htm.serial.Variant2String;
import com.dornemex.cosmic.ctrl.kds.model.struct.Book;
import com.dornemex.cosmic.ctrl.kds.model.struct.Cell;
import com.dornemex.cosmic.ctrl.kds.model.struct.CellBlock;
import com.dornemex.cosmic.ctrl.kds.model.struct.DiagonalHeader;
import com.dornemex.cosmic.ctrl.kds.model.struct.Row;
import com.dornemex.cosmic.ctrl.kds.model.struct.Sheet;
import com.dornemex.cosmic.ctrl.kds.model.struct.borders.Border;
import com.dornemex.cosmic.ctrl.kds.model.struct.borders.Borders;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.mservice.extreport.old.rpts.tobi.man.SheetImpl;
import kd.bos.mservice.extreport.old.rpts.web.model.BorderStyle;
import kd.bos.mservice.extreport.old.rpts.web.model.CellModel;
import kd.bos.mservice.extreport.old.rpts.web.model.CellTree;
import kd.bos.mservice.extreport.old.rpts.web.model.Diagonal;
import kd.bos.mservice.extreport.old.rpts.web.model.HyperLink;
import kd.bos.mservice.extreport.old.rpts.web.model.ParamValue;
import kd.bos.mservice.extreport.old.rpts.web.vo.TableInfo;

public class ReportBookHelper {
    /**
     * Private so this static-only class cannot be instantiated.
     */
    private ReportBookHelper() {
    }

    /**
     * Keeps only sheets that are non-null and not hidden, in book order. collectSheetsColor
     * applies the same filter, so entry i of both lists describes the same sheet.
     */
    public static List<String> collectSheetsInfo(Book book) {
        Sheet sheet = null;
        int count = book.getSheetCount();
        List<String> sheetList = new ArrayList(count);
        for (int index = 0; index < count; index++) {
            sheet = book.getSheet(index);
            if ((null != sheet) && !sheet.isHide()) {
                sheetList.add(sheet.getSheetName());
            }
        }
        return sheetList;
    }

    /**
     * Adds one entry per visible sheet, using an empty string when the sheet has no tab color, so
     * this list stays aligned with collectSheetsInfo.
     */
    public static List<String> collectSheetsColor(Book book) {
        Sheet sheet = null;
        int count = book.getSheetCount();
        List<String> colorList = new ArrayList(count);
        for (int index = 0; index < count; index++) {
            sheet = book.getSheet(index);
            if ((null != sheet) && !sheet.isHide()) {
                Color color = sheet.getTabColor();
                if (color != null)
                    colorList.add(StyleParser.colorToHex(color));
                else {
                    colorList.add("");
                }
            }
        }
        return colorList;
    }

    /**
     * Returns null at the first missing level: no ExtProps, no formula array, or no hyperlink
     * formula entry.
     */
    public static HyperlinkCalculableProps getHyperLink(Cell cell) {
        ExtProps ep = cell.getExtProps(false);
        if (ep == null) {
            return null;
        }
        SortedExtPropFormulasArray formulas = ep.getFormulas(false);
        if (formulas == null) {
            return null;
        }
        ICalculableProps prop = formulas.get(ExtConst.FORMULA_HYPERLINK);
        if (prop == null) {
            return null;
        }
        // The entry under FORMULA_HYPERLINK is cast directly, so any other ICalculableProps type
        // stored there would throw ClassCastException.
        return (HyperlinkCalculableProps) prop;
    }

    /**
     * A model is built only for columns that hold a Book cell or have a non-empty display style,
     * so the list can be shorter than colCount. Each model records its column through setCol; for
     * example, with colCount 4 and only columns 0 and 3 populated, two models are returned with
     * col 0 and col 3.
     */
    public static List<CellModel> buildCell(Row row, int colCount, SheetImpl sheetModel, TableInfo tableModel, QingContext ctx) {
        List cellList = new ArrayList();

        for (int i = 0; i < colCount; i++) {
            Cell bookCell = row.getCell(i, false);
            if (bookCell == null) {
                CellModel cell = new CellModel();
                Style s = row.getSheet().getCellDisplayStyle(row.getRow(), i);
                // A missing cell whose display style is null or empty produces no model at all.
                if ((s == null) || (s.isEmpty())) {
                    continue;
                }

                // A missing but styled column gets a model that carries only style, border, column
                // and an empty value.
                cell.setStyle(StyleToCss.getCssStyle(s));
                cell.setBorder(StyleToCss.getCssBorder(s));
                cell.setCol(i);
                cellList.add(cell);
                cell.setValue("");
            } else {
                CellModel cell = new CellModel();
                HyperlinkCalculableProps hyperLinkCalProps = ReportBookHelper.getHyperLink(bookCell);
                // Formula-based links are used only when the cell style is underlined. Otherwise,
                // or when there is no hyperlink formula, the cell's plain hyperlink is checked
                // instead.
                if ((hyperLinkCalProps != null) && (bookCell.getStyle().isUnderline())) {
                    // The targets map is keyed by link kind. Both the "EXTRPT" and "EXT_INNER"
                    // entries are checked independently, so one cell can carry report links and an
                    // inner link.
                    HashMap tars = hyperLinkCalProps.getTargets();
                    ETTargets repTars = (ETTargets) tars.get("EXTRPT");
                    if (repTars != null) {
                        buildRptHyperlink(ctx, repTars, bookCell, cell);
                    }
                    InnerLinkTargets innerTars = (InnerLinkTargets) tars.get("EXT_INNER");
                    if (innerTars != null) {
                        buildInnerLink(innerTars, bookCell, cell);
                    }
                } else if (bookCell.getHyperLink() != null) {
                    String linkTo = bookCell.getHyperLink().getLinkTo();
                    // The text between '#' and the last '!' is the sheet name, without its quotes
                    // when quoted. "#'Sheet1'!A1" and "#Sheet1!A1" both yield "Sheet1".
                    int start = linkTo.indexOf('#');
                    int end = linkTo.lastIndexOf('!');
                    // A sheet name is set only when a '#' appears before the last '!'; a link
                    // missing either character sets none.
                    if ((start >= 0) && (end > start)) {
                        String sheetName = linkTo.substring(start + 1, end);
                        if ((sheetName.length() > 1) && sheetName.startsWith("'") && sheetName.endsWith("'")) {
                            sheetName = sheetName.substring(1, sheetName.length() - 1);
                        }
                        cell.setLinkTo(sheetName);
                    }
                    // setLinkTo runs after the sheet-name step, so a "callTo:" link replaces any
                    // name found there with the whole link text.
                    if (linkTo.startsWith("callTo:")) {
                        cell.setLinkTo(linkTo);
                    }
                }

                // buildCellTree can return null, and then the model carries no tree data.
                if (sheetModel.isTree()) {
                    CellTree cellTree = buildCellTree(bookCell, sheetModel);
                    cell.setCellTree(cellTree);
                }

                DiagonalHeader dh = bookCell.getDiagonalHeader();
                if (dh != null) {
                    Diagonal dg = new Diagonal();

                    // Spans are end minus start; for example, a header from column 2 to column 4
                    // gives crossColSum 2.
                    dg.setCrossColSum(dh.getCol2() - dh.getCol());
                    dg.setCrossRowSum(dh.getRow2() - dh.getRow());


                    dg.setLinkToCols(dh.getColOffs());
                    dg.setLinkToRows(dh.getRowOffs());

                    // Adds one triangle per TriangleInfo, in index order. Its slash style is the
                    // left border of that triangle's own style.
                    for (int j = 0; j < dh.size(); j++) {
                        TriangleInfo tInfo = dh.getTriangleInfo(j);
                        Diagonal.Triangle ta = new Diagonal.Triangle();
                        ta.setText(tInfo.getText());
                        ta.setLean(tInfo.isLean());
                        Style style = tInfo.getStyle();
                        if (style != null) {
                            ta.setStyle(StyleToCss.getCssStyle(style));
                            BorderStyle bStyle = StyleToCss.getCssBorder(style);

                            ta.setSlashStyle(bStyle.getLeft());
                        }
                        dg.addTriangle(ta);
                    }
                    cell.setDiagonal(dg);
                } else {
                    // Cells with a diagonal header get no value; their text is carried by the
                    // triangles.
                    cell.setValue(bookCell.getText());
                }
                cell.setStyle(StyleToCss.getCssStyle(bookCell.getStyle()));
                CellBlock mergeBlock = bookCell.getMerge(true);
                // Unmerged cells, and cells with isExtendMerge set, use their own style's borders.
                // Other merged cells use borders rebuilt from the edges of the whole merge block,
                // while the non-border style still comes from the cell itself.
                if ((mergeBlock == null) || (bookCell.isExtendMerge())) {
                    cell.setBorder(StyleToCss.getCssBorder(bookCell.getStyle()));
                } else {
                    cell.setBorder(StyleToCss.getCssBorder(getMergeBlockBorderStyle(bookCell, mergeBlock)));
                }

                cell.setCol(i);
                cellList.add(cell);
            }
        }

        return cellList;
    }

    /**
     * Passes a null ChartDataItemInfo into the public overload, since a plain cell has no chart
     * data item.
     */
    private static void buildRptHyperlink(QingContext ctx, ETTargets repTars, Cell bookCell, CellModel cell) {
        ChartDataItemInfo dataItemInfo = null;
        List<HyperLink> links = buildRptHyperlink(ctx, repTars, bookCell, dataItemInfo);
        cell.addHyperLink(links);
    }

    /**
     * Builds one HyperLink per ETTargets target, in list order. Each link gets the report id,
     * name, path, alias and domain, a default flag, and one ParamValue per entry in the target's
     * parameter map.
     */
    public static List<HyperLink> buildRptHyperlink(QingContext ctx, ETTargets repTars, Cell bookCell, ChartDataItemInfo dataItemInfo) {
        List<HyperLink> links = new ArrayList(10);
        List targets = repTars.getTargets();
        ExtProps ep = bookCell.getExtProps(false);
        for (Iterator it = targets.iterator(); it.hasNext(); ) {
            ExtTransitionTarget target = (ExtTransitionTarget) it.next();

            // A non-null alias result is written back into the target's own report props, so the
            // target object itself is changed, not only the link built here.
            Object obj = ep.executeCalculableProps(target.getReportProps().getCalculableProps());
            if (obj != null) {
                target.getReportProps().setAlias(obj.toString());
            }

            String reportId = target.getReportProps().getId();
            String reportName = target.getReportProps().getName();
            String systemId = target.getReportProps().getPath();
            String alias = target.getReportProps().getAlias();
            String domain = target.getReportProps().getDomain();
            // The default link is identified by reference identity with the ETTargets default
            // target.
            boolean isDefault = repTars.getDefaultTarget() == target;

            List<ParamValue> paramValues = new ArrayList(10);
            String snapshotHyperlink = (String) bookCell.getUserObjectValue("EXT_HYPERLINK_TARGET_VALUE");
            Map params = target.getParameters();

            // The target's parameter map goes through executeParams and then executeChartParams
            // before its values are read below, so the conversion sees whatever those calls leave
            // in the map.
            ep.executeParams(params);

            ChartInnerLinkExec.executeChartParams(params, dataItemInfo);
            for (Iterator paramIter = params.keySet().iterator(); paramIter.hasNext(); ) {
                ParamValue paramValue = new ParamValue();
                String key = paramIter.next().toString();
                ParameterImpl param = (ParameterImpl) params.get(key);


                // The enum name in lower case becomes the data type string; for example, DateTime
                // gives "datetime".
                DataType dataTypeEnum = DataType.get(param.getDataType());
                String dataType = dataTypeEnum.name().toLowerCase();
                paramValue.setDataType(dataType);
                paramValue.setName(param.getName());

                paramValue.setAlias(param.getAlias());
                Variant vt = param.getValue();
                Date date = null;
                // A CALENDAR variant carries a GregorianCalendar, converted to a GMT date; a DATE
                // variant carries a Date.
                if ((vt != null) && (vt.getVt() == Variant.CALENDAR)) {
                    date = Variant.calendarToGMTDate((GregorianCalendar) vt.getValue());
                } else if ((vt != null) && (vt.getVt() == Variant.DATE)) {
                    date = (Date) vt.getValue();
                }

                // A date value is formatted with the pattern for DateTime, Date or Time. For any
                // other DataType the switch has no branch, so setValues is not called for that
                // parameter.
                if (date != null)
                    switch (dataTypeEnum) {
                        case DateTime:
                            paramValue.setValues(CtrlReportUtil.sdfDateTime.get().format(date));
                            break;
                        case Date:
                            paramValue.setValues(CtrlReportUtil.sdf_yyyy_MM_dd.get().format(date));
                            break;
                        case Time:
                            paramValue.setValues(CtrlReportUtil.sdfTime.get().format(date));
                    }
                else {
                    // Non-date values, including a null variant, are converted with
                    // Variant2String.
                    paramValue.setValues(Variant2String.toString(vt));
                }
                paramValues.add(paramValue);
            }

            HyperLink hyperLink = new HyperLink();
            hyperLink.setReportId(reportId);
            hyperLink.setReportName(reportName);

            hyperLink.setReportAlias(alias);
            hyperLink.setSystemId(systemId);
            hyperLink.setDomain(domain);
            hyperLink.setDefaultLink(isDefault);
            hyperLink.setParamValues(paramValues);
            links.add(hyperLink);
        }
        return links;
    }

    /**
     * Adds the cell's name from getName(false, true) only when the target list is non-null and
     * non-empty; the targets themselves are not copied.
     */
    private static void buildInnerLink(InnerLinkTargets innerTars, Cell bookCell, CellModel cell) {
        List targets = innerTars.getTargets();
        if ((targets != null) && (!targets.isEmpty())) {

            cell.addInnerLink(bookCell.getName(false, true));
        }
    }

    /**
     * Returns null when the cell is not on the tree axis. On a horizontal tree, a cell in row
     * getTreePos() uses displayType of its column. Any other cell qualifies only if it sits in
     * column getTreePos() and TreeCellUtil.queryCellType returns non-null, and then uses
     * displayType of its row.
     */
    private static CellTree buildCellTree(Cell cell, SheetImpl sheet) {
        CellTree cellTree = new CellTree();

        cellTree.setHorizontal(sheet.isHorizonTree());
        int[] type;
        if ((sheet.isHorizonTree()) && (cell.getRow() == sheet.getTreePos())) {
            type = sheet.displayType(cell.getCol());
        } else {
            if ((cell.getCol() == sheet.getTreePos()) && (TreeCellUtil.queryCellType(cell) != null)) {
                type = sheet.displayType(cell.getRow());
            } else {
                return null;
            }
        }
        // The displayType array is read as: index 1 is the level, index 0 equal to 0 means
        // expanded, and index 2 equal to 1 means a handler is shown. For example, {0, 2, 1} gives
        // level 2, expanded, with a handler.
        cellTree.setLevel(type[1]);
        if (type[0] == 0)
            cellTree.setExpanded(true);
        else {
            cellTree.setExpanded(false);
        }

        if (type[2] == 1)
            cellTree.setHaveHandler(true);
        else
            cellTree.setHaveHandler(false);
        return cellTree;
    }

    /**
     * Each of the four edges takes the shared Border when every cell along it reports the same
     * object, compared by reference, and the sheet default border otherwise. Attributes still
     * unset are then filled from the row, then the column, then the sheet shared attributes.
     */
    private static Style getMergeBlockBorderStyle(Cell cell, CellBlock mergeBlock) {
        //模拟cell的style，利用cell.getStyle.getStyleAttributes(StyleAttributes sa)代码
        StyleAttributes sa = Styles.getEmptySA();

        Sheet sheet = cell.getSheet();
        Borders borders = sheet.getBorders();
        boolean leftSame = true;
        // The left edge reads column getCol()-1 with the true flag and the right edge reads column
        // getCol2() with true. For example, a block over rows 2 to 4 and columns 1 to 3 compares
        // rows 3 and 4 against row 2 at column 0.
        Border leftBorder = borders.getCellBorder(mergeBlock.getRow(), mergeBlock.getCol() - 1, true);
        for (int j = mergeBlock.getRow() + 1; j <= mergeBlock.getRow2(); j++) {
            if (leftBorder != borders.getCellBorder(j, mergeBlock.getCol() - 1, true)) {
                leftSame = false;
                break;
            }

        }

        // One differing border anywhere along an edge drops the whole edge to the sheet default:
        // the true flag is used for left and right, false for top and bottom.
        if (leftSame) {
            fillSA(sa, Styles.Position.LEFT, leftBorder);
        } else
            fillSA(sa, Styles.Position.LEFT, sheet.getDefaultBorder(true));
        boolean topSame = true;
        // The top edge reads row getRow()-1 with the false flag, and the bottom edge reads row
        // getRow2() with false.
        Border topBorder = borders.getCellBorder(mergeBlock.getRow() - 1, mergeBlock.getCol(), false);
        for (int i = mergeBlock.getCol() + 1; i <= mergeBlock.getCol2(); i++) {
            if (topBorder != borders.getCellBorder(mergeBlock.getRow() - 1, i, false)) {
                topSame = false;
                break;
            }

        }

        if (topSame) {
            fillSA(sa, Styles.Position.TOP, topBorder);
        } else {
            fillSA(sa, Styles.Position.TOP, sheet.getDefaultBorder(false));
        }

        boolean rightSame = true;
        Border rightBorder = borders.getCellBorder(mergeBlock.getRow(), mergeBlock.getCol2(), true);
        for (int i = mergeBlock.getRow() + 1; i <= mergeBlock.getRow2(); i++) {
            if (rightBorder != borders.getCellBorder(i, mergeBlock.getCol2(), true)) {
                rightSame = false;
                break;
            }

        }

        if (rightSame) {
            fillSA(sa, Styles.Position.RIGHT, rightBorder);
        } else {
            fillSA(sa, Styles.Position.RIGHT, sheet.getDefaultBorder(true));
        }

        boolean bottomSame = true;
        Border bottomBorder = borders.getCellBorder(mergeBlock.getRow2(), mergeBlock.getCol(), false);
        for (int i = mergeBlock.getCol() + 1; i <= mergeBlock.getCol2(); i++) {
            if (bottomBorder != borders.getCellBorder(mergeBlock.getRow2(), i, false)) {
                bottomSame = false;
                break;
            }

        }

        if (bottomSame) {
            fillSA(sa, Styles.Position.BOTTOM, bottomBorder);
        } else {
            fillSA(sa, Styles.Position.BOTTOM, sheet.getDefaultBorder(false));
        }
        // Each append runs only while sa is not full, so row attributes take precedence over
        // column attributes, which take precedence over sheet attributes.
        int bitCount = ShareStyleAttributes.ATTRS_COUNT;
        if (!sa.isFull()) {
            sa.append(sheet.getRowSSA(cell.getRow()), false, bitCount);
        }

        if (!sa.isFull()) {
            sa.append(sheet.getColSSA(cell.getCol()), false, bitCount);
        }

        if (!sa.isFull()) {
            sa.append(sheet.getSSA(), false, bitCount);
        }

        return new Style(sa);
    }

    /**
     * Copies the color, pen style and line style of one Border into the given side of sa.
     */
    private static void fillSA(StyleAttributes sa, Styles.Position pos, Border bdr) {
        sa.setBorderColor(pos, bdr.getColor());
        sa.setBorderPenStyle(pos, bdr.getPenStyle());
        sa.setBorderLineStyle(pos, bdr.getLineStyle());
    }
}
