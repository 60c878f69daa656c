/*
 * Pairs an update's package version with the task that downloads and extracts it; both fields are
 * package-private and can be reassigned within the package.
 */
package com.meldavo.eventsmanager;

public class PackageUpdateInfo {

    int packageVersion;
    DownloadAndExtractPackageUpdateTask downloadAndExtractPackageUpdateTask;

    public PackageUpdateInfo(int packageVersion, DownloadAndExtractPackageUpdateTask downloadAndExtractPackageUpdateTask) {
        this.packageVersion = packageVersion;
        this.downloadAndExtractPackageUpdateTask = downloadAndExtractPackageUpdateTask;
    }
}
