package service;

/** A module that a CompositeService is built from. */
public interface ServiceModule {
}
