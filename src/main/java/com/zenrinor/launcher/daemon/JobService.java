/*
 * Schedules a periodic job whose only work is to call ControlService.start. The job ends as soon
 * as that call returns.
 */
package com.zenrinor.launcher.daemon;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.zenrinor.launcher.service.ControlService;

/**
 * Keep-alive job (Lollipop and later): a periodic job that starts ControlService again when it is
 * gone.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class JobService extends android.app.job.JobService {
    /**
     * A fixed id means that calling start again replaces the job scheduled earlier instead of
     * adding a second one.
     */
    private static final int JOB_ID = 1001;
    private static final long PERIOD_MILLIS = 15 * 60 * 1000L;

    public static void start(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(context, JobService.class))
                .setPeriodic(PERIOD_MILLIS)
                .build();
        scheduler.schedule(job);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        ControlService.start(this);
        // False tells the scheduler that the work finished here, so jobFinished is never needed.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // False asks for no retry of the stopped run. The periodic schedule itself stays in place.
        return false;
    }
}
