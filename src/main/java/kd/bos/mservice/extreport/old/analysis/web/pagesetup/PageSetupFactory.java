/*
 * Builds and validates PageSetup objects, either from string parameters or from a SetupModel. The
 * map builder reads the caption, slicer flag, paper size and margins, checks that the margins fit
 * inside the paper, and then applies landscape. The SetupModel builder copies rounded numeric
 * values and runs the same two margin checks, but applies landscape before them. Validation
 * failures surface as PageSetupException.
 */
package kd.bos.mservice.extreport.old.analysis.web.pagesetup;

import java.awt.Dimension;
import java.util.Map;

import kd.bos.mservice.extreport.runtime.exception.PageSetupException;
import kd.bos.mservice.extreport.runtime.model.vo.SetupModel;
import kd.bos.mservice.extreport.runtime.util.PageSetupUtil;

/**
 * PageSetup factory class, providing pagesetup build methods.
 * 
 */
public class PageSetupFactory {
	/**
	 * build pagesetup from parameter map
	 * 
	 * @param param
	 *            map, recognized keys:<br>
	 *            <ul>
	 *            <li>caption:String, page caption</li>
	 *            <li>showSlicer:String, true or false</li>
	 *            <li>paperSize:String, paperSize name</li>
	 *            <li>paperMaginLeft:String,left magin setting</li>
	 *            <li>paperMaginTop:String,top magin setting</li>
	 *            <li>paperMaginRight:String,right magin setting</li>
	 *            <li>paperMaginBottom:String,bottom magin setting</li>
	 *            <li>paperWidth:if paperSize name is <code>custom</code>,
	 *            get this value as custom paper width define.</li>            
	 *            <li>paperHeight:if paperSize name is <code>custom</code>,
	 *            get this value as custom paper height define.</li>  
	 *            <li>IsLandScape: String,true or false,paper orientation define.</li>
	 *            </ul>
	 * @return the built page setup
	 */
	public static PageSetup buildPageSetup(Map<String, String> param)
			throws PageSetupException {
		// Keys that are missing or empty keep whatever default PageSetupBasic already holds.
		PageSetupBasic pageSetup = new PageSetupBasic();
		// caption
		String caption = param.get("caption");
		if (caption != null && !caption.equals("")) {
			pageSetup.setCaption(caption);
		}
		
		// showSlicer
		String showSlicer = param.get("showSlicer");
		// Only a case-insensitive "true" turns the slicer on; any other value leaves it unchanged.
		if("true".equalsIgnoreCase(showSlicer)){
			pageSetup.setShowSlicer(true);
		}

		// paperSize
		String paperSize = param.get("paperSize");
		if (paperSize != null && !paperSize.equals("")) {
			// The dimensions are resolved first, so an unsupported or malformed size throws before
			// the name is stored.
			setPaperSize(paperSize, pageSetup, param);
			pageSetup.setPaperSize(paperSize);
		}
		// paperMagin
		setPaperMagin(pageSetup, param);

		// Equality also fails: a width of 595 with left and right margins of 300 each gives 600,
		// which is at least 595, so the builder throws.
		if (pageSetup.getPaperMaginLeft() + pageSetup.getPaperMaginRight() >= pageSetup
				.getPaperSizeWidth()) {
			throw new PageSetupException("纸张横向边距大于页宽，请调整页边距!");
		}

		if (pageSetup.getPaperMaginTop() + pageSetup.getPaperMaginBottom() >= pageSetup
				.getPaperSizeHeight()) {
			throw new PageSetupException("纸张纵向边距大于页高，请调整页边距!");
		}

		// IsLandScape
		String paperOrientation = param.get("IsLandScape");
		// Because this branch runs only for "true", parseBoolean always yields true here; any
		// other value leaves the default orientation.
		if ("true".equalsIgnoreCase(paperOrientation)) {
			pageSetup.setPaperOrientation(Boolean.parseBoolean(paperOrientation));
			pageSetup.setLandScape();
		}

		return pageSetup;
	}
	
	public static PageSetup buildPageSetup(SetupModel setupModel)
			throws PageSetupException {
		PageSetupBasic pageSetup = new PageSetupBasic();
		// Margins and sizes are rounded here, so 10.5 becomes 11, while the map builder truncates,
		// so "10.5" becomes 10.
		pageSetup.setPaperMaginBottom(Math.round(setupModel.getMarginBottom()));
		pageSetup.setPaperMaginLeft(Math.round(setupModel.getMarginLeft()));
		pageSetup.setPaperMaginRight(Math.round(setupModel.getMarginRight()));
		pageSetup.setPaperMaginTop(Math.round(setupModel.getMarginTop()));
		
		pageSetup.setPaperSizeHeight(Math.round(setupModel.getPaperHeight()));
		pageSetup.setPaperSizeWidth(Math.round(setupModel.getPaperWidth()));
		
		// Landscape is applied before the margin checks here, whereas the map builder applies it
		// after them.
		if(setupModel.isLandscape()) {
			pageSetup.setPaperOrientation(true);
			pageSetup.setLandScape();
		}
		
		pageSetup.setListFooterRow(setupModel.getListFooterRow());
		pageSetup.setListHeaderRow(setupModel.getListHeaderRow());
		pageSetup.setScaleModel(setupModel.getScaleModel());
		pageSetup.setRowFirst(setupModel.isRowFirst());
		
		if (pageSetup.getPaperMaginLeft() + pageSetup.getPaperMaginRight() >= pageSetup
				.getPaperSizeWidth()) {
			throw new PageSetupException("纸张横向边距大于页宽，请调整页边距!");
		}

		if (pageSetup.getPaperMaginTop() + pageSetup.getPaperMaginBottom() >= pageSetup
				.getPaperSizeHeight()) {
			throw new PageSetupException("纸张纵向边距大于页高，请调整页边距!");
		}
		return pageSetup;
	}
	
	private static void setPaperSize(String paperSize,PageSetupBasic pageSetup,Map<String, String> param)throws PageSetupException{
		Dimension dimPaper = null;
		// Only "custom", in any letter case, reads explicit dimensions; any other name must be
		// known to PageSetupUtil.
		if (paperSize.equalsIgnoreCase("custom")) {
			String width = param.get("paperWidth");
			String height = param.get("paperHeight");
			if (width == null || height == null) {
				throw new PageSetupException("缺少自定义纸张的宽高定义!");
			}
			try {
				// The cast truncates, so "210.9" gives 210 and "0.5" gives 0, which the positive
				// check then rejects. That PageSetupException is not a NumberFormatException, so
				// it escapes the catch unchanged.
				int nWidth = (int) Float.parseFloat(width);
				int nHeight = (int) Float.parseFloat(height);
				if (nWidth <= 0 || nHeight <= 0) {
					throw new PageSetupException("自定义纸张的长宽定义必须大于0!");
				} else {
					dimPaper = new Dimension(nWidth, nHeight);
				}
			} catch (NumberFormatException e) {
				throw new PageSetupException("纸张的长宽格式不正确，必须为数值!");
			}

		} else {
			dimPaper = PageSetupUtil.getPaperSize(paperSize);
			if(dimPaper == null){
				throw new PageSetupException("unsupport paperSize name "
						+ paperSize + "!");				
			}
		}

		if (dimPaper != null) {
			pageSetup.setPaperSizeWidth((int) dimPaper.getWidth());
			pageSetup.setPaperSizeHeight((int) dimPaper.getHeight());
		}
	}
	/**
	 * The value is truncated toward zero before the sign check, so "12.7" gives 12 and "-0.5"
	 * gives 0, which is accepted. maginType is only a label inserted into the error message.
	 */
	private static int parseMagin(String strMagin,String maginType) throws PageSetupException{
		int ret =0;
		try{
			ret = (int)Float.parseFloat(strMagin);
		}catch(NumberFormatException e){
			throw new PageSetupException("纸张的"+maginType+"边距定义格式不对，必须为数值!");					
		}
		if(ret<0){
			throw new PageSetupException("纸张的"+maginType+"边距定义不能为负数!");								
		}
		return ret;
	}
	
	/**
	 * Each side is parsed independently, and a bad value for one side throws before the later
	 * sides are read.
	 */
	private static void setPaperMagin(PageSetupBasic pageSetup,Map<String, String> param) throws PageSetupException{
		String paperMaginLeft = param.get("paperMaginLeft");
		if (paperMaginLeft != null && !paperMaginLeft.equals("")) {
			pageSetup.setPaperMaginLeft(parseMagin(paperMaginLeft,"左"));
		}
		
		String paperMaginTop = param.get("paperMaginTop");
		if (paperMaginTop != null && !paperMaginTop.equals("")) {
			pageSetup.setPaperMaginTop(parseMagin(paperMaginTop,"上"));
		}
		
		String paperMaginRight = param.get("paperMaginRight");
		if (paperMaginRight != null && !paperMaginRight.equals("")) {
			pageSetup.setPaperMaginRight(parseMagin(paperMaginRight,"右"));
		}
		String paperMaginBottom = param.get("paperMaginBottom");
		if (paperMaginBottom != null && !paperMaginBottom.equals("")) {
			pageSetup.setPaperMaginBottom(parseMagin(paperMaginBottom,"下"));
		}
	}
	

}
