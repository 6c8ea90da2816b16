/*
 * Stores one row per finished game in a local SQLite table and reads those rows back for the rest
 * of the app. A caller builds a DBAdapter, calls open() to get the writable database, then
 * inserts, queries or deletes, and finally closes it. The nested helper creates the table on first
 * open. When the schema version rises, the helper drops every row and rebuilds the table. Queries
 * for one player use a static player name that getGames refreshes from MainActivity's player
 * flags, so every instance shares it.
 */
package fr.brinelia.ABMath;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class DBAdapter {
    /**
     * Raising this number makes onUpgrade drop and recreate the table, which erases all saved
     * games.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String KEY_ROWID = "_id";
    static final String KEY_PLAYER = "player";
    static final String KEY_SCORE = "score";
    static final String KEY_DATE = "date";
    static final String KEY_NBBONNES = "nbbonnes";
    static final String KEY_NBMAUVAISES = "nbmauvaises";
    static final String KEY_TYPEEXERCICE = "typeexercice";
    static final String KEY_NBETOILES = "nbetoiles";
    static final String KEY_OPERATIONS = "operations";

    /**
     * onUpgrade and DATABASE_CREATE spell this name out as a literal, so renaming the table means
     * changing all three.
     */
    private static final String DATABASE_TABLE = "parties";

    private DatabaseHelper DBHelper;
    private SQLiteDatabase db;
    /**
     * Static, so all adapters share it; it keeps its last value when no player flag is set at the
     * next refresh.
     */
    private static String playername;
    private final Context context;


    DBAdapter(Context ctx) {
        this.context = ctx;
        DBHelper = new DatabaseHelper(context);
    }

    /**
     * onCreate runs inside the first getWritableDatabase call on a device that has no MyDB file
     * yet.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        private static final String DATABASE_NAME = "MyDB";
        private DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
        @Override
        public void onCreate(SQLiteDatabase db) {
            // When several player flags are set, the last check wins: player 4 over 3, 3 over 2, 2
            // over 1. getGames picks the player in the same order.
            if(MainActivity.Companion.getJoueur1isplaying()){
                playername = MainActivity.Companion.getJoueur1name();
            }
            if(MainActivity.Companion.getJoueur2isplaying()) {
                playername = MainActivity.Companion.getJoueur2name();
            }
            if(MainActivity.Companion.getJoueur3isplaying()) {
                playername = MainActivity.Companion.getJoueur3name();
            }
            if(MainActivity.Companion.getJoueur4isplaying()) {
                playername = MainActivity.Companion.getJoueur4name();
            }
            // An SQLException is only printed, so open() still returns even if the table could not
            // be created.
            try {
                db.execSQL(DATABASE_CREATE);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS parties");
            onCreate(db);
        }
    }
    /**
     * Must run before insertGame, getGames or deletePlayer, because db stays null until then; it
     * returns this so creation and opening can be chained.
     */
    public DBAdapter open() throws SQLException {
        db = DBHelper.getWritableDatabase();
        return this;
    }
    void close() {
        DBHelper.close();
    }
    void deletePlayer(String nameplayer) {
        //delete the rows in DB for this player
        try {
            db.delete(DATABASE_TABLE, KEY_PLAYER + " = ?", new String[]{nameplayer});
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The database is closed even after a failure, so open() must be called again before
            // the adapter is used further.
            db.close();
        }
    }
    /**
     * Every value is stored as text and every column is NOT NULL, so a null argument makes the
     * insert fail; SQLiteDatabase.insert then returns -1 instead of the new row id.
     */
    long insertGame(String player, String score, String date, String nbbonnes, String nbmauvaises, String typeexercice, String nbetoiles, String operations) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_PLAYER, player);
        initialValues.put(KEY_SCORE, score);
        initialValues.put(KEY_DATE, date);
        initialValues.put(KEY_NBBONNES, nbbonnes);
        initialValues.put(KEY_NBMAUVAISES, nbmauvaises);
        initialValues.put(KEY_TYPEEXERCICE, typeexercice);
        initialValues.put(KEY_NBETOILES, nbetoiles);
        initialValues.put(KEY_OPERATIONS, operations);

        return db.insert(DATABASE_TABLE, null, initialValues);
    }

    /**
     * returnall true gives the games of every player, false only those of the current player. Both
     * come newest first because autoincrement ids only grow. The caller owns the returned cursor
     * and must close it.
     */
    Cursor getGames(boolean returnall) {
        if(MainActivity.Companion.getJoueur1isplaying()){
            playername = MainActivity.Companion.getJoueur1name();
        }
        if(MainActivity.Companion.getJoueur2isplaying()) {
            playername = MainActivity.Companion.getJoueur2name();
        }
        if(MainActivity.Companion.getJoueur3isplaying()) {
            playername = MainActivity.Companion.getJoueur3name();
        }
        if(MainActivity.Companion.getJoueur4isplaying()) {
            playername = MainActivity.Companion.getJoueur4name();
        }

        if(returnall) {
            return db.query(DATABASE_TABLE, new String[]{KEY_ROWID, KEY_PLAYER, KEY_SCORE, KEY_DATE, KEY_NBBONNES, KEY_NBMAUVAISES, KEY_TYPEEXERCICE, KEY_NBETOILES, KEY_OPERATIONS}, null, null, null, null, "_id DESC");
        } else {
            // The bound name must not be null, so at least one player flag has to be set now or
            // have been set on an earlier call.
            return db.query(DATABASE_TABLE, new String[]{KEY_ROWID, KEY_PLAYER, KEY_SCORE, KEY_DATE, KEY_NBBONNES, KEY_NBMAUVAISES, KEY_TYPEEXERCICE, KEY_NBETOILES, KEY_OPERATIONS}, KEY_PLAYER + " is ?", new String[]{playername}, null, null, "_id DESC");
        }
    }
    /**
     * Scores, counts and the exercise type are kept as text; readers such as Helper parse them
     * back with Integer.parseInt.
     */
    private static final String DATABASE_CREATE =
            "create table parties (_id integer primary key autoincrement, "
                    + "player text not null, "
                    + "score text not null, "
                    + "date text not null, "
                    + "nbbonnes text not null, "
                    + "nbmauvaises text not null, "
                    + "typeexercice text not null, "
                    + "nbetoiles text not null, "
                    + "operations text not null);";

    private static final String TAG = "DBAdapter";

}
