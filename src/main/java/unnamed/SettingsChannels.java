/*
 * Builds two message routes at construction: one with a thread-safe queue as its payload, and one
 * bound to the messenger on the flutter/settings channel using ChannelCodec.
 */
package unnamed;

import java.util.concurrent.ConcurrentLinkedQueue;

public final class SettingsChannels {
  public final MessageRoute queueChannel;
  public final MessageRoute settingsChannel;

  public SettingsChannels(BinaryMessenger messenger) {
    MessageRoute queueChannel = new MessageRoute();
    queueChannel.payload = new ConcurrentLinkedQueue<>();
    this.queueChannel = queueChannel;
    this.settingsChannel = new MessageRoute(messenger, "flutter/settings", ChannelCodec.instance);
  }
}
