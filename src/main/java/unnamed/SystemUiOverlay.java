package unnamed;

/** The system overlays SystemChrome.setEnabledSystemUIOverlays names: the status and navigation bars. */
public enum SystemUiOverlay {
    TOP_OVERLAYS("SystemUiOverlay.top"),
    BOTTOM_OVERLAYS("SystemUiOverlay.bottom");

    public final String encodedName;

    SystemUiOverlay(String encodedName) {
        this.encodedName = encodedName;
    }
}
