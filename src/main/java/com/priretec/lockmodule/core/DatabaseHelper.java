/*
 * Opens the module's SQLite database through SQLiteOpenHelper at schema version 3. It runs one
 * schema statement when the database is first created, and one more statement when upgrading from
 * version 2. Every callback logs on entry and exit, and both its SQL and its log text come from
 * decoding calls made at run time.
 */
package com.priretec.lockmodule.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalleria.onepass.common.logger.OnePassLogger;
import com.dalleria.onepass.pattern.OnePassPatternSettings;

class DatabaseHelper extends SQLiteOpenHelper
{
	public DatabaseHelper(Context context)
	{
		// The file's stored version is compared with 3. A new file triggers onCreate and a lower
		// stored version triggers onUpgrade. Passing null selects the default cursor factory.
		super(context, "",
				null, 3 );
		OnePassLogger.d(OnePassPatternSettings.xorDecodeString(""), PatternProcessor.xorDecode(""), OnePassPatternSettings.xorDecodeString(""));
		OnePassLogger.d(PatternProcessor.xorDecode(""), OnePassPatternSettings.xorDecodeString(""), PatternProcessor.xorDecode(""));
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		OnePassLogger.d(OnePassPatternSettings.xorDecodeString(""), PatternProcessor.xorDecode(""), OnePassPatternSettings.xorDecodeString(""));
		try {
			db.execSQL(PatternProcessor.xorDecode(""));
			OnePassLogger.i("", OnePassPatternSettings.xorDecodeString(""), PatternProcessor.xorDecode(""));
		} catch(Exception e) {
			OnePassLogger.e("", OnePassPatternSettings.xorDecodeString(""), new StringBuilder(PatternProcessor.xorDecode("")).append(e.getMessage()).toString());
			OnePassLogger.e("", OnePassPatternSettings.xorDecodeString(""), "");
		}
		OnePassLogger.d(PatternProcessor.xorDecode(""), OnePassPatternSettings.xorDecodeString(""), PatternProcessor.xorDecode(""));
	};

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		OnePassLogger.d(PatternProcessor.xorDecode(""), OnePassPatternSettings.xorDecodeString(""), PatternProcessor.xorDecode(""));
		OnePassLogger.i("", OnePassPatternSettings.xorDecodeString(""), new StringBuilder(PatternProcessor.xorDecode("")).append(oldVersion).toString());
		OnePassLogger.i("", OnePassPatternSettings.xorDecodeString(""), new StringBuilder(PatternProcessor.xorDecode("")).append(newVersion).toString());
		// Only a stored version of 2 gets a statement, so an upgrade from version 1 to 3 does
		// nothing beyond logging.
		if (oldVersion == 2){
		try {
        	db.execSQL(OnePassPatternSettings.xorDecodeString(""));
		} catch (IllegalStateException e) {
			OnePassLogger.e("", PatternProcessor.xorDecode(""), new StringBuilder(OnePassPatternSettings.xorDecodeString("")).append(e.getMessage()).toString());
		}
		}
		OnePassLogger.d(PatternProcessor.xorDecode(""), OnePassPatternSettings.xorDecodeString(""), PatternProcessor.xorDecode(""));
	};
}
