package unnamed;

import androidx.core.app.JobIntentService;

/** androidx JobIntentService under the name the code uses (enqueueWork and onHandleWork). */
public abstract class JobService extends JobIntentService {
}
