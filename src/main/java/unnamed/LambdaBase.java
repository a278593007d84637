package unnamed;

/** Base of function objects; arity is the number of arguments the function takes. */
public abstract class LambdaBase {
    public final int arity;

    public LambdaBase(final int arity) {
        this.arity = arity;
    }
}
