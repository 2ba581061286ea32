/*
 * One vertex of the orthogonal list: firstOut and firstIn head the chains of edges leaving and
 * entering it, linked through Edge, while the two counters track its degree alongside those
 * chains.
 */
package com.dornemex.bos.qing.datasource.model.graph;

class Vertex<E, T> {

    private E data;

    /**
     * Degrees start at zero and change only through the add and minus methods, which do no bounds
     * check, so callers keep each count in step with its chain.
     */
    private int inDegree = 0;

    private int outDegree = 0;

    private Edge<E, T> firstIn = null;

    private Edge<E, T> firstOut = null;

    public Vertex(E data) {
        this.data = data;
    }

    public E getData() {
        return data;
    }

    public Edge<E, T> getFirstIn() {
        return firstIn;
    }

    public void setFirstIn(Edge<E, T> firstIn) {
        this.firstIn = firstIn;
    }

    public Edge<E, T> getFirstOut() {
        return firstOut;
    }

    public void setFirstOut(Edge<E, T> firstOut) {
        this.firstOut = firstOut;
    }

    public void addInDegree() {
        this.inDegree++;
    }

    public void minusInDegree() {
        this.inDegree--;
    }

    public int getInDegree() {
        return this.inDegree;
    }

    public void addOutDegree() {
        this.outDegree++;
    }

    public void minusOutDegree() {
        this.outDegree--;
    }
    
    public int getOutDegree() {
        return this.outDegree;
    }

}
