package unnamed;

import app.alvivan.usb.UsbNative;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class UsbNativeCall implements Task {
  // Selects which native call call() makes.
  public final int kind;
  public final PlatformChannelHandler args;

  public UsbNativeCall(PlatformChannelHandler args, UsbEngine engine) {
    this.kind = 2;
    this.args = args;
  }

  public UsbNativeCall(UsbEngine engine, PlatformChannelHandler args, int kind) {
    this.kind = kind;
    this.args = args;
  }

  public UsbNativeCall(PlatformChannelHandler args, int kind) {
    this.kind = kind;
    this.args = args;
  }

  @Override
  public final Object call() {
    int kind = this.kind;
    String str = "";
    boolean defaultEnabled = false;
    double defaultValue = 0.0d;
    boolean flag = true;
    PlatformChannelHandler args = this.args;
    switch (kind) {
      case 0: {
        UsbNative companion = UsbNative.instance;
        Double volumeDb = (Double) args.getValue(str);
        return UsbEngine.resultFromError(companion.setVolumeDb(volumeDb != null ? volumeDb.doubleValue() : -40.0d));
      }
      case 1: {
        UsbNative companion = UsbNative.instance;
        String str2 = (String) args.getValue("mode");
        if (str2 == null) {
          str2 = "native";
        }
        return UsbEngine.resultFromError(companion.setDsdMode(str2));
      }
      case 2: {
        Boolean enabled = (Boolean) args.getValue("enabled");
        boolean booleanValue = enabled != null ? enabled.booleanValue() : defaultEnabled;
        List list = (List) args.getValue("bands");
        Collection listDefault = EmptyCollection.instance;
        Collection bands;
        if (list != null) {
          ArrayList arrayList = new ArrayList(CollectionUtils.sizeOrDefault(list));
          bands = arrayList;
          for (Number d : (Iterable<Number>) list) {
            arrayList.add(Double.valueOf(d.doubleValue()));
          }
        } else {
          bands = listDefault;
        }
        List list2 = (List) args.getValue("freqs");
        if (list2 != null) {
          ArrayList arrayList2 = new ArrayList(CollectionUtils.sizeOrDefault(list2));
          listDefault = arrayList2;
          for (Number d2 : (Iterable<Number>) list2) {
            arrayList2.add(Double.valueOf(d2.doubleValue()));
          }
        }
        UsbNative companion2 = UsbNative.instance;
        Number preamp = (Number) args.getValue("preampDb");
        double preampDb = preamp != null ? preamp.doubleValue() : defaultValue;
        double[] freqs = SetUtils.toDoubleArray(listDefault);
        double[] gains = SetUtils.toDoubleArray(bands);
        Number q = (Number) args.getValue("");
        return UsbEngine.resultFromError(companion2.setEq(booleanValue, preampDb, freqs, gains, q != null ? q.doubleValue() : 1.41));
      }
      case 3: {
        UsbNative companion3 = UsbNative.instance;
        String str3 = (String) args.getValue("path");
        if (str3 != null) {
          str = str3;
        }
        return UsbEngine.resultFromError(companion3.probe(str));
      }
      case 4: {
        UsbNative companion4 = UsbNative.instance;
        String str4 = (String) args.getValue("path");
        String path = str4 != null ? str4 : str;
        Number next = (Number) args.getValue("");
        return UsbEngine.resultFromError(companion4.setNext(path, next != null ? next.doubleValue() : defaultValue));
      }
      case 5: {
        UsbNative companion5 = UsbNative.instance;
        Number cur = (Number) args.getValue("curDb");
        double curDb = cur != null ? cur.doubleValue() : 0.0;
        Number next = (Number) args.getValue("nextDb");
        return UsbEngine.resultFromError(companion5.setReplayGain(curDb, next != null ? next.doubleValue() : defaultValue));
      }
      case 6: {
        UsbNative companion6 = UsbNative.instance;
        Number n = (Number) args.getValue(str);
        return UsbEngine.resultFromError(companion6.seek((n == null ? Integer.valueOf(0) : n).longValue()));
      }
      case 7: {
        UsbNative companion = UsbNative.instance;
        Integer num = (Integer) args.getValue("rate");
        int intValue = num != null ? num.intValue() : 48000;
        Integer num2 = (Integer) args.getValue("bits");
        int bits = num2 != null ? num2.intValue() : 16;
        Double seconds = (Double) args.getValue("seconds");
        double secondsValue = seconds != null ? seconds.doubleValue() : 10.0d;
        Double amplitude = (Double) args.getValue("amplitudeDb");
        double amplitudeDb = amplitude != null ? amplitude.doubleValue() : -30.0d;
        Integer packets = (Integer) args.getValue("packetsPerUrb");
        int packetsPerUrb = packets != null ? packets.intValue() : 0;
        Integer urbs = (Integer) args.getValue("urbCount");
        String playSine = companion.playSine(
            intValue,
            bits,
            secondsValue,
            amplitudeDb,
            packetsPerUrb,
            urbs != null ? urbs.intValue() : 0);
        // An empty error string means success.
        if (playSine.length() != 0) {
          flag = false;
        }
        return MapUtils.mapOf(new NamedValue[] {
            new NamedValue("", Boolean.valueOf(flag)),
            new NamedValue("error", playSine)});
      }
      default: {
        UsbNative companion7 = UsbNative.instance;
        String str2 = (String) args.getValue("path");
        if (str2 != null) {
          str = str2;
        }
        Double seconds = (Double) args.getValue("seconds");
        double secondsValue = seconds != null ? seconds.doubleValue() : defaultValue;
        Integer packets = (Integer) args.getValue("packetsPerUrb");
        int packetsPerUrb = packets != null ? packets.intValue() : 0;
        Integer urbs = (Integer) args.getValue("urbCount");
        String playFile = companion7.playFile(
            str,
            secondsValue,
            packetsPerUrb,
            urbs != null ? urbs.intValue() : 0);
        // An empty error string means success.
        if (playFile.length() != 0) {
          flag = false;
        }
        return MapUtils.mapOf(new NamedValue[] {
            new NamedValue("", Boolean.valueOf(flag)),
            new NamedValue("error", playFile)});
      }
    }
  }
}
