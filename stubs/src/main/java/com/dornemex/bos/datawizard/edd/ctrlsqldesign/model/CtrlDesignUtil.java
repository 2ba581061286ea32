// Stand-in for the report engine's data-set definition format (com.dornemex.bos.datawizard.edd.ctrlsqldesign.model.CtrlDesignUtil).
// A data set is stored as this XML (jdom):
//   <CtrlDesign outDB="connection or data-center name, absent for the default data center">
//     <Sql>select ... where f = ${p1} and g in (${p2})</Sql>
//     <Parameter name="p1" alias="..." dataType="STRING|NUMBER|INTEGER|DATE|DATETIME|TIME|BOOLEAN"
//                inputType="INPUT|LIST|F7LIST|ALONE_CHECKBOX|EMPTY|Separator" inputState="NORMAL|READONLY|HIDDEN"
//                allowNull="true" defaultValue="..." defaultAlias="...">
//       <InputCtrl dataBind="0" dbsource="option data set id" dbsourceAlias="..." textField="..." valueField="..."
//                  rowLimit="..." multiple="false" allowEdit="false">
//         <Tree type="-1|0|1" current="id column" parent="parent column" longNumber="column" separator="." expandLevel="1"/>
//       </InputCtrl>
//       <Related name="other parameter"/>
//       <Supplier param="parameter of the option data set" source="parameter of this data set"/>
//     </Parameter>
//   </CtrlDesign>
// ${name} in the SQL stands for the parameter's value (a JDBC parameter; a multiple value gives one per part).
// A filter scheme keeps parameter values as <FilterSolution><Param name dataType value alias/></FilterSolution>.
package com.dornemex.bos.datawizard.edd.ctrlsqldesign.model;

import com.dornemex.bos.datawizard.edd.ctrlsqldesign.data.DesignDataType;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.data.DesignParameter;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.data.IInputCtrl;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.data.InputState;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.data.InputType;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.data.TreeStructType;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.exception.CtrlReportException;
import com.dornemex.cosmic.ctrl.data.modal.DefObj;
import com.dornemex.cosmic.ctrl.data.modal.query.IQuery;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class CtrlDesignUtil {

	public static String getOutDB(Element root) {
		return root.getAttributeValue("outDB");
	}

	public static CtrlDesignCommonQuery fromXml(byte[] content) throws CtrlReportException {
		Element root;
		try {
			root = new SAXBuilder().build(new ByteArrayInputStream(content)).getRootElement();
		} catch (Exception e) {
			throw new CtrlReportException("数据集内容无法解析", e);
		}
		CtrlDesignCommonQuery query = new CtrlDesignCommonQuery();
		query.setOutDB(root.getAttributeValue("outDB"));
		query.setSql(root.getChildText("Sql"));
		for (Object o : root.getChildren("Parameter")) {
			query.getParameters().add(toParameter((Element) o));
		}
		return query;
	}

	private static DesignParameter toParameter(Element e) {
		DesignParameter dp = new DesignParameter();
		dp.setName(e.getAttributeValue("name"));
		dp.setAliasName(e.getAttributeValue("alias"));
		if (e.getAttributeValue("dataType") != null) {
			dp.setDesignDataType(DesignDataType.valueOf(e.getAttributeValue("dataType")));
		}
		if (e.getAttributeValue("inputType") != null) {
			dp.setInputType(InputType.valueOf(e.getAttributeValue("inputType")));
		}
		if (e.getAttributeValue("inputState") != null) {
			dp.setInputState(InputState.valueOf(e.getAttributeValue("inputState")));
		}
		dp.setAllowNull(!"false".equals(e.getAttributeValue("allowNull")));
		dp.setDefaultValue(e.getAttributeValue("defaultValue"));
		dp.setDefaultAlias(e.getAttributeValue("defaultAlias"));
		Element c = e.getChild("InputCtrl");
		if (c != null) {
			IInputCtrl ctrl = new IInputCtrl();
			ctrl.setDataBind(Integer.parseInt(c.getAttributeValue("dataBind", "-1")));
			if (c.getAttributeValue("dbsource") != null) {
				DefObj def = new DefObj();
				def.setName(c.getAttributeValue("dbsource"));
				def.setAlias(c.getAttributeValue("dbsourceAlias"));
				ctrl.setDefDbsource(def);
			}
			ctrl.setTextField(c.getAttributeValue("textField"));
			ctrl.setValueField(c.getAttributeValue("valueField"));
			ctrl.setRowLimit(c.getAttributeValue("rowLimit"));
			ctrl.setAllowMultipleSelected("true".equals(c.getAttributeValue("multiple")));
			ctrl.setAllowEdit("true".equals(c.getAttributeValue("allowEdit")));
			Element t = c.getChild("Tree");
			if (t != null) {
				TreeStructType tree = new TreeStructType();
				tree.setTreeType(Integer.parseInt(t.getAttributeValue("type", "-1")));
				tree.setNodeCurrent(node(t.getAttributeValue("current")));
				tree.setNodeParent(node(t.getAttributeValue("parent")));
				tree.setNodeLongNum(node(t.getAttributeValue("longNumber")));
				tree.setNodeSeparator(t.getAttributeValue("separator"));
				tree.setTreeExpandLevel(Integer.parseInt(t.getAttributeValue("expandLevel", "0")));
				ctrl.setTreeType(tree);
			}
			dp.setInputCtrl(ctrl);
		}
		for (Object o : e.getChildren("Related")) {
			dp.getRelatedNames().add(((Element) o).getAttributeValue("name"));
		}
		for (Object o : e.getChildren("Supplier")) {
			Element s = (Element) o;
			dp.getSuppliers().add(new String[] { s.getAttributeValue("param"), s.getAttributeValue("source") });
		}
		return dp;
	}

	private static TreeStructType.Node node(String name) {
		return name == null ? null : new TreeStructType.Node(name);
	}

	public static Element toXml(Object ctx, CtrlDesignCommonQuery commonQuery, IQuery query) {
		Element root = new Element("CtrlDesign");
		if (commonQuery.getOutDB() != null) {
			root.setAttribute("outDB", commonQuery.getOutDB());
		}
		root.addContent(new Element("Sql").setText(commonQuery.getSql() == null ? "" : commonQuery.getSql()));
		for (DesignParameter dp : commonQuery.getParameters()) {
			Element e = new Element("Parameter");
			e.setAttribute("name", dp.getName());
			set(e, "alias", dp.getAliasName());
			e.setAttribute("dataType", dp.getDesignDataType().name());
			e.setAttribute("inputType", dp.getInputType().name());
			e.setAttribute("inputState", dp.getInputState().name());
			e.setAttribute("allowNull", String.valueOf(dp.isAllowNull()));
			set(e, "defaultValue", dp.getDefaultValue());
			set(e, "defaultAlias", dp.getDefaultAlias());
			IInputCtrl ctrl = dp.getInputCtrl();
			if (ctrl != null) {
				Element c = new Element("InputCtrl");
				c.setAttribute("dataBind", String.valueOf(ctrl.getDataBind()));
				if (ctrl.getDefDbsource() != null) {
					set(c, "dbsource", ctrl.getDefDbsource().getName());
					set(c, "dbsourceAlias", ctrl.getDefDbsource().getAlias());
				}
				set(c, "textField", ctrl.getTextField());
				set(c, "valueField", ctrl.getValueField());
				set(c, "rowLimit", ctrl.getRowLimit());
				c.setAttribute("multiple", String.valueOf(ctrl.isAllowMultipleSelected()));
				c.setAttribute("allowEdit", String.valueOf(ctrl.isAllowEdit()));
				TreeStructType tree = ctrl.getTreeType();
				if (tree != null) {
					Element t = new Element("Tree");
					t.setAttribute("type", String.valueOf(tree.getTreeType()));
					set(t, "current", tree.getNodeCurrent() == null ? null : tree.getNodeCurrent().getName());
					set(t, "parent", tree.getNodeParent() == null ? null : tree.getNodeParent().getName());
					set(t, "longNumber", tree.getNodeLongNum() == null ? null : tree.getNodeLongNum().getName());
					set(t, "separator", tree.getNodeSeparator());
					t.setAttribute("expandLevel", String.valueOf(tree.getTreeExpandLevel()));
					c.addContent(t);
				}
				e.addContent(c);
			}
			for (String related : dp.getRelatedNames()) {
				e.addContent(new Element("Related").setAttribute("name", related));
			}
			for (String[] pair : dp.getSuppliers()) {
				e.addContent(new Element("Supplier").setAttribute("param", pair[0]).setAttribute("source", pair[1]));
			}
			root.addContent(e);
		}
		return root;
	}

	private static void set(Element e, String name, String value) {
		if (value != null) {
			e.setAttribute(name, value);
		}
	}

	public static String toFilterSolutionXml(Map<String, DesignParameter> paramValues) {
		Element root = new Element("FilterSolution");
		for (DesignParameter dp : paramValues.values()) {
			Element e = new Element("Param");
			e.setAttribute("name", dp.getName());
			e.setAttribute("dataType", dp.getDesignDataType() == null ? DesignDataType.STRING.name() : dp.getDesignDataType().name());
			set(e, "value", dp.getCurentValue());
			set(e, "alias", dp.getCurentValueAlias());
			root.addContent(e);
		}
		StringWriter writer = new StringWriter();
		try {
			new XMLOutputter().output(new Document(root), writer);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		return writer.toString();
	}

	static Map<String, DesignParameter> fromFilterSolutionXml(String xml) throws CtrlReportException {
		Map<String, DesignParameter> result = new LinkedHashMap<String, DesignParameter>();
		if (xml == null || xml.trim().isEmpty()) {
			return result;
		}
		Element root;
		try {
			root = new SAXBuilder().build(new StringReader(xml)).getRootElement();
		} catch (Exception e) {
			throw new CtrlReportException("过滤方案内容无法解析", e);
		}
		for (Object o : (List<?>) root.getChildren("Param")) {
			Element e = (Element) o;
			DesignParameter dp = new DesignParameter();
			dp.setName(e.getAttributeValue("name"));
			dp.setDesignDataType(DesignDataType.valueOf(e.getAttributeValue("dataType")));
			dp.setCurentValue(e.getAttributeValue("value"));
			dp.setCurentValueAlias(e.getAttributeValue("alias"));
			result.put(dp.getName(), dp);
		}
		return result;
	}
}
