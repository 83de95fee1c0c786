/*
 * Turns a validated IDbSpace into a MigrationModel whose stages run preconditions, schema
 * creation, data transfer, index creation, controls, an empty data modification, commit and clear.
 * Every section is built by its own private method from the same NamesMap and comes back wrapped
 * in WithUsedDbTables, which pairs the section with the tables it touches and a UsageLevel for
 * each. The main method merges those table sets, widens them with table groups, and adds a view
 * for each used table that exists in the target. Transfers are ordered by the tables they read.
 * Renames are ordered so that a name is freed before it is reused, and rename cycles are broken
 * with temporary names.
 */
package com._1c.dmf.internal.migrationbuilder.dbspaceconvertor;

import static com._1c.dmf.common.graph.GraphNode.builder;
import static com._1c.dmf.common.graph.GraphNode.graphNode;
import static com._1c.dmf.internal.migrationbuilder.dbspaceconvertor.TableTransferWithDependencies.tableTransferWithDependencies;
import static com._1c.dmf.internal.migrationbuilder.dbspaceconvertor.WithUsedDbTables.toWithUsedDbTables;
import static com._1c.dmf.internal.migrationbuilder.dbspaceconvertor.WithUsedDbTables.toWithUsedDbTablesFlat;
import static com._1c.dmf.migrationbuilder.IMigrationBuilder.UsageLevel.RDBMS_ONLINE_SUPPORT;
import static com._1c.dmf.migrationbuilder.IMigrationBuilder.UsageLevel.READ_ONLY_ACCESS;
import static com._1c.dmf.model.migration.Clear.DeletedObject.deletedColumn;
import static com._1c.dmf.model.migration.Clear.DeletedObject.deletedIndex;
import static com._1c.dmf.model.migration.Clear.DeletedObject.deletedTable;
import static com._1c.dmf.model.migration.Clear.clear;
import static com._1c.dmf.model.migration.Commit.ClusteredIndexChanges.clusteredIndexChanges;
import static com._1c.dmf.model.migration.Commit.RenameOperation.rename;
import static com._1c.dmf.model.migration.Commit.RenameOperation.renameColumn;
import static com._1c.dmf.model.migration.Commit.RenameOperation.renameIndex;
import static com._1c.dmf.model.migration.Commit.RenameOperation.renameTable;
import static com._1c.dmf.model.migration.Commit.commit;
import static com._1c.dmf.model.migration.Control.ControlItem.controlItem;
import static com._1c.dmf.model.migration.Control.control;
import static com._1c.dmf.model.migration.DataModification.dataModification;
import static com._1c.dmf.model.migration.DataTransfer.columnTransfer;
import static com._1c.dmf.model.migration.DataTransfer.dataTransfer;
import static com._1c.dmf.model.migration.DataTransfer.inDatabaseTransfer;
import static com._1c.dmf.model.migration.DataTransfer.intraTableTransfer;
import static com._1c.dmf.model.migration.DataTransfer.transferWithServerProcessing;
import static com._1c.dmf.model.migration.IndexCreation.indexCreation;
import static com._1c.dmf.model.migration.MigrationModel.migrationModel;
import static com._1c.dmf.model.migration.SchemaCreation.schemaCreation;
import static com._1c.dmf.sql.SqlIdentifier.name;
import static com._1c.dmf.sql.operators.SqlOperators.assign;
import static com._1c.dmf.sql.operators.SqlOperators.from;
import static com._1c.dmf.sql.operators.SqlOperators.select;
import static com._1c.dmf.sql.operators.SqlOperators.where;

import com._1c.dmf.common.graph.Algorithms;
import com._1c.dmf.common.graph.GraphNode;
import com._1c.dmf.common.graph.GraphNode.GraphBuilder;
import com._1c.dmf.internal.migrationbuilder.dbspace.DbPosition;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbColumn;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbControl;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbObject;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbSpace;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTable;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbTransfer;
import com._1c.dmf.internal.migrationbuilder.dbspaceconvertor.IDbSpaceValidator.TableValidationResult;
import com._1c.dmf.internal.migrationbuilder.dbspaceconvertor.IMessagesList.Messages;
import com._1c.dmf.migrationbuilder.IMigrationBuilder.UsageLevel;
import com._1c.dmf.migrationbuilder.MigrationBuilderException;
import com._1c.dmf.model.migration.Clear.DeletedObject;
import com._1c.dmf.model.migration.Commit;
import com._1c.dmf.model.migration.Commit.ClusteredIndexChanges;
import com._1c.dmf.model.migration.Commit.RenameOperation;
import com._1c.dmf.model.migration.Control;
import com._1c.dmf.model.migration.DataTransfer;
import com._1c.dmf.model.migration.DataTransfer.ColumnTransfer;
import com._1c.dmf.model.migration.DataTransfer.TableTransfer;
import com._1c.dmf.model.migration.MigrationModel;
import com._1c.dmf.model.migration.NewIndex;
import com._1c.dmf.model.migration.SchemaCreation.ChangedTable;
import com._1c.dmf.model.migration.SchemaCreation.NewTable;
import com._1c.dmf.model.migration.SchemaCreation.NewTable.ClusteredIndex;
import com._1c.dmf.sourceframework.visitor.CloneSqlSourceVisitor;
import com._1c.dmf.sourceframework.visitor.SqlSourceAggregator;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.SqlIdentifier;
import com._1c.dmf.sql.TableSource;
import com._1c.dmf.sql.expressions.SqlExpressions;
import com._1c.dmf.sql.operators.Column;
import com._1c.dmf.sql.operators.CreateViewOperator;
import com._1c.dmf.sql.operators.SqlOperators;
import com._1c.dmf.sql.operators.TableReference;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Sets;
import com.google.inject.Inject;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nullable;

/**
 * Реализация {@link IDbSpaceConverter}
 */

public class DbSpaceConverter implements IDbSpaceConverter {

  /**
   * Prefix for temporary names that break rename cycles; fillRenameGraph appends a random UUID
   * with its hyphens removed, so each split gets its own name.
   */
  private static final String TEMP_NAME_PREFIX = "__tempName";

  /**
   * Injected collaborators and the only fields; all other state is local to a call, so one
   * instance can serve repeated conversions.
   */
  private final INamesMapFactory namesMapFactory;
  private final IDbSpaceValidator dbSpaceValidator;

  /**
   * Built by Guice injection with the validator and the NamesMap factory.
   */
  @Inject
  public DbSpaceConverter(
    IDbSpaceValidator dbSpaceValidator,
    INamesMapFactory namesMapFactory
  ) {
    this.dbSpaceValidator = dbSpaceValidator;
    this.namesMapFactory = namesMapFactory;
  }

  /**
   * Builds every model section, collects the tables each one uses, and returns both together.
   * Tables in alreadyUsedTables end up in the result even if no section touched them.
   */
  @Override
  public WithUsedDbTables<MigrationModel> convertToMigrationModel(IDbSpace dbSpace, Set<IDbTable> alreadyUsedTables) {
    // The space must be given; alreadyUsedTables is passed straight to putAll with no check.
    Preconditions.checkNotNull(dbSpace, "dbSpace must not be null");

    // Any invalid table aborts the whole conversion before anything is built. The exception text
    // holds one tab-indented line per table, followed by that table's validation messages.
    List<TableValidationResult> invalidDbTables = dbSpaceValidator.validate(dbSpace);
    if (!invalidDbTables.isEmpty()) {
      throw new MigrationBuilderException(Messages.db_space_is_invalid(Joiner.on("\n").join(invalidDbTables.stream()
        .map(result -> "\t" + Messages.db_table_is_invalid(
          result.getDbTable(), Joiner.on("\n\t\t").join(result.getValidationMessages()))).iterator())));
    }

    // A single NamesMap is shared by every section builder, so table, column and index names agree
    // across all stages of the model.
    NamesMap namesMap = namesMapFactory.createNamesMap(dbSpace);

    // The aggregator visits a control's source and yields a Boolean.
    SqlSourceAggregator<Boolean> onlySource = new SqlSourceAggregator<>(new OnlySourceDetector());

    // Critical controls whose source makes the aggregator yield true become preconditions, and all
    // other controls stay as ordinary controls. partitioningBy always fills both the true and
    // false keys, so neither get call below returns null, even when there are no controls.
    Map<Boolean, List<IDbControl>> controlAndPreconditions = dbSpace.getControls().stream().collect(
      Collectors.partitioningBy(control -> control.isCritical() && onlySource.visit(control.getControlSource())));

    // Preconditions go into the first Control stage of the model; the remaining controls go into
    // the stage that follows index creation.
    WithUsedDbTables<Set<Control.ControlItem>> preconditions = controls(controlAndPreconditions.get(true), namesMap);
    WithUsedDbTables<Set<Control.ControlItem>> controls = controls(controlAndPreconditions.get(false), namesMap);
    // The section builders do not depend on one another's output. Each reads only dbSpace and
    // namesMap.
    WithUsedDbTables<Set<NewTable>> newTables = newTables(dbSpace, namesMap);
    WithUsedDbTables<Set<ChangedTable>> newColumns = changedTables(dbSpace, namesMap);
    WithUsedDbTables<List<DataTransfer.TableTransfer>> transferredData = transfers(dbSpace, namesMap);
    WithUsedDbTables<Set<NewIndex>> newIndexes = newIndexes(dbSpace, namesMap);
    WithUsedDbTables<List<Commit.RenameOperation>> renameOperations = renamesOnCommit(dbSpace, namesMap);
    WithUsedDbTables<List<ClusteredIndexChanges>> clusteredIndexesChanges = clusteredIndexesChanges(dbSpace, namesMap);
    WithUsedDbTables<List<DeletedObject>> deletedObjects = objectsToDelete(dbSpace, namesMap);

    // Merges every section's used tables and marks their table groups as ASSOCIATED.
    HashMultimap<UsageLevel, IDbTable> allUsedTables =
      unionTablesWithGroups(
        dbSpace, preconditions, newTables, newColumns, transferredData, newIndexes, controls,
        renameOperations, clusteredIndexesChanges, deletedObjects);

    // Помечаем все переданные в параметрах таблицы как READ_ONLY_ACCESS, чтобы гарантировать, что если заранее
    // переданные таблицы не использовались в расчёте, попадут в итоговый список.

    allUsedTables.putAll(UsageLevel.READ_ONLY_ACCESS, alreadyUsedTables);

    // A view is made for every used table that exists in the target, including tables passed in by
    // the caller and tables pulled in only through a group.
    Set<IDbTable> tablesNeedView = allUsedTables.values().stream()
      .distinct()
      .filter(IDbObject::presentInTarget)
      .collect(Collectors.toSet());

    // The argument order fixes the stage order of the model. dataModification is left empty here,
    // and the views go into schemaCreation next to the new and changed tables.
    return new WithUsedDbTables<>(allUsedTables,
      migrationModel(
        control(preconditions.getResult()),
        schemaCreation(
          newTables.getResult(),
          newColumns.getResult(),
          views(tablesNeedView, namesMap, dbSpace)),
        dataTransfer(transferredData.getResult()),
        indexCreation(newIndexes.getResult()),
        control(controls.getResult()),
        dataModification(),
        commit(
          renameOperations.getResult(),
          clusteredIndexesChanges.getResult()),
        clear(deletedObjects.getResult())));
  }

  // рассматриваем группы таблиц как зависимости. Если одна таблица используется, то все таблицы из группы тоже
  // помечаются использующимися (ASSOCIATED).
  private HashMultimap<UsageLevel, IDbTable> unionTablesWithGroups(IDbSpace dbSpace, WithUsedDbTables<?>... tableSets) {
    // HashMultimap drops duplicate level/table pairs, but the same table may still appear under
    // several usage levels.
    HashMultimap<UsageLevel, IDbTable> result = HashMultimap.create();

    // Each section's entries keep the usage level that section gave them.
    for (WithUsedDbTables<?> tableSet : tableSets) {
      for (Map.Entry<UsageLevel, IDbTable> entry : tableSet.getUsedTables().entries()) {
        IDbTable table = entry.getValue();

        result.put(entry.getKey(), table);

        // The group lookup is repeated for each DbPosition the table is present in, so a table
        // present in several positions pulls in each of those groups as ASSOCIATED.
        for (DbPosition position : DbPosition.values()) {
          if (table.presentIn(position)) {
            result.putAll(UsageLevel.ASSOCIATED, dbSpace.getTableGroup(position, table));
          }
        }
      }
    }

    return result;
  }

  /**
   * Tables absent from the source become NewTable entries that list every column and, if one
   * exists, a clustered index. That index is any one of the target-present clustered indexes
   * (findAny), or null when there is none. All names are before-commit names, and the tables are
   * recorded as READ_ONLY_ACCESS.
   */
  private WithUsedDbTables<Set<NewTable>> newTables(IDbSpace dbSpace, NamesMap namesMap) {
    return dbSpace.getTables().stream()
      .filter(table -> !table.presentInSource())
      .collect(toWithUsedDbTables(READ_ONLY_ACCESS, Sets::newHashSet, table ->
        NewTable.newTable(
          namesMap.beforeCommit(table),
          table.getDataTableSpace(),
          table.getColumns().stream()
            .map(column -> createColumn(column, namesMap))
            .collect(Collectors.toList()),
          table.getIndexes().stream()
            .filter(IDbObject::presentInTarget)
            .filter(index -> index.onTarget().isClustered())
            .findAny()
            .map(index -> ClusteredIndex.clusteredIndex(
              namesMap.beforeCommit(index),
              index.onTarget().isUnique(),
              ImmutableList.copyOf(index.onTarget().getColumns().stream().map(namesMap::beforeCommit).iterator()),
              ImmutableList.copyOf(index.onTarget().getNonKeyColumns().stream()
                .map(namesMap::beforeCommit).iterator())
            ))
            .orElse(null))));
  }

  /**
   * Only tables that exist in the source and have at least one column missing from the source
   * qualify. Each ChangedTable lists just those new columns, with their target definitions.
   */
  private WithUsedDbTables<Set<ChangedTable>> changedTables(IDbSpace dbSpace, NamesMap namesMap) {
    return dbSpace.getTables().stream()
      .filter(table -> table.presentInSource() && table.getColumns().stream().anyMatch(column -> !column.presentInSource()))
      .collect(toWithUsedDbTables(READ_ONLY_ACCESS, Sets::newHashSet, table ->
        ChangedTable.changedTable(
          namesMap.beforeCommit(table),
          table.getColumns().stream()
            .filter(column -> !column.presentInSource())
            .map(column -> createColumn(column, namesMap))
            .collect(Collectors.toList()))));
  }

  /**
   * For each table, the view is named after the table's target name and selects every
   * target-present column. Each view column takes its after-commit name and reads the matching
   * before-commit column from the before-commit table name.
   */
  private Set<CreateViewOperator> views(Set<IDbTable> tablesNeedView, NamesMap namesMap, IDbSpace dbSpace) {
    return tablesNeedView.stream().map(dbTable -> {
      TableReference tableReference = SqlOperators.table(namesMap.beforeCommit(dbTable));
      return SqlOperators.createView(
        dbTable.onTarget().getName() + makeNewGenerationSuffix(dbTable),
        dbTable.getColumns().stream()
          .filter(IDbObject::presentInTarget)
          .map(namesMap::afterCommit)
          .collect(Collectors.toList()),
        SqlOperators.select(
          dbTable.getColumns().stream()
            .filter(IDbObject::presentInTarget)
            .map(column -> SqlOperators.assign(namesMap.afterCommit(column), SqlExpressions.column(tableReference, namesMap.beforeCommit(column))))
            .collect(Collectors.toList()),
          SqlOperators.from(tableReference)));
    }).collect(Collectors.toSet());
  }

  /**
   * For example, a table whose target name is T gets a view named TZ when its target is local, and
   * TNG otherwise.
   */
  private String makeNewGenerationSuffix(IDbTable dbTable) {
    return dbTable.onTarget().isLocal() ? "Z" : "NG";
  }

  /**
   * Pairs the before-commit name with the target column definition; newTables and changedTables
   * both rely on this.
   */
  private Column createColumn(IDbColumn column, NamesMap namesMap) {
    return SqlOperators.column(namesMap.beforeCommit(column), column.onTarget().getColumnDefinition());
  }

  /**
   * Transfers are grouped by target table, so several transfers into one table are all kept. Only
   * the target tables are reported as used, at READ_ONLY_ACCESS.
   */
  private WithUsedDbTables<List<TableTransfer>> transfers(IDbSpace dbSpace, NamesMap namesMap) {
    ListMultimap<IDbTable, TableTransferWithDependencies> transferMap = ArrayListMultimap.create();
    for (IDbTransfer dbTransfer : dbSpace.getTransfers()) {
      transferMap.put(dbTransfer.getTargetTable(), toTableTransfer(dbTransfer, namesMap));
    }

    // Each transfer becomes a root node. Its children are every transfer that writes into a table
    // it reads, and the dependency subtrees are rebuilt for each node that reaches them.
    List<GraphNode<TableTransfer>> graph = transferMap.values().stream()
      .map(tt -> createGraph(tt, transferMap))
      .collect(Collectors.toList());

    // Algorithms.topologicalSort flattens the forest into one list ordered by these dependency
    // edges.
    return new WithUsedDbTables<>(READ_ONLY_ACCESS, transferMap.keySet(), Algorithms.topologicalSort(graph));
  }

  /**
   * Recursively builds a node whose children are the transfers into each dependency table. A
   * dependency table with no transfers adds no child.
   */
  private GraphNode<TableTransfer> createGraph(
    TableTransferWithDependencies tableTransferWithDependencies,
    ListMultimap<IDbTable, TableTransferWithDependencies> transferMap) {
    return graphNode(
      tableTransferWithDependencies.getTableTransfer(),
      tableTransferWithDependencies.getDependencies().stream()
        .flatMap(d -> transferMap.get(d).stream())
        .map(tt -> createGraph(tt, transferMap)));
  }

  /**
   * Picks one of three transfer forms: intra-table SQL, in-database insert-select, or transfer
   * with server processing. It also returns the other tables the transfer reads.
   */
  private TableTransferWithDependencies toTableTransfer(IDbTransfer dbTransfer, NamesMap namesMap) {
    TableSource tableSource;

    SqlIdentifier targetTableName = namesMap.beforeCommit(dbTransfer.getTargetTable());

    // A single visitor serves every visit in this method, so its getUsedDbTables call below
    // collects the tables from the row source, the column expressions, the update reference and
    // the filter together.
    TerminateSqlVisitor terminateSqlVisitor = new TerminateSqlVisitor(namesMap);

    TableTransfer tableTransfer;
    // The SQL form is used only when there is an SQL row source, when the filter is either absent
    // or has an SQL expression, and when every column has an SQL expression. If any of these is
    // false, the server-processing form is used.
    if (dbTransfer.hasSqlRowSource()
      && (!dbTransfer.isFiltered() || dbTransfer.hasFilterSqlExpression())
      && dbTransfer.getColumns().stream().allMatch(dbTransfer::hasSqlExpression)) {
      tableSource = terminateSqlVisitor.visit(dbTransfer.getSqlRowSource());
      List<ColumnTransfer<SqlExpression>> columns =
        dbTransfer.getColumns().stream()
          .map(column -> columnTransfer(
            namesMap.beforeCommit(column),
            terminateSqlVisitor.visit(dbTransfer.getColumnExpression(column))))
          .collect(Collectors.toList());


      // An intra-table transfer updates its own table. It therefore must be unfiltered, and its
      // update reference must name the target table under its before-commit name.
      if (dbTransfer.isIntraTable()) {
        if (dbTransfer.getFilter() != null) {
          throw new MigrationBuilderException(
            Messages.intra_table_transfer_must_not_be_filtered(targetTableName));
        }
        TableReference updateTableReference = terminateSqlVisitor.visit(dbTransfer.getUpdateTableReference());
        if (!updateTableReference.getTableName().equals(targetTableName)) {
          throw new MigrationBuilderException(
            Messages.update_table_reference_and_target_table_must_have_the_same_name(targetTableName));
        }
        tableTransfer = intraTableTransfer(updateTableReference, tableSource, columns);
      } else {
        // Builds a SELECT that assigns each column's expression to its target column name, reads
        // from the row source and applies the filter expression. The list of target column names
        // keeps the same order as the assignments.
        tableTransfer = inDatabaseTransfer(
          targetTableName,
          select(
            columns.stream()
              .map(ct -> assign(ct.getColumnName(), ct.getTransfer()))
              .collect(Collectors.toList()),
            from(tableSource),
            where(terminateSqlVisitor.visit(dbTransfer.getFilterExpression()))),
          columns.stream().map(ColumnTransfer::getColumnName).collect(Collectors.toList()));
      }
    } else {
      // An intra-table transfer that cannot be expressed entirely in SQL is rejected rather than
      // sent to server processing.
      if (dbTransfer.isIntraTable()) {
        throw new MigrationBuilderException(
          Messages.intra_table_transfer_with_server_processing_is_not_supported(targetTableName));
      }
      // The row source is cloned through the visitor, so its table references are renamed and
      // recorded. The filter and the column functions are passed on unchanged.
      tableTransfer = transferWithServerProcessing(
        targetTableName,
        new CloneSqlSourceVisitor(terminateSqlVisitor).visit(dbTransfer.getRowSource()),
        dbTransfer.getFilter(),
        dbTransfer.getColumns().stream()
          .map(column -> columnTransfer(
            namesMap.beforeCommit(column),
            dbTransfer.getColumnFunction(column)))
          .collect(Collectors.toList()));
    }
    // Reading the target table is allowed only for intra-table transfers. After that check the
    // target is removed from the dependencies, so no transfer depends on its own table.
    Set<IDbTable> dependencies = terminateSqlVisitor.getUsedDbTables();
    if (dependencies.contains(dbTransfer.getTargetTable()) && !dbTransfer.isIntraTable()) {
      throw new MigrationBuilderException(
        Messages.db_transfer_contains_dependencies_on_the_target_table(targetTableName));
    }
    dependencies = Sets.difference(dependencies, ImmutableSet.of(dbTransfer.getTargetTable()));

    // Each branch above assigns tableTransfer from a DataTransfer factory.
    return tableTransferWithDependencies(tableTransfer, dependencies);
  }

  /**
   * Collects every index missing from the source across all tables into one set, using
   * before-commit names and the table's index tablespace. Tables are recorded at
   * RDBMS_ONLINE_SUPPORT.
   */
  private WithUsedDbTables<Set<NewIndex>> newIndexes(IDbSpace dbSpace, NamesMap namesMap) {
    return dbSpace.getTables().stream()
      .collect(toWithUsedDbTablesFlat(RDBMS_ONLINE_SUPPORT, Sets::newHashSet, table ->
        table.getIndexes().stream().filter(index -> !index.presentInSource())
          // кластеризованный индекс новой таблицы создаётся вместе с самой таблицей
          .filter(index -> table.presentInSource() || !index.onTarget().isClustered())
          .map(index -> NewIndex.newIndex(
            namesMap.beforeCommit(index),
            namesMap.beforeCommit(table),
            index.onTarget().isUnique(),
            index.onTarget().getColumns().stream().map(namesMap::beforeCommit)
              .collect(Collectors.toList()),
            index.onTarget().getNonKeyColumns().stream().map(namesMap::beforeCommit)
              .collect(Collectors.toList()),
            table.getIndexTableSpace()))));
  }

  /**
   * A single visitor is shared by all controls, so the reported used tables are the union over
   * every control source. Each source is cloned through that visitor.
   */
  private WithUsedDbTables<Set<Control.ControlItem>> controls(Collection<IDbControl> dbControls, NamesMap namesMap) {
    TerminateSqlVisitor terminateSqlVisitor = new TerminateSqlVisitor(namesMap);
    Set<Control.ControlItem> controls = dbControls.stream().map(dbControl ->
        controlItem(
          dbControl.getControlCode(),
          dbControl.getControlColumns(),
          new CloneSqlSourceVisitor(terminateSqlVisitor).visit(dbControl.getControlSource())))
            .collect(Collectors.toSet());

    return new WithUsedDbTables<>(READ_ONLY_ACCESS, terminateSqlVisitor.getUsedDbTables(), controls);
  }

  /**
   * Builds table, column and index renames, and then concatenates them in that order after sorting
   * each part. Column and index renames are addressed by the table's after-commit name, because
   * the table renames come first in the list.
   */
  private WithUsedDbTables<List<RenameOperation>> renamesOnCommit(IDbSpace dbSpace, NamesMap namesMap) {
    WithUsedDbTables<List<RenameOperation>> tableRenames =
      dbSpace.getTables().stream()
        .filter(namesMap::renameNeeded)
        .collect(toWithUsedDbTables(RDBMS_ONLINE_SUPPORT, Lists::newArrayList, table -> renameTable(
          namesMap.beforeCommit(table),
          namesMap.afterCommit(table))));

    // Column renames stay grouped per table and are sorted group by group, since a column name
    // only clashes with names in the same table.
    WithUsedDbTables<List<List<RenameOperation>>> columnRenames =
      dbSpace.getTables().stream()
        .filter(table -> table.getColumns().stream().anyMatch(namesMap::renameNeeded))
        .collect(toWithUsedDbTables(RDBMS_ONLINE_SUPPORT, Lists::newArrayList, table ->
          table.getColumns().stream()
            .filter(namesMap::renameNeeded)
            .map(column -> renameColumn(
              namesMap.afterCommit(table),
              namesMap.beforeCommit(column),
              namesMap.afterCommit(column)))
            .collect(Collectors.toList())));

    // Index renames from all tables are flattened into one list and sorted as a single group.
    WithUsedDbTables<List<RenameOperation>> indexRenames =
      dbSpace.getTables().stream()
        .collect(toWithUsedDbTablesFlat(RDBMS_ONLINE_SUPPORT, Lists::newArrayList, table ->
          table.getIndexes().stream()
            .filter(namesMap::renameNeeded)
            .map(index -> renameIndex(
              namesMap.afterCommit(table),
              namesMap.beforeCommit(index),
              namesMap.afterCommit(index)))));

    return new WithUsedDbTables<>(
      ImmutableSetMultimap.<UsageLevel, IDbTable>builder()
        .putAll(tableRenames.getUsedTables())
        .putAll(columnRenames.getUsedTables())
        .putAll(indexRenames.getUsedTables())
        .build(),
      ImmutableList.<RenameOperation>builder()
        .addAll(sortRenamesForCommit(tableRenames.getResult()))
        .addAll(columnRenames.getResult().stream().map(this::sortRenamesForCommit).flatMap(Collection::stream).collect(Collectors.toList()))
        .addAll(sortRenamesForCommit(indexRenames.getResult()))
        .build());
  }


  /**
   *  Упорядочивает переименования топологической сортировкой графа, в котором переименование связано с
   *  переименованиями, освобождающими его новое имя (у которых oldName == newName).
   *
   *  Если новое имя уже занято переименованием, находящимся в обработке (цикл), переименование разбивается на два:
   *  во временное имя и из временного имени в новое.
   */
  private List<RenameOperation> sortRenamesForCommit(Collection<RenameOperation> renames) {

    // Lists the renames by their old name, so that the renames freeing a given new name can be
    // found.
    ImmutableListMultimap<SqlIdentifier, RenameOperation> fromIndex =
      Multimaps.index(renames, RenameOperation::getOldName);

    GraphBuilder<RenameOperation> graph = builder();

    Set<RenameOperation> processedOperations = Sets.newHashSet();

    // Every rename not reached by an earlier traversal starts a new depth-first walk with no
    // parent and an empty in-process map.
    for (RenameOperation ro : renames) {
      if (!processedOperations.contains(ro)) {
         processedOperations.addAll(
           fillRenameGraph(
             null, ro, fromIndex, graph, ImmutableMap.of()));
      }
    }

    // The graph may hold split temporary renames in place of renames that formed a cycle.
    return Algorithms.topologicalSort(graph.build());
  }

  /**
   * Depth-first walk from ro through the renames whose old name equals ro's new name, linking each
   * one to its parent. inProcess maps the old names along the current path to their renames. If
   * ro's new name is in that map, ro closes a cycle and is split through a temporary name. Example
   * with A to B and B to A: the walk starts at A to B and moves to B to A with inProcess {A}. B to
   * A targets A, so it becomes B to tmp and tmp to A, and tmp to A is linked to both B to tmp and
   * A to B.
   */
  private Set<RenameOperation> fillRenameGraph(
    @Nullable RenameOperation fromRo,
    RenameOperation ro,
    Multimap<SqlIdentifier, RenameOperation> fromIndex,
    GraphBuilder<RenameOperation> graph,
    Map<SqlIdentifier, RenameOperation> inProcess
  ) {
    RenameOperation inProcessRename = inProcess.get(ro.getNewName());

    // The in-process map is empty only in the top-level call, where fromRo is null, so fromRo is
    // never null when this branch runs.
    if (inProcessRename != null) {
      SqlIdentifier tempName = name(TEMP_NAME_PREFIX + UUID.randomUUID().toString().replace("-", ""));

      // The split keeps the object type and parent name, and changes only the old and new names.
      RenameOperation tempRename = rename(ro.getDbObjectType(), ro.getParentName(), ro.getOldName(), tempName);
      RenameOperation finalRename = rename(ro.getDbObjectType(), ro.getParentName(), tempName, ro.getNewName());

      graph.addVertex(tempRename);
      graph.addVertex(finalRename);
      graph.addRelation(fromRo, tempRename);
      graph.addRelation(finalRename, tempRename);
      // переименование из временного имени связано с переименованием, освобождающим целевое имя
      graph.addRelation(finalRename, inProcessRename);

      // Only ro is reported as processed, so the caller skips it. ro itself is never added as a
      // vertex; the two split renames stand in its place.
      return Sets.newHashSet(ro);
    }

    // Gathers ro and every rename reached below it, so the callers do not walk those renames
    // again.
    Set<RenameOperation> processedOperation = Sets.newHashSet(ro);
    graph.addVertex(ro);

    if (fromRo != null) {
      graph.addRelation(fromRo, ro);
    }

    // Each recursive call gets a fresh immutable copy of the map with ro added, so sibling
    // branches do not see each other's paths.
    for (RenameOperation fromRename : fromIndex.get(ro.getNewName())) {
      if (!processedOperation.contains(fromRename)) {
        processedOperation.addAll(fillRenameGraph(ro, fromRename, fromIndex, graph,
          ImmutableMap.<SqlIdentifier, RenameOperation>builder()
            .putAll(inProcess)
            .put(ro.getOldName(), ro)
            .build()));
      }
    }

    return processedOperation;
  }

  /**
   * Looks only at tables present in both source and target. It picks the target clustered indexes
   * that are new or that differ from the source by more than their names. Each change pairs the
   * table's current source clustered index with the new definition in after-commit names.
   */
  private WithUsedDbTables<List<ClusteredIndexChanges>> clusteredIndexesChanges(IDbSpace dbSpace, NamesMap namesMap) {
    return dbSpace.getTables().stream()
      .filter(IDbObject::presentInSource)
      .filter(IDbObject::presentInTarget)
      .collect(toWithUsedDbTablesFlat(RDBMS_ONLINE_SUPPORT, Lists::newArrayList, table ->
        table.getIndexes().stream()
          .filter(IDbObject::presentInTarget)
          .filter(index -> index.onTarget().isClustered())
          .filter(index -> !index.presentInSource() || !index.onSource().equalsExceptNames(index.onTarget()))
          .map(index -> clusteredIndexChanges(
            getSourceClusteredIndex(table, namesMap),
            NewIndex.newIndex(
              namesMap.afterCommit(index),
              namesMap.afterCommit(table),
              index.onTarget().isUnique(),
              index.onTarget().getColumns().stream().map(namesMap::afterCommit)
                .collect(Collectors.toList()),
              index.onTarget().getNonKeyColumns().stream().map(namesMap::afterCommit)
                .collect(Collectors.toList()),
              table.getIndexTableSpace())))));
  }

  /**
   * Returns any clustered index present in the source, in before-commit names, or null when the
   * table has none. In that case the change only adds a clustered index.
   */
  private NewIndex getSourceClusteredIndex(IDbTable dbTable, NamesMap namesMap) {
    return dbTable.getIndexes().stream()
      .filter(IDbObject::presentInSource)
      .filter(index -> index.onSource().isClustered())
      .findAny()
      .map(index -> NewIndex.newIndex(
        namesMap.beforeCommit(index),
        namesMap.beforeCommit(dbTable),
        index.onSource().isUnique(),
        index.onSource().getColumns().stream().map(namesMap::beforeCommit)
          .collect(Collectors.toList()), index.onSource().getNonKeyColumns().stream().map(namesMap::beforeCommit)
          .collect(Collectors.toList()),
        dbTable.getIndexTableSpace()))
      .orElse(null);
  }

  /**
   * Lists objects for the clear stage using after-commit names. The tables are recorded at
   * READ_ONLY_ACCESS.
   */
  private WithUsedDbTables<List<DeletedObject>> objectsToDelete(IDbSpace dbSpace, NamesMap namesMap) {
    return dbSpace.getTables().stream()
      .collect(toWithUsedDbTablesFlat(READ_ONLY_ACCESS, Lists::newArrayList, table -> {
        // A table missing from the target, or a temporary one, is dropped as a whole, and its
        // indexes and columns are not listed separately.
        if (!table.presentInTarget() || table.isTemporary()) {
          return Stream.of(deletedTable(namesMap.afterCommit(table)));
        }

        // Otherwise the list holds, in this order, the indexes and then the columns that are
        // missing from the target or are temporary.
        return Stream.concat(
          table.getIndexes().stream()
            .filter(index -> !index.presentInTarget() || index.isTemporary())
            .map(index -> deletedIndex(namesMap.afterCommit(table), namesMap.afterCommit(index))),
          table.getColumns().stream()
            .filter(column -> !column.presentInTarget() || column.isTemporary())
            .map(column -> deletedColumn(namesMap.afterCommit(table), namesMap.afterCommit(column)))
        );
      }));
  }
}
