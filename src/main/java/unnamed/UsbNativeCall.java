/*
 * Runs one native USB audio call selected by kind, pulling named arguments from a
 * PlatformChannelHandler through getValue and substituting defaults for any that are missing.
 * Kinds 0 to 6 hand the native return value to UsbEngine.resultFromError; kind 7 and the default
 * branch instead build a map from a success flag and the returned error string. Each instance is
 * built with a fixed kind and runs through the Task call method.
 */
package unnamed;

import app.alvivan.usb.UsbNative;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class UsbNativeCall implements Task {
  // Selects which native call call() makes.
  public final int kind;
  public final PlatformChannelHandler args;

  /**
   * Always selects kind 2, the equalizer call.
   */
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
    // Empty fallback path for kinds 3, 4 and the default branch when no path argument is given.
    String str = "";
    boolean defaultEnabled = false;
    double defaultValue = 0.0d;
    // Success flag for kind 7 and the default branch, cleared when the native call returns a
    // non-empty error.
    boolean flag = true;
    PlatformChannelHandler args = this.args;
    switch (kind) {
      case 0: {
        UsbNative usbNative = UsbNative.instance;
        Double volumeDb = (Double) args.getValue(str);
        // A missing volume falls back to -40.0.
        return UsbEngine.resultFromError(usbNative.setVolumeDb(volumeDb != null ? volumeDb.doubleValue() : -40.0d));
      }
      case 1: {
        UsbNative usbNative = UsbNative.instance;
        String mode = (String) args.getValue("mode");
        if (mode == null) {
          mode = "native";
        }
        return UsbEngine.resultFromError(usbNative.setDsdMode(mode));
      }
      case 2: {
        Boolean enabled = (Boolean) args.getValue("enabled");
        boolean booleanValue = enabled != null ? enabled.booleanValue() : defaultEnabled;
        List list = (List) args.getValue("bands");
        // The shared empty collection is the fallback for both lists: bands takes it when absent,
        // and listDefault is only replaced when freqs is present.
        Collection listDefault = EmptyCollection.instance;
        Collection bands;
        if (list != null) {
          ArrayList arrayList = new ArrayList(CollectionUtils.sizeOrDefault(list));
          bands = arrayList;
          for (Number d : (Iterable<Number>) list) {
            // Each element is widened to Double, so an integer 3 and a double 3.0 both become 3.0.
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
        UsbNative usbNative = UsbNative.instance;
        Number preamp = (Number) args.getValue("preampDb");
        double preampDb = preamp != null ? preamp.doubleValue() : defaultValue;
        // freqs and gains go to setEq in that order after enabled and preamp; preamp defaults to
        // 0.0 and q to 1.41 when absent.
        double[] freqs = SetUtils.toDoubleArray(listDefault);
        double[] gains = SetUtils.toDoubleArray(bands);
        Number q = (Number) args.getValue("");
        return UsbEngine.resultFromError(usbNative.setEq(booleanValue, preampDb, freqs, gains, q != null ? q.doubleValue() : 1.41));
      }
      case 3: {
        UsbNative usbNative = UsbNative.instance;
        String path = (String) args.getValue("path");
        if (path != null) {
          str = path;
        }
        // Without a path the probe runs on the empty string.
        return UsbEngine.resultFromError(usbNative.probe(str));
      }
      case 4: {
        UsbNative usbNative = UsbNative.instance;
        String given = (String) args.getValue("path");
        String path = given != null ? given : str;
        Number next = (Number) args.getValue("");
        return UsbEngine.resultFromError(usbNative.setNext(path, next != null ? next.doubleValue() : defaultValue));
      }
      case 5: {
        UsbNative usbNative = UsbNative.instance;
        Number cur = (Number) args.getValue("curDb");
        // Both replay gains default to 0.0 when absent.
        double curDb = cur != null ? cur.doubleValue() : 0.0;
        Number next = (Number) args.getValue("nextDb");
        return UsbEngine.resultFromError(usbNative.setReplayGain(curDb, next != null ? next.doubleValue() : defaultValue));
      }
      case 6: {
        UsbNative usbNative = UsbNative.instance;
        Number n = (Number) args.getValue(str);
        // A missing position seeks to 0, and longValue drops any fraction, so 12.7 becomes 12.
        return UsbEngine.resultFromError(usbNative.seek((n == null ? Integer.valueOf(0) : n).longValue()));
      }
      case 7: {
        UsbNative usbNative = UsbNative.instance;
        // These casts are exact, so a rate passed as a Long or a seconds value passed as an
        // Integer throws ClassCastException; defaults are rate 48000, 16 bits, 10.0 seconds, -30.0
        // amplitude, and 0 for packetsPerUrb and urbCount.
        Integer num = (Integer) args.getValue("rate");
        int rate = num != null ? num.intValue() : 48000;
        Integer num2 = (Integer) args.getValue("bits");
        int bits = num2 != null ? num2.intValue() : 16;
        Double seconds = (Double) args.getValue("seconds");
        double secondsValue = seconds != null ? seconds.doubleValue() : 10.0d;
        Double amplitude = (Double) args.getValue("amplitudeDb");
        double amplitudeDb = amplitude != null ? amplitude.doubleValue() : -30.0d;
        Integer packets = (Integer) args.getValue("packetsPerUrb");
        int packetsPerUrb = packets != null ? packets.intValue() : 0;
        Integer urbs = (Integer) args.getValue("urbCount");
        String playSine = usbNative.playSine(
            rate,
            bits,
            secondsValue,
            amplitudeDb,
            packetsPerUrb,
            urbs != null ? urbs.intValue() : 0);
        // An empty error string means success.
        if (playSine.length() != 0) {
          flag = false;
        }
        // Returns the flag together with the raw error string, which is empty on success.
        return MapUtils.mapOf(new NamedValue[] {
            new NamedValue("", Boolean.valueOf(flag)),
            new NamedValue("error", playSine)});
      }
      default: {
        UsbNative usbNative = UsbNative.instance;
        String path = (String) args.getValue("path");
        if (path != null) {
          str = path;
        }
        Double seconds = (Double) args.getValue("seconds");
        // Unlike the sine call, seconds defaults to 0.0 here.
        double secondsValue = seconds != null ? seconds.doubleValue() : defaultValue;
        Integer packets = (Integer) args.getValue("packetsPerUrb");
        int packetsPerUrb = packets != null ? packets.intValue() : 0;
        Integer urbs = (Integer) args.getValue("urbCount");
        String playFile = usbNative.playFile(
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
