/*
 * Receives SQLite transaction begin, commit and rollback callbacks and ignores all three. The
 * stored owner is never read.
 */
package com.priretec.lockmodule.core;

import android.database.sqlite.SQLiteTransactionListener;

class TransactionListener implements SQLiteTransactionListener {
	final PatternDbStore owner;
	TransactionListener(PatternDbStore owner) {
		this.owner = owner;
	}

	@Override
	public void onBegin() {}

	@Override
	public void onCommit() {}

	@Override
	public void onRollback() {}
}
