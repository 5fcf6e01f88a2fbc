package cache;

/** A part that a service is built on. */
public interface Dependency {
}
