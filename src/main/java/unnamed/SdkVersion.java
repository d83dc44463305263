/*
 * Caches DeviceInfo.getSdkVersion once, when this class is first initialized.
 */
package unnamed;

final class SdkVersion {
    static final int sdkVersion = DeviceInfo.getSdkVersion();
}
