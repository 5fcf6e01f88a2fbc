package service;

import cache.Dependency;

/** A service built with its configuration on a dependency. */
public final class ConfiguredService {

    public final Configuration configuration;

    public final Dependency dependency;

    public ConfiguredService(Configuration configuration, Dependency dependency) {
        this.configuration = configuration;
        this.dependency = dependency;
    }
}
