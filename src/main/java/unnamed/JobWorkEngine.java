/*
 * Bridges the platform JobServiceEngine to a JobIntentService. onStartJob stores the job
 * parameters, and dequeueWork pulls queued work items from them under lock. onStopJob cancels the
 * service's current task and clears the parameters, so later dequeues return null.
 */
package unnamed;

import android.app.job.JobParameters;
import android.app.job.JobServiceEngine;
import android.app.job.JobWorkItem;
import android.os.AsyncTask;

import androidx.core.app.JobIntentService;

public final class JobWorkEngine extends JobServiceEngine {
	public final JobIntentService service;
	public final Object lock;
	public JobParameters jobParams;

	public JobWorkEngine(JobIntentService jobService) {
		super(jobService);
		this.lock = new Object();
		this.service = jobService;
	}

	public final WorkItemWrapper dequeueWork() {
		JobWorkItem work;
		synchronized (this.lock) {
			if (this.jobParams == null) return null;

			work = this.jobParams.dequeueWork();

		}

		if (work != null) {
			// The service's class loader is set on the intent extras so that parcelled classes
			// inside them can be unpacked.
			work.getIntent().setExtrasClassLoader(service.getClassLoader());
			return new WorkItemWrapper(this, work);
		}
		return null;
	}

	@Override
	public final boolean onStartJob(JobParameters jobParameters) {
		this.jobParams = jobParameters;
		service.setStarted(false);
		return true;
	}

	@Override
	public final boolean onStopJob(JobParameters jobParameters) {
		AsyncTask task = this.service.currentTask;
		if (task != null) {
			task.cancel(false);
		}
		synchronized (this.lock) {
			jobParams = null;
			return true;
		}
	}
}
