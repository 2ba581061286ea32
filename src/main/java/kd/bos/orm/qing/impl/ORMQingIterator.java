/*
 * Builds the rows of an ORM query with basedata reference columns expanded into the fields asked
 * for. The constructor does all lookups eagerly: it works out which source columns pass through,
 * runs one basedata query per BasedataPropValue, and keeps each result as a map from master id to
 * fill values. It also builds the output RowMeta, plain columns first and then each reference's
 * fill columns in list order. next then streams the source DataSet row by row, copying plain
 * values and looking each reference up in its map, so the column order in the constructor and in
 * next must stay the same.
 */
package kd.bos.orm.qing.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

/**
 * Fills basedata fields into the rows of an ORM query. The rows keep their other columns in
 * order; each basedata reference column is replaced by the columns "path.field" for the basedata
 * fields asked for, appended at the end and read from the basedata row whose master id is the
 * reference (nulls where there is none). Basedata rows are read through ORMQingImpl, so a path
 * into a basedata of the basedata is filled the same way.
 */
public class ORMQingIterator implements Iterator<Row> {

    /**
     * Source rows, read one at a time by hasNext and next.
     */
    private final DataSet dataSet;
    /**
     * Output layout: kept source columns in source order, then for each BasedataPropValue in list
     * order its fill columns in selectFields order.
     */
    private final RowMeta rowMeta;
    /**
     * Source positions of the columns whose names are not a reference field name, in ascending
     * order.
     */
    private final int[] plainIndexes;
    /**
     * Source position of each reference column, parallel to the BasedataPropValue list and to
     * fillCounts and basedataRows.
     */
    private final int[] referenceIndexes;
    /**
     * Number of fill columns per reference, so next knows how many output slots each lookup fills.
     */
    private final int[] fillCounts;
    /**
     * One map per reference, in list order, from master id to that basedata row's fill values.
     */
    private final List<Map<Object, Object[]>> basedataRows = new ArrayList<>();

    public ORMQingIterator(DataSet dataSet, List<BasedataPropValue> basedataPropValueList) {
        this.dataSet = dataSet;
        RowMeta sourceMeta = dataSet.getRowMeta();
        // A set, so a reference named by two entries is dropped from the kept columns only once,
        // while each entry still appends its own group of fill columns.
        Set<String> referenceFields = new HashSet<>();
        for (BasedataPropValue bpv : basedataPropValueList) {
            referenceFields.add(bpv.orignalFieldName);
        }
        List<Field> fields = new ArrayList<>();
        List<Integer> plain = new ArrayList<>();
        for (int i = 0; i < sourceMeta.getFieldCount(); i++) {
            if (!referenceFields.contains(sourceMeta.getFieldName(i))) {
                plain.add(i);
                fields.add(sourceMeta.getField(i));
            }
        }
        plainIndexes = new int[plain.size()];
        for (int i = 0; i < plainIndexes.length; i++) {
            plainIndexes[i] = plain.get(i);
        }
        // Example: source columns [id, customer, amount] and one entry for customer with
        // selectFields "name,number" give plainIndexes [0, 2], referenceIndexes [1], fillCounts
        // [2] and output [id, amount, customer.name, customer.number].
        referenceIndexes = new int[basedataPropValueList.size()];
        fillCounts = new int[basedataPropValueList.size()];
        for (int i = 0; i < referenceIndexes.length; i++) {
            BasedataPropValue bpv = basedataPropValueList.get(i);
            referenceIndexes[i] = sourceMeta.getFieldIndex(bpv.orignalFieldName);
            // Names are split on commas exactly as written, with no trimming. The split count
            // fixes how many columns this reference adds.
            String[] fillFields = bpv.selectFields.split(",");
            fillCounts[i] = fillFields.length;
            // One query per entry, asking for the master id followed by the fill fields. Its whole
            // result is read into memory here, before the first output row is built.
            DataSet basedata = new ORMQingImpl().queryDataSet(getClass().getName(), bpv.entityName,
                    bpv.masteridPropertyName + "," + bpv.selectFields, null);
            RowMeta basedataMeta = basedata.getRowMeta();
            int masteridIndex = basedataMeta.getFieldIndex(bpv.masteridPropertyName);
            int[] fillIndexes = new int[fillFields.length];
            for (int j = 0; j < fillFields.length; j++) {
                fillIndexes[j] = basedataMeta.getFieldIndex(fillFields[j]);
                // Each new column is named "reference.field" and takes its data type from the
                // basedata column it is read from.
                fields.add(new Field(bpv.orignalFieldName + "." + fillFields[j], basedataMeta.getField(fillIndexes[j]).getDataType()));
            }
            Map<Object, Object[]> rows = new HashMap<>();
            while (basedata.hasNext()) {
                Row row = basedata.next();
                Object[] values = new Object[fillIndexes.length];
                for (int j = 0; j < fillIndexes.length; j++) {
                    values[j] = row.get(fillIndexes[j]);
                }
                // HashMap keys match by equals, so a reference only finds its row when the source
                // value and the master id are equal objects of the same Java type. A repeated
                // master id keeps the last row read.
                rows.put(row.get(masteridIndex), values);
            }
            basedataRows.add(rows);
        }
        // Built only after every fill column has been added, so the field count matches the values
        // array that next fills.
        rowMeta = new RowMeta(fields.toArray(new Field[0]));
    }

    public RowMeta getRowMeta() {
        return rowMeta;
    }

    @Override
    public boolean hasNext() {
        // Rows come only from the source; the basedata maps are already fully loaded.
        return dataSet.hasNext();
    }

    @Override
    public Row next() {
        // Each call allocates a new values array sized to the output RowMeta, so returned rows
        // share no storage.
        Row source = dataSet.next();
        Object[] values = new Object[rowMeta.getFieldCount()];
        int index = 0;
        for (int plainIndex : plainIndexes) {
            values[index++] = source.get(plainIndex);
        }
        for (int i = 0; i < referenceIndexes.length; i++) {
            // A reference with no matching master id gives a null map entry, and all of that
            // reference's fill slots are then left null.
            Object[] basedataValues = basedataRows.get(i).get(source.get(referenceIndexes[i]));
            for (int j = 0; j < fillCounts[i]; j++) {
                values[index++] = basedataValues == null ? null : basedataValues[j];
            }
        }
        return new Row(values);
    }
}
