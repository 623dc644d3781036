/*
 * Base AsyncTask that checks connectivity before starting and turns any exception from
 * processDoInBackground into a null result.
 */
package sd.radio.pro.sd.android.async;

import android.content.Context;
import android.os.AsyncTask;

import sd.radio.pro.sd.android.utils.Utils;

public abstract class AbstractAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    protected final Context context;

    protected String loadingTitle;
    protected String loadingMessage;

    protected AbstractAsyncTask(Context context, final String loadingTitle, final String loadingMessage) {

	this.context = context;

	this.loadingTitle = loadingTitle;
	this.loadingMessage = loadingMessage;
    }

    protected AbstractAsyncTask(final Context context) {
	this.context = context;
    }

    @Override
    protected void onPreExecute() {

	if (!Utils.isOnline(context)) {
	    Utils.showConnectionErrorToast(context);

	    // After cancel, the framework calls onCancelled rather than onPostExecute, so
	    // onPostExecute is called directly with null to give subclasses their completion callback.
	    super.cancel(false);

	    onPostExecute(null);
	}
    }

    @Override
    protected Result doInBackground(Params... params) {

	Result result = null;

	try {
	    result = processDoInBackground(params);
	} catch (Exception e) {
	    // Any exception is printed and swallowed, and the task then yields null.
	    e.printStackTrace();
	}

	return result;
    }

    @Override
    protected void onPostExecute(final Result result) {

    }

    protected abstract Result processDoInBackground(Params... params);
}
