/*
 * Adds a settable extras bundle to the matrix cursor; the bundle reads back as an empty bundle
 * rather than null when unset.
 */
package ru.cn.api.provider.cursor;

import android.annotation.SuppressLint;
import android.database.MatrixCursor;
import android.os.Bundle;

// с поддержкой extras
public class MatrixCursorEx extends MatrixCursor {
    private Bundle extras;

    public MatrixCursorEx(String[] columnNames) {
        super(columnNames);
    }

    @Override
    public void close() {
        // Clears the very bundle passed to setExtras before closing.
        if (extras != null) {
            extras.clear();
        }

        extras = null;

        super.close();
    }

    @Override
    public Bundle getExtras() {
        return extras == null ? Bundle.EMPTY : extras;
    }

    @Override
    @SuppressLint("Override")
    public void setExtras(Bundle extras) {
        this.extras = extras;
    }
}
