package unnamed;

/**
 * The permission handler's service-check type: handed to the kind-16 PlatformChannelHandler, which
 * does not keep it and answers checkServiceStatus itself.
 */
public final class ServiceChecker {
}
