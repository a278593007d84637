package unnamed;

/** The vendor API level of the device's window extensions; 0 when there are none. */
public final class ExtensionsVersion {
    public static int version() {
        try {
            final Object extensions = ExtensionsLoader.windowExtensions(WindowLayoutMarker.class.getClassLoader());
            return (Integer) extensions.getClass().getMethod("getVendorApiLevel").invoke(extensions);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return 0;
        }
    }
}
