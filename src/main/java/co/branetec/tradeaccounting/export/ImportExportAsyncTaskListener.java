package co.branetec.tradeaccounting.export;

/**
 * Implemented by callers that must react when an import or export task finishes.
 */
public interface ImportExportAsyncTaskListener {
	
	/**
	 * Вызывается, когда выполнение завершается. 
	 */
	public void onCompleted();
}
