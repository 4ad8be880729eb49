package com.facebook.ads.internal.e;

import android.database.sqlite.SQLiteDatabase;

/**
 * Represents a SQL table. Builds SELECT statements for it, and creates and
 * drops the table.
 */
public abstract class g {

    protected final d j;

    protected g(d dbHelper) {
        this.j = dbHelper;
    }

    public abstract String a();

    public abstract b[] b();

    /**
     * Builds a 'SELECT c1, c2, ... cn FROM table' SQL statement.
     */
    public static String a(String tableName, b[] columns) {
        StringBuilder sb = new StringBuilder();

        sb.append("SELECT ");

        // Every column but the last is followed by ", "; the last is appended alone, so columns
        // must be non-empty or the index -1 throws.
        for (int i = 0; i < columns.length - 1; i++) {
            sb.append(columns[i].b).append(", ");
        }

        sb.append(columns[columns.length - 1].b).append(" FROM ").append
                (tableName);

        return sb.toString();
    }

    /**
     * Builds a 'SELECT c1, c2, ... cn FROM table WHERE column = ?'
     * SQL statement.
     */
    public static String a(
            String tableName,
            b[] columns,
            b column) {
        StringBuilder select = new StringBuilder(
                g.a(tableName, columns));
        // The WHERE value is a "?" placeholder, so callers must bind exactly one argument.
        select.append(" WHERE ");

        select
            .append(column.b)
            .append(" = ?");

        return select.toString();
    }

    protected SQLiteDatabase f() {
        return j.a();
    }

    public void a(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder()
            .append("CREATE TABLE ")
            .append(a())
            .append(" (")
            .append(c())
            .append(")");

        db.execSQL(sql.toString());
    }

    public void b(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + a());
    }
    
    /**
     * Hook for subclasses; the base table does nothing here.
     */
    public void e() {
        // By default do nothing to the table.
    }

    /**
     * Joins column definitions with ", ", e.g. two columns give "x, y". With no columns it returns
     * null, and a(db) would then build "CREATE TABLE t (null)".
     */
    private String c() {
        b[] columns = b();
        if (columns.length < 1) {
            return null;
        }

        String str = "";
        for (int i = 0; i < columns.length - 1; i++) {
            str += columns[i].a() + ", ";
        }

        str += columns[columns.length - 1].a();

        return str;
    }
}
