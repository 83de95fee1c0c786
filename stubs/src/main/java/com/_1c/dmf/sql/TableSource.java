// Stand-in for the SQL framework: marks what a FROM clause reads.
package com._1c.dmf.sql;

public interface TableSource
{
}
