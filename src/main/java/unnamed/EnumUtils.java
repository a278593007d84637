package unnamed;

/** Enums kept as ints: values 1..n, ordinal value - 1. */
public final class EnumUtils {
    public static int[] values(int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) values[i] = i + 1;
        return values;
    }

    public static int ordinal(int value) {
        return value - 1;
    }

    /** 1 for "Brightness.light", 2 for "Brightness.dark"; another name fails. */
    public static int brightnessFromName(String name) {
        if ("Brightness.light".equals(name)) return 1;
        if ("Brightness.dark".equals(name)) return 2;
        CoreSupport.failNoSuchName(name, "No such Brightness: ");
        return 0;
    }
}
