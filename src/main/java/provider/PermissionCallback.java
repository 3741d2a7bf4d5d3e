package provider;

/**
 * The result of checking the location settings: usable, switched off, or not checkable.
 */
public interface PermissionCallback {
    void onGranted();

    /**
     * Permission is held but neither GPS nor network location is enabled.
     */
    void onDenied();

    void onError(ErrorInfo info);
}
