package com.fennebex.templarium.services;

/** Cuando termina la sincronización */
public interface SyncEndListener {
	/**
	 * Called when synchronization finishes, with a flag whose meaning the caller sets.
	 */
	public void onSyncEnd(boolean hoyEsHoy);
}
