/*
 * Turns the ER graph and the user's selected entities into an analysis path, and into elimination
 * rules for the selected measure fields. getAnalysisPathModel first cuts the graph down to the
 * minimal connected subgraph over the selected names and requires that subgraph to be a single
 * component. getStartAndMergeOneToOne then collapses each group joined by oneToOne relations into
 * one vertex with a random UUID name, builds the merged graph and picks its start vertices, and
 * fixSelectedEntities adds every related entity to the caller's selection map. getElimination
 * reuses that model and walks the merged graph depth-first from each start vertex, emitting one
 * elimination per entity that owns a selected measure.
 */
package com.dornemex.bos.qing.datasource.model.graph;

import com.dornemex.bos.qing.datasource.exception.UnAnalysableException;
import com.dornemex.bos.qing.datasource.meta.DSElimination;
import com.dornemex.bos.qing.datasource.meta.DSFieldKey;
import com.dornemex.bos.qing.datasource.meta.DSMetaEntity;
import com.dornemex.bos.qing.datasource.meta.DSMetaProperty;
import com.dornemex.bos.qing.datasource.meta.DSMetaRelation;
import com.dornemex.bos.qing.datasource.model.AnalysisPathModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

public class ERGraphUtil {

    /**
     * 处理掉所有单关系oneToOne关系
     * 
     * @param allEntityNames
     * @param allRelationSet
     * @param merageNameMap
     * @param oneToOneSubGraph
     */
    private static void mergeOneToOne(Set<String> allEntityNames, Set<DSMetaRelation> allRelationSet, Map<String, String> merageNameMap,
                    DirectedGraph<String, DSMetaRelation> oneToOneSubGraph) {
        // Mutates all three inputs: each oneToOne relation is removed from allRelationSet, its two
        // entity names are replaced in allEntityNames by a shared merge name, and both directions
        // are added to oneToOneSubGraph. Example: A–B gets a new name U1 with list [A,B], and C–D
        // gets U2 with [C,D]. Then B–C finds both ends merged under different names, so U2's
        // members move to U1, U2 leaves allEntityNames, and A, B, C and D all map to U1.
        Iterator<DSMetaRelation> allRelationSetIterator = allRelationSet.iterator();
        Map<String, List<String>> merageNameMapList = new HashMap<String, List<String>>(); // 用于处理多对一对多情况下的合并
        while (allRelationSetIterator.hasNext()) {
            DSMetaRelation relation = allRelationSetIterator.next();
            String from = relation.getFromEntity().getName();
            String to = relation.getToEntity().getName();
            if (relation.getRelationType() == DSMetaRelation.DSMetaRelationType.oneToOne) {
                String merageName = null;
                String merageNameFrom = merageNameMap.get(from);
                String merageNameTo = merageNameMap.get(to);
                if (merageNameFrom == null && merageNameTo == null) {// 两个都没合并过，生成新的合并名
                    merageName = UUID.randomUUID().toString();
                } else if (merageNameFrom != null && merageNameTo != null) { // 两个都合并过
                    // When both ends already share a name, the relation is neither removed from
                    // allRelationSet nor added to oneToOneSubGraph; initGraphAfterMerge later
                    // skips it because of its oneToOne type.
                    if (merageNameFrom.equals(merageNameTo)){//如果是一个环合并过，则这条边不用处理，直接跳过
                        continue;
                    }
                    merageName = merageNameFrom;
                    // merageNameFromList is present here because every merge name written to
                    // merageNameMap gets a list below in the same pass, given that the map starts
                    // empty, as it does for the single caller in this class.
                    List<String> merageNameToList = merageNameMapList.remove(merageNameTo);
                    List<String> merageNameFromList = merageNameMapList.get(merageNameFrom);
                    allEntityNames.remove(merageNameTo);
                    if (merageNameToList != null && !merageNameToList.isEmpty()) {
                        for (String entitName : merageNameToList) {
                            merageNameMap.put(entitName, merageName);
                            merageNameFromList.add(entitName);
                        }
                    }
                } else if (merageNameFrom != null) { // 其中一个合并过
                    merageName = merageNameFrom;
                } else if (merageNameTo != null) {
                    merageName = merageNameTo;
                }

                // 为了方便后面处理，这里对称的设置一下有向边
                oneToOneSubGraph.addVertex(from);
                oneToOneSubGraph.addVertex(to);
                oneToOneSubGraph.addEdge(from, to, relation);
                oneToOneSubGraph.addEdge(to, from, relation);

                merageNameMap.put(from, merageName);
                merageNameMap.put(to, merageName);

                // Both ends are appended even if already listed, so a list can repeat names; after
                // the B–C step above, U1 holds [A,B,C,D,B,C]. The list is used only to rename
                // members when groups join.
                List<String> merageNameList = merageNameMapList.get(merageName);
                if (merageNameList == null) {
                    merageNameList = new ArrayList<String>();
                    merageNameMapList.put(merageName, merageNameList);
                }
                merageNameList.add(from);
                merageNameList.add(to);

                allEntityNames.remove(from);
                allEntityNames.remove(to);
                allEntityNames.add(merageName);
                // Removing through the iterator avoids ConcurrentModificationException and leaves
                // every relation not consumed here for initGraphAfterMerge.
                allRelationSetIterator.remove();
            }
        }

    }

    /**
     * 合并了oneToOne关系的子图的初始化
     * 
     * @param allEntityNames
     * @param allRelationSet
     * @param merageNameMap
     * @param graphAfterMerge
     */
    private static void initGraphAfterMerge(Set<String> allEntityNames, Set<DSMetaRelation> allRelationSet, Map<String, String> merageNameMap,
                    DirectedGraph<String, DSMetaRelation> graphAfterMerge) {
        // Builds the merged graph from the relations left by mergeOneToOne. Each endpoint is
        // replaced by its merge name when it has one, and the edge runs from the many side to the
        // one side, as in ERGraph. Names touched by an edge are removed from allEntityNames, so
        // the names left at the end are vertices with no non-oneToOne relation, such as a merged
        // group standing alone, and they are added as isolated vertices.
        Iterator<DSMetaRelation> allRelationSetIterator = allRelationSet.iterator();
        while (allRelationSetIterator.hasNext()) {
            DSMetaRelation relation = allRelationSetIterator.next();
            String from = relation.getFromEntity().getName();
            String to = relation.getToEntity().getName();
            if (relation.getRelationType() == DSMetaRelation.DSMetaRelationType.oneToOne) {
                continue;
            }
            // If both ends belong to the same oneToOne group, they resolve to the same merge name,
            // and the edge is added from that vertex to itself.
            String merageName = merageNameMap.get(from);
            if (merageName != null) {
                from = merageName;
            }
            merageName = merageNameMap.get(to);
            if (merageName != null) {
                to = merageName;
            }
            graphAfterMerge.addVertex(from);
            graphAfterMerge.addVertex(to);
            switch (relation.getRelationType()) {
                case nToOne:
                    graphAfterMerge.addEdge(from, to, relation);
                    break;
                case oneToN:
                    graphAfterMerge.addEdge(to, from, relation);
                    break;
            }
            allEntityNames.remove(from);
            allEntityNames.remove(to);
            allRelationSetIterator.remove();
        }
        for (String entityName : allEntityNames) {
            graphAfterMerge.addVertex(entityName);
        }

    }

    /**
     * 主要用于处理一对一关系，用于合并剩余图同时找出起始实体
     * 
     * @param mainGraph
     * @param merageNameMap
     * @param oneToOneSubGraph
     * @param graphAfterMerge
     * @return
     */
    private static List<String> getStartAndMergeOneToOne(DirectedGraph<String, DSMetaRelation> mainGraph, Map<String, String> merageNameMap,
                    DirectedGraph<String, DSMetaRelation> oneToOneSubGraph, DirectedGraph<String, DSMetaRelation> graphAfterMerge) {
        List<String> startEntities = new ArrayList<String>();

        // 先处理一对一关系
        Set<String> allEntityNames = mainGraph.getVertexs();
        // A single vertex needs no merging: it is the only start, the merged graph holds just that
        // name, and merageNameMap and oneToOneSubGraph stay empty.
        if (allEntityNames.size() == 1) {
            startEntities.addAll(allEntityNames);
            graphAfterMerge.addVertexs(allEntityNames);
            return startEntities;
        }

        Set<DSMetaRelation> allRelationSet = mainGraph.getEdges();
        mergeOneToOne(allEntityNames, allRelationSet, merageNameMap, oneToOneSubGraph);
        initGraphAfterMerge(allEntityNames, allRelationSet, merageNameMap, graphAfterMerge);

        // 该集合用于处理无入度时数组输出次序的稳定
        Set<DSMetaRelation> startRelations = new TreeSet<DSMetaRelation>();
        Set<String> allEntityNameAfterMerge = graphAfterMerge.getVertexs();
        Set<String> startEntitySet = new HashSet<String>();
        for (String entityName : allEntityNameAfterMerge) {
            int inDegree = graphAfterMerge.getInDegree(entityName);
            if (inDegree == 0) {
                startRelations.addAll(graphAfterMerge.edgesFrom(entityName).values());
                startEntitySet.add(entityName);
            }
        }
        // 这里得到了一些做为分析起点的实体，但不一定是该次分析数据的入口，
        // 下面需要处理该次分析数据的入口实体和主键类型出错时的合并后的实体
        for (DSMetaRelation metaRelation : startRelations) {
            // Each in-degree-0 vertex is matched through one of its outgoing relations. The
            // relation's fromEntity is tried first, by merge name and then by raw name. For a
            // oneToN relation the edge leaves the relation's toEntity, so the fromEntity misses
            // and the else branch tries the toEntity. Removing the name from startEntitySet means
            // each start vertex is added once, in TreeSet order.
            DSMetaEntity dsMetaEntity = metaRelation.getFromEntity();
            String entityName = dsMetaEntity.getName();
            String merageName = merageNameMap.get(entityName);
            if (merageName != null && startEntitySet.remove(merageName) && !startEntities.contains(merageName)) {
                startEntities.add(merageName);
            } else if (startEntitySet.remove(entityName) && !startEntities.contains(entityName)) {
                startEntities.add(entityName);
            } else {
                dsMetaEntity = metaRelation.getToEntity();
                entityName = dsMetaEntity.getName();
                merageName = merageNameMap.get(entityName);
                if (merageName != null && startEntitySet.remove(merageName) && !startEntities.contains(merageName)) {
                    startEntities.add(merageName);
                } else if (startEntitySet.remove(entityName) && !startEntities.contains(entityName)) {
                    startEntities.add(entityName);
                }
            }
        }
        // 这里要处理错误的关系配置，循环依赖，导致图里找不到入度，手工确认该关系
        if (!startEntitySet.isEmpty()) {
            // Every in-degree-0 vertex with an outgoing edge was matched above, so what is left
            // are in-degree-0 vertices with no outgoing edge; they go last, in HashSet order. If
            // every vertex has an incoming edge, no start is found and the list is empty.
            startEntities.addAll(startEntitySet);
        }

        return startEntities;
    }

    /**
     * 获取用户选择的那些字段所涉及的实体之间的最小连通子图的关系
     * 
     * @param erGraph
     * @param selectedEntitiesMap
     * @return
     * @throws UnAnalysableException
     */
    public static Set<DSMetaRelation> getSelectedEntitiesRelation(ERGraph erGraph, Map<String, DSMetaEntity> selectedEntitiesMap) throws UnAnalysableException {
        // Unlike getAnalysisPathModel, this neither requires the subgraph to be one component nor
        // merges oneToOne groups; it returns the relations carried by the minimal connected
        // subgraph's edges.
        DirectedGraph<String, DSMetaRelation> erDirectedGraph = erGraph.geterDirectedGraph();

        Set<String> selectEntityNames = selectedEntitiesMap.keySet();
        DirectedGraph<String, DSMetaRelation> graph = erDirectedGraph.getSelectedVertexMinConnectedSubGrapgh(selectEntityNames);
        return graph.getEdges();
    }

    public static AnalysisPathModel getAnalysisPathModel(ERGraph erGraph, Map<String, DSMetaEntity> selectedEntitiesMap) throws UnAnalysableException {
        DirectedGraph<String, DSMetaRelation> erDirectedGraph = erGraph.geterDirectedGraph();
        // Throws UnAnalysableException unless the selected names form exactly one component.
        DirectedGraph<String, DSMetaRelation> mainGraph = getSelectFieldMaxConnectedGraph(erDirectedGraph, selectedEntitiesMap);
        if (mainGraph == null) {
            return null;
        }
        Map<String, DSMetaEntity> allDSMetaEntityMpas = erGraph.getAllDSMetaEntityMpas();

        DirectedGraph<String, DSMetaRelation> oneToOneSubGraph = new DirectedGraph<String, DSMetaRelation>();
        DirectedGraph<String, DSMetaRelation> mainGraphAfterMerge = new DirectedGraph<String, DSMetaRelation>();
        Map<String, String> mergeNameMap = new HashMap<String, String>();

        // 该函数里除了将剩余图的一对一关系合并，并且找出起始实体；
        // 同时将合并后的图的信息保存在mainGraphAfterMerge和合并后新生成的虚拟实体的原始实体的map里merageNameMap,和原始一对一关系的子图oneToOneSubGraph
        // 之后的分析，就可基于该图做
        List<String> startEntity = getStartAndMergeOneToOne(mainGraph, mergeNameMap, oneToOneSubGraph, mainGraphAfterMerge);

        // Runs after the start entities are found, and mutates the caller's selectedEntitiesMap by
        // adding every entity at either end of a relation in mainGraph.
        fixSelectedEntities(allDSMetaEntityMpas, mainGraph, selectedEntitiesMap);
        
        // 拆分出一对一关系的各个连通子图
        List<DirectedGraph<String, DSMetaRelation>> oneToOneGraphs = oneToOneSubGraph.getSubGraph();

        return new AnalysisPathModel(startEntity, mergeNameMap, mainGraphAfterMerge, oneToOneGraphs);
    }

    /**
     * 获取消除规则
     * 
     * @param erGraph
     * @param selectedEntitiesMap
     * @param selectedMeasuresFieldKey
     * @return
     * @throws UnAnalysableException
     */
    public static List<DSElimination> getElimination(ERGraph erGraph, Map<String, DSMetaEntity> selectedEntitiesMap, Set<DSFieldKey> selectedMeasuresFieldKey)
                    throws UnAnalysableException {
        AnalysisPathModel analysisPathModel = getAnalysisPathModel(erGraph, selectedEntitiesMap);
        if (analysisPathModel == null) {
            return null;
        }
        DirectedGraph<String, DSMetaRelation> mainGraphAfterMerge = analysisPathModel.getMainGraphAfterMerge();
        Set<String> vertexsAfterMerge = mainGraphAfterMerge.getVertexs();
        // A single merged vertex, either one entity or one oneToOne group holding all of them,
        // yields null rather than an empty list.
        if (vertexsAfterMerge.size() == 1) {
            return null;
        }

        Map<String, DSMetaEntity> allDSMetaEntityMpas = erGraph.getAllDSMetaEntityMpas();
        Map<String, DSElimination> oneToOneEliminationMap = new HashMap<String, DSElimination>();
        List<DirectedGraph<String, DSMetaRelation>> oneToOneGraphs = analysisPathModel.getOneToOneGraphs();
        Map<String, String> mergeNameMap = analysisPathModel.getMergeNameMap();
        Map<String, List<String>> mergeNameListWhichHasElimination = new HashMap<String, List<String>>();
        // Eliminations for oneToOne members are computed up front because merge names are not
        // entities. Each member with selected measures gets its own elimination, and its name is
        // filed under its group's merge name for tryToAddElimination.
        for (DirectedGraph<String, DSMetaRelation> oneToOneGraph : oneToOneGraphs) {
            Set<String> oneToOneVertexs = oneToOneGraph.getVertexs();
            for (String vertex : oneToOneVertexs) {
                DSMetaEntity selectedEntity = allDSMetaEntityMpas.get(vertex);
                DSElimination dsElimination = createElimination(selectedEntity, selectedMeasuresFieldKey);
                if (dsElimination != null) {
                    oneToOneEliminationMap.put(vertex, dsElimination);
                    String mergeName = mergeNameMap.get(vertex);
                    List<String> mergeNameWhichHasElimination = mergeNameListWhichHasElimination.get(mergeName);
                    if (mergeNameWhichHasElimination == null) {
                        mergeNameWhichHasElimination = new ArrayList<String>(16);
                        mergeNameListWhichHasElimination.put(mergeName, mergeNameWhichHasElimination);
                    }
                    mergeNameWhichHasElimination.add(vertex);
                }
            }
        }

        List<DSElimination> result = new ArrayList<DSElimination>();
        Set<String> visitedNode = new HashSet<String>();
        List<String> startEntities = analysisPathModel.getStartEntities();
        int startEntityCount = startEntities.size();
        for (int index = 0; index < startEntityCount; index++) {
            String startEntityName = startEntities.get(index);
            // A start vertex is never added by the DFS, which only adds neighbours, so with
            // several starts each start's own elimination is added here; with one start, that
            // start gets none. Example: starts [S1,S2] that both point to X add S1, then S1's DFS
            // adds X, then S2 is added, and S2's DFS skips X because visitedNode is shared across
            // starts.
            if (startEntityCount > 1) {
                tryToAddElimination(result, startEntityName, selectedMeasuresFieldKey, allDSMetaEntityMpas, oneToOneEliminationMap, mergeNameListWhichHasElimination);
            }
            dfsElimination(mainGraphAfterMerge, result, oneToOneEliminationMap, startEntityName, visitedNode, selectedMeasuresFieldKey, allDSMetaEntityMpas,
                            mergeNameListWhichHasElimination);
        }

        return result;
    }

    private static void tryToAddElimination(List<DSElimination> result, String startEntityName, Set<DSFieldKey> selectedMeasuresFieldKey,
                    Map<String, DSMetaEntity> allDSMetaEntityMpas, Map<String, DSElimination> oneToOneEliminationMap,
                    Map<String, List<String>> mergeNameListWhichHasElimination) {
        // A name found in the ER map is a real entity and gets a fresh elimination. Any other name
        // is treated as a merge UUID and contributes the precomputed eliminations of its members,
        // in the order they were filed.
        DSMetaEntity selectedEntity = allDSMetaEntityMpas.get(startEntityName);
        if (selectedEntity != null) { //用户选择的实体
            DSElimination dsElimination = createElimination(selectedEntity, selectedMeasuresFieldKey);
            if (dsElimination != null) {
                result.add(dsElimination);
            }
        } else { //一对一合并产生的虚拟实体
            List<String> mergeNameWhichHasElimination = mergeNameListWhichHasElimination.get(startEntityName);
            if (mergeNameWhichHasElimination != null) {
                for (String mergeName : mergeNameWhichHasElimination) {
                    DSElimination dsElimination = oneToOneEliminationMap.get(mergeName);
                    result.add(dsElimination);
                }
            }
        }
    }

    private static DSElimination createElimination(DSMetaEntity selectedEntity, Set<DSFieldKey> selectedMeasuresFieldKey) {
        String selectedEntityName = selectedEntity.getName();
        Set<String> associatedFields = new HashSet<String>();
        // Collects the full names of selected measure keys that belong to this entity and name one
        // of its properties. Example: for entity order with property amount and keys order.amount
        // and customer.amount, only order.amount's full name is kept, and a key naming a property
        // the entity lacks is dropped. No match returns null.
        for (DSFieldKey selectedMeasuresField : selectedMeasuresFieldKey) {
            if (selectedEntityName.equals(selectedMeasuresField.getEntityName())) {
                for (DSMetaProperty dsMetaProperty : selectedEntity.getProperties()) {
                    if (dsMetaProperty.getName().equals(selectedMeasuresField.getPropertyName())) {
                        associatedFields.add(selectedMeasuresField.toFullName());
                        break;
                    }
                }
            }
        }
        if (associatedFields.size() > 0) {
            DSElimination elimination = new DSElimination();
            // The id field is this entity's _ROWID_ key in full-name form.
            elimination.setIdField(new DSFieldKey(selectedEntityName, "_ROWID_").toFullName());
            elimination.addAssociatedFields(associatedFields);
            return elimination;
        }
        return null;
    }

    private static void dfsElimination(DirectedGraph<String, DSMetaRelation> graph, List<DSElimination> result,
    		Map<String, DSElimination> oneToOneEliminationMap,
    		String startEntityName, 
    		Set<String> visitedNode, Set<DSFieldKey> selectedMeasuresFieldKey, Map<String, DSMetaEntity> allDSMetaEntityMpas,
                    Map<String, List<String>> mergeNameListWhichHasElimination) {
        // visitedNode.add returns false for a vertex already seen, which stops the recursion on
        // cycles and on vertices reached from an earlier start. A neighbour's elimination is added
        // just before descending into it, and only if that neighbour is unvisited, so the
        // traversal never adds a vertex's elimination twice.
        if (visitedNode.add(startEntityName)) {
            Map<String, DSMetaRelation> to = graph.edgesFrom(startEntityName);
            if (!to.isEmpty()) {
                Iterator<Map.Entry<String, DSMetaRelation>> toVIterator = to.entrySet().iterator();
                while (toVIterator.hasNext()) {
                    Map.Entry<String, DSMetaRelation> toVEntry = toVIterator.next();
                    String toEntityName = toVEntry.getKey();
                    if (!visitedNode.contains(toEntityName)){
                    	tryToAddElimination(result, toEntityName, selectedMeasuresFieldKey, allDSMetaEntityMpas, oneToOneEliminationMap, mergeNameListWhichHasElimination);	
                    }
                    dfsElimination(graph, result, oneToOneEliminationMap, toEntityName, visitedNode, selectedMeasuresFieldKey,allDSMetaEntityMpas, mergeNameListWhichHasElimination);
                }
            }
        }
    }

    /**
     * 把图中各关系两端的实体都补充到选中实体map里
     * 
     * @param allDSMetaEntityMpas
     * @param graph
     * @param selectedEntitiesMap
     */
    private static void fixSelectedEntities(Map<String, DSMetaEntity> allDSMetaEntityMpas, DirectedGraph<String, DSMetaRelation> graph, Map<String, DSMetaEntity> selectedEntitiesMap) {
        // Uses the relation objects' own entity names rather than the vertex keys, so both
        // original ends of every edge leaving each vertex are covered; entities already in the map
        // are left as they are.
        Set<String> vertexSet = graph.getVertexs();
        for (String vertex : vertexSet) {
            Map<String, DSMetaRelation> eRRelationMap = graph.edgesFrom(vertex);
            Iterator<Map.Entry<String, DSMetaRelation>> otherEntityEntryIterator = eRRelationMap.entrySet().iterator();
            while (otherEntityEntryIterator.hasNext()) {
                Map.Entry<String, DSMetaRelation> otherEntityEntry = otherEntityEntryIterator.next();
                DSMetaRelation relation = otherEntityEntry.getValue();

                // 这里处理关联的实体全部选中的逻辑
                String fromEntityName = relation.getFromEntity().getName();
                DSMetaEntity fromEntity = selectedEntitiesMap.get(fromEntityName);
                if (fromEntity == null) {
                    // A name absent from allDSMetaEntityMpas is stored with a null value.
                    fromEntity = allDSMetaEntityMpas.get(fromEntityName);
                    selectedEntitiesMap.put(fromEntityName, fromEntity);
                }

                String toEntityName = relation.getToEntity().getName();
                DSMetaEntity toEntity = selectedEntitiesMap.get(toEntityName);
                if (toEntity == null) {
                    toEntity = allDSMetaEntityMpas.get(toEntityName);
                    selectedEntitiesMap.put(toEntityName, toEntity);
                }

            }
        }
    }

    private static DirectedGraph<String, DSMetaRelation> getSelectFieldMaxConnectedGraph(DirectedGraph<String, DSMetaRelation> erDirectedGraph, Map<String, DSMetaEntity> selectedEntitiesMap)
                    throws UnAnalysableException {
        Set<String> selectEntityNames = selectedEntitiesMap.keySet();
        DirectedGraph<String, DSMetaRelation> graph = erDirectedGraph.getSelectedVertexMinConnectedSubGrapgh(selectEntityNames);

        // Zero components and more than one component each raise UnAnalysableException, so the
        // returned graph is a single connected piece.
        List<DirectedGraph<String, DSMetaRelation>> subGraphs = graph.getSubGraph();
        if (subGraphs.isEmpty()) {
            throw new UnAnalysableException("no entity used");
        } else if (subGraphs.size() > 1) {
            throw new UnAnalysableException("no relationship between two entities");
        }
        return graph;
    }
}
