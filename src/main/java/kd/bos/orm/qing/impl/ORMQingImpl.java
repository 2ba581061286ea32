/*
 * Builds Algo DataSets for query contexts by turning the context's select-field list into a
 * comma-separated field string and its filter list into an array, then delegating to the
 * four-argument queryDataSet. When the system property qing.field.mulBasedata is true, fields
 * whose meta column carries "MulBaseData" custom info are queried one by one with "id" and reduced
 * to one row per id. Those per-field sets are then full-joined together and left-joined back onto
 * the main rows. The four-argument method uses getBasedataPropValueList to resolve field paths to
 * basedata properties. If any path resolves, it queries the bare property path instead of its
 * sub-fields and wraps the result in an ORMQingIterator.
 */
package kd.bos.orm.qing.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.qing.Field;
import kd.bos.entity.qing.QingMeta;
import kd.bos.entity.qing.QingQueryContext;
import kd.bos.orm.ORM;
import kd.bos.orm.impl.ORMImpl;
import kd.bos.orm.qing.ORMQing;
import kd.bos.orm.qing.util.DatasetUtil;
import kd.bos.orm.query.QFilter;

public class ORMQingImpl implements ORMQing {
    @Override
    public DataSet queryDataSet(QingQueryContext qingQueryContext){

        // The class name serves as the Algo key; the basedata path later suffixes it with
        // "fillBasedata".
        String algoKey = this.getClass().getName();
        String entityName = qingQueryContext.getEntityName();
        List<String> selectFieldList = qingQueryContext.getSelectFields();
        StringBuilder selectFieldsBuilder = new StringBuilder();
        // Each field is followed by a comma, and the last comma is cut off before delegating, so
        // ["a","b"] becomes "a,b".
        for(String field:selectFieldList){
            selectFieldsBuilder.append(field).append(',');
        }
        List<QFilter> filterList = qingQueryContext.getqFilters();
        QFilter[] filters = null;
        // Filters stay null when the list is null or empty, so the ORM receives null rather than
        // an empty array.
        if(filterList != null && !filterList.isEmpty()){
            filters = filterList.toArray(new QFilter[0]);
        }

        return queryDataSet(algoKey,entityName,selectFieldsBuilder.substring(0,selectFieldsBuilder.length()-1),filters);
    }

    @Override
    public DataSet queryDataSet(QingQueryContext qingQueryContext, QingMeta qingMeta) {

        // parseBoolean yields false when the property is unset or not "true" (case-insensitive),
        // so the multi-basedata split is off unless explicitly enabled.
        boolean isOpenMulBasedata = Boolean.parseBoolean(System.getProperty("qing.field.mulBasedata"));
        String algoKey = this.getClass().getName();
        String entityName = qingQueryContext.getEntityName();
        List<String> selectFieldList = qingQueryContext.getSelectFields();
        StringBuilder selectFieldsBuilder = new StringBuilder();
        List<String> multiSelectFieldList = new ArrayList<>(10);
        Map<String,Field> qingMetaMap = new HashMap<>(16);
        for(Field column:qingMeta.getColumns()){
            // Keyed by ORM key; a later column with the same key replaces an earlier one.
            qingMetaMap.put(column.getOrmKey(),column);
        }
        for(String field:selectFieldList){
            // A field is diverted to the multi list only when the flag is on and its meta column
            // has "MulBaseData" custom info; every other field goes into the ordinary field
            // string.
            if(isOpenMulBasedata && qingMetaMap.get(field) != null && qingMetaMap.get(field).getCustomInfo("MulBaseData") != null){
                multiSelectFieldList.add(field);
                continue;
            }
            selectFieldsBuilder.append(field).append(',');
        }
        List<QFilter> filterList = qingQueryContext.getqFilters();
        QFilter[] filters = null;
        if(filterList != null && !filterList.isEmpty()){
            filters = filterList.toArray(new QFilter[0]);
        }

        // The builder is empty when every selected field was diverted, so selectFields becomes ""
        // instead of failing on the trim.
        String selectFields = selectFieldsBuilder.length() > 0 ? selectFieldsBuilder.substring(0,selectFieldsBuilder.length()-1) : "";

        if(isOpenMulBasedata && !multiSelectFieldList.isEmpty()){
            String priKey = "id";
            List<String> selectFieldsList = Arrays.asList(selectFields.split(","));
            // The id column is the join key and must be present: "name,number" becomes
            // "name,number,id", and "" becomes "id".
            if(!selectFieldsList.contains(priKey)){
                selectFields = selectFields.isEmpty() ? priKey : selectFields+","+priKey;
            }

            DataSet rows = queryDataSet(algoKey,entityName,selectFields,filters);
            List<DataSet> dataSets = new ArrayList<>(10);
            for(String multiSelectField:multiSelectFieldList) {
                // Each multi field is queried alone as "id,field", so id sits at index 0 and the
                // value at index 1, which is the column reduceMultiBasedata aggregates.
                String singleFieldName = priKey + "," + multiSelectField;
                DataSet multiRows = queryDataSet(algoKey, entityName, singleFieldName, filters);
                dataSets.add(DatasetUtil.reduceMultiBasedata(multiRows,priKey));
            }

            // dataSets has at least one entry here because multiSelectFieldList was checked to be
            // non-empty.
            DataSet multiDatasets = dataSets.get(0);
            for(int i=1;i<dataSets.size();i++){
                // The running field names plus the next set's value column form the select list;
                // the Set keeps id only once, and the full join keeps ids found in any set.
                Set<String> singleSelectFieldList = new HashSet<>(Arrays.asList(multiDatasets.getRowMeta().getFieldNames()));
                singleSelectFieldList.add(dataSets.get(i).getRowMeta().getFieldName(1));
                multiDatasets = multiDatasets.fullJoin(dataSets.get(i)).on(priKey,priKey).select(singleSelectFieldList.toArray(new String[0])).finish();
            }

            // Taken from the builder rather than selectFields, so an id appended only for joining
            // is left out of the result unless the caller selected it.
            String[] selectFieldArr = selectFieldsBuilder.length() == 0 ? new String[0] : selectFieldsBuilder.substring(0,selectFieldsBuilder.length()-1).split(",");
            String[] multiSelectFieldArr = multiSelectFieldList.toArray(new String[0]);

            // The left join keeps every main row even when it has no multi-basedata values.
            return rows.leftJoin(multiDatasets).on(priKey,priKey)
                    .select(selectFieldArr,multiSelectFieldArr).finish();

        }else {
            return queryDataSet(algoKey,entityName,selectFields,filters);
        }
    }

    @Override
    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters) {
        // An empty list means no selected path resolves to a basedata property, so a plain ORM
        // query is enough.
        List<BasedataPropValue> basedataPropValueList = getBasedataPropValueList(entityName, selectFields);
        ORM orm = new ORMImpl();
        if(basedataPropValueList.isEmpty()){
            return orm.queryDataSet(algoKey,entityName,selectFields,filters);
        }else {
            Set<String> selectFieldSet = new HashSet<>();
            // Any field equal to a basedata path, or starting with that path plus ".", is replaced
            // by the bare path; "entry.material.name" and "entry.material.number" both collapse to
            // "entry.material". The set removes duplicates, and its order is unspecified.
            for(String field:selectFields.split(",")){
                boolean isBasedataField = false;
                for(BasedataPropValue bpv :basedataPropValueList){
                    if(field.contains(bpv.orignalFieldName+".") || field.equals(bpv.orignalFieldName)){
                        selectFieldSet.add(bpv.orignalFieldName);
                        isBasedataField = true;
                    }
                }
                if(!isBasedataField){
                    selectFieldSet.add(field);
                }
            }
            StringBuilder selectFieldsBuilder = new StringBuilder();
            for(String field:selectFieldSet){
                selectFieldsBuilder.append(field).append(',');
            }
            DataSet dataSet = orm.queryDataSet(algoKey,entityName,selectFieldsBuilder.substring(0,selectFieldsBuilder.length()-1),filters);
            // The iterator reads the raw rows together with the resolved basedata info, and its
            // row meta defines the returned columns.
            ORMQingIterator iterator = new ORMQingIterator(dataSet,basedataPropValueList);
            return Algo.create(algoKey+"fillBasedata").createDataSet(iterator, iterator.getRowMeta());
        }
    }

    /*根据entityNumber与字段名称匹配对应的系统基础资料字段信息*/
    private List<BasedataPropValue> getBasedataPropValueList(String entityName,String selectFields){
        // 取出全部基础资料父key
        List<BasedataProp> basedataPropList = new ArrayList<>();
        // 单据类原始映射关系
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityName);
        // Keys are entity names, used below to tell whether a path's first segment names an entry.
        Map<String, EntityType> allEntitiesMap = dataEntityType.getAllEntities();
        // 存储各个domain下的最小select字段

        Map<String,String> tempBasedataMap = new HashMap<>();

        for(String fieldName:selectFields.split(",")){
            IDataEntityProperty iDataEntityProperty = null;
            // 各个字段名词以.分割 判断是否一级 二级 三级
            // 现仅兼容FormId.EntryEntityId.BasedataId  FormId.EntryEntityId.SubFormId.BasedataId FormId.BasedataId
            String[] tempFieldNameArr = fieldName.split("\\.");
            int len = tempFieldNameArr.length;
            // 首段为分录时按分录处理，否则按单据头字段处理，如FormId.BasedataId.BasedataId字段形式
            if(allEntitiesMap.containsKey(tempFieldNameArr[0])){
                // The cast relies on any name found in allEntitiesMap being an entry property of
                // the header.
                EntryProp entryProp = (EntryProp)dataEntityType.getProperty(tempFieldNameArr[0]);
                // 判断是内子分录,即FormId.SubEntryId.SubFormId.BasedataId形式
                if(len > 2 && allEntitiesMap.containsKey(tempFieldNameArr[1])) {
                    EntryProp sonEntryProp = (EntryProp) entryProp.getDynamicCollectionItemPropertyType().getProperty(tempFieldNameArr[1]);
                    fieldName = tempFieldNameArr[2];
                    iDataEntityProperty = sonEntryProp.getDynamicCollectionItemPropertyType().getProperty(fieldName);
                    if (isBasedataProp(iDataEntityProperty)) {
                        if (len > 3) {
                            // Sub-field paths requested for the same property name accumulate
                            // comma-joined; "material.name" then "material.number" give
                            // "name,number".
                            if (tempBasedataMap.containsKey(fieldName)) {
                                tempBasedataMap.put(fieldName, tempBasedataMap.get(fieldName) + ',' + jointSelectField(3, tempFieldNameArr));
                            } else {
                                tempBasedataMap.put(fieldName, jointSelectField(3, tempFieldNameArr));
                            }
                        }
                        // The same property may be added several times, once per path that reaches
                        // it.
                        basedataPropList.add((BasedataProp) iDataEntityProperty);
                    }
                }else{
                    // In a one-level entry path, the second segment is the property and its
                    // sub-fields start at index 2.
                    fieldName = tempFieldNameArr[1];
                    iDataEntityProperty = entryProp.getDynamicCollectionItemPropertyType().getProperty(fieldName);
                    if(isBasedataProp(iDataEntityProperty)){
                        if(len > 2) {
                            if (tempBasedataMap.containsKey(fieldName)) {
                                tempBasedataMap.put(fieldName, tempBasedataMap.get(fieldName) + ',' + jointSelectField(2, tempFieldNameArr));
                            } else {
                                tempBasedataMap.put(fieldName, jointSelectField(2, tempFieldNameArr));
                            }
                        }
                        basedataPropList.add((BasedataProp) iDataEntityProperty);
                    }
                }
            }else{
                // For a header path such as "customer.name", the key is "customer" and the
                // recorded sub-field is "name".
                fieldName = tempFieldNameArr[0];
                iDataEntityProperty = dataEntityType.getProperty(fieldName);
                if(isBasedataProp(iDataEntityProperty)){
                    if(len>1) {
                        if (tempBasedataMap.containsKey(fieldName)) {
                            tempBasedataMap.put(fieldName, tempBasedataMap.get(fieldName) + ',' + jointSelectField(1, tempFieldNameArr));
                        } else {
                            tempBasedataMap.put(fieldName, jointSelectField(1, tempFieldNameArr));
                        }
                    }
                    basedataPropList.add((BasedataProp)iDataEntityProperty);
                }
            }
        }

        // The result is built from a HashSet, so the returned list has no defined order.
        Set<BasedataPropValue> bpvSet = new HashSet<>(20);
        for(BasedataProp basedataProp:basedataPropList){
            BasedataPropValue bpv = new BasedataPropValue();
            String baseFieldName = basedataProp.getName();
            String orignalFieldName = baseFieldName;
            BasedataEntityType basedataEntityType = (BasedataEntityType) basedataProp.getComplexType();
            IDataEntityType parentEntityType = basedataProp.getParent();
            // 循环上级级别
            while(parentEntityType != null){
                orignalFieldName = parentEntityType.getName() + "." +orignalFieldName;
                parentEntityType = parentEntityType.getParent();
            }
            // 去除最前的单据名称
            orignalFieldName = orignalFieldName.substring(orignalFieldName.indexOf('.') + 1,orignalFieldName.length());
            String baseEntityName = basedataEntityType.getName();
            String extendName = basedataEntityType.getExtendName();
            // The extend name is the default sub-field list for the basedata entity.
            String baseSelectFields = extendName;
            // extName形如basicaccount_union[name]时，取方括号中的字段名
            if(extendName.contains("[") && extendName.contains("]")){
                baseSelectFields = extendName.substring(extendName.indexOf('[') + 1,extendName.indexOf(']'));
            }
            String masteridPropertyName = basedataEntityType.getMasteridPropName();
            bpv.orignalFieldName = orignalFieldName;
            bpv.entityName = baseEntityName;
            // Sub-fields explicitly named in the select paths override that default.
            if(tempBasedataMap.containsKey(baseFieldName)){
                baseSelectFields = tempBasedataMap.get(baseFieldName);
            }
            bpv.selectFields = baseSelectFields;
            bpv.masteridPropertyName = masteridPropertyName;
            bpvSet.add(bpv);
        }

        return new ArrayList<>(bpvSet);
    }

    /*兼容判断单据体属性类型*/
    private boolean isBasedataProp(IDataEntityProperty iDataEntityProperty ){
        // Returns true only for a BasedataProp that is neither a FlexProp nor an ItemClassProp; a
        // null property gives false because instanceof is false on null.
        boolean isBaseDataProp = false;
        if(iDataEntityProperty instanceof BasedataProp){
            isBaseDataProp = true;
            // flex兼容，如： attributes
            if(iDataEntityProperty instanceof FlexProp){
                isBaseDataProp = false;
            }
            if(iDataEntityProperty instanceof ItemClassProp){
                isBaseDataProp = false;
            }
        }
        return  isBaseDataProp;
    }

    /* 拼接自段字符串*/
    private String jointSelectField(int startIndex,String[] fieldNameArr){
        StringBuilder stringBuilder = new StringBuilder();
        // Joins the segments from startIndex to the end with dots and then drops the final dot:
        // ["a","b","c"] from index 1 gives "b.c". Callers pass it only paths with at least one
        // segment at or after startIndex.
        for(;startIndex<=fieldNameArr.length-1;startIndex++){
            stringBuilder.append(fieldNameArr[startIndex]).append('.');
        }
        return stringBuilder.substring(0,stringBuilder.lastIndexOf("."));
    }
}
