/*
 * Builds the entity-relationship graph used for analysis: every entity becomes a vertex keyed by
 * its name, and every relation becomes one or two directed edges that carry the relation object
 * itself. The name-to-entity map and the relation list are kept beside the graph, so callers can
 * go from a vertex name back to its entity.
 */
package com.dornemex.bos.qing.datasource.model.graph;

import com.dornemex.bos.qing.datasource.meta.DSMetaEntity;
import com.dornemex.bos.qing.datasource.meta.DSMetaRelation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 实体关系有向图
 */
public class ERGraph {

    /**
     * ER有向图结构
     */
    private DirectedGraph<String, DSMetaRelation> erDirectedGraph;

    /**
     * 全部DSMetaEntity的map
     * key：DSMetaEntity的name
     */
    private Map<String, DSMetaEntity> allDSMetaEntityMpas;

    /**
     * 有向图的边
     */
    private List<DSMetaRelation> relations;

    /**
     * Edges always run from the many side to the one side. nToOne keeps the relation's direction,
     * oneToN is reversed, and oneToOne adds both directions with the same relation object. A
     * relation type with no matching case adds no edge, and a repeated entity name replaces the
     * earlier entity in the map.
     */
    public ERGraph(List<DSMetaEntity> entities, List<DSMetaRelation> relations) {
        this.erDirectedGraph = new DirectedGraph<String, DSMetaRelation>();
        this.allDSMetaEntityMpas = new HashMap<String, DSMetaEntity>(16);
        for (DSMetaEntity entity : entities) {
            String entityName = entity.getName();
            this.allDSMetaEntityMpas.put(entityName, entity);
            this.erDirectedGraph.addVertex(entityName);
        }
        // The list is stored by reference, so getRelations hands back the caller's own list.
        this.relations = relations;
        for (DSMetaRelation relation : relations) {
            String fromEntity = relation.getFromEntity().getName();
            String toEntity = relation.getToEntity().getName();
            switch (relation.getRelationType()) {
                case nToOne:
                    erDirectedGraph.addEdge(fromEntity, toEntity, relation);
                    break;
                case oneToN:
                    erDirectedGraph.addEdge(toEntity, fromEntity, relation);
                    break;
                case oneToOne:
                    erDirectedGraph.addEdge(fromEntity, toEntity, relation);
                    erDirectedGraph.addEdge(toEntity, fromEntity, relation);
                    break;
            }
        }
    }

    public DirectedGraph<String, DSMetaRelation> geterDirectedGraph() {
        return erDirectedGraph;
    }

    public List<DSMetaRelation> getRelations() {
        return relations;
    }

    public Map<String, DSMetaEntity> getAllDSMetaEntityMpas() {
        return allDSMetaEntityMpas;
    }


}
