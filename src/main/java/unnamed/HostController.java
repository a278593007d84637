package unnamed;

/** SHELL */
public final class HostController {
    public Object controller;
}
