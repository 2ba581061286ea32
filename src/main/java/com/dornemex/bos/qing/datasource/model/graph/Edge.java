/*
 * Holds one directed edge of an orthogonal (cross-linked) list. Besides its data and its two end
 * vertices, it links to the next edge leaving the same vertex and the next edge entering the same
 * vertex, so each vertex's out-edges and in-edges form two singly linked chains.
 */
package com.dornemex.bos.qing.datasource.model.graph;

class Edge<E, T> {

    // 边关联的数据
    private T data;

    // 顶点从哪来（边的头指针）
    private Vertex<E, T> fromVertex;

    // 顶点到哪去（边的尾指针）
    private Vertex<E, T> toVertex;

    // 下一个具有相同起点的边
    private Edge<E, T> nextSameFromVertex;

    // 下一个具有相同终点的边
    private Edge<E, T> nextSameToVertex;

    /**
     * Both chain links start null, so the code that inserts the edge must set them.
     */
    public Edge(T data, Vertex<E, T> fromVertex, Vertex<E, T> toVertex) {
        this.data = data;
        this.fromVertex = fromVertex;
        this.toVertex = toVertex;
    }

    public T getData() {
        return data;
    }

    public Vertex<E, T> getFromVertex() {
        return fromVertex;
    }

    public Vertex<E, T> getToVertex() {
        return toVertex;
    }

    public Edge<E, T> getNextSameFromVertex() {
        return nextSameFromVertex;
    }

    public void setNextSameFromVertex(Edge<E, T> nextSameFromVertex) {
        this.nextSameFromVertex = nextSameFromVertex;
    }

    public Edge<E, T> getNextSameToVertex() {
        return nextSameToVertex;
    }

    public void setNextSameToVertex(Edge<E, T> nextSameToVertex) {
        this.nextSameToVertex = nextSameToVertex;
    }

}
