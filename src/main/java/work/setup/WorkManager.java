package work.setup;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkRequest;

import java.util.Collections;
import java.util.List;

import work.setup.f_2;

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
    public final f_2 enqueue(@NonNull WorkRequest request) {
        return enqueue(Collections.singletonList(request));
    }


    @NonNull
    public abstract f_2 enqueue(@NonNull List<? extends WorkRequest> requests);

    @NonNull
    public abstract f_2 getWorkByName(@NonNull String uniqueWorkName);

}
