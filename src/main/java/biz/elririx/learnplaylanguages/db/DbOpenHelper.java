/*
 * Opens the learnplay SQLite database at version 5 through the DroidParts helper and creates
 * tables for quiz progress and purchase items on first use.
 */
package biz.elririx.learnplaylanguages.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import biz.elririx.learnplaylanguages.db.model.IAPItem;
import biz.elririx.learnplaylanguages.db.model.QuizProgress;

import org.droidparts.persist.sql.AbstractDBOpenHelper;

public class DbOpenHelper extends AbstractDBOpenHelper {

    public static String DBNAME = "learnplay";
    public static Integer DBVER = 5;

    private Context context;

    public DbOpenHelper(Context ctx) {
        super(ctx, DBNAME, DBVER);
    }

    @Override
    protected void onCreateTables(SQLiteDatabase db) {
        createTables(db, QuizProgress.class, IAPItem.class);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropTables(db);
        onCreateTables(db);
    }
}
