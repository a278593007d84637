package unnamed;

/** SHELL */
public final class ServiceChecker {
}
