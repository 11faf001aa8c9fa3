package com.soldenix.cdolib.base;

/**
 * Marks a typed value. Type codes: 1 boolean, 2 byte, 3 short, 4 int, 5 long, 6 float, 7 double,
 * 8 String, 9 date, 10 time, 11 date-time (the last three held as text such as "2024-01-31",
 * "13:45:00", "2024-01-31 13:45:00"), 12 CDO; 100 plus a code is an array of that type (101 boolean[]
 * to 112 CDO[]).
 */
public interface DataType
{
}
