// Stand-in for the SQL framework: marks an expression.
package com._1c.dmf.sql;

public interface SqlExpression
{
}
