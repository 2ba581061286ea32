/*
 * Carries the entity list and the relation list side by side. Both start null, and the setters
 * keep the given list objects rather than copies.
 */
package com.dornemex.bos.qing.datasource.meta;

import java.util.List;

/**
 * 元数据：实体及实体间的关系
 */
public class MetaInfo {

    private List<DSMetaEntity> entities;

    private List<DSMetaRelation> relations;

    public List<DSMetaEntity> getEntities() {
        return entities;
    }

    public void setEntities(List<DSMetaEntity> entities) {
        this.entities = entities;
    }

    public List<DSMetaRelation> getRelations() {
        return relations;
    }

    public void setRelations(List<DSMetaRelation> relations) {
        this.relations = relations;
    }
}
