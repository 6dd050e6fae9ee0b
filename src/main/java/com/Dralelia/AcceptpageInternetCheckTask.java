package com.Dralelia;

import android.app.ProgressDialog;
import android.os.Handler;

/**
 * Checks connectivity and records the result in online: 1 when online, 0 otherwise.
 */
final class AcceptpageInternetCheckTask implements Runnable {
	final Acceptpage acceptPage;
	private final ProgressDialog progressDialog;
	Handler resultHandler;


	AcceptpageInternetCheckTask(Acceptpage acceptpage, ProgressDialog progressDialog) {
		acceptPage = acceptpage;
		this.progressDialog = progressDialog;
		// Handler's no-argument constructor binds to the looper of the thread building this task,
		// so results go back to that thread.
		resultHandler=new AcceptpageInternetCheckHandler(this);
	}

	@Override
	public final void run() {

		try {
			
			// Check for the internet
			if(acceptPage.isNetworkAvailable())
			{

				acceptPage.online = 1;	
			}
			else
			{
				acceptPage.online  = 0;	
			}
			
		}
		catch(final Exception e)
		{

			e.printStackTrace();
		}
		
		// Always sent, even if the check throws, in which case online keeps its previous
		// value.
		resultHandler.sendEmptyMessage(0);
		
		// Dialog.dismiss may be called from this worker thread; the dialog hands the work to its
		// own thread.
		progressDialog.dismiss();

	}
}
