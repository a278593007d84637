package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * A bound reference to one of AudioRoutePlugin's device-type tests, picked by kind: 0 isUsb,
 * 1 isWired, 2 isBluetooth, 3 isSpeaker. The ctor takes kotlin's reference arguments, a spare
 * slot that findOutputDevice passes as 0, then the kind.
 */
public final class DeviceTypeReference extends FunctionReferenceImpl implements Function1 {
    public final int kind;

    public DeviceTypeReference(int arity, Object receiver, Class owner, String name, String signature, int flags, int unused, int kind) {
        super(arity, receiver, owner, name, signature, flags);
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object type) {
        AudioRoutePlugin plugin = (AudioRoutePlugin) receiver;
        int t = ((Number) type).intValue();
        switch (kind) {
            case 0:
                return plugin.isUsb(t);
            case 1:
                return plugin.isWired(t);
            case 2:
                return plugin.isBluetooth(t);
            default:
                return plugin.isSpeaker(t);
        }
    }
}
