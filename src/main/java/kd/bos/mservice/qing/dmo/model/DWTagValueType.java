/*
 * Lists tag value types, each carrying a numeric code, a display name and the DWDataType it maps
 * to. getByName and getByCode look a type up by display name or by code, and fall back to UNKNOWN
 * on null or no match; of is an alias for getByCode. fromPersistance instead parses the constant
 * name case-insensitively and falls back to STRING. getByDwValue turns that result into a
 * DesigningDataType.
 */
package kd.bos.mservice.qing.dmo.model;

import com.dornemex.bos.qing.data.exception.ModelParseException;
import com.dornemex.bos.qing.data.model.designtime.DesigningDataType;

public enum DWTagValueType {
   /**
    * Codes run 1 to 6 in declaration order; UNKNOWN, STRING and MULTI all map to DWDataType TEXT.
    */
   UNKNOWN(1, "离散型", DWDataType.TEXT),
   LONG(2, "整数型", DWDataType.INTEGER),
   DOUBLE(3, "小数型", DWDataType.NUMBER),
   STRING(4, "文本型", DWDataType.TEXT),
   DATE(5, "日期型", DWDataType.TIME),
   MULTI(6, "多值型", DWDataType.TEXT);

   private final Integer code;
   private final String name;
   private final DWDataType dataType;

   private DWTagValueType(Integer code, String name, DWDataType dataType) {
      this.code = code;
      this.name = name;
      this.dataType = dataType;
   }

   /**
    * Compares exactly, case included, against the display name rather than the constant name.
    */
   public static DWTagValueType getByName(String name) {
      if (name == null) {
         return UNKNOWN;
      } else {
         for(DWTagValueType valueType : values()) {
            if (name.equals(valueType.name)) {
               return valueType;
            }
         }

         return UNKNOWN;
      }
   }

   /**
    * Compares with equals, so a boxed value is matched by value; 3 gives DOUBLE and 7 gives
    * UNKNOWN.
    */
   public static DWTagValueType getByCode(Integer code) {
      if (code == null) {
         return UNKNOWN;
      } else {
         for(DWTagValueType valueType : values()) {
            if (code.equals(valueType.code)) {
               return valueType;
            }
         }

         return UNKNOWN;
      }
   }

   /**
    * For example "long" parses to LONG and gives INT; UNKNOWN, STRING, MULTI and any unparseable
    * name all end as STRING.
    */
   public static DesigningDataType getByDwValue(String name) throws ModelParseException {
      DWTagValueType tagValueType = fromPersistance(name);
      switch(tagValueType) {
      case LONG:
         return DesigningDataType.INT;
      case DOUBLE:
         return DesigningDataType.NUMBER;
      case DATE:
         return DesigningDataType.DATETIME;
      default:
         return DesigningDataType.STRING;
      }
   }

   public static DWTagValueType fromPersistance(String name) throws ModelParseException {
      try {
         // A null name makes toUpperCase throw and an unknown name makes valueOf throw; both are
         // caught below and become STRING.
         return valueOf(name.toUpperCase());
      } catch (Exception ex) {
         return STRING;
      }
   }

   public static DWTagValueType of(Integer code) {
      return getByCode(code);
   }

   public Integer getCode() {
      return this.code;
   }

   public String getName() {
      return this.name;
   }

   public DWDataType getDataType() {
      return this.dataType;
   }
}
