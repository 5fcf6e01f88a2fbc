package service;

/** The settings a ConfiguredService is built with. */
public interface Configuration {
}
