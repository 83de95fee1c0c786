// Stand-in for the SQL framework's data source; this module only passes it on to the factory.
package com._1c.dmf.sqlframework;

public interface ISqlDataSource
{
}
