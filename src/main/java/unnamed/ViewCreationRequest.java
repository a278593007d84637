package unnamed;

/** SHELL */
public final class ViewCreationRequest {
    public Object viewType;
}
