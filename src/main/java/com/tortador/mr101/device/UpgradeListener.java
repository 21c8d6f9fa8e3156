/*
 * Callbacks for checking for a version, upgrading, and upload progress.
 */
package com.tortador.mr101.device;

public interface UpgradeListener {

    void onCheckNewVersion(String newVersion);

    void onUpgradeSuccess();

    void onUpgradeFailed();

    void onUploadFailed();

    void onUploadingFile(int percent);

}
