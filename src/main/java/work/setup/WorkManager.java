package work.setup;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkRequest;

import java.util.Collections;
import java.util.List;

import androidx.work.Operation;

public abstract class WorkManager {

    protected WorkManager() {
    }

    @NonNull
    public static WorkManager getInstance(@NonNull Context context) {
        return i1.g_2.j(context);
    }


    public static void initialize(@NonNull Context context, @NonNull WorkConfig configuration) {
        i1.g_2.e(context, configuration);
    }



    @NonNull
    public final Operation enqueue(@NonNull WorkRequest request) {
        return enqueue(Collections.singletonList(request));
    }


    @NonNull
    public abstract Operation enqueue(@NonNull List<? extends WorkRequest> requests);

    @NonNull
    public abstract Operation getWorkByName(@NonNull String uniqueWorkName);

}
