package unnamed;

/** The type of PlatformChannelHandler's shared static state. */
public final class StaticState {
}
