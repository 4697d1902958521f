/*
 * Prefetches offer material in a background job. Unless the "triggerJob" preference is set, it
 * pulls the initial offers, stores them, wraps them into controllers and queues their Wi-Fi
 * downloads under the "INIT" key. It then clears the flag and ends the job.
 */
package com.fennora.sdk.sen;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.fennora.sdk.events.DataBaseStorage;
import com.fennora.sdk.offer.Offer;
import com.fennora.sdk.offer.OfferController;
import com.fennora.sdk.utils.SenLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 这个类用来做提前缓存素材,使用JobService来实现
 */

public class JobCacheService extends JobService {
    private final String tag = "JobCacheService";
    @Override
    public boolean onStartJob(final JobParameters params) {
        // onStartJob runs on the main thread, so the network pull runs on a new thread, and
        // returning true keeps the job alive until jobFinished is called.
        new Thread(){
            public void run(){
                boolean isTrigger = MediationPrefs.getBooleanPref(JobCacheService.this,"triggerJob",false);
                SenLogger.d(tag,"onStartJob："+isTrigger);
                if(!isTrigger){
                    List<Offer> networkOffers = DalveFenManager.requestInitOffers(JobCacheService.this,MediationPrefs.getMaxImpressionFreq(JobCacheService.this),null);
                    if(networkOffers!=null&&networkOffers.size()>0){
                        SenLogger.d(tag,"pull InitOffers resouce result = "+networkOffers.size());
                        DataBaseStorage.getInstance(JobCacheService.this).initOffers(networkOffers,null);
                        HashMap<String,ArrayList<OfferController>> preloadMap = new HashMap<>();
                        final List<OfferController> offerControllerList = OfferManager.wrapOffers(JobCacheService.this,networkOffers);
                        if(offerControllerList!=null){
                            preloadMap.put("INIT",(ArrayList<OfferController>) offerControllerList);
                            OfferManager.triggerWifiOfferDownloads(JobCacheService.this,preloadMap,null);
                        }
                    }

                }

                // The flag is cleared whether or not offers were pulled, so the next run fetches
                // again; false tells the scheduler not to reschedule.
                MediationPrefs.saveBooleanPref(JobCacheService.this,"triggerJob",false);
                jobFinished(params,false);
            }
        }.start();

        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning true asks the scheduler to reschedule a job stopped before jobFinished.
        return true;
    }

}
