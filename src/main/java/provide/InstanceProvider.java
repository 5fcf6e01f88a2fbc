package provide;

/** Provides one of the parts a CompositeService is built from. */
public interface InstanceProvider {
}
