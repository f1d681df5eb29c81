// Host stand-in helper (not part of the app): an in-memory table for the provider stand-ins in
// this folder. It keeps rows as column maps and answers a query's projection, its selection
// ("col = ?" and "col IN (?, ...)" terms joined by AND, with their arguments) and its sort order
// ("col [ASC|DESC]", comma separated), as the repositories ask them. No SQLite is used.
package com.example.zuno.stubs

import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor

class MemoryTable {
    val rows = mutableListOf<MutableMap<String, Any?>>()
    private var nextId = 1L

    fun insert(values: ContentValues): Long {
        val id = nextId++
        rows.add(values.keySet().associateWith { values.get(it) }.toMutableMap().apply { put("_id", id) })
        return id
    }

    fun select(selection: String?, args: Array<out String>?): List<MutableMap<String, Any?>> =
        rows.filter { matches(it, selection, args) }

    fun update(values: ContentValues, selection: String?, args: Array<out String>?): Int {
        val hit = select(selection, args)
        hit.forEach { row -> values.keySet().forEach { row[it] = values.get(it) } }
        return hit.size
    }

    fun delete(selection: String?, args: Array<out String>?): Int {
        val hit = select(selection, args).toSet()
        rows.removeAll { it in hit }
        return hit.size
    }

    companion object {
        private val term = Regex("""^\s*(\w+)\s*(=|IN)\s*(\?|\((\s*\?\s*,?)+\))\s*$""", RegexOption.IGNORE_CASE)

        /** True when the row meets every term of the selection; a null selection takes every row. */
        fun matches(row: Map<String, Any?>, selection: String?, args: Array<out String>?): Boolean {
            if (selection.isNullOrBlank()) return true
            var next = 0
            return selection.split(Regex("\\s+AND\\s+", RegexOption.IGNORE_CASE)).all { part ->
                val match = term.matchEntire(part) ?: throw IllegalArgumentException("Unsupported selection: $part")
                val count = match.groupValues[3].count { it == '?' }
                val wanted = args!!.sliceArray(next until next + count).toSet()
                next += count
                row[match.groupValues[1]]?.toString() in wanted
            }
        }

        /** Sorts rows by "col [ASC|DESC], ..." and returns the projected columns as a cursor. */
        fun toCursor(rows: List<Map<String, Any?>>, projection: Array<out String>?, sortOrder: String?): Cursor {
            var sorted = rows
            sortOrder?.split(",")?.reversed()?.forEach { key ->
                val (column, direction) = (key.trim().split(Regex("\\s+")) + "ASC").let { it[0] to it[1] }
                // Values compare by their own type, so a column mixing numbers and text fails
                // here, where SQLite would order numbers before text.
                val byColumn = compareBy<Map<String, Any?>> { it[column] as? Comparable<Any> }
                sorted = sorted.sortedWith(if (direction.equals("DESC", true)) byColumn.reversed() else byColumn)
            }
            // With no projection and no rows the cursor has no columns, unlike SQLite, which still
            // gives the table's columns.
            val columns = projection ?: sorted.flatMap { it.keys }.distinct().toTypedArray()
            return MatrixCursor(columns).apply { sorted.forEach { row -> addRow(columns.map { row[it] }) } }
        }
    }
}
