/*
 * Defines the data types a tag value can have and an operator that gives the combined type when
 * two types meet. By default a type combined with itself stays the same and any other pairing
 * widens to TEXT. INTEGER and NUMBER override this so that mixing them yields NUMBER in either
 * order. The of method resolves a constant by name.
 */
package kd.bos.mservice.qing.dmo.model;

public enum DWDataType {
   BYTE,
   BOOLEAN,
   INTEGER {
      // INTEGER with INTEGER stays INTEGER and INTEGER with NUMBER widens to NUMBER, so
      // INTEGER.operator(NUMBER) gives NUMBER; every other argument gives TEXT.
      public DWDataType operator(DWDataType dataType) {
         DWDataType result;
         switch(dataType) {
         case INTEGER:
            result = INTEGER;
            break;
         case BYTE:
         case BOOLEAN:
         case TEXT:
         case TIME:
         case OBJECT:
         default:
            result = TEXT;
            break;
         case NUMBER:
            result = NUMBER;
         }

         return result;
      }
   },
   NUMBER {
      public DWDataType operator(DWDataType dataType) {
         DWDataType result;
         switch(dataType) {
         case BYTE:
         case BOOLEAN:
         case TEXT:
         case TIME:
         case OBJECT:
         default:
            result = TEXT;
            break;
         case INTEGER:
         case NUMBER:
            result = NUMBER;
         }

         return result;
      }
   },
   TEXT,
   TIME,
   OBJECT;

   /**
    * Used by BYTE, BOOLEAN, TEXT, TIME and OBJECT: TIME.operator(TIME) is TIME, while
    * TIME.operator(BYTE) is TEXT, and a null argument also gives TEXT.
    */
   public DWDataType operator(DWDataType dataType) {
      DWDataType result;
      if (dataType == this) {
         result = this;
      } else {
         result = TEXT;
      }

      return result;
   }

   /**
    * Matches the constant name ignoring case, so "number" finds NUMBER; an unmatched or null name
    * throws UnsupportedOperationException.
    */
   public static DWDataType of(String name) {
      for(DWDataType value : values()) {
         if (value.toString().equalsIgnoreCase(name)) {
            return value;
         }
      }

      throw new UnsupportedOperationException(String.format("无法识别的标签数据类型:%s", name));
   }
}
