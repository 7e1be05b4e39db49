package com.mapbox.common;

import androidx.annotation.NonNull;

/**
 * Receives status updates of the offline service and its data packs.
 */
public abstract class OfflineServiceObserver {
    /** Handle of the native peer object. */
    public long peer = 0L;

    /**
     * peer starts at 0L. finalize is implemented natively.
     */
    @Override
    public native void finalize() throws Throwable;

    /**
     * Each pack state callback receives the domain, region and pack the change applies to.
     */
    public abstract void onAvailable(@NonNull OfflineDataDomain domain, @NonNull OfflineDataRegionMetadata region, @NonNull OfflineDataPack dataPack);

    /**
     * Unlike the per-pack callbacks, this one receives no data pack, only the domain and region.
     */
    public abstract void onDeleted(@NonNull OfflineDataDomain domain, @NonNull OfflineDataRegionMetadata region);
    /**
     * Data pack and data region are being deleted.
     *
     * @param cb callback to acknowledge the deletion
     */
    public abstract void onDeleting(@NonNull OfflineDataDomain domain, @NonNull OfflineDataRegionMetadata region, @NonNull OfflineDataPack dataPack, @NonNull OfflineDataPackAcknowledgeCallback cb);

    public abstract void onDownloading(@NonNull OfflineDataDomain domain, @NonNull OfflineDataRegionMetadata region, @NonNull OfflineDataPack dataPack);

    public abstract void onErrored(@NonNull OfflineDataDomain domain, @NonNull OfflineDataRegionMetadata region, @NonNull OfflineDataPack dataPack);

    public abstract void onExpired(@NonNull OfflineDataDomain domain, @NonNull OfflineDataRegionMetadata region, @NonNull OfflineDataPack dataPack);

    /**
     * Together with onInitialized, this is the only callback without arguments; it carries no
     * region or pack.
     */
    public abstract void onIdle();

    public abstract void onIncomplete(@NonNull OfflineDataDomain domain, @NonNull OfflineDataRegionMetadata region, @NonNull OfflineDataPack dataPack);

    public abstract void onInitialized();
    /**
     * Receives a log message.
     *
     * @param msg log message
     */
    public abstract void onLogMessage(@NonNull String msg);

    public abstract void onPending(@NonNull OfflineDataDomain domain, @NonNull OfflineDataRegionMetadata region, @NonNull OfflineDataPack dataPack);

    public abstract void onVerifying(@NonNull OfflineDataDomain domain, @NonNull OfflineDataRegionMetadata region, @NonNull OfflineDataPack dataPack);
}
