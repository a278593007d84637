package unnamed;

/** One settings message sent to the framework, waiting in the queue for its reply. */
public final class ConfigGeneration {
    public final int generationNumber;

    public ConfigGeneration(int generationNumber) {
        this.generationNumber = generationNumber;
    }
}
