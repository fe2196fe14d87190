/*
 * Checks that the WorkerFactory of a default WorkConfig creates a worker from its class name and
 * hands it the given WorkerParameters. A name with no class behind it gives null rather than an
 * exception. The worker under test returns its input data as output, which shows that the
 * parameters reached it.
 */
package work.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.Collections;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WorkerFactoryTest {

    /**
     * Public and static so that it can be created from its name with the (Context,
     * WorkerParameters) constructor; an inner class would also need an enclosing instance.
     */
    public static class UploadWorker extends Worker {
        public UploadWorker(Context context, WorkerParameters parameters) {
            super(context, parameters);
        }

        @Override
        public Result doWork() {
            return Result.success(getInputData());
        }
    }

    @Test
    public void createsAWorkerByItsClassName() {
        Context context = RuntimeEnvironment.getApplication();
        // Built by hand with input data track = "42"; the worker reads only that input data.
        WorkerParameters parameters = new WorkerParameters(UUID.randomUUID(),
                new Data.Builder().putString("track", "42").build(), Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 1, 0, null, null, null, null, null);
        WorkerFactory factory = new WorkConfig.Builder().build().getWorkerFactory();

        ListenableWorker worker = factory.createWorkerWithFallback(context, UploadWorker.class.getName(), parameters);
        assertTrue(worker instanceof UploadWorker);
        // doWork returns its input as output, so "42" coming back shows that the factory passed
        // these parameters on.
        assertEquals("42", ((Worker) worker).doWork().getOutputData().getString("track"));

        assertNull(factory.createWorkerWithFallback(context, "work.setup.NoSuchWorker", parameters));
    }
}
