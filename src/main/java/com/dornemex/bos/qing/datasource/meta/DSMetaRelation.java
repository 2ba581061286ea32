/*
 * Links a from entity to a to entity with one of three relation kinds, and defines a sort order
 * over relations.
 */
package com.dornemex.bos.qing.datasource.meta;

/**
 * 元数据实体间的关系，按起始实体名、目标实体名、关系类型排序
 */
public class DSMetaRelation implements Comparable<DSMetaRelation> {

    private DSMetaEntity fromEntity;

    private DSMetaEntity toEntity;

    private DSMetaRelationType relationType;

    public DSMetaRelation(DSMetaEntity fromEntity, DSMetaEntity toEntity, DSMetaRelationType relationType) {
        this.fromEntity = fromEntity;
        this.toEntity = toEntity;
        this.relationType = relationType;
    }

    public DSMetaEntity getFromEntity() {
        return fromEntity;
    }

    public DSMetaEntity getToEntity() {
        return toEntity;
    }

    public DSMetaRelationType getRelationType() {
        return relationType;
    }

    /**
     * Compares from-entity names first, then to-entity names, then kinds in enum order nToOne,
     * oneToN, oneToOne. For example, A to B oneToOne sorts before A to C nToOne because B precedes
     * C, even though nToOne comes first among the kinds.
     */
    @Override
    public int compareTo(DSMetaRelation other) {
        int result = fromEntity.getName().compareTo(other.fromEntity.getName());
        if (result == 0) {
            result = toEntity.getName().compareTo(other.toEntity.getName());
        }
        if (result == 0) {
            result = relationType.compareTo(other.relationType);
        }
        return result;
    }

    public static enum DSMetaRelationType {
        nToOne, oneToN, oneToOne
    }
}
