// Stand-in for Fabric Loader's MappingResolver: the stand-ins run under intermediary names, so every name maps to itself.
package net.fabricmc.loader.api;

public final class MappingResolver {
    static final MappingResolver INSTANCE = new MappingResolver();

    private MappingResolver() {
    }

    public String mapFieldName(String namespace, String owner, String name, String descriptor) {
        return name;
    }
}
