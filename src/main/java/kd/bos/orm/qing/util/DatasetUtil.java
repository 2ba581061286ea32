/*
 * Groups a DataSet by the key column and merges the second column's values per key into one
 * ";"-separated string through a custom aggregate.
 */
package kd.bos.orm.qing.util;

import kd.bos.algo.CustomAggFunction;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.dataentity.utils.StringUtils;

public class DatasetUtil {

    public static DataSet reduceMultiBasedata(DataSet multiRows, String priKey){
        // The column at index 1 is assumed to hold the values being merged.
        String fieldName = multiRows.getRowMeta().getFieldName(1);

        return multiRows.groupBy(new String[] { priKey })
                .agg(new CustomAggFunction<String>("groupConcat", DataType.StringType) {
                    @Override
                    public String newAggValue() {
                        return "";
                    }

                    @Override
                    public String addValue(String s, Object anotherItem) {
                        // A null value is treated as "", and the first non-empty value starts the
                        // string: values "a" and "b" give "a;b".
                        if (anotherItem == null) {
                            anotherItem = "";
                        }
                        return StringUtils.isEmpty(s) ? anotherItem.toString() : StringUtils.join(new Object[] { s, anotherItem }, ";");
                    }

                    @Override
                    public String combineAggValue(String s, String anotherItem) {
                        // Merges partial results the same way, so split aggregation gives the same
                        // ";"-joined form.
                        return StringUtils.isEmpty(s) ? anotherItem : StringUtils.join(new Object[] { s, anotherItem }, ";");
                    }

                    @Override
                    public Object getResult(String s) {
                        return s;
                    }
                }, fieldName, null).finish();
    }
}
