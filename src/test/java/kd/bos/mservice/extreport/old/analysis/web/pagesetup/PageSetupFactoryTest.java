/*
 * Checks that the PDF page setup, built from a JSON setup model, swaps width and height for
 * landscape before it tests the margins against the width. A4 is 210 wide and 297 high. Left plus
 * right margin is 220.4, which fits within 297 when the page is turned but not within 210 upright,
 * so the upright build throws.
 */
package kd.bos.mservice.extreport.old.analysis.web.pagesetup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import com.dornemex.bos.qing.util.JsonUtil;

import kd.bos.mservice.extreport.runtime.exception.PageSetupException;
import kd.bos.mservice.extreport.runtime.model.vo.SetupModel;

/**
 * PDF export page setup: margins are checked against the paper after landscape is applied.
 */
public class PageSetupFactoryTest {

	@Test
	public void marginsAreCheckedAgainstTheTurnedPaper() throws Exception {
		String a4 = "{\"paperWidth\":210,\"paperHeight\":297,\"marginLeft\":120.4,\"marginRight\":100,\"marginTop\":10,\"marginBottom\":10";
		PageSetup landscape = PageSetupFactory.buildPageSetup((SetupModel) JsonUtil.decodeFromString(a4 + ",\"landscape\":true}", SetupModel.class));
		assertEquals(297, landscape.getPaperSizeWidth());
		// 120.4 reads back as 120, so the left margin is kept as a whole number.
		assertEquals(120, landscape.getPaperMaginLeft());

		PageSetupException e = assertThrows(PageSetupException.class,
				() -> PageSetupFactory.buildPageSetup((SetupModel) JsonUtil.decodeFromString(a4 + "}", SetupModel.class)));
		assertEquals("纸张横向边距大于页宽，请调整页边距!", e.getMessage());
	}
}
