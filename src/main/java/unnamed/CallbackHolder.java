package unnamed;

import java.util.Map;

/** A reply receiver that hands the reply to its target: a key-event callback, a result or another holder. */
public final class CallbackHolder implements ReplyReceiver {
    public final Object target;

    public CallbackHolder(Object target) {
        this.target = target;
    }

    @Override
    public void reply(Object reply) {
        if (target instanceof ReplyReceiver) {
            ((ReplyReceiver) target).reply(reply);
        } else if (target instanceof KeyEventCallback) {
            // The framework answers {"handled": bool}; no answer counts as not handled.
            boolean handled = false;
            if (reply instanceof Map) {
                handled = Boolean.TRUE.equals(((Map<?, ?>) reply).get("handled"));
            } else if (reply instanceof org.json.JSONObject) {
                handled = ((org.json.JSONObject) reply).optBoolean("handled", false);
            }
            ((KeyEventCallback) target).onKeyEventHandled(handled);
        } else if (target instanceof MethodResult) {
            ((MethodResult) target).success(reply);
        }
    }
}
