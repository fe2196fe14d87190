/*
 * Base class for creating workers by class name. Subclasses implement createWorker and may return
 * null to decline. createWorkerWithFallback then loads the named class and calls its (Context,
 * WorkerParameters) constructor. createDefault declines every request, so with it every worker
 * comes from that reflection path.
 */
package work.setup;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import java.lang.reflect.Constructor;

import androidx.work.Logger;

public abstract class WorkerFactory {
    /**
     * Log tag that carries the library's prefix.
     */
    private static final String TAG = Logger.tagWithPrefix("WorkerFactory");

    public WorkerFactory() {
    }

    @Nullable
    public abstract ListenableWorker createWorker(@NonNull Context appContext, @NonNull String workerClassName, @NonNull WorkerParameters workerParameters);

    @Nullable
    public final ListenableWorker createWorkerWithFallback( @NonNull Context context,  @NonNull  String workerClassName,  @NonNull  WorkerParameters workerParameters) {
         // A non-null worker from the subclass is returned as it is.
         ListenableWorker result = this.createWorker(context, workerClassName, workerParameters);
        if (result == null) {
            Class<? extends ListenableWorker> workerClass;
            try {
                workerClass = Class.forName(workerClassName).asSubclass(ListenableWorker.class);
            } catch (ClassNotFoundException e) {
                // A class that cannot be found is logged and yields null.
                Logger.get().error(TAG, "Class not found: " + workerClassName);
                return null;
            }

            try {
                // The worker class needs a constructor taking exactly Context and
                // WorkerParameters. Any failure to find or call it is logged, and null is
                // returned.
                Constructor<? extends ListenableWorker> constructor = workerClass.getDeclaredConstructor(Context.class, WorkerParameters.class);
                result = (ListenableWorker)constructor.newInstance(context, workerParameters);
            } catch (Exception e) {
                Logger.get().error(TAG, "Could not instantiate " + workerClassName, e);
            }
        }

        return result;
    }

    @NonNull
    public static WorkerFactory createDefault() {
        return new WorkerFactory() {
            @Nullable
            @Override
            public ListenableWorker createWorker(@NonNull Context appContext, @NonNull String workerClassName, @NonNull WorkerParameters workerParameters) {
                return null;
            }
        };
    }


}
