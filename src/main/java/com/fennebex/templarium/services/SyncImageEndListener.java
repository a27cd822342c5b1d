package com.fennebex.templarium.services;

/** 
 * Cuando termina la descarga de imágenes.
 * */
public interface SyncImageEndListener {
	/**
	 * Called when the image download finishes. It reports no result or failure.
	 */
	public void onSyncImageEnd();
}
