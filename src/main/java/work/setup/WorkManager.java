/*
 * Static entry point to the androidx WorkManager. initialize hands a WorkConfig's executors and
 * worker factory to the library, and getInstance returns the library's singleton. The abstract
 * methods declare enqueueing and lookup for subclasses.
 */
package work.setup;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkRequest;

import java.util.Collections;
import java.util.List;

import androidx.work.Operation;
import androidx.work.Configuration;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;

public abstract class WorkManager {

    protected WorkManager() {
    }

    @NonNull
    public static androidx.work.WorkManager getInstance(@NonNull Context context) {
        return WorkManagerImpl.getInstance(context);
    }


    /**
     * Should run before the first getInstance call, so that the library starts with these settings
     * instead of its own.
     */
    public static void initialize(@NonNull Context context, @NonNull WorkConfig configuration) {
        // The library runs on the configuration's executors and makes its workers with its factory.
        WorkManagerImpl.initialize(context, new Configuration.Builder()
                .setExecutor(configuration.getBackgroundExecutor())
                .setTaskExecutor(configuration.getTaskExecutor())
                .setWorkerFactory(new androidx.work.WorkerFactory() {
                    // Each worker request goes through createWorkerWithFallback, so the configured
                    // factory is tried first and loading the class by name is the fallback.
                    @Override
                    public ListenableWorker createWorker(@NonNull Context appContext, @NonNull String workerClassName, @NonNull WorkerParameters workerParameters) {
                        return configuration.getWorkerFactory().createWorkerWithFallback(appContext, workerClassName, workerParameters);
                    }
                })
                .build());
    }



    @NonNull
    public final Operation enqueue(@NonNull WorkRequest request) {
        // Wraps the request in an immutable one-element list and delegates to the list form.
        return enqueue(Collections.singletonList(request));
    }


    @NonNull
    public abstract Operation enqueue(@NonNull List<? extends WorkRequest> requests);

    @NonNull
    public abstract Operation getWorkByName(@NonNull String uniqueWorkName);

}
