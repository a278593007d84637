package unnamed;

/** The body of an HttpRequestData. */
public interface RequestPayload {
}
