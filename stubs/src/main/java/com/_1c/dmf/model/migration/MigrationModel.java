// Stand-in for the migration model module: the stages of a migration, in the order they run.
package com._1c.dmf.model.migration;

public record MigrationModel(Control preconditionControl, SchemaCreation schemaCreation, DataTransfer dataTransfer,
							 IndexCreation indexCreation, Control control, DataModification dataModification,
							 Commit commit, Clear clear)
{
	public static MigrationModel migrationModel(Control preconditionControl, SchemaCreation schemaCreation,
												DataTransfer dataTransfer, IndexCreation indexCreation, Control control,
												DataModification dataModification, Commit commit, Clear clear)
	{
		return new MigrationModel(preconditionControl, schemaCreation, dataTransfer, indexCreation, control,
			dataModification, commit, clear);
	}

	public Control getPreconditionControl()
	{
		return preconditionControl;
	}

	public SchemaCreation getSchemaCreation()
	{
		return schemaCreation;
	}

	public DataTransfer getDataTransfer()
	{
		return dataTransfer;
	}

	public IndexCreation getIndexCreation()
	{
		return indexCreation;
	}

	public Control getControl()
	{
		return control;
	}

	public DataModification getDataModification()
	{
		return dataModification;
	}

	public Commit getCommit()
	{
		return commit;
	}

	public Clear getClear()
	{
		return clear;
	}
}
