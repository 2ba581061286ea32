/*
 * Generic directed graph keyed by vertex data E with edge data T, holding at most one edge per
 * ordered pair of vertices. Each vertex keeps two singly linked lists, its outgoing edges chained
 * by nextSameFromVertex and its incoming edges chained by nextSameToVertex, and every edge added
 * sits in both lists, so addEdge and removeEdge must update both lists and both degree counters
 * together. Queries such as edgesFrom and edgesTo walk these lists into new maps, which lets
 * callers change the graph while looping over a result. On top of this sit connected-component
 * splitting, minimal subgraph pruning and undirected cycle detection, the latter two working on a
 * copy.
 */
package com.dornemex.bos.qing.datasource.model.graph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.NoSuchElementException;
import java.util.Queue;
import java.util.Set;
import java.util.TreeSet;

/**
 * 有向图，点的出边和入边分别以链表方式存储（十字链表）
 */
public class DirectedGraph<E, T> {

    /**
     * Maps each vertex's data to its Vertex node; E needs consistent equals and hashCode because
     * vertices are found and compared by them.
     */
    private Map<E, Vertex<E, T>> vertexMap = new HashMap<E, Vertex<E, T>>();

    /**
     * 获取图中所有点
     */
    public Set<E> getVertexs() {
        // Returns a new set, so callers may remove from it, as the pruning and cycle checks do,
        // without touching the graph.
        return new HashSet<E>(vertexMap.keySet());
    }

    /**
     * 添加点
     */
    public void addVertex(E vertexData) {
        // Adding an existing vertex is a no-op, so its edges are kept rather than replaced by a
        // fresh empty node.
        if (vertexExists(vertexData)) {
            return;
        }
        vertexMap.put(vertexData, new Vertex<E, T>(vertexData));
    }

    /**
     * 添加多个点
     */
    public void addVertexs(Collection<E> vertexDatas) {
        if (vertexDatas == null || vertexDatas.isEmpty()) {
            return;
        }
        for (E vertexData : vertexDatas) {
            addVertex(vertexData);
        }
    }

    /**
     * 删除点
     */
    public void removeVertex(E vertexData) {
        if (!vertexExists(vertexData)) {
            return;
        }
        // edgesFrom and edgesTo return new maps, so removing edges inside the loops below does not
        // disturb them; all edges go before the map entry so no neighbour keeps a list entry
        // pointing at the removed vertex.
        Map<E, T> to = edgesFrom(vertexData);
        Map<E, T> from = edgesTo(vertexData);
        for (E key : to.keySet()) {
            removeEdge(vertexData, key);
        }
        for (E key : from.keySet()) {
            removeEdge(key, vertexData);
        }
        vertexMap.remove(vertexData);
    }

    /**
     * 不同于removeVertex，mergeVertex要保留之前的边
     * @param vertexData
     * @param mergeVertexData
     */
    public void mergeVertex(E vertexData, E mergeVertexData) {
        // The edges are read before removeVertex because afterwards the vertex is gone and both
        // lookups return empty maps. Example: with A->B and C->A, mergeVertex(A, B) drops A->B as
        // a self edge and adds C->B. mergeVertexData must already be a vertex whenever an edge is
        // re-added, or addEdge throws NoSuchElementException; if it already has an edge to the
        // same neighbour, that edge and its data are kept.
        Map<E, T> to = edgesFrom(vertexData);
        Map<E, T> from = edgesTo(vertexData);
        removeVertex(vertexData);
        for (Entry<E, T> entry : to.entrySet()) {
            E key = entry.getKey();
            T data = entry.getValue();
            if (key.equals(mergeVertexData)) {
                //自己与自己的边，不保存
                continue;
            }
            addEdge(mergeVertexData, key, data);
        }
        for (Entry<E, T> entry : from.entrySet()) {
            E key = entry.getKey();
            T data = entry.getValue();
            if (key.equals(mergeVertexData)) {
                //自己与自己的边，不保存
                continue;
            }
            addEdge(key, mergeVertexData, data);
        }
    }

    /**
     * 某个vertex是否存在
     */
    public boolean vertexExists(E vertexData) {
        return vertexMap.containsKey(vertexData);
    }

    /**
     * 增加一条边，边已存在时不重复添加
     */
    public void addEdge(E fromVertexData, E toVertexData, T edgedata) {
        // Both endpoints must have been added first; a missing one throws NoSuchElementException.
        // If the ordered pair already has an edge, the call returns and the existing edge data
        // wins.
        Vertex<E, T> fromVertex = vertexMap.get(fromVertexData);
        Vertex<E, T> toVertex = vertexMap.get(toVertexData);
        if (null == fromVertex) {
            throw new NoSuchElementException("The start Vertex does not exist in the graph.");
        }
        else if (null == toVertex) {
            throw new NoSuchElementException("The destination Vertex does not exist in the graph.");
        }
        else if (this.edgeExists(fromVertexData, toVertexData)) {
            // 已经存在，不在重复保存
            return;
        }
        
        // The new edge is pushed onto the head of both lists, so edgesFrom lists a vertex's
        // targets newest first: adding A->B then A->C yields C before B.
        Edge<E, T> edge = new Edge<E, T>(edgedata, fromVertex, toVertex);
        if (fromVertex.getFirstOut() == null) {
            fromVertex.setFirstOut(edge);
        }
        else {
            Edge<E, T> tempEdge = fromVertex.getFirstOut();
            edge.setNextSameFromVertex(tempEdge);
            fromVertex.setFirstOut(edge);
        }
        // Degrees are counters kept beside the lists; they must change in step with each link and
        // unlink, since getInDegree and getOutDegree read only the counters.
        fromVertex.addOutDegree();
        
        if (toVertex.getFirstIn() == null) {
            toVertex.setFirstIn(edge);
        }
        else {
            Edge<E, T> tempEdge = toVertex.getFirstIn();
            edge.setNextSameToVertex(tempEdge);
            toVertex.setFirstIn(edge);
        }
        toVertex.addInDegree();
    }

    /**
     * 删除边。如果边不存在不会抛出异常
     */
    public void removeEdge(E fromVertexData, E toVertexData) {
        // Unlike getEdge, missing endpoints throw NoSuchElementException; only a missing edge
        // between existing vertices returns quietly. Removal unlinks the edge from the source's
        // out-list, then from the target's in-list, decrementing the matching degree each time.
        Vertex<E, T> fromVertex = vertexMap.get(fromVertexData);
        Vertex<E, T> toVertex = vertexMap.get(toVertexData);
        if (null == fromVertex) {
            throw new NoSuchElementException("The start Vertex does not exist in the graph.");
        }
        else if (null == toVertex) {
            throw new NoSuchElementException("The destination Vertex does not exist in the graph.");
        }
        else if (!this.edgeExists(fromVertexData, toVertexData)) {
            return;
        }
        
        // 去掉边，先删除出边链表中的部分
        Edge<E, T> edgeOutHead = fromVertex.getFirstOut();
        if (null != edgeOutHead) {
            Vertex<E, T> toVertexTemp = edgeOutHead.getToVertex();
            // 判断是不是在firstOut，先过滤掉，加快速度
            if (!toVertex.getData().equals(toVertexTemp.getData())) {
                // 顺序遍历链表
                // 表示上一节点
                Edge<E, T> edgeOutPreview = null;
                // 表示当前节点
                Edge<E, T> edgeOutCurrent = edgeOutHead;
                while (null != edgeOutCurrent) {
                    toVertexTemp = edgeOutCurrent.getToVertex();
                    if(toVertex.getData().equals(toVertexTemp.getData())) {
                        // from和to匹配上了，找到节点了
                        break;
                    }
                    edgeOutPreview = edgeOutCurrent;
                    edgeOutCurrent = edgeOutCurrent.getNextSameFromVertex();
                }
                // 找到了
                if (null != edgeOutCurrent) {
                    // With a match found, previous is never null here, because a match at the head
                    // takes the else branch below and the loop's first step therefore always sets
                    // previous.
                    if (null != edgeOutPreview) {
                        // 上一个节点不空，就把上一个节点的后续节点设置为当前节点的后续节点，删除当前节点的关联关系
                        edgeOutPreview.setNextSameFromVertex(edgeOutCurrent.getNextSameFromVertex());
                    }
                    // 删除当前节点的后续节点引用
                    edgeOutCurrent.setNextSameFromVertex(null);
                }
                // 未找到时，断开上一节点的后续引用
                else if (null != edgeOutPreview) {
                    edgeOutPreview.setNextSameFromVertex(null);
                }
            }
            else {
                // 出度第一条边就是需要删除的边
                // 设置下一条出发相同的边为第一个firstOut
                fromVertex.setFirstOut(edgeOutHead.getNextSameFromVertex());
                edgeOutHead.setNextSameFromVertex(null);
            }
            // 减少出度
            fromVertex.minusOutDegree();;
        }

        // 再删除入边链表中的部分
        Edge<E, T> edgeInHead = toVertex.getFirstIn();
        // The in-list is handled the same way, matching on source data and following
        // nextSameToVertex.
        if (null != edgeInHead) {
            Vertex<E, T> fromVertexTemp = edgeInHead.getFromVertex();
            // 判断是不是在firstIn，先过滤掉，加快速度
            if (!fromVertex.getData().equals(fromVertexTemp.getData())) {
                // 顺序遍历链表
                // 表示上一节点
                Edge<E, T> edgeInPreview = null;
                // 表示当前节点
                Edge<E, T> edgeInCurrent = edgeInHead;
                while (null != edgeInCurrent) {
                    fromVertexTemp = edgeInCurrent.getFromVertex();
                    if(fromVertex.getData().equals(fromVertexTemp.getData())) {
                        // from和to匹配上了，找到节点了
                        break;
                    }
                    edgeInPreview = edgeInCurrent;
                    edgeInCurrent = edgeInCurrent.getNextSameToVertex();
                }
                // 找到了
                if (null != edgeInCurrent) {
                    if (null != edgeInPreview) {
                        // 上一个节点不空，就把上一个节点的后续节点设置为当前节点的后续节点，删除当前节点的关联关系
                        edgeInPreview.setNextSameToVertex(edgeInCurrent.getNextSameToVertex());
                    }
                    // 删除当前节点的后续节点引用
                    edgeInCurrent.setNextSameToVertex(null);
                }
                else {
                    edgeInPreview.setNextSameFromVertex(null);
                }
            }
            else {
                // 入度第一条边就是需要删除的边
                // 设置下一条到达相同的边为第一个firstIn
                toVertex.setFirstIn(edgeInHead.getNextSameToVertex());
                edgeInHead.setNextSameFromVertex(null);
            }
            // 减少入度
            toVertex.minusInDegree();
        }
    }

    /**
     * 边是否存在（有向）
     * @param fromVertexData
     * @param toVertexData
     */
    public boolean edgeExists(E fromVertexData, E toVertexData) {
        return getEdge(fromVertexData, toVertexData) != null;
    }

    /**
     * 获取边数据。如果边不存在不会抛出异常，只会返回null。如果两个节点之间有双向边，那么只会返回fromVertexData到toVertexData的那条边的数据
     * @param fromVertexData
     * @param toVertexData
     */
    public T getEdge(E fromVertexData, E toVertexData) {
        // Walks the source's out-list comparing target data with equals, so the cost grows with
        // the source's out-degree. Returns null both for a missing edge and for a missing source;
        // toVertexData must not be null because equals is called on it.
        Vertex<E, T> fromVertex = vertexMap.get(fromVertexData);
        if (null == fromVertex) {
            return null;
        }
        Edge<E, T> edgeOut = fromVertex.getFirstOut();
        while (null != edgeOut) {
            Vertex<E, T> toVertex = edgeOut.getToVertex();
            if (toVertexData.equals(toVertex.getData())) {
                return edgeOut.getData();
            }
            else {
                edgeOut = edgeOut.getNextSameFromVertex();
            }
        }
        return null;
    }

    /**
     * 
     * 获取入度。如果Vertex不存在，抛NoSuchElementException
     * 
     * @param vertexData
     */
    public int getInDegree(E vertexData) {
        Vertex<E, T> vertex = vertexMap.get(vertexData);
        if (vertex == null) {
            throw new NoSuchElementException("Source Vertex does not exist.");
        }
        return vertex.getInDegree();
    }

    /**
     * 获取出度。如果Vertex不存在，抛NoSuchElementException
     * 
     * @param vertexData
     */
    public int getOutDegree(E vertexData) {
        Vertex<E, T> vertex = vertexMap.get(vertexData);
        if (vertex == null) {
            throw new NoSuchElementException("Source Vertex does not exist.");
        }
        return vertex.getOutDegree();
    }

    /**
     * 获得一个Vertex的向外连接的所有边，返回unmodifiableMap，key=toVertexData, value=edgeData
     * @param fromVertexData
     */
    public Map<E, T> edgesFrom(E fromVertexData) {
        // A missing vertex gives an empty immutable map, not an exception. The LinkedHashMap keeps
        // out-list order, newest edge first, and because the map is freshly built, later graph
        // changes do not show in it.
        if (!vertexExists(fromVertexData)) {
            return Collections.emptyMap();
        }
        Vertex<E, T> fromVertex = vertexMap.get(fromVertexData);
        Map<E, T> result = new LinkedHashMap<E, T>();
        Edge<E, T> edgeOut = fromVertex.getFirstOut();
        while (null != edgeOut) {
            Vertex<E, T> toVertex = edgeOut.getToVertex();
            result.put(toVertex.getData(), edgeOut.getData());
            edgeOut = edgeOut.getNextSameFromVertex();
        }
        return Collections.unmodifiableMap(result);
    }
    
    /**
     * 图中的所有边，由TreeSet排序
     */
    public Set<T> getEdges() {
        // TreeSet orders and deduplicates by compareTo, so T must be Comparable or adding throws
        // ClassCastException. Each edge is met twice, once as an incoming edge of its target and
        // once as an outgoing edge of its source, and the set keeps one; two distinct edges whose
        // data compare equal also collapse into one.
        Set<T> allRelationSet = new TreeSet<T>();

        Set<E> allEntityNames = getVertexs();
        for (E entityName : allEntityNames) {
            allRelationSet.addAll(edgesTo(entityName).values());
            allRelationSet.addAll(edgesFrom(entityName).values());
        }

        return allRelationSet;
    }

    /**
     * 获得一个Vertex的所有进来的边
     * @param toVertexData
     */
    public Map<E, T> edgesTo(E toVertexData) {
        if (!vertexExists(toVertexData)) {
            return Collections.emptyMap();
        }
        Vertex<E, T> toVertex = vertexMap.get(toVertexData);
        // A HashMap here, so unlike edgesFrom the result has no defined order.
        Map<E, T> result = new HashMap<E, T>();
        Edge<E, T> edgeIn = toVertex.getFirstIn();
        while (null != edgeIn) {
            Vertex<E, T> fromVertex = edgeIn.getFromVertex();
            result.put(fromVertex.getData(), edgeIn.getData());
            edgeIn = edgeIn.getNextSameToVertex();
        }

        return Collections.unmodifiableMap(result);
    }

    /**
     * 获取某点所在图
     * param oneVertexData
     * return 某点所在图
     */
    private DirectedGraph<E, T> buildSubGraph(DirectedGraph<E, T> subGraph, 
                                E oneVertexData, Set<E> allVertexData) {
        // Grows subGraph outward from oneVertexData in both directions, so connectivity ignores
        // edge direction while each copied edge keeps its direction. Only vertices still in
        // allVertexData are followed. A neighbour already in subGraph only gets the edge, and
        // addEdge skips duplicates, so each vertex is expanded once and each edge is copied once.
        // Recursion depth grows with the length of the path walked.
        Map<E, T> from = edgesFrom(oneVertexData);
        for (Entry<E, T> entry : from.entrySet()) {
            E key = entry.getKey();
            if (allVertexData.contains(key)) {
                T value = entry.getValue();
                if (!subGraph.vertexExists(key)) {
                    // 添加节点，添加边，递归
                    subGraph.addVertex(key);
                    subGraph.addEdge(oneVertexData, key, value);
                    buildSubGraph(subGraph, key, allVertexData);
                }
                else {
                    // 添加边
                    subGraph.addEdge(oneVertexData, key, value);
                    // 不递归，由于节点已经存在，说明递归的某个时机一定进入递归了，
                    // 所以可以省略递归
                }
            }
        }
        Map<E, T> to = edgesTo(oneVertexData);
        for (Entry<E, T> entry : to.entrySet()) {
            E key = entry.getKey();
            if (allVertexData.contains(key)) {
                T value = entry.getValue();
                if (!subGraph.vertexExists(key)) {
                    // 添加节点，添加边，递归
                    subGraph.addVertex(key);
                    subGraph.addEdge(key, oneVertexData, value);
                    buildSubGraph(subGraph, key, allVertexData);
                }
                else {
                    // 添加边
                    subGraph.addEdge(key, oneVertexData, value);
                    // 不递归，由于节点已经存在，说明递归的某个时机一定进入递归了，
                    // 所以可以省略递归
                }
            }
        }

        return subGraph;
    }

    /**
     * 根据图（不考虑有向）的连通性，找出所有的分离子图
     * return 所有的子图对象
     */
    public List<DirectedGraph<E, T>> getSubGraph() {
        // A copy of the key set lets each found component's vertices be removed until none remain.
        // Example: A->B, C->B and a lone D yield two graphs, {A, B, C} with both edges and {D}
        // with none; the list order follows HashSet iteration and is not fixed.
        Set<E> allVertexData = new HashSet<E>(vertexMap.keySet());
        List<DirectedGraph<E, T>> subGraphs = new ArrayList<DirectedGraph<E, T>>(allVertexData.size());

        // 找出所有的子图，先任取一个点，从此点依次向外找
        while (!allVertexData.isEmpty()) {
            DirectedGraph<E, T> oneSubGraph = new DirectedGraph<E, T>();
            E oneVertexData = allVertexData.iterator().next();
            oneSubGraph.addVertex(oneVertexData);
            DirectedGraph<E, T> sub = buildSubGraph(oneSubGraph, oneVertexData, allVertexData);
            allVertexData.removeAll(sub.getVertexs());
            subGraphs.add(sub);
        }

        return subGraphs;
    }

    /**
     * 获取包含多个选定点的最小连通子图：反复删除非选定点中的悬挂点、孤立点以及只与一个点相连的点
     * 
     * @param selectedVertexs 选定的需要获取到的子图的各个点
     * @return 最小子图
     */
    public DirectedGraph<E, T> getSelectedVertexMinConnectedSubGrapgh(Set<E> selectedVertexs) {
        // Works on a copy, so this graph is left unchanged; selected vertices are never removed,
        // even with no edges. Example: selected {A, C}, edges A->B, B->C, B->D: D has degree 1 and
        // goes, then B has degree 2 with two distinct neighbours and stays, leaving A->B->C.
        // Non-selected vertices on a cycle keep degree 2 with distinct neighbours, so cycles are
        // not pruned.
        DirectedGraph<E, T> copyGraph = copy();
        boolean needTOLoop = true;
        while (needTOLoop) {
            needTOLoop = false;
            Set<E> allVertexs = copyGraph.getVertexs();
            // 对子图而言，需要去掉非选中的，而不需要处理选中的
            allVertexs.removeAll(selectedVertexs);
            for (E vertexData : allVertexs) {
                int inDegree = copyGraph.getInDegree(vertexData);
                int outDegree = copyGraph.getOutDegree(vertexData);
                if (inDegree + outDegree <= 1) {
                    // 非选中的孤立点或悬挂点，删除
                    copyGraph.removeVertex(vertexData);
                    needTOLoop = true;
                    // Restarting the scan is required: allVertexs still holds the removed vertex,
                    // getInDegree on it would throw NoSuchElementException, and the neighbours'
                    // degrees have changed.
                    break;
                }
                else if (inDegree + outDegree == 2) {
                    // 两条边都连接同一个点时，该点也是悬挂点，删除
                    Set<E> relatedNode = new HashSet<E>();
                    relatedNode.addAll(copyGraph.edgesTo(vertexData).keySet());
                    relatedNode.addAll(copyGraph.edgesFrom(vertexData).keySet());
                    // Degree 2 with a single neighbour means a pair X->Y plus Y->X, which still
                    // leaves X a dead end.
                    if(relatedNode.size() < 2) {
                        copyGraph.removeVertex(vertexData);
                        needTOLoop = true;
                        break;
                    }
                }
            }
        }
        
        return copyGraph;
    }
    
    /**
     * 复制图的点和边，点和边的数据对象不复制
     */
    public DirectedGraph<E, T> copy() {
        // Vertices are all added before any edge because addEdge needs both ends present. Edge
        // data objects are shared, not cloned. Since addEdge prepends, each vertex's out-list
        // order comes out reversed: an original newest-first [C, B] becomes [B, C] in the copy.
        DirectedGraph<E, T> copyGraph = new DirectedGraph<E, T>();
        
        Set<E> allVertexsData = getVertexs();
        for (E copyVertexData : allVertexsData) {
            copyGraph.addVertex(copyVertexData);
        }
        for (E copyVertexData : allVertexsData) {
            Map<E,T> to = edgesFrom(copyVertexData);
            for (Entry<E, T> entry : to.entrySet()) {
                E copyToVertexData = entry.getKey();
                T edgeData = entry.getValue();
                copyGraph.addEdge(copyVertexData, copyToVertexData, edgeData);
            }
        }
        
        return copyGraph;
    }
    
    /**
     * 以target为中心，沿入边广度搜索，返回没有未访问前驱的所有起点<br/>
     * 找不到时返回target自身
     */
    private Set<E> broadFindEdgTo(E target) {
        // A vertex becomes a start when every predecessor is already visited, which for a vertex
        // on a cycle can happen while it still has incoming edges; with A->T and T->A the result
        // is {A}. Example: with A->B->T and C->T, the queue starts as B and C; B queues its
        // unvisited predecessor A, while C and then A have none and become starts, giving {A, C}.
        Map<E, T> from = edgesTo(target);
        Set<E> allStarts = new HashSet<E>();
        Queue<E> queue = new LinkedList<E>(from.keySet());
        // 已访问的节点
        Set<E> visited = new HashSet<E>(queue.size());
        visited.add(target);

        while(!queue.isEmpty()) {
            E vertex = queue.poll();
            visited.add(vertex);
            Set<E> unvisitedPredecessors = new HashSet<E>(edgesTo(vertex).keySet());
            unvisitedPredecessors.removeAll(visited);
            // 广度优先，此处避免重复访问顶点
            if(!unvisitedPredecessors.isEmpty()) {
                for(E vt:unvisitedPredecessors) {
                    queue.offer(vt);
                }
            }
            else {
                allStarts.add(vertex);
            }
        }
        
        // allStarts is empty only when target had no incoming edges, since the last vertex polled
        // always becomes a start.
        if (allStarts.isEmpty()) {
            allStarts.add(target);
        }
        
        return allStarts;
    }
    
    /**
     * 返回第一个未访问过的点，都已访问过时返回null
     */
    private E getNotVisitedVertex(Set<E> visited) {
        // The order follows HashMap iteration, so which unvisited vertex comes back is not fixed.
        for (E vertex : vertexMap.keySet()) {
            if(!visited.contains(vertex)) {
                return vertex;
            }
        }
        return null;
    }
    
    /**
     * 检测是否存在闭环（不考虑方向）,比如：A关联B、B关联C、C关联F、F关联A.
     */
    public boolean checkClosedCycle() {
        // The search deletes edges as it walks them, so it runs on a copy and this graph is
        // untouched. Each pass starts at a vertex no earlier search reached; the recursive call
        // removes every visited vertex from allVertexs, so the loop ends after one pass per
        // connected component unless a cycle is found.
        DirectedGraph<E, T> copyGraph = copy();
        Set<E> visited = new HashSet<E>();
        Set<E> allVertexs = copyGraph.getVertexs();
        while (!allVertexs.isEmpty()) {
            E vertex = allVertexs.iterator().next();
            if (dfsCheckClosedCycle(copyGraph, allVertexs, vertex, visited)) {
                return true;
            }
        }
        return false;
    }
    
    private boolean dfsCheckClosedCycle(DirectedGraph<E, T> graph, Set<E> allVertexs, E vertex, Set<E> visited) {
        // A vertex reached again through an edge not yet walked means a second path to it, which
        // is an undirected cycle. Example: A->B, B->C, C->A: from A the walk deletes A->B, then
        // B->C, then C->A reaches A again and returns true.
        if(!visited.add(vertex)) {
            // 已经被访问过了，代表存在闭环
            return true;
        }
        // 已经访问过的节点，不需要再次访问
        allVertexs.removeAll(visited);
        
        // from is a fresh map taken before recursing, so edges deleted deeper in the search do not
        // upset this loop.
        Map<E, T> from = graph.edgesFrom(vertex);
        Set<Entry<E, T>> fromEntries = from.entrySet();
        for (Entry<E, T> fromEntry : fromEntries) {
            E toVertex = fromEntry.getKey();
            // 已经访问过的边，不再被访问，反向边一并删除
            if(graph.edgeExists(toVertex, vertex)) {
                graph.removeEdge(toVertex, vertex);
            }
            graph.removeEdge(vertex, toVertex);
            
            // 判断toVertex是否已经被访问过了，已经被访问过了，代表图中存在闭环
            if(dfsCheckClosedCycle(graph, allVertexs, toVertex, visited)) {
                return true;
            }
        }
        
        // Incoming edges are read only after the outgoing ones are handled, so any deleted during
        // that recursion are not walked again.
        Map<E, T> to = graph.edgesTo(vertex);
        Set<Entry<E, T>> toEntries = to.entrySet();
        for (Entry<E, T> toEntry : toEntries) {
            E fromVertex = toEntry.getKey();
            
            // 删除已访问的入边
            graph.removeEdge(fromVertex, vertex);
            
            // 判断fromVertex是否已经被访问过了，已经被访问过了，代表图中存在闭环
            if(dfsCheckClosedCycle(graph, allVertexs, fromVertex, visited)) {
                return true;
            }
        }
        
        return false;
    }
}
