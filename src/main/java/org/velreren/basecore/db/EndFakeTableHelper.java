/*
 * Registers itself with QiyiContentProvider under "end_fake_tbl" on construction and supplies
 * hooks that do nothing. Table creation and upgrade are no-ops, and endRegister reports true.
 */
package org.velreren.basecore.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class EndFakeTableHelper implements QiyiContentProvider.TableUpgradeHook{
    private Context context;
    public EndFakeTableHelper(Context context)
    {
	this.context=context;
	QiyiContentProvider.register(context,"end_fake_tbl",this);
    }
    
    @Override
    public boolean endRegister() {
	return true;
    }

    @Override
    public void onCreate(SQLiteDatabase db, QiyiContentProvider.DatabaseHelper.DbConfigCallback callback) {
	
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int from, int to,
	    QiyiContentProvider.DatabaseHelper.DbConfigCallback callback) {
	
    }

    @Override
    public String getSelectionForUpdate(ContentValues values) {
	// Update hooks give a null selection and an empty argument array.
	return null;
    }

    @Override
    public String[] getSelectionArgsForUpdate(ContentValues values) {
	return new String[0];
    }

}
