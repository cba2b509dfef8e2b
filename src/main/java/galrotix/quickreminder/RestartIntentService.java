package galrotix.quickreminder;

import unnamed.JobService;

/**
 * Job target that StartService enqueues on API 26 and later.
 */
public class RestartIntentService extends JobService {
    public static final int DEFAULT_ID;

    static {
        DEFAULT_ID = 0;
    }
}
