/*
 * Lists the value types a property can carry and maps the integer ids 0 to 23 onto them in
 * declaration order.
 */
package com.aspose.threed;

enum DataType {
  UNDEFINED,
  CHAR,
  U_CHAR,
  SHORT,
  U_SHORT,
  U_INT,
  LONG_LONG,
  U_LONG_LONG,
  HALF_FLOAT,
  BOOL,
  INT,
  FLOAT,
  DOUBLE,
  DOUBLE2,
  DOUBLE3,
  DOUBLE4,
  DOUBLE4X4,
  ENUM,
  STRING,
  TIME,
  REFERENCE,
  BLOB,
  DISTANCE,
  DATE_TIME;

  /**
   * Each id from 0 to 23 returns the constant at that position in the declaration, so 10 gives INT
   * and 23 gives DATE_TIME.
   */
  static DataType fromId(int id) {
    switch (id) {
      case 0:
        return UNDEFINED;
      case 1:
        return CHAR;
      case 2:
        return U_CHAR;
      case 3:
        return SHORT;
      case 4:
        return U_SHORT;
      case 5:
        return U_INT;
      case 6:
        return LONG_LONG;
      case 7:
        return U_LONG_LONG;
      case 8:
        return HALF_FLOAT;
      case 9:
        return BOOL;
      case 10:
        return INT;
      case 11:
        return FLOAT;
      case 12:
        return DOUBLE;
      case 13:
        return DOUBLE2;
      case 14:
        return DOUBLE3;
      case 15:
        return DOUBLE4;
      case 16:
        return DOUBLE4X4;
      case 17:
        return ENUM;
      case 18:
        return STRING;
      case 19:
        return TIME;
      case 20:
        return REFERENCE;
      case 21:
        return BLOB;
      case 22:
        return DISTANCE;
      case 23:
        return DATE_TIME;
      // Any id outside 0..23, including a negative one, gives null rather than an exception, so
      // callers must check the result.
      default:
        return null;
    }
  }


}
