package com.i2c.mobile.DonwloadConfig;

/** Outcome of the configuration download, reported on the main thread. */
public interface DownloadConfigInterface {
    /** Progress of the download in percent (0 at the start, 100 when it has ended). */
    void onProgressChange(int state);

    /** True when a new configuration was downloaded (saved later by saveConfigurationLocally). */
    void onDBDownload(boolean isDownloaded);
}
