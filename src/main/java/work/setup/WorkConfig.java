/*
 * Immutable settings for background work, built from WorkConfig.Builder. The constructor copies
 * the builder's fields and fills any missing executor or worker factory with a default, so those
 * getters never return null. WorkManager.initialize reads the executors and the factory from here.
 */
package work.setup;

import android.os.Build;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class WorkConfig {
    @NonNull
    private final Executor taskExecutor;
    private final int loggingLevel;
    private final int minJobSchedulerId;
    private final int maxSchedulerLimit;
    private final int maxJobs;
    @NonNull
    private final Executor backgroundExecutor;
    @NonNull
    private final WorkerFactory workerFactory;

    WorkConfig(@NonNull WorkConfig.Builder builder) {
        Executor executor = builder.taskExecutor;
        // Each missing executor gets its own new pool, so leaving both unset creates two separate
        // pools.
        if (executor == null) {
            this.taskExecutor = this.createDefaultExecutor();
        } else {
            this.taskExecutor = executor;
        }

        executor = builder.backgroundExecutor;
        if (executor == null) {
            this.backgroundExecutor = this.createDefaultExecutor();
        } else {
            this.backgroundExecutor = executor;
        }

        WorkerFactory workerFactory = builder.workerFactory;
        if (workerFactory == null) {
            this.workerFactory = WorkerFactory.createDefault();
        } else {
            this.workerFactory = workerFactory;
        }

        this.maxSchedulerLimit = builder.maxSchedulerLimit;
        this.minJobSchedulerId = builder.minJobSchedulerId;
        this.loggingLevel = builder.loggingLevel;
        this.maxJobs = builder.maxJobs;
    }

    @NonNull
    private Executor createDefaultExecutor() {
        int availableCores = Runtime.getRuntime().availableProcessors();
        // One core is left free, and the pool is capped at 4 and floored at 2: 8 cores give 4
        // threads and 2 cores give 2.
        int targetCores = Math.min(availableCores - 1, 4);
        int poolSize = Math.max(2, targetCores);
        return Executors.newFixedThreadPool(poolSize);
    }

    @NonNull
    public Executor getTaskExecutor() {
        return this.taskExecutor;
    }

    public int getLoggingLevel() {
        return this.loggingLevel;
    }

    public int getMaxJobSchedulerId() {
        // On API level 23 the limit is halved, so the default maxJobs of 20 gives 10.
        if (Build.VERSION.SDK_INT == 23) {
            return maxJobs / 2;
        } else {
            return maxJobs;
        }
    }

    public int getMinJobSchedulerId() {
        return this.minJobSchedulerId;
    }

    public int getMaxSchedulerLimit() {
        return this.maxSchedulerLimit;
    }

    @NonNull
    public Executor getBackgroundExecutor() {
        return this.backgroundExecutor;
    }

    @NonNull
    public WorkerFactory getWorkerFactory() {
        return this.workerFactory;
    }



    /**
     * Supplies a ready WorkConfig to code that needs one.
     */
    public interface ExecutorProvider {


        @NonNull
        WorkConfig create();
    }

    /**
     * The fields are package-private and have no setters, so only code in work.setup can change
     * them before build(). Executors and factory left null get defaults in the WorkConfig
     * constructor.
     */
    public static final class Builder {
        Executor taskExecutor;
        int loggingLevel = Integer.MAX_VALUE;
        int minJobSchedulerId = 0;
        int maxSchedulerLimit = 4;
        int maxJobs = 20;
        Executor backgroundExecutor;
        WorkerFactory workerFactory;

        public Builder() {
        }

        public WorkConfig build() {
            return new WorkConfig(this);
        }
    }
}
