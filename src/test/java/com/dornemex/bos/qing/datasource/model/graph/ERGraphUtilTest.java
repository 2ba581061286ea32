/*
 * Builds small entity-relationship graphs and checks ERGraphUtil. With order n-to-one customer,
 * analysis must start from order, and selecting one field from each entity gives one elimination
 * rule keyed on customer's row ID. Two entities with no relation must raise UnAnalysableException
 * with a fixed message.
 */
package com.dornemex.bos.qing.datasource.model.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.dornemex.bos.qing.datasource.exception.UnAnalysableException;
import com.dornemex.bos.qing.datasource.meta.DSElimination;
import com.dornemex.bos.qing.datasource.meta.DSFieldKey;
import com.dornemex.bos.qing.datasource.meta.DSMetaEntity;
import com.dornemex.bos.qing.datasource.meta.DSMetaProperty;
import com.dornemex.bos.qing.datasource.meta.DSMetaRelation;
import com.dornemex.bos.qing.datasource.meta.DSMetaRelation.DSMetaRelationType;

class ERGraphUtilTest {

	/**
	 * Entity with a single property, enough to select one field per entity.
	 */
	private static DSMetaEntity entity(String name, String property) {
		DSMetaEntity entity = new DSMetaEntity(name);
		entity.addProperty(new DSMetaProperty(property));
		return entity;
	}

	/**
	 * Selected entities keyed by name, the form both ERGraphUtil calls take.
	 */
	private static Map<String, DSMetaEntity> select(DSMetaEntity... entities) {
		Map<String, DSMetaEntity> selected = new HashMap<String, DSMetaEntity>();
		for (DSMetaEntity entity : entities) {
			selected.put(entity.getName(), entity);
		}
		return selected;
	}

	@Test
	void relatedEntitiesGivePathAndElimination() throws UnAnalysableException {
		DSMetaEntity order = entity("order", "amount");
		DSMetaEntity customer = entity("customer", "credit");
		ERGraph graph = new ERGraph(Arrays.asList(order, customer),
				Collections.singletonList(new DSMetaRelation(order, customer, DSMetaRelationType.nToOne)));

		// Many orders to one customer: the only start entity expected is order.
		assertEquals(Collections.singletonList("order"), ERGraphUtil.getAnalysisPathModel(graph, select(order, customer)).getStartEntities());

		List<DSElimination> rules = ERGraphUtil.getElimination(graph, select(order, customer),
				new java.util.HashSet<DSFieldKey>(Arrays.asList(new DSFieldKey("order", "amount"), new DSFieldKey("customer", "credit"))));
		// One rule, for customer, keyed by customer._ROWID_ and covering only customer.credit;
		// order's field gets no rule.
		assertEquals(1, rules.size());
		assertEquals("customer._ROWID_", rules.get(0).getIdField());
		assertEquals(Collections.singleton("customer.credit"), rules.get(0).getAssociatedFields());
	}

	@Test
	void unrelatedEntitiesAreUnanalysable() {
		DSMetaEntity a = entity("a", "x");
		DSMetaEntity b = entity("b", "y");
		// No relations, so the two selected entities cannot be joined.
		ERGraph graph = new ERGraph(Arrays.asList(a, b), Collections.<DSMetaRelation>emptyList());
		UnAnalysableException e = assertThrows(UnAnalysableException.class, () -> ERGraphUtil.getAnalysisPathModel(graph, select(a, b)));
		assertEquals("no relationship between two entities", e.getMessage());
	}
}
