package com.aspose.threed;

enum ExpressType2 {
    REAL,
    STRING,
    INTEGER,
    BOOLEAN,
    LOGICAL,
    ENTITY,
    ENUMERATION,
    SELECT,
    OPTIONAL,
    ALIAS,
    SET,
    LIST,
    ARRAY
}
