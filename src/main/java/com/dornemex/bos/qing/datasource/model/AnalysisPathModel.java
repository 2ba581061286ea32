/*
 * Carries the result of merging related metadata entities into an analysis path: the entities to
 * start from, the map from original to merged entity names, the merged main graph and the list of
 * one-to-one subgraphs. Everything is set once in the constructor and there are no setters, but
 * the collections and graphs are stored and returned by reference, so a change made by one caller
 * is seen by every other holder.
 */
package com.dornemex.bos.qing.datasource.model;

import com.dornemex.bos.qing.datasource.meta.DSMetaRelation;
import com.dornemex.bos.qing.datasource.model.graph.DirectedGraph;

import java.util.List;
import java.util.Map;

/**
 * 描述元数据实体关联关系的“分析路径”的数据模型
 *
 */
public class AnalysisPathModel {

    /**
     * 起始实体名
     */
    private List<String> startEntities;

    /**
     * 合并元数据实体时的名称映射表<br/>
     * 原始名 ---> 合并后名称
     */
    private Map<String, String> mergeNameMap;

    /**
     * 合并后的主图
     */
    private DirectedGraph<String, DSMetaRelation> mainGraphAfterMerge;

    /**
     * 包括所有的一对一关系的子图
     */
    private List<DirectedGraph<String, DSMetaRelation>> oneToOneGraphs;

    /**
     * No argument is checked for null; each getter returns exactly the object that was passed
     * here.
     */
    public AnalysisPathModel(List<String> startEntities,
            Map<String, String> mergeNameMap, DirectedGraph<String, DSMetaRelation> mainGraphAfterMerge,
            List<DirectedGraph<String, DSMetaRelation>> oneToOneGraphs) {
        this.startEntities = startEntities;
        this.mergeNameMap = mergeNameMap;
        this.mainGraphAfterMerge = mainGraphAfterMerge;
        this.oneToOneGraphs = oneToOneGraphs;
    }

    public List<String> getStartEntities() {
        return startEntities;
    }

    public DirectedGraph<String, DSMetaRelation> getMainGraphAfterMerge() {
        return mainGraphAfterMerge;
    }
    public List<DirectedGraph<String, DSMetaRelation>> getOneToOneGraphs() {
        return oneToOneGraphs;
    }
    public Map<String, String> getMergeNameMap() {
        return mergeNameMap;
    }
}
