package com.fennora.sdk.utils;

/**
 * A unit of background work, shaped like AsyncTask: TaskExecutor hands the params given to
 * execute, in their order, to doWork on its worker thread.
 *
 * @param <Params>   type of the params passed to doWork
 * @param <Progress> kept for the AsyncTask shape; no progress is published
 * @param <Result>   type doWork returns
 */
public abstract class BackgroundWorker<Params, Progress, Result> {

    public abstract Result doWork(Params... params);
}
