/*
 * Runs every inner-link target configured for one cell and gathers their outputs into a LinkModel.
 * The cell and its targets must be set through the setters before execute is called; otherwise
 * execute throws InnerLinkException. Each target's parameters are applied to the cell, its link id
 * is resolved from the cell, and the parent class re-runs the chart or sub-report. One target's
 * failure is recorded and does not stop the rest.
 */
package kd.bos.mservice.extreport.old.rpts.web.innerlink;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.cosmic.ctrl.common.util.StringUtil;
import com.dornemex.cosmic.ctrl.kds.expans.model.ExtProps;
import com.dornemex.cosmic.ctrl.kds.expans.model.data.IParameter;
import com.dornemex.cosmic.ctrl.kds.expans.model.innerlink.model.InnerLinkTargetProperties;
import com.dornemex.cosmic.ctrl.kds.expans.model.innerlink.model.InnerLinkTargets;
import com.dornemex.cosmic.ctrl.kds.expans.model.innerlink.model.InnerLinkTransitionTarget;
import com.dornemex.cosmic.ctrl.kds.model.struct.Book;
import com.dornemex.cosmic.ctrl.kds.model.struct.Cell;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.mservice.extreport.old.rpts.web.exception.InnerLinkException;
import kd.bos.mservice.extreport.old.rpts.web.model.LinkModel;

/**
 * 单元格联动操作。
 *
 */
public class CellInnerLinkWebExec extends AbstractInnerLinkWebExec {

	private Cell cell;
	private InnerLinkTargets targets;

	public CellInnerLinkWebExec(Book book, String pageId, QingContext ctx, IDBExcuter dbExcuter) {
		super(book, pageId, ctx, dbExcuter);
	}
	
	/**
	 * 执行联动操作。
	 */
	@Override
	public LinkModel execute() throws InnerLinkException {
		if (cell != null && targets != null) {
			List<InnerLinkTransitionTarget> listTarget = targets.getTargets();
			if (listTarget != null && !listTarget.isEmpty()) {
				ExtProps ep = cell.getExtProps(true);
				Object result = null;
				
				LinkModel linkModel = new LinkModel();
				linkModel.setLinkType("innerLink");
				
				InnerLinkTransitionTarget target = null;
				String targetType = null;
				Map<String, IParameter> params = null;
				InnerLinkTargetProperties props = null;
				List<String> linkErrorNames = new ArrayList<String>();
				String linkName = null;
				// Null targets and targets whose id resolves to an empty string are skipped
				// without being recorded as errors.
				for(Iterator<InnerLinkTransitionTarget> iterator = listTarget.iterator(); iterator.hasNext();) {
					target = iterator.next();
					if (target == null)
						continue;
					targetType = target.getTargetType();
					params = target.getParams();
			        // The target's parameters are applied to the cell's extended properties before
			        // its id is resolved, and the same map is passed on to the run.
			        if (params != null && params.size() > 0)
			        	ep.executeParams(params);
			        props = target.getTargetProps();
			        linkName = props.getId(this.cell);
			        if (StringUtil.isEmptyString(linkName))
			        	continue;
			        try {
						result = execute(targetType, linkName, params);
						// Each result is added under its link name together with its type and the
						// page id.
						linkModel.addLinkEmbedModel(linkName, result, targetType, pageId);
					} catch (Exception e) {
						logger.error(e.getMessage(), e);
						// Errors are stored as "name : message" so that the combined message shows
						// the cause for each target.
						linkErrorNames.add(linkName + " : " +e.getMessage());
					}
				}
				buildErrorMsg(linkModel, linkErrorNames);
				
				// Returned even when every target failed; the errors are then carried in the
				// model's error message.
				return linkModel;
			}
		}

		throw new InnerLinkException("未找到当前单元格需要联动的目标！");
	}

	/**
	 * @param cell
	 *            the cell to set
	 */
	public void setCell(Cell cell) {
		this.cell = cell;
	}

	public void setInnerLinkTargets(InnerLinkTargets targets) {
		this.targets = targets;
	}
}
