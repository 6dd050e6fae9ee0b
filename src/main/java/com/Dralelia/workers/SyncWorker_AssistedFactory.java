/*
 * Assisted factory through which Hilt creates SyncWorker instances for WorkManager.
 */
package com.dralelia.workers;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface SyncWorker_AssistedFactory extends WorkerAssistedFactory<SyncWorker> {
}
