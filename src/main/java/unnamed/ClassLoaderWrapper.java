package unnamed;

/** The class loader that window-layout adapters load extension classes from. */
public final class ClassLoaderWrapper {
    public final ClassLoader loader;

    public ClassLoaderWrapper(final ClassLoader loader) {
        this.loader = loader;
    }
}
