package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ChannelMachineryTest {
    @Test
    public void methodCallSuccessAndNotImplemented() {
        Bridge bridge = new Bridge(Robolectric.buildActivity(android.app.Activity.class).get());
        DartSide dart = new DartSide(bridge);
        new CallChannel(bridge, "t").setHandler((call, result) -> {
            if (call.first.equals("echo")) result.success(call.second);
            else result.notImplemented();
        });
        assertEquals(Arrays.asList(1, "é", 2.5), dart.call("t", "echo", Arrays.asList(1, "é", 2.5)));
        assertEquals(DartSide.NOT_IMPLEMENTED, dart.call("t", "other", null));
    }
}
