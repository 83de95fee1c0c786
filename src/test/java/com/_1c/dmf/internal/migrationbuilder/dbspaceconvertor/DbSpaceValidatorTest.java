/*
 * Checks the validator's per-table messages: whether the table is present, whether its columns and
 * indexes are present relative to the table's positions, and whether an index names only columns
 * that the table has in each position.
 */
package com._1c.dmf.internal.migrationbuilder.dbspaceconvertor;

import static com._1c.dmf.internal.migrationbuilder.dbspace.TestSpace.column;
import static com._1c.dmf.internal.migrationbuilder.dbspace.TestSpace.index;
import static org.junit.Assert.assertEquals;

import com._1c.dmf.internal.migrationbuilder.dbspace.DbColumn;
import com._1c.dmf.internal.migrationbuilder.dbspace.DbTable;
import com._1c.dmf.internal.migrationbuilder.dbspace.TestSpace;
import com._1c.dmf.internal.migrationbuilder.dbspaceconvertor.IDbSpaceValidator.TableValidationResult;

import java.util.List;

import org.junit.Test;

/**
 * Правила проверки таблиц пространства.
 */
public class DbSpaceValidatorTest
{
	private final TestSpace tables = new TestSpace();

	/**
	 * Expects exactly one invalid table and returns its messages in order.
	 */
	private List<String> messages()
	{
		List<TableValidationResult> results = new DbSpaceValidator().validate(tables.space);
		assertEquals(1, results.size());
		return results.get(0).getValidationMessages();
	}

	@Test
	public void aTablePresentInNeitherPositionIsInvalid()
	{
		tables.table(null, null);

		assertEquals(List.of("the table is present neither in the source nor in the target"), messages());
	}

	@Test
	public void aColumnOrIndexMustBePresentAndOnlyWhereTheTableIs()
	{
		DbTable table = tables.table(null, "T");
		column(table, null, null);
		// The index is present in both positions while T exists only in the target; the index has
		// no columns.
		index(table, "T_a", "T_a", false);

		assertEquals(List.of("column (absent) is present neither in the source nor in the target",
			"index T_a is present in the source, where the table is not"), messages());
	}

	@Test
	public void anIndexMustNameColumnsOfTheTablePresentInItsPosition()
	{
		DbTable table = tables.table("T", "T");
		DbColumn added = column(table, null, "added");
		DbColumn foreign = column(tables.table("U", "U"), "f", "f");
		// Column added exists only in the target, and f belongs to table U, so it is missing from
		// T in both positions. U itself stays valid, which keeps the result count at one.
		index(table, "T_i", "T_i", false, added, foreign);

		assertEquals(List.of("index T_i names column added, which the table has not in the source",
			"index T_i names column f, which the table has not in the source",
			"index T_i names column f, which the table has not in the target"), messages());
	}
}
