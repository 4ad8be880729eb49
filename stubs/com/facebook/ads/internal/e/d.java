// Stand-in for the Audience Network SDK's event store: SQLite tables of client tokens and of events.
package com.facebook.ads.internal.e;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.facebook.ads.internal.database.c;

import java.util.UUID;

public class d extends SQLiteOpenHelper {
    private static final b TOKEN_ID = new b(0, "token_id", "TEXT PRIMARY KEY");
    private static final b TOKEN = new b(1, "token", "TEXT UNIQUE");
    private final c events = new c(this);
    private final g tokens = new g(this) {
        @Override
        public String a() {
            return "tokens";
        }

        @Override
        public b[] b() {
            return new b[]{TOKEN_ID, TOKEN};
        }
    };

    public d(Context context) {
        super(context, "ads.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        tokens.a(db);
        events.a(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        events.b(db);
        tokens.b(db);
        onCreate(db);
    }

    public SQLiteDatabase a() {
        return getWritableDatabase();
    }

    /** Stores the event, and its token when new, then reports the event's id. */
    public void a(com.facebook.ads.internal.event.d event, a<String> callback) {
        SQLiteDatabase db = a();
        String id = UUID.randomUUID().toString();
        db.beginTransaction();
        try {
            String token = event.getToken() == null ? "" : event.getToken();
            String tokenId = null;
            Cursor cur = db.rawQuery(g.a("tokens", new b[]{TOKEN_ID}, TOKEN), new String[]{token});
            if (cur.moveToFirst()) tokenId = cur.getString(0);
            cur.close();
            if (tokenId == null) {
                tokenId = UUID.randomUUID().toString();
                ContentValues t = new ContentValues();
                t.put(TOKEN_ID.b, tokenId);
                t.put(TOKEN.b, token);
                db.insertOrThrow("tokens", null, t);
            }
            ContentValues v = new ContentValues();
            v.put(c.a.b, id);
            v.put(c.b.b, tokenId);
            v.put(c.c.b, event.i() ? 1 : 0);
            v.put(c.d.b, event.getType());
            v.put(c.e.b, event.getTime());
            v.put(c.f.b, event.getSessionTime());
            v.put(c.g_3.b, event.getSessionId());
            v.put(c.h.b, event.getData());
            db.insertOrThrow("events", null, v);
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            callback.a(1, e.getMessage());
            return;
        } finally {
            db.endTransaction();
        }
        callback.a(id);
    }

    /** The number of stored events. */
    public Cursor d() {
        return a().rawQuery("SELECT count(*) FROM events", null);
    }

    /** Tokens joined with their events, at most limit rows: token id, token, then the event columns. */
    public Cursor a(int limit) {
        return a().rawQuery("SELECT tokens.token_id, tokens.token, events.event_id, events.priority, events.type,"
                + " events.time, events.session_time, events.session_id, events.data"
                + " FROM events JOIN tokens ON events.token_id = tokens.token_id LIMIT ?",
                new String[]{String.valueOf(limit)});
    }

    public Cursor e() {
        return a().rawQuery(g.a("events", events.b()), null);
    }

    public Cursor f() {
        return a().rawQuery(g.a("tokens", tokens.b()), null);
    }

    public void a(String eventId) {
        a().delete("events", c.a.b + " = ?", new String[]{eventId});
    }

    /** Drops the tokens no event refers to. */
    public void g() {
        a().delete("tokens", "token_id NOT IN (SELECT token_id FROM events)", null);
    }

    /** Closes the database until the next event. */
    public void b() {
        close();
    }
}
