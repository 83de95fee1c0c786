// Stand-in for the migration model module: the transfers of data into tables, in the order they run.
package com._1c.dmf.model.migration;

import com._1c.dmf.sourceframework.SqlSource;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.SqlIdentifier;
import com._1c.dmf.sql.TableSource;
import com._1c.dmf.sql.operators.SelectOperator;
import com._1c.dmf.sql.operators.TableReference;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.annotation.Nullable;

public record DataTransfer(List<TableTransfer> tableTransfers)
{
	public static DataTransfer dataTransfer(List<TableTransfer> tableTransfers)
	{
		return new DataTransfer(tableTransfers);
	}

	public List<TableTransfer> getTableTransfers()
	{
		return tableTransfers;
	}

	public static <T> ColumnTransfer<T> columnTransfer(SqlIdentifier columnName, T transfer)
	{
		return new ColumnTransfer<>(columnName, transfer);
	}

	public static IntraTableTransfer intraTableTransfer(TableReference updateTable, TableSource source,
														List<ColumnTransfer<SqlExpression>> columns)
	{
		return new IntraTableTransfer(updateTable, source, columns);
	}

	public static InDatabaseTransfer inDatabaseTransfer(SqlIdentifier targetTable, SelectOperator select,
														List<SqlIdentifier> columns)
	{
		return new InDatabaseTransfer(targetTable, select, columns);
	}

	public static TransferWithServerProcessing transferWithServerProcessing(
		SqlIdentifier targetTable, SqlSource source, @Nullable Predicate<Map<String, Object>> filter,
		List<ColumnTransfer<Function<Map<String, Object>, Object>>> columns)
	{
		return new TransferWithServerProcessing(targetTable, source, filter, columns);
	}

	/** A transfer into one table. */
	public interface TableTransfer
	{
	}

	public record ColumnTransfer<T>(SqlIdentifier columnName, T transfer)
	{
		public SqlIdentifier getColumnName()
		{
			return columnName;
		}

		public T getTransfer()
		{
			return transfer;
		}
	}

	/** UPDATE of a table from its own rows. */
	public record IntraTableTransfer(TableReference updateTable, TableSource source,
									 List<ColumnTransfer<SqlExpression>> columns) implements TableTransfer
	{
	}

	/** INSERT ... SELECT inside the database. */
	public record InDatabaseTransfer(SqlIdentifier targetTable, SelectOperator select, List<SqlIdentifier> columns)
		implements TableTransfer
	{
	}

	/** Rows read from the database, filtered and computed by the server, then written to the table. */
	public record TransferWithServerProcessing(SqlIdentifier targetTable, SqlSource source,
											   @Nullable Predicate<Map<String, Object>> filter,
											   List<ColumnTransfer<Function<Map<String, Object>, Object>>> columns)
		implements TableTransfer
	{
	}
}
