/*
 * Stand-in for androidx.hilt:hilt-work (not served): WorkerAssistedFactory, the assisted factory
 * each @HiltWorker's generated *_AssistedFactory extends.
 */
package androidx.hilt.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

public interface WorkerAssistedFactory<T extends ListenableWorker> {
    @NonNull
    T create(@NonNull Context appContext, @NonNull WorkerParameters workerParameters);
}
