package com.fennebex.templarium.services;

/** Cuando termina la sincronización */
public interface SyncEndListener {
	/**
	 * Called when synchronization finishes; hayCambios tells whether it stored new data.
	 */
	public void onSyncEnd(boolean hayCambios);
}
