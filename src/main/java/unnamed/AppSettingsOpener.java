package unnamed;

/** The permission handler's app-settings type; it also names the JSON codec of the engine channels. */
public final class AppSettingsOpener {
    public static final ChannelCodec jsonCodec = ChannelCodec.instance;
}
