package unnamed;

import java.util.concurrent.ConcurrentLinkedQueue;

public final class SettingsChannels {
  public final dm queueChannel;
  public final dm settingsChannel;

  public SettingsChannels(MessageSender messenger) {
    dm queueChannel = new dm();
    queueChannel.c = new ConcurrentLinkedQueue<>();
    this.queueChannel = queueChannel;
    this.settingsChannel = new dm(messenger, "flutter/settings", ChannelCodec.instance);
  }
}
