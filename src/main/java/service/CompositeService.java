package service;

import cache.Dependency;
import provide.InstanceProvider;

/** A service built from four providers and two modules, in order, on a dependency. */
public final class CompositeService {

    public final InstanceProvider[] providers;

    public final ServiceModule[] modules;

    public final Dependency dependency;

    public CompositeService(InstanceProvider first, InstanceProvider second, InstanceProvider third, InstanceProvider fourth,
            ServiceModule firstModule, ServiceModule secondModule, Dependency dependency) {
        this.providers = new InstanceProvider[] {first, second, third, fourth};
        this.modules = new ServiceModule[] {firstModule, secondModule};
        this.dependency = dependency;
    }
}
