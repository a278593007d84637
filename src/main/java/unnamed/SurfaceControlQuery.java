/*
 * One query that reports whether surface control is enabled.
 */
package unnamed;

public interface SurfaceControlQuery {
    boolean isSurfaceControlEnabled();
}
